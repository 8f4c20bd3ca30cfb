/*
 * Handles MediaPlayer errors for a VastVideoViewFrame by logging both codes, setting both states
 * to -1 and letting the frame's errorListener try first. The fallback dialog appears only if that
 * listener is absent or returns false, and only while the view is attached to a window.
 */
package com.dorvero.android.ads.vast;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

final class FrameErrorListener implements MediaPlayer.OnErrorListener {
	final VastVideoViewFrame frameView;

	FrameErrorListener(final VastVideoViewFrame videoView) {

		this.frameView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int framework_err,
			int impl_err) {
		Log.d(frameView.tag, "Error: " + framework_err + "," + impl_err);

		// -1: error
		frameView.currentState = -1;
		frameView.targetState = -1;

		/* If an error handler has been supplied, use it and finish. */
		if (frameView.errorListener != null) {
			if (frameView.errorListener.onError(frameView.mediaPlayer,
					framework_err, impl_err)) {
				return true;
			}
		}

		if (frameView.getWindowToken() != null) {
			frameView.activity.getResources();

			new AlertDialog.Builder(frameView.activity)
					.setTitle("Video")
					.setMessage("error message")
					.setPositiveButton("OK",
							new FrameErrorDialogClickListener(this))
					.setCancelable(false).show();
		}
		// Returning true on every path tells MediaPlayer the error was handled, so it does not go
		// on to call the completion listener.
		return true;
	}
}
