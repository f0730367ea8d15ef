// Plain stand-in for the alpha-movie library's video renderer view, which is not served: a view
// that takes the overlay video and play calls and draws nothing.
package com.alphamovie.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AlphaMovieView extends View {
	/**
	 * Draws nothing, unlike the library's view, which plays the overlay video.
	 */
	public AlphaMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoByUrl(String url) {
	}

	public void setLooping(boolean looping) {
	}

	public void start() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
