/*
 * A magnifier view: the image it is given is enlarged by a zoom factor into zoomBitmap, while the
 * view itself always shows a fixed T_MOTION-square result bitmap. setPosicaoLupa builds a
 * background frame from the zoomed image, centred on a point, and clips it to a circle. On the UI
 * thread it copies that frame into the shown bitmap, draws an overlay on top and redraws. The
 * bitmaps and paint come from inicializar, so they are absent in edit mode.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;

public class MotionView extends AppCompatImageView
{

	/**
	 * Side length in pixels of the mask, overlay, frame and result bitmaps, which are all sized
	 * together from it.
	 */
	public static int T_MOTION = 300;
	private static float ZOOM_VALUE = 1.5f;
	public float zoom = ZOOM_VALUE;

    public Bitmap zoomBitmap;
	public Bitmap motionBitmap;
	public Bitmap circleBitmap;
	private Bitmap motionResultBitmap;

	public Canvas resultCanvas;

	public MotionView(Context context)
	{
		super(context);
		inicializar();
	}

	public MotionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inicializar();
	}

	public MotionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inicializar();
	}

	public Paint maskPaint;

	private void inicializar()
	{
		if (!isInEditMode())
		{
			maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setFilterBitmap(true);
			maskPaint.setStyle(Paint.Style.FILL);
			// DST_IN keeps the drawn frame only where the mask is opaque, which cuts the square
			// frame down to a circle.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			motionBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.transparent_circle), MotionView.T_MOTION,
					MotionView.T_MOTION, true);
			circleBitmap = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.transparent_circle_mask), MotionView.T_MOTION, MotionView.T_MOTION, true);
			
			// The view displays this mutable bitmap; resultCanvas is its only writer.
			motionResultBitmap = Bitmap.createBitmap(T_MOTION, T_MOTION, Bitmap.Config.ARGB_8888);
			resultCanvas = new Canvas(motionResultBitmap);
		}
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}


	// Renders the zoomed area around the given point, clipped to a circle, into the result bitmap
	public void setPosicaoLupa(final float toX, final float toY) {
        if(zoomBitmap != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {

                    Bitmap b = Bitmap.createBitmap(T_MOTION, T_MOTION, Bitmap.Config.ARGB_8888);
                    Canvas emptyBitmapCanvas = new Canvas(b);
                    emptyBitmapCanvas.drawColor(Color.BLACK);
                    // Example: T_MOTION 300, zoom 1.5, toX 100 gives x = -150 + 150 = 0, so zoomed
                    // pixel 150 lands at the centre column 150.
                    emptyBitmapCanvas.drawBitmap(zoomBitmap, (toX * zoom * -1) + (T_MOTION / 2), (toY * zoom * -1) + (T_MOTION / 2), null);
                    emptyBitmapCanvas.drawBitmap(circleBitmap, 0, 0, maskPaint);
                    return b;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Runs on the UI thread, which also draws the result bitmap, so it is filled
                    // here and the view then redraws with the new content.
                    resultCanvas.drawBitmap((Bitmap) o, 0f, 0f, null);
                    resultCanvas.drawBitmap(motionBitmap, 0f, 0f, null);
                    invalidate();
                    super.onPostExecute(o);
                }
            }.execute();
        }
	}

	public void setImageBitmap(Bitmap bm, float scale)
	{
		// The zoom is capped at 4: scale 2 gives 3.0, and scale 3 gives 4.5, which becomes 4.
		zoom = Math.min(ZOOM_VALUE * scale, 4f);
		setImageBitmap(bm);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
        // The zoom is applied here, so the two-argument overload must set zoom before calling
        // this.
        zoomBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * zoom), (int) (bm.getHeight() * zoom), true);
		// The view shows the result bitmap rather than bm, and it stays empty until a
		// setPosicaoLupa task finishes.
		super.setImageBitmap(motionResultBitmap);
	}
}
