/*
 * Stores each buffering percentage on the VastVideoViewFrame, then forwards the same player and
 * percent to the frame's own bufferingListener when one is set.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class FrameBufferingUpdateListener implements
		MediaPlayer.OnBufferingUpdateListener {

	private VastVideoViewFrame frameView;

	FrameBufferingUpdateListener(VastVideoViewFrame videoView) {
		this.frameView = videoView;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		frameView.bufferPercentage = percent;
		if (frameView.bufferingListener != null) {
			frameView.bufferingListener.onBufferingUpdate(mp, percent);
		}

	}
}
