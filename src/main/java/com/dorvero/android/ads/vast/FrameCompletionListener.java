/*
 * When playback ends, sets both the current and target state of the VastVideoViewFrame to
 * completed. It then notifies the frame's completionListener, if set, with the frame's stored
 * mediaPlayer rather than the callback argument.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class FrameCompletionListener implements
		MediaPlayer.OnCompletionListener {

	private VastVideoViewFrame frameView;

	FrameCompletionListener(VastVideoViewFrame videoView) {

		this.frameView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {

		// 5: playback completed
		frameView.currentState = 5;
		frameView.targetState = 5;
		if (frameView.completionListener != null) {
			frameView.completionListener.onCompletion(frameView.mediaPlayer);
		}

	}
}
