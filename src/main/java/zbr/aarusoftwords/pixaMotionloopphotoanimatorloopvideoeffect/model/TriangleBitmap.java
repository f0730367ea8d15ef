package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A triangle of three points cut from the image. It is drawn warped by the affine map that takes
 * its corners' start positions to their animated positions.
 */
public class TriangleBitmap {
    public static final float STROKE_DOT_SPACE_INIT = 10f;
    /**
     * Filtering smooths the pixels that the warp scales and rotates.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public final Point p1, p2, p3;

    public TriangleBitmap(Point p1, Point p2, Point p3) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public boolean isEstatico() {
        return p1.isEstatico() && p2.isEstatico() && p3.isEstatico();
    }

    /** Draws the part of imagem under the triangle at its start positions, unwarped. */
    public void desenharEstatico(Canvas canvas, Bitmap imagem) {
        canvas.save();
        canvas.clipPath(caminho(p1.getXInit(), p1.getYInit(), p2.getXInit(), p2.getYInit(), p3.getXInit(), p3.getYInit()));
        // Drawn at 0,0 because point coordinates are in image pixels.
        canvas.drawBitmap(imagem, 0, 0, paint);
        canvas.restore();
    }

    /** Draws the part of imagem under the triangle moved to its corners' animated positions. */
    public void desenharMovimento(Canvas canvas, Bitmap imagem) {
        float[] origem = {p1.getXInit(), p1.getYInit(), p2.getXInit(), p2.getYInit(), p3.getXInit(), p3.getYInit()};
        float[] destino = {p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY()};
        Matrix m = new Matrix();
        // With three pairs this is an affine map. When it cannot be computed, for example when the
        // corners lie on one line, nothing is drawn.
        if (!m.setPolyToPoly(origem, 0, destino, 0, 3)) {
            return;
        }
        canvas.save();
        // Clipping to the moved triangle keeps the warped image from spilling outside it.
        canvas.clipPath(caminho(destino[0], destino[1], destino[2], destino[3], destino[4], destino[5]));
        canvas.drawBitmap(imagem, m, paint);
        canvas.restore();
    }

    private static Path caminho(float x1, float y1, float x2, float y2, float x3, float y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        return path;
    }
}
