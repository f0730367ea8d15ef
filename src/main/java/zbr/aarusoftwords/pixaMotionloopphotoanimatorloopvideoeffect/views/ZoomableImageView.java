/*
 * An image view that draws its bitmap through one matrix: a base scale that fits and centres the
 * image, multiplied by a pinch zoom held between 1 and MAX_ZOOM. The fit is worked out again when
 * the view is resized or a bitmap of a different size is set, while a bitmap of the same size
 * keeps the current zoom. Pinches reach the detector only while zoom is on, and every scale step
 * is passed to an optional listener.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's image view: shows the image fitted and centred, and zooms it by pinching while the
 * zoom is on. getZoomScale is view pixels per image pixel.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 5f;

    private final Matrix matriz = new Matrix();
    private float escalaBase = 1f;
    private float zoom = 1f;
    private boolean zoomAtivado = false;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleGestureDetector detector;

    public ZoomableImageView(Context context) {
        super(context);
        inicializar(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializar(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inicializar(context);
    }

    private void inicializar(Context context) {
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The ratio is applied around the pinch focus: at zoom 2 a factor of 3 is clamped
                // to 5, so the matrix is scaled by 2.5.
                float novo = Math.max(1f, Math.min(zoom * d.getScaleFactor(), MAX_ZOOM));
                matriz.postScale(novo / zoom, novo / zoom, d.getFocusX(), d.getFocusY());
                zoom = novo;
                setImageMatrix(matriz);
                if (scaleListener != null) {
                    scaleListener.onScale(d);
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomAtivado) {
            detector.onTouchEvent(event);
        }
        // Touches still go through the normal dispatch, so other touch handling keeps working
        // during a pinch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Drawable d = getDrawable();
        // Bitmaps of the same size, such as preview frames of one image, keep the user's zoom.
        boolean novoTamanho = d == null || d.getIntrinsicWidth() != bm.getWidth() || d.getIntrinsicHeight() != bm.getHeight();
        super.setImageBitmap(bm);
        if (novoTamanho) {
            restartZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restartZoom();
    }

    public void setZoomAtivado(boolean zoomAtivado) {
        this.zoomAtivado = zoomAtivado;
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public float getZoomScale() {
        // With a base of 0.5 and a zoom of 2, one image pixel covers one view pixel.
        return escalaBase * zoom;
    }

    /** Back to the image fitted and centred in the view (identity while either has no size). */
    public void restartZoom() {
        zoom = 1f;
        escalaBase = 1f;
        matriz.reset();
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // A 2000 x 1500 image in a 1000 x 1200 view gets min(0.5, 0.8) = 0.5, is drawn at 1000
            // x 750, and is shifted down by 225 to centre it.
            escalaBase = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
            matriz.setScale(escalaBase, escalaBase);
            matriz.postTranslate((getWidth() - d.getIntrinsicWidth() * escalaBase) / 2f,
                    (getHeight() - d.getIntrinsicHeight() * escalaBase) / 2f);
        }
        setImageMatrix(matriz);
    }
}
