/*
 * When playback ends, sets both the current and target state of the VastVideoView to completed. It
 * then notifies the view's completionListener, if set, with the view's stored mediaPlayer rather
 * than the callback argument.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	private VastVideoView videoView;

	VideoCompletionListener(VastVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// 5: playback completed
		videoView.currentState = 5;
		videoView.targetState = 5;
		if (videoView.completionListener != null) {
			videoView.completionListener.onCompletion(videoView.mediaPlayer);
		}
	}
}
