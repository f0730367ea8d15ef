/*
 * Writes a loop to video by saving each frame as a PNG next to the output. finish then runs an
 * ffmpeg command through EpEditor that reads the frames in order at fps, scales them to width x
 * height and encodes H.264 in yuv420p. Frames must be added with encodeFrame before finish, which
 * deletes them and throws if the listener did not report success.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

/**
 * Keeps each frame as a PNG beside the output, and finish() has EpEditor's ffmpeg join them into
 * an H.264 (yuv420p) MP4, then removes the frames.
 */
public class AAEUSOFTWORDS_VideoEncoder {
	private File out;
	private int width, height, fps, loopMs;
	private int frames = 0;
	private boolean success;

	public AAEUSOFTWORDS_VideoEncoder(File out, int width, int height, int fps, int loopMs) {
		this.out = out;
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.loopMs = loopMs;
		out.getParentFile().mkdirs();
	}

	private String framePattern() {
		// Hidden frame names: an output named loop.mp4 gives .loop.mp4_00003.png for frame 3,
		// matching the %05d pattern that ffmpeg reads.
		return new File(out.getParentFile(), "." + out.getName() + "_%05d.png").getPath();
	}

	private File frameFile(int i) {
		return new File(String.format(framePattern(), i));
	}

	public void encodeFrame(Bitmap frame) throws IOException {
		FileOutputStream os = new FileOutputStream(frameFile(frames));
		frame.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		frames++;
	}

	public void finish() throws IOException {
		EpEditor.execCmd(new String[]{"ffmpeg", "-y", "-framerate", "" + fps,
						"-i", framePattern(),
						"-vf", "scale=" + width + ":" + height, "-c:v", "libx264", "-pix_fmt", "yuv420p",
						out.getPath()},
				loopMs, new OnEditorListener() {
					@Override
					public void onSuccess() {
						success = true;
					}

					@Override
					public void onFailure() {
						success = false;
					}

					@Override
					public void onProgress(float progress) {
					}
				});
		for (int i = 0; i < frames; i++) {
			frameFile(i).delete();
		}
		if (!success) {
			throw new IOException("ffmpeg could not write " + out);
		}
	}
}
