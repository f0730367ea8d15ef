/*
 * Renders a looping motion video from a project's image, mask and points, encodes it at 30 frames
 * per second, and then may run ffmpeg steps through EpEditor: an overlay chain (loop, resize,
 * overlay), an audio mux, or a conversion to GIF. onPreExecute must run first, because it computes
 * totalFrames and reads UseAudio from preferences. doInBackground takes the output path as its
 * first argument. The save finishes in one of several places. If there is no overlay, no audio and
 * no GIF, doInBackground finishes it directly. Otherwise the last ffmpeg callback finishes it.
 * Static fields (dialog, Save, saveListener, videoFile, path, output_gif_file) carry state between
 * these places and are shared by every instance.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivitySaved;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.MyApplication;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.AppHelper;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.DeluxClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Project;

public class AAEUSOFTWORDS_VideoSaveAsyncTask extends AsyncTask<Object, Integer, Object> {
	String TAG = "VideoSaveAsyncTask:";

	/**
	 * Shared by all instances. showProgress reuses it while it is non-null, and each completion
	 * path sets it back to null, so the next save builds a new dialog for its own context.
	 */
	public static ProgressDialog dialog;
	ProgressDialog progressDialog;
	/**
	 * Set true in onPreExecute. It stays true until a completion path or onCancelled clears it.
	 */
	public static boolean Save;

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;

	}

	/**
	 * Static, so setSaveListener on any task replaces the listener for every task. Callbacks read
	 * whichever listener is set when they fire.
	 */
	public static VideoSaveListener saveListener;
	public static File videoFile;
	private Project project;
	/**
	 * Longer side of the output video in pixels. The other side is derived from the project's
	 * aspect ratio in doInBackground.
	 */
	private int resolution;
	private int totalFrames;

	SharedPreferences pref;

	public boolean isSave() {
		return Save;
	}

	/**
	 * Builds the dialog only once, as non-cancelable with a 0 to 100 range, which matches the
	 * percentage computed in onProgressUpdate.
	 */
	public void showProgress() {
		MyApplication.notshow = false;
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.setMessage(mContext.getResources().getString(R.string.generate_video));
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();
	}

	/**
	 * Besides closing the dialog, this also finishes the editor activity when its static reference
	 * is set.
	 */
	public void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (AAEUSOFTWORDS_ActivityEditor.editor_activity != null)
			AAEUSOFTWORDS_ActivityEditor.editor_activity.finish();

	}

	/**
	 * The default resolution is the larger project side, so a 1080x720 project gives 1080.
	 * loadFFMpegBinary is called here but has an empty body.
	 */
	public AAEUSOFTWORDS_VideoSaveAsyncTask(Context c, Project project) {
		mContext = c;
		this.project = project;
		loadFFMpegBinary();
		this.resolution = this.project.getWidth() > this.project.getHeight() ? this.project.getWidth() : this.project.getHeight();
	}

	/**
	 * Overrides the longer output side. It must be called before execute, since doInBackground
	 * reads it.
	 */
	public void setResolucao(int resolucao) {
		this.resolution = resolucao;
	}

	/**
	 * Loop length in milliseconds. It sets the frame count and is the period of both animation
	 * phases.
	 */
	private int tempoAnimacao = 2000;

	public void setTempoAnimacao(int tempo) {
		this.tempoAnimacao = tempo;
	}

	public void setSaveListener(VideoSaveListener saveListener) {
		AAEUSOFTWORDS_VideoSaveAsyncTask.saveListener = saveListener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Thirty frames per second of loop time. The product tempoAnimacao * 30 is an int before
		// the float division, so 2000 ms gives round(60.0) = 60 frames and 1500 ms gives 45.
		totalFrames = Math.round(tempoAnimacao * 30 / 1000.0f);
		if (saveListener != null) {
			saveListener.onStartSave(totalFrames);
		}
		showProgress();
		Save = true;

		// UseAudio is read here on the UI thread, before doInBackground chooses its ffmpeg branch.
		pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		UseAudio = pref.getBoolean("UseAudio", false);

	}

	@Override
	public Object doInBackground(Object... strings) {
		// The first argument must be a String, because the cast is outside the try block. The
		// value is kept in the static path field.
		path = (String) strings[0];

		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawColor(Color.TRANSPARENT);
		// Any older file at the same path is removed before the encoder writes to it.
		videoFile = new File(path);
		if (videoFile.exists()) {
			videoFile.delete();
		}

		int width, height;

		try {
		
			// Example: a 720x1280 project at resolution 1080 is not landscape, so width =
			// round(1080 * 0.5625) = round(607.5) = 608 and height = 1080. A square project takes
			// the else branch for width and for height, and both come out as resolution.
			if (project.getWidth() > project.getHeight()) {
			width = resolution;
			} else {
			width = Math.round(resolution * ((float) project.getWidth() / project.getHeight()));
			}
			// Odd sizes are rounded up by one pixel so both sides stay even, as 4:2:0 video
			// encoders require.
			if (width % 2 != 0) {
			width += 1;
			}

			if (project.getWidth() < project.getHeight()) {
			height = resolution;
			} else {
			height = Math.round(resolution * ((float) project.getHeight() / project.getWidth()));
			}
			if (height % 2 != 0) {
			height += 1;
			}

			final AAEUSOFTWORDS_VideoEncoder videoEncoder = new AAEUSOFTWORDS_VideoEncoder(videoFile, width, height, 30, tempoAnimacao);

			float tam_centro = width > height ? width : height;
			tam_centro *= 0.15f;
			if (tam_centro > 80f) {
				tam_centro = 80f;
			}
			Bitmap bmpret = null;

			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
			pt.setFilterBitmap(true);
			pt.setStyle(Paint.Style.FILL);
			pt.setColor(Color.WHITE);


			// The source image is stretched to exactly width x height, so every layer below shares
			// the output pixel grid.
			Bitmap bitmap_original = Bitmap.createScaledBitmap(project.getImagem(), width, height, true);

			// Scale from project coordinates to output pixels. For example, 608 / 720 ≈ 0.844. The
			// mask size and every point are scaled by this same factor.
			float escala = (float) width / project.getWidth();
			Bitmap bitmap_mask = null;

			if (project.getMascara() != null) {
				bitmap_mask = Bitmap.createScaledBitmap(project.getMascara(),
						Math.round(project.getMascara().getWidth() * escala),
						Math.round(project.getMascara().getHeight() * escala),
						true);
			}

			DeluxClass motion;

			// The motion object receives the scaled points, one copy per project point, and then a
			// second motion image to triangulate.
			motion = new DeluxClass(AAEUSOFTWORDS_Utils.getImageMotion(bitmap_original, bitmap_mask, Bitmap.Config.ARGB_8888));

			List<Point> list_pontos = project.getListaPoints();
			for(Point ponto: list_pontos) {
				motion.addPonto(ponto.getCopy(escala));
			}

			motion.setImagemDelaunay(AAEUSOFTWORDS_Utils.getImageMotion(bitmap_original, bitmap_mask, Bitmap.Config.ARGB_8888));

			// bmpret is a mutable copy of the triangle estimation, with the mask point layer drawn
			// on top. It is drawn last, over every frame.
			bmpret = Bitmap.createBitmap(motion.getTriangleEstimation(Bitmap.Config.ARGB_8888));

				{
					Canvas canvaspt = new Canvas(bmpret);
					Bitmap bitMask = AAEUSOFTWORDS_Utils.getMaskPoint(bitmap_original, bitmap_mask, Bitmap.Config.ARGB_8888);
					canvaspt.drawBitmap(bitMask, 0, 0, null);
				}

			Bitmap image = null, image2 = null;
			Paint paintAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintAlpha.setFilterBitmap(true);
			paintAlpha.setAntiAlias(true);
			// One frame bitmap is reused for all frames. It is seeded with the original image and
			// never cleared, so each frame is drawn over the previous one.
			Bitmap background_frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas_frame = new Canvas(background_frame);
			canvas_frame.drawBitmap(bitmap_original, 0, 0, null);
			for (int i = 0; i < totalFrames; i++) {
				// Frame i is at i * 1000 / 30 ms. The second phase runs half a loop ahead. For
				// example, with a 2000 ms loop and i = 45: t = 1500 and t2 = (1000 + 1500) % 2000
				// = 500. image is drawn opaque, and image2 is blended over it with the alpha given
				// for t2.
				float timeInMillis = (i * 1000.0f) / 30;
				float timeInMillis2 = ((tempoAnimacao / 2.0f) + timeInMillis) % tempoAnimacao;

				image = AAEUSOFTWORDS_FrameController.getInstance().getFrameEmMovimento(
						motion, tempoAnimacao, 30, timeInMillis, Bitmap.Config.ARGB_8888);
				image2 = AAEUSOFTWORDS_FrameController.getInstance().getFrameEmMovimento(
						motion, tempoAnimacao, 30, timeInMillis2, Bitmap.Config.ARGB_8888);

				paintAlpha.setAlpha(AAEUSOFTWORDS_FrameController.getInstance().getAlpha(tempoAnimacao, timeInMillis));

				canvas_frame.drawBitmap(image, 0, 0, null);

				paintAlpha.setAlpha(AAEUSOFTWORDS_FrameController.getInstance().getAlpha(tempoAnimacao, timeInMillis2));

				canvas_frame.drawBitmap(image2, 0, 0, paintAlpha);

				canvas_frame.drawBitmap(bmpret, 0, 0, null);

				// The encoder reads the shared frame bitmap. Progress is then published as (frame
				// index, total).
				videoEncoder.encodeFrame(background_frame);

				publishProgress(i, totalFrames);
			}

			// The encoder is finished before MediaPlayer opens the file to read its duration in
			// milliseconds. That duration is passed to later ffmpeg steps as their expected
			// length.
			videoEncoder.finish();
			String out_video = videoFile.toString().trim();
			MediaPlayer mp = MediaPlayer.create(mContext, Uri
					.parse(out_video));
			final int duration = mp.getDuration();
			mp.release();
			final boolean IsOverlayApplied = pref.getBoolean("IsOverlayApplied", false);
			// Three branches: the overlay chain, an audio mux, or nothing more. With the overlay
			// chain, audio is added at the end of that chain instead of here.
			if (IsOverlayApplied) {
				String overlay_video_path = pref.getString("OverlayVideoPath", "");
				loopOverlayVideo(videoFile.getAbsolutePath(), duration, overlay_video_path);
			} else {
				// The encoded file is moved under "Motion On Photo" with the same name. The mux
				// then reads that copy and writes the result back to the original videoFile path.
				if (UseAudio) {
					String output = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Motion On Photo/";
					File mainImg_file = new File(videoFile.getAbsolutePath());
					File aEdit_dir = new File(output);
					moveFile(mainImg_file.getAbsolutePath().replace(mainImg_file.getName(), ""),
							mainImg_file.getName(),
							aEdit_dir.getAbsolutePath() + "/",
							mainImg_file.getName());
					addAudioToVideo(output + mainImg_file.getName(), mainImg_file.getAbsolutePath(), duration);
				}
			}

			// Only a save with no pending ffmpeg step and no GIF finishes here. The other saves
			// finish in an ffmpeg onSuccess callback.
			if (!IsOverlayApplied && !UseAudio && !AppHelper.isGiF) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					AAEUSOFTWORDS_ActivityEditor.action = "video";
					Intent intentEffect = new Intent(mContext,
							AAEUSOFTWORDS_ActivitySaved.class);
					mContext.startActivity(intentEffect);
				}
				dialog = null;
				Save = false;
				if (saveListener != null) {
					saveListener.onSaved(videoFile);
				}
				AppHelper.is_task_complete = false;

				AAEUSOFTWORDS_ActivityEditor.finish_activity();
			}

			// A GIF save deletes the mp4 when done, so only a video save registers it.
			if (!AppHelper.isGiF) {
				// Inserts a media store row pointing at the mp4 path, with the project title as
				// its name.
				ContentValues cv1 = new ContentValues(3);
				cv1.put(MediaStore.Video.Media.TITLE,
						project.getTitulo());
				cv1.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				cv1.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
				mContext
						.getContentResolver()
						.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv1);
			}

			if (AppHelper.isGiF) {
				// The GIF name comes from the current time in milliseconds, so successive saves do
				// not collide.
				output_gif_file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "Motion On Photo"
						+ File.separator
						+ "Motion GIF"
						+ File.separator
						+ System.currentTimeMillis()
						+ ".gif");

				Uri uri = Uri.parse(out_video);
				if (uri != null) {

					Log.e("trim/out",
							out_video + "\n" + output_gif_file.toString().trim());
					execFFmpegBinary(duration, new String[] { "ffmpeg", "-i",
							out_video, output_gif_file.toString().trim() });
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (saveListener != null) {
				// The listener gets the exception message, which can be null, and then cancel
				// follows.
				saveListener.onError(e.getMessage());
			}
			// Cancelling ends the save in onCancelled, with or without a listener.
			cancel(true);
		}

		return null;
	}

	/**
	 * This is the first of a chain in which each ffmpeg step starts the next from onSuccess: loop,
	 * then resize to the main frame size, then overlay. On failure the chain stops and the task is
	 * cancelled, which ends the save in onCancelled. A failed step runs on the task's own thread,
	 * so it cancels without interrupting the work that follows it there.
	 */
	public void loopOverlayVideo(final String main_video, final int duration, final String video_path) {
		// Initialize media metadata retriever
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// Set data source
		retriever.setDataSource(main_video);

		// Get current frame
		Bitmap bitmap = retriever.getFrameAtTime();

		// Get frame width and height
		int frameWidth = bitmap.getWidth();
		int frameHeight = bitmap.getHeight();

		// Get video duration
		MediaPlayer mp = MediaPlayer.create(mContext, Uri
				.parse(video_path));
		// Overlay length in milliseconds, as reported by MediaPlayer for the overlay file.
		final long overlayDuration = mp.getDuration();
		// The loop count uses integer division, so the overlay is repeated only whole times. If
		// the overlay is longer than the main video, the count is 0. A zero-length overlay makes
		// overlayDuration zero, and this long division then throws ArithmeticException.
		final int loop_count = (int) (duration / overlayDuration);
		// Example: a 4000 ms main video and a 1500 ms overlay give loop_count = 2 and new_duration
		// = 3000. new_duration is passed to EpEditor as the expected length.
		final long new_duration = overlayDuration * loop_count;

		// A fixed temporary name. Because of -y, each save overwrites the previous one.
		final String out_video = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Motion On Photo/.Overlays/temp2.mp4";

		try {
			retriever.release();
			mp.release();
			// The ffmpeg loop filter repeats the first 75 frames of the overlay loop_count more
			// times.
			EpEditor.execCmd(new String[]{
							"ffmpeg",
							"-y", "-i",
							video_path,
							"-filter_complex",
							"loop=loop=" + loop_count + ":size=75:start=0",
							out_video},
					new_duration, new OnEditorListener() {
						@Override
						public void onSuccess() {
							Log.e("success", "loop");
							resizeOverlayVideo(main_video, duration, out_video);
						}

						@Override
						public void onFailure() {
							Log.e("faild", "loop");
							cancel(false);
						}

						@Override
						public void onProgress(float v) {
							Log.d(TAG, "progress_loop : " + v);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the main video's first frame to get its size and scales the looped overlay to that
	 * size, so the overlay filter lines up. The result goes to temp3.mp4, and addOverlayVideo
	 * continues from there.
	 */
	public void resizeOverlayVideo(final String main_video, final int duration, final String video_path) {
		// Initialize media metadata retriever
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// Set data source
		retriever.setDataSource(main_video);

		// Get current frame
		Bitmap bitmap = retriever.getFrameAtTime();

		// Get frame width and height
		final int frameWidth = bitmap.getWidth();
		final int frameHeight = bitmap.getHeight();

		MediaPlayer mp = MediaPlayer.create(mContext, Uri
				.parse(video_path));
		final long overlayDuration = mp.getDuration();

		final String out_video = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Motion On Photo/.Overlays/temp3.mp4";

		try {
			retriever.release();
			mp.release();
			// The overlay length is passed as the expected duration, because scaling does not
			// change the length.
			EpEditor.execCmd(new String[]{
							"ffmpeg",
							"-y", "-i",
							video_path,
							"-vf",
							"scale=" + frameWidth + ":" + frameHeight,
							out_video},
					overlayDuration, new OnEditorListener() {
				@Override
				public void onSuccess() {
					Log.e("success", "resize");
					addOverlayVideo(duration, main_video, out_video);
				}

				@Override
				public void onFailure() {
					Log.e("faild", "resize");
					cancel(false);
				}

				@Override
				public void onProgress(float v) {
					Log.d(TAG, "progress_resize : " + v);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Final overlay step. colorkey makes near-black overlay pixels transparent (similarity 0.3,
	 * blend 0.2) and lays the result over the main video. -shortest ends the output at the shorter
	 * input. The video written to temp.mp4 then replaces the main file.
	 */
	public void addOverlayVideo(int duration, final String main_video, final String video_path) {
		final String out_video = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Motion On Photo/.Overlays/temp.mp4";

		try {
			EpEditor.execCmd(new String[]{
							"ffmpeg",
							"-y",
							"-i",
							main_video,
							"-i",
							video_path,
							"-filter_complex",
							"[1:v]colorkey=0x000000:0.3:0.2[ckout];[0:v][ckout]overlay[out]",
							"-map",
							"[out]",
							"-shortest",
							out_video},
					duration, new OnEditorListener() {
				@Override
				public void onSuccess() {
					Log.e("success", "overlay");
					// With audio, the mux reads temp.mp4 and writes straight to the main path, so
					// no move is needed. Without audio, moveFile copies temp.mp4 over the main
					// file.
					if (UseAudio) {
						addAudioToVideo(out_video, main_video, duration);
					} else {
						File overlay_file = new File(out_video);
						File mainImg_file = new File(main_video);
						moveFile(overlay_file.getAbsolutePath().replace(overlay_file.getName(), ""),
								overlay_file.getName(),
								mainImg_file.getAbsolutePath().replace(mainImg_file.getName(), ""),
								mainImg_file.getName());
						if (!AppHelper.isGiF) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								AAEUSOFTWORDS_ActivityEditor.action = "video";
								Intent intentEffect = new Intent(mContext,
										AAEUSOFTWORDS_ActivitySaved.class);
								mContext.startActivity(intentEffect);
							}
							dialog = null;
							Save = false;
							if (saveListener != null) {
								saveListener.onSaved(videoFile);
							}
							AppHelper.is_task_complete = false;
							AAEUSOFTWORDS_ActivityEditor.finish_activity();
						}
					}
				}

				@Override
				public void onFailure() {
					Log.e("faild", "overlay");
					cancel(false);
				}

				@Override
				public void onProgress(float v) {
					Log.d(TAG, "progress_overlay : " + v);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies and then deletes, rather than renaming. Paths are joined by plain concatenation, so
	 * inputPath and outputPath must end with a separator; callers derive them by removing the file
	 * name from the full path. The source is deleted only after the copy completes. Any failure is
	 * only logged, so callers go on as if the move succeeded.
	 */
	private void moveFile(final String inputPath, final String inputFile, final String outputPath, final String OutputFile) {

		InputStream in;
		OutputStream out;
		try {

			//create output directory if it doesn't exist
			File dir = new File(outputPath);
			// Creates the target folder first, since FileOutputStream does not create missing
			// parent directories.
			if (!dir.exists()) {
				dir.mkdirs();
			}


			in = new FileInputStream(inputPath + inputFile);
			out = new FileOutputStream(outputPath + OutputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			out = null;

			// delete the original file
			new File(inputPath + inputFile).delete();

		} catch (FileNotFoundException fnfe1) {
			Log.e("tag", fnfe1.getMessage());
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

	}

	/**
	 * A fixed trimmed audio file. It must exist before addAudioToVideo runs, because ffmpeg reads
	 * it as the second input.
	 */
	String audioPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/Motion On Photo/.trimmed/temp.mp3";
	/**
	 * Overwritten from preferences in onPreExecute.
	 */
	boolean UseAudio = false;

	/**
	 * Muxes without re-encoding (-c copy). It keeps the first input's first video stream and the
	 * second input's first audio stream, and -shortest trims to the shorter one. On success the
	 * output is scanned into the media store and, unless a GIF is being made, the save completes.
	 */
	public void addAudioToVideo(final String orightvideo, final String outvideo, final long duration) {
		EpEditor.execCmd(new String[]{
						"ffmpeg",
						"-y",
						"-i",
						orightvideo,
						"-i",
						audioPath,
						"-shortest",
						"-c",
						"copy",
						"-map",
						"0:v:0",
						"-map",
						"1:a:0",
						outvideo},
				duration, new OnEditorListener() {
					@Override
					public void onSuccess() {
						Log.e("success", "Add Audio");
						MediaScannerConnection.scanFile(mContext, new String[]{outvideo}, new String[] {"video/*"}, null);
						if (!AppHelper.isGiF) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								AAEUSOFTWORDS_ActivityEditor.action = "video";
								Intent intentEffect = new Intent(mContext,
										AAEUSOFTWORDS_ActivitySaved.class);
								mContext.startActivity(intentEffect);
							}
							dialog = null;
							Save = false;
							if (saveListener != null) {
								saveListener.onSaved(videoFile);
							}
							AppHelper.is_task_complete = false;

							AAEUSOFTWORDS_ActivityEditor.finish_activity();
						}
					}

					@Override
					public void onFailure() {
						Log.e("faild", "Add Aduio");
						cancel(false);
					}

					@Override
					public void onProgress(float v) {
						Log.d(TAG, "progress_addAudio : " + v);
					}
				});
	}

	/**
	 * Output path of the mp4, set from doInBackground's first argument.
	 */
	public static String path;
	public static File output_gif_file;

	/**
	 * On success, the intermediate mp4 is deleted, the editor is told the action was "gif", and
	 * the listener receives the GIF file instead of the mp4. On failure, the same cancel path as
	 * the other steps is used.
	 */
	private void execFFmpegBinary(final int duration, String[] command_video) {
		try {

			EpEditor.execCmd(command_video,
					duration, new OnEditorListener() {
						@Override
						public void onSuccess() {
							Log.e(TAG, "SUCCESS with output : ");
							if (dialog != null)
								dialog.cancel();
							dialog = null;
							Save = false;

							File f = new File(videoFile.toString().trim());
							if (f.exists())
								f.delete();
							AAEUSOFTWORDS_ActivityEditor.action = "gif";
							AAEUSOFTWORDS_ActivityEditor.BackScreen();
							if (saveListener != null) {
								saveListener.onSaved(output_gif_file);
							}
						}

						@Override
						public void onFailure() {
							Log.d(TAG,
									"FAILED with output : ");
							cancel(false);
						}

						@Override
						public void onProgress(float v) {
							Log.d(TAG, "progress : " + v);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// A cancelled save is over: its dialog goes and Save is cleared.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		Save = false;
		if (saveListener != null) {
			// A listener that already got onError from the catch block in doInBackground gets
			// "cancelled" as well.
			saveListener.onError("cancelled");
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (dialog != null) {
			// Percentage of frames done, counted from 1. For example, index 29 of 60 gives 30 / 60
			// * 100 = 50.
			dialog.setProgress(Math.round(1.0f * (values[0] + 1)
					/ totalFrames * 100f));
		}
		if (saveListener != null) {
			// Frame counts sent to the listener run from 1 to totalFrames.
			saveListener.onSaving(values[0] + 1);
		}
	}

	@Override
	public void onPostExecute(Object object) {
		super.onPostExecute(object);
	}

	/**
	 * onStartSave gets the frame count before rendering and onSaving gets each finished frame.
	 * onSaved gets the mp4 or the GIF file. onError gets an exception message or "cancelled".
	 * onSaved may be called from the background thread when no ffmpeg step follows.
	 */
	public interface VideoSaveListener {
		void onError(String error);

		void onStartSave(int totalFrames);

		void onSaving(int frame);

		void onSaved(File videoFile);
	}

	private void loadFFMpegBinary() {
	}

}
