/*
 * Static helpers for images, files and resources. Bitmaps are turned into PNG bytes and back so
 * they can be stored in the database. Two shared Paint objects, set up once in static blocks,
 * split an image with a mask: getMaskPoint keeps the part under the mask, and getImageMotion keeps
 * the part outside it. The rest finds or creates storage folders, asks the media scanner to index
 * files, loads drawables and colours on old and new API levels, and runs bordaInfinita, which
 * fills opaque black pixels by spreading the colours of their neighbours.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AAEUSOFTWORDS_Utils
{
	private AAEUSOFTWORDS_Utils() { }
	
	/**
	 * Doubles the factor while the halved size divided by it still meets both requested sizes. For
	 * example, a 4000x3000 image with a request of 1000x1000 gives halves of 2000x1500; factor 1
	 * passes and becomes 2, then 1000 meets 1000 but 750 is under 1000, so the result is 2, which
	 * decodes to 2000x1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth)
	    {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
	        {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public static byte[] bitmapToBytes(Bitmap b, int quality)
	{
		ByteArrayOutputStream out;
		
		out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument for this format.
		b.compress(Bitmap.CompressFormat.PNG, quality, out);		
		
		return out.toByteArray();		
	}
	
	public static Bitmap bytesToBitmap(byte[] b)
	{
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
	
	private static final Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static
	{
		paintMask.setAntiAlias(true);
		paintMask.setFilterBitmap(true);
		// DST_IN keeps the drawn image only where the mask has alpha, scaling its alpha by the
		// mask's alpha.
		paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	public static Bitmap getMaskPoint(Bitmap p, Bitmap mascara, Bitmap.Config config)
	{
		// The result has the size of p, and nothing is drawn into it when there is no mask.
		Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), config);		
		Canvas c = new Canvas(b);
		
		if(mascara != null)
		{		
			c.drawBitmap(p, 0, 0, null);
			// The mask is drawn at the origin, so it has to line up with p from the top-left
			// corner.
			c.drawBitmap(mascara, 0, 0, paintMask);			
		}
		
		return b;
	}
	
	private static final Paint pSemMask = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static
	{
		// DST_OUT erases the image where the mask is opaque, the opposite of paintMask, so the two
		// methods produce complementary parts of one image.
		pSemMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		pSemMask.setFilterBitmap(true);
	}
	
	public static Bitmap getImageMotion(Bitmap b, Bitmap m, Bitmap.Config config)
	{
		Bitmap bitmap = b.copy(config, true);
		
		if(b != null && m != null)
		{
			Canvas canvas;
						
			canvas = new Canvas(bitmap);
			
			canvas.drawBitmap(b, 0, 0, null);
			canvas.drawBitmap(m, 0, 0, pSemMask);
		}
		
		return bitmap;
	}
	
	public static File getPublicAlbumStorageDir(String albumName)
	{
	    // The folder is "Motion On Photo" under the external storage root; if mkdirs fails, the
	    // failure is only logged and the returned File may not exist.
	    String path = Environment.getExternalStorageDirectory() + "";
	    path += "/Motion On Photo";
	    
	    File file = new File(path, albumName);
		if (!file.exists())
	    {
	        if (!file.mkdirs())
	        {
	            Log.i("Error --","Directory not created");
	        }
	    }
	    return file;
	}
	
	public static void scannFile(Context context, File file)
	{
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(file));
		context.sendBroadcast(scanIntent);
	}
		
	public static void scannFiles(Context context)
	{
		// Scans the whole external storage root, and the listener does nothing when the scan
		// completes.
		MediaScannerConnection.scanFile(context, new String[]
        {
			Environment.getExternalStorageDirectory().toString()
        },
        null, new ScanListener());
	}

	static class ScanListener implements MediaScannerConnection.OnScanCompletedListener
	{
		@Override
	    public void onScanCompleted(	String path, Uri uri)
	    {
	    }	
    }
	
	@SuppressWarnings("deprecation")
	public static String getImgPath(Context context, Uri contentUri)
	{
		// Nothing filters the query and it is sorted by _ID in descending order, so the first row
		// is the image with the largest ID.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
        { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA }, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
        try
        {
            // An empty result leaves the cursor before any row, and then there is no path.
            if (!cursor.moveToFirst())
            {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        }
        finally
        {
            cursor.close();
        }
    }
	
	public static Uri writeImageAndGetPathUri(Context inContext, Bitmap inImage, String fileName) throws Exception
	{
		// The PNG goes into the app's own Pictures/Images folder, and an earlier file with the
		// same name is overwritten.
		File pastaImages = AAEUSOFTWORDS_Utils.getPrivateAlbumStorageDir(inContext, "Images");
		
		File fileDestino = new File(pastaImages, fileName + ".png");
		FileOutputStream os = new FileOutputStream(fileDestino);
		
		inImage.compress(Bitmap.CompressFormat.PNG, 100, os);
		
		os.close();
		
	    // The Uri is parsed from a plain file path, so it carries no scheme.
	    return Uri.parse(fileDestino.getPath());
	}
	
	public static File getPrivateAlbumStorageDir(Context context, String albumName)
	{
	    // mkdirs does nothing when the folder already exists, and its result is not checked.
	    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
	    
	    file.mkdirs();
	    
	    return file;
	}
	
	public static void copyFile(File src, File dst) throws IOException
	{
	    FileInputStream inStream = new FileInputStream(src);
	    FileOutputStream outStream = null;
	    
	    try
	    {
		    outStream = new FileOutputStream(dst);
		    byte[] buf = new byte[1024];
		    int len;
		    // Copies in 1024-byte chunks until read returns -1 at end of stream.
		    while ((len = inStream.read(buf)) > 0)
		    {
		        outStream.write(buf, 0, len);
		    }
		    outStream.close();
		    inStream.close();
	    }
	    catch (Throwable e)
	    {
			// Both streams are closed and the error goes on to the caller
			inStream.close();
			if (outStream != null)
			{
				outStream.close();
			}
			throw e;
	    }
	}
	
	public static Drawable getDrawable(Context context, int id,int color)
	{
		Drawable d = getDrawable(context, id);

		pintarIcone(d, color);

		return d;
	}

	public static int getColor(Context context, int id)
	{
		// Context.getColor needs API 23; older devices use ResourcesCompat.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return context.getColor(id);
		}
		else
		{
			return ResourcesCompat.getColor(context.getResources(), id, null);
		}
	}
	
	public static Drawable getDrawable(Context context, int id)
	{
		Drawable d;
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			d = context.getDrawable(id);
		}
		else
		{
			d = ResourcesCompat.getDrawable(context.getResources(), id, null);
		}
	
		return d;
	}
	
	public static void pintarIcone(Drawable icone, int cor)
	{
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Both branches recolour the icon while keeping its alpha shape: setTint from API 21,
			// and a SRC_IN colour filter before that.
			icone.setTint(cor);	
		}
		else
		{
			icone.setColorFilter(cor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	public static void abrirURL(String url, Activity activity)
	{
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		
		activity.startActivity(i);
	}
	
	/**
	 * Scans column by column and returns true at the first pixel that is exactly opaque black; the
	 * labelled break leaves both loops at once.
	 */
	private static boolean contemTransparente(Bitmap b)
	{
		boolean contem = false;
		
		x: for(int x = 0; x < b.getWidth(); x++)
		{
			for(int y = 0; y < b.getHeight(); y++)
			{
				if(b.getPixel(x, y) == Color.BLACK)
				{
					contem = true;
					break x;
				}
			}
		}
			
		return contem;
	}

	/**
	 * Spreads every non-black pixel into its opaque black neighbours, including diagonals, and
	 * repeats passes until no opaque black pixel is left, or a pass changes none; an image with
	 * no other colour stays as it is.
	 */
	public static void bordaInfinita(Bitmap b)
	{
		boolean mudou = true;
		while(mudou && contemTransparente(b))
		{
			mudou = false;
			// Pixels change in place during a pass, so a colour can run on through several pixels
			// in one pass. For example, in a one-row image of red, black, black, x=0 paints x=1
			// red, then x=1 paints x=2 red, and a single pass fills the row.
			for(int x = 0; x < b.getWidth(); x++)
			{
				for(int y = 0; y < b.getHeight(); y++)
				{
					//Verificar perimetro transparente
					int cor = b.getPixel(x, y);
										
					if(cor != Color.BLACK)
					{
						// At the edges the neighbour range is clamped into the image, so it can
						// include the pixel itself, which the check below skips.
						int umCima = ((y - 1) < 0 ? 0 : y - 1);
						int umDireita = ((x + 1) > b.getWidth() - 1 ? b.getWidth() - 1 : x + 1);
						int umBaixo = ((y + 1) > b.getHeight() - 1 ? b.getHeight() - 1 : y + 1);
						int umEsquerda = ((x - 1) < 0 ? 0 : x - 1);

						for(int nX = umEsquerda; nX <= umDireita; nX++)
						{
							for(int nY = umCima; nY <= umBaixo; nY++)
							{
								if(nX != x || nY != y)
								{
									if(b.getPixel(nX, nY) == Color.BLACK)
									{
										b.setPixel(nX, nY, cor);
										mudou = true;
									}
								}
							}
						}
					}
				}	
			}
		}		
	}
}
