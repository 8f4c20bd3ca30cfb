/*
 * On playback completion, sets both the current and target state to 5, then forwards to the view's
 * own completion listener, if any, passing the view's player.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class VastCompletionListener implements MediaPlayer.OnCompletionListener {
	
	private VmaxNativeVastView videoView;

	VastCompletionListener(VmaxNativeVastView video) {
		videoView = video;
	}

	public final void onCompletion(MediaPlayer mp) {
        videoView.currentState = 5;
        videoView.targetState = 5;
        if (videoView.onCompletionListener != null)
        {
          videoView.onCompletionListener.onCompletion(videoView.mediaPlayer);
        }
	}

}
