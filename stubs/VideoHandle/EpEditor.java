// Replacement for the VideoHandle (EpMedia) ffmpeg library, which is not served: runs the system's
// ffmpeg with the given arguments, blocks until it ends and calls back on the caller's thread.
package VideoHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

	public static void execCmd(String[] cmd, long duration, OnEditorListener listener) {
		// cmd is ffmpeg's argv: its first element names the program, and the system's ffmpeg runs.
		List<String> args = new ArrayList<>(Arrays.asList(cmd));
		args.set(0, "ffmpeg");
		int exit;
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true)
					.redirectInput(new File("/dev/null")).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				if (m.find() && duration > 0) {
					double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
							+ Double.parseDouble(m.group(3))) * 1000;
					listener.onProgress((float) Math.min(1.0, ms / duration));
				}
			}
			exit = process.waitFor();
		} catch (Exception e) {
			exit = -1;
		}
		if (exit == 0) {
			listener.onSuccess();
		} else {
			listener.onFailure();
		}
	}
}
