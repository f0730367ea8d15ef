// Stand-in for the VideoHandle (EpMedia) ffmpeg library's callback interface, which is not served.
package VideoHandle;

public interface OnEditorListener {
	void onSuccess();

	void onFailure();

	void onProgress(float progress);
}
