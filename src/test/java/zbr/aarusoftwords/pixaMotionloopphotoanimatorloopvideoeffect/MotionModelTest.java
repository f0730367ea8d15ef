/*
 * Checks the logic behind the loop animation on small in-memory bitmaps: DeluxClass's
 * triangulation of added points, the frame controller's crossfade alpha and warped frames, and two
 * helpers in AAEUSOFTWORDS_Utils. cross is a 2D cross product of three points' start positions;
 * its sign gives a triangle's winding and half its absolute value the area. The frame controller
 * is obtained through getInstance.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.DeluxClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.TriangleBitmap;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_FrameController;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_Utils;

/** The rules the animation rests on: triangulation, warping and the crossfade; and the image helpers. */
@RunWith(RobolectricTestRunner.class)
public class MotionModelTest {
    private final AAEUSOFTWORDS_FrameController frames = AAEUSOFTWORDS_FrameController.getInstance();

    private static double cross(Point a, Point b, Point c) {
        return (b.getXInit() - a.getXInit()) * (double) (c.getYInit() - a.getYInit())
                - (b.getYInit() - a.getYInit()) * (double) (c.getXInit() - a.getXInit());
    }

    @Test
    public void triangulationCoversTheImageAndIsDelaunay() {
        DeluxClass motion = new DeluxClass(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        Random random = new Random(7);
        // Seed 7 makes the 40 random points, which may land on the border (x up to 100, y up to
        // 80), the same on every run.
        for (int i = 0; i < 40; i++) {
            motion.addPonto(new Point(random.nextInt(101), random.nextInt(81), random.nextBoolean()));
        }
        motion.addPonto(new Point(50, 0, true));
        // A point on the top edge and one outside the image on the left; the triangle areas must
        // still add up to exactly 100*80, so the outside point does not widen the covered area.
        motion.addPonto(new Point(-5, 10, false));
        double area = 0;
        for (TriangleBitmap t : motion.getListaTriangulos()) {
            double a = Math.abs(cross(t.p1, t.p2, t.p3)) / 2;
            // A zero-area triangle would fail here.
            assertTrue(a > 0);
            area += a;
            for (Point p : motion.getListaPontos()) {
                double ax = t.p1.getXInit() - p.getXInit(), ay = t.p1.getYInit() - p.getYInit();
                double bx = t.p2.getXInit() - p.getXInit(), by = t.p2.getYInit() - p.getYInit();
                double cx = t.p3.getXInit() - p.getXInit(), cy = t.p3.getYInit() - p.getYInit();
                // The incircle determinant of p against the triangle; multiplied by the triangle's
                // orientation from cross, it is positive only when p lies strictly inside the
                // circumcircle, which a Delaunay triangulation does not allow.
                double det = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay)
                        + (cx * cx + cy * cy) * (ax * by - bx * ay);
                assertFalse("point inside a circumcircle", det * cross(t.p1, t.p2, t.p3) > 1e-6);
            }
        }
        assertEquals(100 * 80, area, 1e-6);
    }

    @Test
    public void alphaRisesToTheMiddleOfTheLoopAndHidesTheSeam() {
        // For a 2000 ms loop alpha runs 0, 128, 255, 128, 0 at 0, 500, 1000, 1500 and 2000 ms:
        // full at the middle, zero at the loop's ends.
        assertEquals(0, frames.getAlpha(2000, 0));
        assertEquals(128, frames.getAlpha(2000, 500));
        assertEquals(255, frames.getAlpha(2000, 1000));
        assertEquals(128, frames.getAlpha(2000, 1500));
        assertEquals(0, frames.getAlpha(2000, 2000));
        for (int t = 0; t < 2000; t += 50) {
            // Two layers half a loop apart always add to 255 within one; e.g. t=500 pairs with
            // 1500, 128+128 = 256.
            assertEquals(255, frames.getAlpha(2000, t) + frames.getAlpha(2000, (t + 1000) % 2000), 1);
        }
    }

    @Test
    public void stillTrianglesNeverMoveAndMovingOnesFollowTheirPoints() {
        Bitmap photo = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                // Red is 2x and green 2y, so a pixel's red tells which column it came from; e.g.
                // red 140 is column 70.
                photo.setPixel(x, y, Color.rgb(2 * x, 2 * y, 0));
            }
        }
        DeluxClass motion = new DeluxClass(photo);
        for (int[] a : new int[][]{{50, 50}, {100, 50}, {100, 100}, {50, 100}}) {
            // Four fixed points at the corners of the square (50,50)-(100,100).
            motion.addPonto(new Point(a[0], a[1], true));
        }
        // A moving point from (70.5,70.5) to (90.5,70.5), inside that square.
        motion.addPonto(new Point(70.5f, 70.5f, 90.5f, 70.5f));
        Bitmap still = motion.getTriangleEstimation(Bitmap.Config.ARGB_8888);
        int stillCount = 0;
        for (float time : new float[]{0, 300, 500, 900}) {
            Bitmap frame = frames.getFrameEmMovimento(motion, 1000, 30, time, Bitmap.Config.ARGB_8888);
            for (TriangleBitmap t : motion.getListaTriangulos()) {
                // Each triangle is sampled at its centroid, which always lies inside it.
                int x = (int) ((t.p1.getXInit() + t.p2.getXInit() + t.p3.getXInit()) / 3);
                int y = (int) ((t.p1.getYInit() + t.p2.getYInit() + t.p3.getYInit()) / 3);
                if (t.isEstatico()) {
                    stillCount++;
                    // Static triangles show the photo's pixel in the still image and are
                    // transparent in the moving frame at every sampled time; moving triangles are
                    // transparent in the still image.
                    assertEquals(photo.getPixel(x, y), still.getPixel(x, y));
                    assertEquals(0, Color.alpha(frame.getPixel(x, y)));
                } else {
                    assertEquals(0, Color.alpha(still.getPixel(x, y)));
                }
            }
        }
        assertTrue(stillCount > 0);
        // Half way through the loop the point is at 80.5 and shows what lay under its start.
        Bitmap half = frames.getFrameEmMovimento(motion, 1000, 30, 500, Bitmap.Config.ARGB_8888);
        // 140 is column 70 under the red = 2x gradient; the tolerance of 3 covers sampling between
        // pixels.
        assertEquals(140, Color.red(half.getPixel(80, 70)), 3);
    }

    @Test
    public void borderFillSpreadsColourIntoBlackAndEndsWithNothingToSpread() throws Exception {
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // Run on a daemon thread with a 10 s join, so a fill that never ends fails the assertion
        // below instead of stalling the test run.
        Thread fill = new Thread(() -> AAEUSOFTWORDS_Utils.bordaInfinita(b));
        fill.setDaemon(true);
        fill.start();
        fill.join(10000);
        assertFalse(fill.isAlive());
        // An all-black bitmap has no colour to spread and stays black.
        assertEquals(Color.BLACK, b.getPixel(0, 0));
        b.setPixel(3, 2, Color.RED);
        AAEUSOFTWORDS_Utils.bordaInfinita(b);
        // A single red corner pixel at (3,2) must reach the opposite corner (0,0) of the 4x3
        // bitmap.
        assertEquals(Color.RED, b.getPixel(0, 0));
    }

    @Test
    public void newestImagePathIsNullWhenThePhoneHasNoImages() {
        TestMedia.install();
        // The test expects null when no image can be found in the media index.
        assertNull(AAEUSOFTWORDS_Utils.getImgPath(RuntimeEnvironment.getApplication(), null));
    }
}
