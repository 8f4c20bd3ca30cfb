/*
 * Handles MediaPlayer errors for a VastVideoView by logging both codes, setting both states to -1
 * and letting the view's errorListener try first. The fallback dialog appears only if that
 * listener is absent or returns false, and only while the view is attached to a window.
 */
package com.dorvero.android.ads.vast;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VastVideoView videoView;

	VideoErrorListener(final VastVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int framework_err,
			int impl_err) {
		Log.d(videoView.tag, "Error: " + framework_err + "," + impl_err);
		// -1: error
		videoView.currentState = -1;
		videoView.targetState = -1;

		/* If an error handler has been supplied, use it and finish. */
		if (videoView.errorListener != null) {
			if (videoView.errorListener.onError(videoView.mediaPlayer,
					framework_err, impl_err)) {
				return true;
			}
		}

		if (videoView.getWindowToken() != null) {
			videoView.context.getResources();

			new AlertDialog.Builder(videoView.context)
					.setTitle("Video")
					.setMessage("error message")
					.setPositiveButton("OK", new ErrorDialogClickListener(this))
					.setCancelable(false).show();
		}
		// Returning true on every path tells MediaPlayer the error was handled, so it does not go
		// on to call the completion listener.
		return true;
	}
}
