/*
 * Walks the app's screens on small media files made with ffmpeg under the Motion On Photo folder:
 * start screen and picker, the My Creations videos and GIFs tabs, and the previews opened after a
 * save. Each test runs paused AsyncTasks inline and calls TestMedia.install first. Helpers build
 * an activity, assert the class of the next started activity and return its intent, and poll until
 * a picture appears. The editor-preview tests set the save task's static output path and the
 * editor's static action, then call BackScreen; the tests expect action "gif" to lead to the GIF
 * preview and "video" to the video preview.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityCameraGallery;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityGiFCreationPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityGiFPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivitySaved;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityVideoCreationPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityVideoPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_CFD_StartActivity;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment.SavedVideoFragment;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_VideoSaveAsyncTask;

/** The picker, My Creations, the GIF screens and the after-save previews, on files made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMedia.install();
    }

    /** A 64x48 red picture or 1 s clip under Motion On Photo/dir, in the format its name says. */
    private static File make(String dir, String name) {
        File f = new File(Environment.getExternalStorageDirectory(), "Motion On Photo/" + dir + "/" + name);
        f.getParentFile().mkdirs();
        // lavfi's color source gives a solid red 64x48 stream, 1 s at 5 fps; a .png name keeps one
        // frame and any other name all five, with ffmpeg choosing the format from the extension.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x48:d=1:r=5",
                "-frames:v", name.endsWith(".png") ? "1" : "5", f.getPath());
        return f;
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, running whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Fails with a NullPointerException when no activity was started, since intent is then
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AAEUSOFTWORDS_ActivityEditor editorOn(File png) {
        AppHelper.mainUri = Uri.fromFile(png);
        // Opened with no intent, after AppHelper.mainUri is set to the photo.
        return open(AAEUSOFTWORDS_ActivityEditor.class, null);
    }

    /** Waits for Glide, which decodes on its own threads, to put a picture in the view. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    private static void touch(RecyclerView rv, View row, int action, long down, long at) {
        // Touches the centre of the row in the RecyclerView's coordinates; down and at let callers
        // choose how long the press lasts.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, at, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void startPicksPhotoAndOpensEditorOnIt() {
        File png = make("Pictures", "photo.png");
        AAEUSOFTWORDS_CFD_StartActivity start = open(AAEUSOFTWORDS_CFD_StartActivity.class, null);
        // Start leads to the picker, whose gallery button must fire ACTION_PICK for any image
        // type.
        start.findViewById(R.id.btn_start).performClick();
        AAEUSOFTWORDS_ActivityCameraGallery picker = open(AAEUSOFTWORDS_ActivityCameraGallery.class, next(start, AAEUSOFTWORDS_ActivityCameraGallery.class));

        picker.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing and leaves the picker open.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        picker.findViewById(R.id.btn_gallery).performClick();
        // A picked file opens the editor, which must load the 64-pixel-wide photo.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AAEUSOFTWORDS_ActivityEditor editor = open(AAEUSOFTWORDS_ActivityEditor.class, next(picker, AAEUSOFTWORDS_ActivityEditor.class));
        assertTrue(editor.imageLoaded);
        assertEquals(64, editor.mProjectData.getImagem().getWidth());

        // Back from the editor finishes the picker as well.
        editor.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    /** Puts a video in the phone's video index, as the media scanner would. */
    private static File index(File mp4) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, mp4.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, mp4.getName());
        // 1000 ms, the length of the clips make writes.
        values.put(MediaStore.Video.Media.DURATION, 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return mp4;
    }

    private static void deleteFromPreview(Activity saved, int row) {
        ((RecyclerView) saved.findViewById(R.id.rv_my_files)).getChildAt(row).findViewById(R.id.relative_rv).performClick();
        Activity preview = open(AAEUSOFTWORDS_ActivityVideoCreationPreview.class, next(saved, AAEUSOFTWORDS_ActivityVideoCreationPreview.class));
        preview.findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
    }

    @Test
    public void videosTabListsOpensAndDeletesOnlyAfterYes() {
        // Opened with no video named, the preview shows nothing and stays up.
        assertFalse(open(AAEUSOFTWORDS_ActivityVideoCreationPreview.class, new Intent()).isFinishing());
        File mp4 = index(make("Video", "clip.mp4"));
        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        idle();
        RecyclerView rv = saved.findViewById(R.id.rv_my_files);
        View row = rv.getChildAt(0);
        // Each row shows the file name; tapping it opens the creation preview with the file's path
        // in videourl.
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.tv_videoName)).getText().toString());
        row.findViewById(R.id.relative_rv).performClick();
        Intent intent = next(saved, AAEUSOFTWORDS_ActivityVideoCreationPreview.class);
        assertEquals(mp4.getPath(), intent.getStringExtra("videourl"));

        AAEUSOFTWORDS_ActivityVideoCreationPreview preview = open(AAEUSOFTWORDS_ActivityVideoCreationPreview.class, intent);
        preview.findViewById(R.id.rl_delete).performClick();
        // "no" must keep the file and the preview open; "yes" below deletes it and finishes the
        // preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(mp4.exists());
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        assertFalse(mp4.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videosTabRefreshShowsTheIndexedVideosAfterASaveOrADelete() {
        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        RecyclerView rv = saved.findViewById(R.id.rv_my_files);
        // Both videos are indexed after the screen opened, so they are listed only once Refresh
        // has run.
        index(make("Video", "first.mp4"));
        index(make("Video", "second.mp4"));
        SavedVideoFragment.Refresh(saved);
        idle();
        assertEquals(2, rv.getChildCount());
        // second.mp4, indexed last, must be listed first.
        assertEquals("second.mp4", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_videoName)).getText().toString());
        deleteFromPreview(saved, 0);
        assertEquals(1, rv.getChildCount());
        assertEquals("first.mp4", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_videoName)).getText().toString());
        deleteFromPreview(saved, 0);
        assertEquals(0, rv.getChildCount());
        // Once the last video is deleted the list is empty and the empty text shows.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void videosTabOpensEmptyWhenItsFolderCannotBeMade() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Motion On Photo/Video");
        // A plain file named Video takes the folder's place so it cannot be made; the tab must
        // still open, with no rows.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile());
        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        assertEquals(0, ((RecyclerView) saved.findViewById(R.id.rv_my_files)).getChildCount());
    }

    @Test
    public void gifsTabOpensOnTapOnlyAndDeleteRefreshesGrid() throws Exception {
        File gif = make("Motion GIF", "loop.gif");
        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        saved.findViewById(R.id.btn_gifs).performClick();
        idle();
        // The GIFs tab button is disabled while that tab is shown.
        assertFalse(saved.findViewById(R.id.btn_gifs).isEnabled());
        RecyclerView rv = saved.findViewById(R.id.rv_my_files);
        View cell = rv.getChildAt(0);
        awaitImage((ImageView) cell);

        // A press held for a second opens nothing; a 50 ms tap below opens the GIF preview with
        // the path in gif_path.
        long t = SystemClock.uptimeMillis();
        touch(rv, cell, MotionEvent.ACTION_DOWN, t, t);
        idle();
        // Moves the clock a second on, so the release comes long after the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(rv, cell, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis());
        assertNull(shadowOf(saved).getNextStartedActivity());

        t = SystemClock.uptimeMillis();
        touch(rv, cell, MotionEvent.ACTION_DOWN, t, t);
        touch(rv, cell, MotionEvent.ACTION_UP, t, t + 50);
        Intent intent = next(saved, AAEUSOFTWORDS_ActivityGiFCreationPreview.class);
        assertEquals(gif.getPath(), intent.getStringExtra("gif_path"));

        AAEUSOFTWORDS_ActivityGiFCreationPreview preview = open(AAEUSOFTWORDS_ActivityGiFCreationPreview.class, intent);
        awaitImage((ImageView) preview.findViewById(R.id.iv_gif));
        preview.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser; the wrapped intent must send image/gif through a content Uri,
        // not a file Uri.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        preview.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(gif.exists());
        assertTrue(preview.isFinishing());
        // The empty text shows straight after the delete, while the grid's rows go only once the
        // looper idles.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.txt_empty).getVisibility());
        idle();
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void gifPreviewFromEditorGoesHomeOrToMyCreations() throws Exception {
        File gif = make("Motion GIF", "saved.gif");
        // Opened first so the test can see which screens each button finishes.
        AAEUSOFTWORDS_ActivityCameraGallery picker = open(AAEUSOFTWORDS_ActivityCameraGallery.class, null);
        AAEUSOFTWORDS_ActivityEditor editor = editorOn(make("Pictures", "photo.png"));
        AAEUSOFTWORDS_VideoSaveAsyncTask.output_gif_file = gif;
        AAEUSOFTWORDS_ActivityEditor.action = "gif";
        // BackScreen is called with action "gif" and output_gif_file set, and must open the GIF
        // preview on that file.
        AAEUSOFTWORDS_ActivityEditor.BackScreen();
        Intent intent = next(editor, AAEUSOFTWORDS_ActivityGiFPreview.class);
        assertEquals(gif.getPath(), intent.getStringExtra("gif_path"));

        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        AAEUSOFTWORDS_ActivityGiFPreview preview = open(AAEUSOFTWORDS_ActivityGiFPreview.class, intent);
        awaitImage((ImageView) preview.findViewById(R.id.iv_gif));
        preview.findViewById(R.id.btn_home).performClick();
        // Home finishes the preview, the editor and My Creations, keeps the picker, and starts
        // nothing.
        assertTrue(preview.isFinishing() && editor.isFinishing() && saved.isFinishing());
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());

        preview = open(AAEUSOFTWORDS_ActivityGiFPreview.class, intent);
        preview.findViewById(R.id.btn_folder).performClick();
        // Folder finishes the picker too and opens My Creations.
        assertTrue(preview.isFinishing() && picker.isFinishing());
        next(preview, AAEUSOFTWORDS_ActivitySaved.class);
    }

    @Test
    public void videoPreviewFromEditorGoesHomeOrToMyCreations() {
        File mp4 = make("Video", "saved.mp4");
        AAEUSOFTWORDS_ActivityEditor editor = editorOn(make("Pictures", "photo.png"));
        AAEUSOFTWORDS_VideoSaveAsyncTask.path = mp4.getPath();
        AAEUSOFTWORDS_ActivityEditor.action = "video";
        // Same as the GIF case, with action "video" and the path static, leading to the video
        // preview with the path in videourl.
        AAEUSOFTWORDS_ActivityEditor.BackScreen();
        Intent intent = next(editor, AAEUSOFTWORDS_ActivityVideoPreview.class);
        assertEquals(mp4.getPath(), intent.getStringExtra("videourl"));

        AAEUSOFTWORDS_ActivitySaved saved = open(AAEUSOFTWORDS_ActivitySaved.class, null);
        AAEUSOFTWORDS_ActivityVideoPreview preview = open(AAEUSOFTWORDS_ActivityVideoPreview.class, intent);
        preview.findViewById(R.id.rl_home).performClick();
        // Home finishes the preview, the editor and My Creations and starts nothing; folder below
        // finishes the preview and opens My Creations.
        assertTrue(preview.isFinishing() && editor.isFinishing() && saved.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());

        preview = open(AAEUSOFTWORDS_ActivityVideoPreview.class, intent);
        preview.findViewById(R.id.rl_folder).performClick();
        assertTrue(preview.isFinishing());
        next(preview, AAEUSOFTWORDS_ActivitySaved.class);
    }
}
