/*
 * Drives the photo editor activity through its tool buttons and synthetic touches, then checks
 * both the live view and the project row read back from the database. Setup writes a striped PNG
 * to the cache directory and points AppHelper.mainUri at it. It then builds the activity with
 * paused AsyncTasks run on the calling thread, so background work a click or touch starts is done
 * when the call returns. touch maps photo coordinates through the view's image matrix into view
 * coordinates. drag selects a tool by clicking its button, then sends down, move and up. stored
 * re-reads the project by id, so assertions see what the database returns.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Project;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.db.DatabaseHandler;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_FunctionController;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.views.ZoomableImageView;

/** The editor's tools, driven by clicks and touches on a 200x150 striped photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private AAEUSOFTWORDS_ActivityEditor editor;
    private ZoomableImageView view;
    /**
     * Kept so the preview test can compare masked frame pixels with the photo's own.
     */
    private Bitmap photo;

    @Before
    public void openEditor() throws Exception {
        // Every AsyncTask body runs inline on the test thread, so no waiting or looper idling is
        // needed before reading results of a tool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // Stripes five pixels wide: x%10 in 0..4 is blue 200, 5..9 is green 200 with blue
                // equal to x, so red is 0 in every pixel and any red seen later comes from
                // something drawn on top.
                photo.setPixel(x, y, x % 10 < 5 ? Color.rgb(0, 0, 200) : Color.rgb(0, 200, x));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Assigned before buildActivity, since the editor is built here without an intent and this
        // Uri names the file to open.
        AppHelper.mainUri = Uri.fromFile(file);
        editor = Robolectric.buildActivity(AAEUSOFTWORDS_ActivityEditor.class).setup().get();
        view = editor.img_zoomview;
    }

    private void touch(int action, float x, float y) {
        float[] p = {x, y};
        // Turns photo pixels into view pixels in place, so tests speak in photo coordinates
        // whatever scale and offset the view fitted the 200x150 photo with.
        view.getImageMatrix().mapPoints(p);
        // downTime and eventTime are both 0, so no tool here is given any timing to react to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    private void drag(int tool, float x1, float y1, float x2, float y2) {
        // The click selects the tool, and the following touches are read by it.
        editor.findViewById(tool).performClick();
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private Project stored() {
        // Fetches the project by the editor's project id from the database singleton, so each
        // assertion checks what was persisted.
        return DatabaseHandler.getInstance(editor).getProject(editor.mProjectData.getId());
    }

    private Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void motionArrowIsStoredWithItsEndAndDrawn() {
        drag(R.id.ll_motion, 60, 75, 100, 75);
        Project p = stored();
        assertEquals(1, p.getListaPoints().size());
        Point arrow = p.getListaPoints().get(0);
        assertEquals(60, arrow.getXInit(), 0.01);
        assertEquals(100, arrow.getXFim(), 0.01);
        assertEquals(75, arrow.getYFim(), 0.01);
        assertEquals(200, p.getResolucaoSave());
        // (80,75) is midway along the arrow from x=60 to x=100; with red 0 everywhere in the
        // photo, red above 150 there means the arrow was drawn, while (80,100), 25 pixels below,
        // keeps red 0.
        assertTrue(Color.red(shown().getPixel(80, 75)) > 150);
        assertEquals(0, Color.red(shown().getPixel(80, 100)));
    }

    @Test
    public void sequenceLaysAChainOfPointsOneStepApart() {
        editor.findViewById(R.id.ll_sequence).performClick();
        touch(MotionEvent.ACTION_DOWN, 10, 40);
        for (int x = 12; x <= 190; x += 2) {
            touch(MotionEvent.ACTION_MOVE, x, 40);
        }
        touch(MotionEvent.ACTION_UP, 190, 40);
        // The sequence spacing is divided by the zoom scale to get photo pixels; e.g. a spacing of
        // 60 at scale 3 is 20 photo pixels, so the 180-pixel drag from 10 to 190 should lay
        // 180/20+1 = 10 points, give or take one.
        float step = editor.FunctionController.getTamMovSequencia() / view.getZoomScale();
        List<Point> chain = stored().getListaPoints();
        assertEquals((int) (180 / step) + 1, chain.size(), 1);
        for (int i = 0; i + 1 < chain.size(); i++) {
            // Neighbours start one step apart, within 2 pixels because the moves arrive in 2-pixel
            // increments, and each arrow ends exactly where the next one starts.
            assertEquals(step, chain.get(i + 1).getXInit() - chain.get(i).getXInit(), 2.01);
            assertEquals(chain.get(i + 1).getXInit(), chain.get(i).getXFim(), 0.01);
        }
        // The last arrow ends on the release point, x=190.
        assertEquals(190, chain.get(chain.size() - 1).getXFim(), 0.01);
    }

    @Test
    public void maskBrushAndEraserChangeTheLiveAndStoredMask() {
        // A 5-pixel brush stroke at (150,40) must make that pixel opaque in the live mask and the
        // stored mask, and leave the far pixel (50,100) transparent.
        drag(R.id.ll_mask, 150, 40, 155, 40);
        assertEquals(255, Color.alpha(AAEUSOFTWORDS_FunctionController.getMask().getPixel(150, 40)));
        assertEquals(255, Color.alpha(stored().getMascara().getPixel(150, 40)));
        assertEquals(0, Color.alpha(stored().getMascara().getPixel(50, 100)));
        // Erasing over the same stroke clears it in both places.
        drag(R.id.ll_erase, 150, 40, 155, 40);
        assertEquals(0, Color.alpha(AAEUSOFTWORDS_FunctionController.getMask().getPixel(150, 40)));
        assertEquals(0, Color.alpha(stored().getMascara().getPixel(150, 40)));
        // A later erase still hands back the piece of mask that it took away.
        drag(R.id.ll_mask, 50, 100, 50, 100);
        drag(R.id.ll_erase, 150, 40, 150, 40);
        Bitmap erased = editor.FunctionController.deleteMask(50, 100, view.getZoomScale());
        assertEquals(255, Color.alpha(erased.getPixel(50, 100)));
        assertEquals(0, Color.alpha(AAEUSOFTWORDS_FunctionController.getMask().getPixel(50, 100)));
    }

    @Test
    public void editorOpensWhenTheOverlayFolderCannotBeMade() throws Exception {
        File filters = new File(Environment.getExternalStorageDirectory(), "Motion On Photo/.Overlays/Filters");
        assertTrue(filters.delete() && filters.createNewFile());
        AAEUSOFTWORDS_ActivityEditor second = Robolectric.buildActivity(AAEUSOFTWORDS_ActivityEditor.class).setup().get();
        assertTrue(second.imageLoaded);
        assertEquals(1, ((RecyclerView) second.findViewById(R.id.horizontalRecyclerView)).getAdapter().getItemCount());
    }

    private List<Point> addPoints(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // A drag that starts and ends on the same spot lays one zero-length arrow there.
            drag(R.id.ll_motion, xy[i], xy[i + 1], xy[i], xy[i + 1]);
        }
        // Copied so later deletions do not change the list the tests compare against.
        return new ArrayList<>(editor.mProjectData.getListaPoints());
    }

    @Test
    public void boxSelectionAndDeleteRemoveExactlyThePointsInTheBox() {
        // Points at (40,40), (100,100), (110,90) and (160,40); the delete box from (80,80) to
        // (130,120) contains only the middle two.
        List<Point> points = addPoints(40, 40, 100, 100, 110, 90, 160, 40);
        drag(R.id.ll_delete, 80, 80, 130, 120);
        // fab_delete removes the selection; the first and fourth points must remain in their
        // original order both in the database and in the effects controller's live points.
        editor.findViewById(R.id.fab_delete).performClick();
        List<Point> rows = stored().getListaPoints();
        assertEquals(2, rows.size());
        assertEquals(points.get(0), rows.get(0));
        assertEquals(points.get(3), rows.get(1));
        List<Point> live = new ArrayList<>();
        editor.effectsController.iterarPontos(live::add);
        assertEquals(rows, live);
    }

    @Test
    public void shortTapSelectsOnlyPointsNearTheRelease() {
        List<Point> points = addPoints(50, 50, 65, 50, 100, 50);
        // A tap at (52,50) selects the points 2 and 13 photo pixels away but not the one at
        // (100,50), 48 away.
        drag(R.id.ll_delete, 52, 50, 52, 50);
        assertEquals(points.subList(0, 2), editor.effectsController.getListaPontosSelecionados());
    }

    /**
     * Two fingers at y=100 start at x=100 and 280 and move 9 view pixels apart each per step;
     * after ten steps they are at 10 and 370, so their span grows from 180 to 360.
     */
    private void pinch() {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].y = 100;
        }
        for (int step = 0; step <= 10; step++) {
            coords[0].x = 100 - 9 * step;
            coords[1].x = 280 + 9 * step;
            // Step 0 reports pointer index 1 going down and step 10 its going up, with moves in
            // between; no ACTION_DOWN is sent for pointer 0.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times advance 20 ms per step; pointerCount is 2 and the remaining fields are
            // zero or one.
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void pinchZoomsOnlyWithTheZoomTool() {
        // With the motion tool the pinch must leave the fitted scale unchanged; only with the zoom
        // tool selected does the doubled span raise it past 1.5 times the fitted value.
        editor.findViewById(R.id.ll_motion).performClick();
        float fitted = view.getZoomScale();
        pinch();
        assertEquals(fitted, view.getZoomScale(), 1e-6);
        editor.findViewById(R.id.ll_zoom).performClick();
        pinch();
        assertTrue(view.getZoomScale() > 1.5f * fitted);
    }

    @Test
    public void previewMovesArrowsKeepsMaskAndSpeedBarStoresLoopTime() throws Exception {
        drag(R.id.ll_motion, 60, 75, 100, 75);
        // A single mask dot placed on the arrow at (95,75).
        drag(R.id.ll_mask, 95, 75, 95, 75);
        // The frame shown before play, used to skip that bitmap when frames are collected.
        Bitmap still = shown();
        editor.findViewById(R.id.img_play).performClick();
        Set<Integer> moving = new HashSet<>(), masked = new HashSet<>();
        Set<Bitmap> frames = new HashSet<>();
        // Polls up to 400 times, 20 ms apart, idling the main looper so posted frame updates run,
        // until 8 distinct frames have been seen.
        for (int i = 0; i < 400 && frames.size() < 8; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap frame = shown();
            // Frames are told apart by object identity: each new bitmap instance counts as a new
            // frame.
            if (frame != still && frames.add(frame)) {
                moving.add(frame.getPixel(70, 75));
                masked.add(frame.getPixel(95, 75));
            }
        }
        assertEquals(8, frames.size());
        assertTrue(moving.size() > 1);
        // Under the mask every frame shows the photo's own pixel, while at (70,75), inside the
        // arrow's span, more than one colour must appear.
        assertEquals(Set.of(photo.getPixel(95, 75)), masked);

        SeekBar speed = editor.findViewById(R.id.seekPreviewSpeed);
        // Setting progress from code does not reach onStopTrackingTouch, so the listener is called
        // by hand; the second play click then leaves a stored loop time of 4000 for progress 6000,
        // with the arrow and mask still saved.
        speed.setProgress(6000);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        editor.findViewById(R.id.img_play).performClick();
        Project p = stored();
        assertEquals(4000, p.getTempoSave());
        assertEquals(1, p.getListaPoints().size());
        assertNotNull(p.getMascara());
    }
}
