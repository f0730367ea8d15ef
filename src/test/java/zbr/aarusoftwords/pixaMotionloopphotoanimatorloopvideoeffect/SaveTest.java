/*
 * Runs the editor's save paths end to end: video, GIF, a failing music step, overlay plus music,
 * and the encoder and the ffmpeg wrapper alone. Setup prepares the storage folders and overlay
 * files, then opens the editor through an ACTION_SEND intent on a striped 300x200 PNG. It draws
 * two arrows and a mask stroke and waits for background work. save drives the options menu and the
 * save dialog, waits for the serial AsyncTask executor to drain and idles the main looper before
 * reading the next started activity. Output files are read back with TestMedia.probe and
 * TestMedia.pixel and compared with distance.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityGiFPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivitySaved;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_AudioCutterActivity;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_VideoEncoder;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_VideoSaveAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    File root;
    AAEUSOFTWORDS_ActivityEditor editor;

    /** A 300x200 photo of blue/green stripes in the editor, two arrows to the right, a mask at 250,100. */
    @Before
    public void openEditorWithArrowsAndMask() throws Exception {
        TestMedia.install();
        root = new File(Environment.getExternalStorageDirectory(), "Motion On Photo");
        // What the splash does at launch: the GIF folder and the overlay videos.
        new File(root, "Motion GIF").mkdirs();
        File filters = new File(root, ".Overlays/Filters");
        filters.mkdirs();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Copies every asset under Filters into the overlay folder, where the overlay strip lists
        // it.
        for (String f : assets.list("Filters")) {
            Files.copy(assets.open("Filters/" + f), new File(filters, f).toPath());
        }
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // 10-pixel stripes: blue where x%20 is 0, green otherwise, across the full height.
        for (int x = 0; x < 300; x += 10) {
            paint.setColor(x % 20 == 0 ? Color.BLUE : Color.GREEN);
            new Canvas(photo).drawRect(x, 0, x + 10, 200, paint);
        }
        // Written into the storage root, beside the app's folder rather than inside it.
        File png = new File(root.getParent(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor is started as the target of a share, with the PNG as EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        editor = Robolectric.buildActivity(AAEUSOFTWORDS_ActivityEditor.class, send).setup().get();
        idle(100);

        editor.findViewById(R.id.ll_motion).performClick();
        // Two 40-pixel arrows pointing right, at y=60 and y=140, then a 2-pixel mask stroke at
        // (250,100), well away from both.
        drag(60, 60, 100, 60);
        drag(60, 140, 100, 140);
        editor.findViewById(R.id.ll_mask).performClick();
        drag(250, 100, 252, 100);
        // Lets tasks queued by the drags finish before any test starts.
        waitBackground();
    }

    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queues a countdown behind everything already on the serial executor; because it runs tasks
     * one at a time, the latch opens only after all of them have finished, or after 120 s.
     */
    static void waitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(120, TimeUnit.SECONDS);
    }

    /** A finger drag on the photo between two points given in photo pixels. */
    void drag(float x0, float y0, float x1, float y1) {
        float[] p = {x0, y0, x1, y1};
        // mapPoints converts both ends from photo to view coordinates in place.
        editor.img_zoomview.getImageMatrix().mapPoints(p);
        View v = editor.img_zoomview;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // One move at the midpoint, with events 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (p[0] + p[2]) / 2, (p[1] + p[3]) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    /** Save menu item, speed bar to the fastest (2 s loop), resolution 600, save; returns the next screen, if any. */
    Intent save(int menuItem) throws InterruptedException {
        editor.findViewById(R.id.ivoption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_speed)).setProgress(8000);
        ((SeekBar) dialog.findViewById(R.id.sb_resolution)).setProgress(0);
        dialog.findViewById(R.id.btn_save).performClick();
        waitBackground();
        idle(100);
        // Null when the save started no activity, as in the failed-music case.
        return shadowOf(editor).getNextStartedActivity();
    }

    File savedVideo() {
        // The video is looked up by the project's title inside the Video folder.
        return new File(root, "Video/" + editor.mProjectData.getTitulo() + ".mp4");
    }

    static int distance(int a, int b) {
        // Sum of the absolute RGB channel differences, 0 to 765; e.g. pure blue against pure green
        // is 255+255 = 510.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void saveVideoWritesTheLoopAndOpensMyCreations() throws Exception {
        Intent next = save(R.id.save_video);
        assertEquals(AAEUSOFTWORDS_ActivitySaved.class.getName(), next.getComponent().getClassName());
        File mp4 = savedVideo();
        // 600x400 keeps the photo's 3:2 ratio, and 60 frames make the 2 s loop at 30 frames per
        // second.
        assertEquals("600\n400\n60", TestMedia.probe(mp4, "stream=width,height,nb_read_frames"));
        // At twice the photo's size, video (130,120) is photo (65,60) on the first arrow, so
        // frames 0 and 15 must differ; (500,200) is photo (250,100) under the mask and must stay
        // within 30.
        assertTrue(distance(TestMedia.pixel(mp4, 0, 130, 120), TestMedia.pixel(mp4, 15, 130, 120)) > 100);
        assertTrue(distance(TestMedia.pixel(mp4, 0, 500, 200), TestMedia.pixel(mp4, 15, 500, 200)) < 30);
        // A finished video save closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveGifLeavesOnlyTheGifAndOpensItsPreview() throws Exception {
        Intent next = save(R.id.save_gif);
        assertEquals(AAEUSOFTWORDS_ActivityGiFPreview.class.getName(), next.getComponent().getClassName());
        // The GIF's path comes back in the gif_path extra.
        File gif = new File(next.getStringExtra("gif_path"));
        assertEquals(new File(root, "Motion GIF"), gif.getParentFile());
        assertEquals("gif\n600\n400", TestMedia.probe(gif, "stream=codec_name,width,height"));
        // A GIF save leaves no mp4 behind and clears the static save state: no task, no dialog,
        // and Save false.
        assertFalse(savedVideo().exists());
        assertNull(editor.videoSaveAsyncTask);
        assertNull(AAEUSOFTWORDS_VideoSaveAsyncTask.dialog);
        assertFalse(AAEUSOFTWORDS_VideoSaveAsyncTask.Save);
    }

    @Test
    public void failedMusicStepEndsTheSaveWithAnErrorAndKeepsTheEditor() throws Exception {
        // Music was chosen, but its trimmed file is gone.
        editor.getSharedPreferences("MyPref", 0).edit().putBoolean("UseAudio", true).commit();
        // With UseAudio on and no trimmed file, the save starts no activity.
        assertNull(save(R.id.save_video));
        assertFalse(AAEUSOFTWORDS_VideoSaveAsyncTask.dialog != null && AAEUSOFTWORDS_VideoSaveAsyncTask.dialog.isShowing());
        assertFalse(AAEUSOFTWORDS_VideoSaveAsyncTask.Save);
        // Orientation is back to SCREEN_ORIENTATION_SENSOR and the editor stays open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, editor.getRequestedOrientation());
        assertFalse(editor.isFinishing());
    }

    static void tapRow(RecyclerView strip, String name) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder made from the adapter instead of reading
            // laid-out children; a name with no matching row clicks nothing.
            RecyclerView.ViewHolder row = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.txt_overlay_name)).getText().toString().equals(name)) {
                row.itemView.performClick();
            }
        }
    }

    @Test
    public void overlayAndMusicGoIntoTheSavedVideo() throws Exception {
        editor.findViewById(R.id.overlay_imv).performClick();
        RecyclerView strip = editor.findViewById(R.id.horizontalRecyclerView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // "none" hides the overlay player; picking the red_square clip shows it again.
        tapRow(strip, "none");
        assertEquals(View.GONE, AAEUSOFTWORDS_ActivityEditor.video_player.getVisibility());
        tapRow(strip, "red_square.mp4");
        assertEquals(View.VISIBLE, AAEUSOFTWORDS_ActivityEditor.video_player.getVisibility());

        // Music starts the audio cutter; its result code is then delivered back to the editor as
        // if the cutter had returned.
        editor.findViewById(R.id.music_imv).performClick();
        Intent toCutter = shadowOf(editor).getNextStartedActivity();
        Activity cutter = Robolectric.buildActivity(AAEUSOFTWORDS_AudioCutterActivity.class, toCutter).setup().get();
        AudioCutterTest.cut(cutter, 0, 2500);
        shadowOf(editor).receiveResult(toCutter, shadowOf(cutter).getResultCode(), null);

        editor.findViewById(R.id.img_play).performClick();
        save(R.id.save_video);
        // Saving stopped the music; play starts it again, and stops it.
        editor.findViewById(R.id.img_play).performClick();
        editor.findViewById(R.id.img_play).performClick();
        File mp4 = savedVideo();
        // Two streams: the video and the music track.
        assertEquals("2", TestMedia.probe(mp4, "format=nb_streams"));
        // At frame 10 the centre (300,200) must be near red and the corner (30,30) far from it.
        assertTrue(distance(TestMedia.pixel(mp4, 10, 300, 200), Color.RED) < 120);
        assertTrue(distance(TestMedia.pixel(mp4, 10, 30, 30), Color.RED) > 200);
    }

    @Test
    public void encoderWritesEveryFrameAndRemovesThem() throws Exception {
        File out = new File(root, "enc/out.mp4");
        AAEUSOFTWORDS_VideoEncoder encoder = new AAEUSOFTWORDS_VideoEncoder(out, 64, 48, 30, 233);
        for (int i = 0; i < 7; i++) {
            encoder.encodeFrame(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();
        assertEquals("64\n48\n7", TestMedia.probe(out, "stream=width,height,nb_read_frames"));
        // Only out.mp4 is left in the folder, so any per-frame files written while encoding are
        // gone.
        assertEquals(1, out.getParentFile().list().length);
    }

    @Test
    public void ffmpegErrorReachesOnFailure() {
        final String[] called = {""};
        // A missing input makes ffmpeg fail; the string records each callback in order, and the
        // check right after the call expects onFailure alone, so execCmd has called the listener
        // before returning.
        EpEditor.execCmd(new String[]{"ffmpeg", "-i", new File(root, "missing.mp4").getPath(), new File(root, "x.gif").getPath()}, 1000,
                new OnEditorListener() {
                    public void onSuccess() { called[0] += "success"; }
                    public void onFailure() { called[0] += "failure"; }
                    public void onProgress(float progress) { }
                });
        assertEquals("failure", called[0]);
    }
}
