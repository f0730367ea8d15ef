package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host side of the media facts: Robolectric's MediaPlayer and MediaMetadataRetriever cannot read
 * files, so they get each file's real duration and first frame, read with ffprobe/ffmpeg when the
 * app opens it (path strings, file:// Uris and Uri.parse(path) alike).
 */
public class TestMedia {

    /** Answers MediaPlayer data sources that name an existing file; also feeds the retriever and
     * stands in for the phone's video index. Players refuse calls after release, as a phone's do. */
    public static void install() {
        // Registered under the MediaStore authority, so the app's MediaStore queries reach
        // MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String path = pathOf(ds);
            // Only existing files get media info; preparation takes 0 ms.
            return path == null ? null : new ShadowMediaPlayer.MediaInfo(register(path), 0);
        });
    }

    /** Gives player and retriever the facts of this file now; returns its duration in ms. */
    public static int register(String path) {
        // ffprobe gives seconds, e.g. "1.000000" becomes 1000 ms; throws if no duration comes
        // back.
        int ms = Math.round(Float.parseFloat(probe(new File(path), "format=duration")) * 1000);
        Bitmap frame = null;
        // Empty output means no video stream, so an audio-only file gets a duration but no frame.
        if (!probe(new File(path), "stream=codec_type").isEmpty()) {
            try {
                File png = File.createTempFile("frame", ".png");
                run("ffmpeg", "-v", "error", "-y", "-i", path, "-frames:v", "1", png.getPath());
                try (FileInputStream in = new FileInputStream(png)) {
                    frame = BitmapFactory.decodeStream(in);
                }
                png.delete();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        for (String form : new String[]{path, Uri.fromFile(new File(path)).toString()}) {
            DataSource ds = DataSource.toDataSource(form);
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            if (frame != null) {
                // getFrameAtTime() with no time asks for -1; 0 and 1 cover requests for the first
                // frame.
                for (long t = -1; t <= 1; t++) ShadowMediaMetadataRetriever.addFrame(ds, t, frame);
            }
        }
        return ms;
    }

    private static String pathOf(DataSource ds) {
        try {
            // Reads DataSource's private field by reflection, so this breaks if Robolectric
            // renames it.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(ds);
            String path = s.startsWith("file:") ? Uri.parse(s).getPath() : s;
            // Relative paths, missing files and folders give null.
            return path.startsWith("/") && new File(path).isFile() ? path : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** ffprobe's value(s) for e.g. "stream=width,height" of the first video stream, one a line. */
    public static String probe(File f, String entries) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1"));
        if (entries.startsWith("stream=")) cmd.addAll(Arrays.asList("-select_streams", "v:0"));
        // ffprobe only fills nb_read_frames when it decodes the frames, which -count_frames asks
        // for.
        if (entries.contains("nb_read_frames")) cmd.add("-count_frames");
        cmd.add(f.getPath());
        return new String(run(cmd.toArray(new String[0]))).trim();
    }

    /** The RGB colour (0xRRGGBB) of pixel x,y in frame n of a video or image. */
    public static int pixel(File f, int n, int x, int y) {
        byte[] b = run("ffmpeg", "-v", "error", "-i", f.getPath(), "-vf",
                "select=eq(n\\," + n + "),format=rgb24,crop=1:1:" + x + ":" + y, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // For example, bytes ff 00 00 give 0xFF0000.
        return (b[0] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[2] & 0xff);
    }

    /** Runs a host command and returns its standard output; throws if it fails. */
    public static byte[] run(String... cmd) {
        try {
            // stderr goes to the test's own console; stdout is read to the end before waitFor, so
            // a full pipe cannot stall the command.
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[65536];
            for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
            if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The phone's video index, rows named by their _data path as the save task inserts them. */
    public static class MediaIndex extends ContentProvider {
        /**
         * The database lives in memory with this provider, so nothing is kept between tests.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, duration INTEGER, mime_type TEXT)");
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The Uri is ignored; every query reads the one video table.
            return db.query("video", columns, where, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        public int delete(Uri uri, String where, String[] args) {
            return db.delete("video", where, args);
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }
    }
}
