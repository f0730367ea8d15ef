package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.DeluxClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.TriangleBitmap;

/**
 * Renders one moment of the loop: every moving point is placed along its arrow and the moving
 * triangles are drawn warped.
 */
public class AAEUSOFTWORDS_FrameController {
    private static AAEUSOFTWORDS_FrameController instance;

    private AAEUSOFTWORDS_FrameController() {
    }

    public static synchronized AAEUSOFTWORDS_FrameController getInstance() {
        if (instance == null) {
            instance = new AAEUSOFTWORDS_FrameController();
        }
        return instance;
    }

    /**
     * Only the triangles with a moving corner are drawn, on a transparent bitmap; the still ones
     * come from DeluxClass.getTriangleEstimation.
     */
    public Bitmap getFrameEmMovimento(DeluxClass motion, int tempoLoop, int fps, float tempoMs, Bitmap.Config config) {
        // With tempoLoop 5000 and tempoMs 6250, fracao is 0.25. The motion's points are moved in
        // place, so calls must not overlap on one DeluxClass.
        float fracao = (tempoMs % tempoLoop) / tempoLoop;
        for (Point p : motion.getListaPontos()) {
            p.setTempo(fracao);
        }
        // A new transparent bitmap on every call.
        Bitmap frame = Bitmap.createBitmap(motion.getWidth(), motion.getHeight(), config);
        Canvas canvas = new Canvas(frame);
        for (TriangleBitmap t : motion.getListaTriangulos()) {
            if (!t.isEstatico()) {
                t.desenharMovimento(canvas, motion.getImagem());
            }
        }
        return frame;
    }

    /** 0 at the loop's start and end, 255 at its middle, linear in between. */
    public int getAlpha(int tempoLoop, float tempoMs) {
        // With tempoLoop 5000 and tempoMs 1250, fracao is 0.25 and the alpha is round(127.5) =
        // 128.
        float fracao = (tempoMs % tempoLoop) / tempoLoop;
        return Math.round(255 * (1 - Math.abs(2 * fracao - 1)));
    }
}
