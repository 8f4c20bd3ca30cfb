/*
 * Handles a player error by logging the codes and setting both states to -1. The view's own error
 * listener gets the first chance to handle it; otherwise, a non-cancelable dialog is shown whose
 * OK button reports completion.
 */
package com.dorvero.android.ads.vast;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

final class VastErrorListener implements MediaPlayer.OnErrorListener {
	
	final VmaxNativeVastView videoView;

	VastErrorListener(VmaxNativeVastView video) {
		videoView = video;
	}

	public final boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d(videoView.tag, "Error: " + framework_err + "," + impl_err);
        videoView.currentState = -1;
        videoView.targetState = -1;

        if ((videoView.onErrorListener != null) && (videoView.onErrorListener.onError(videoView.mediaPlayer, framework_err, impl_err)))
        {
          return true;
        }
        if (videoView.getWindowToken() != null)
        {
          videoView.context.getResources();

          new AlertDialog.Builder(videoView.context)
            .setTitle("Video")
            .setMessage("error message")
            .setPositiveButton("OK", new VastErrorDialogClickListener(this))
            .setCancelable(false)
            .show();
        }
        // Returning true marks the error as handled, so MediaPlayer does not call its completion
        // listener itself. Without a window token, no dialog appears and completion is not
        // reported from here.
        return true;
	}
}
