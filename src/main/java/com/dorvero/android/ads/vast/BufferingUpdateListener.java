/*
 * Copies each buffering percentage reported by the MediaPlayer into the VastVideoView's
 * bufferPercentage field, replacing the previous value.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class BufferingUpdateListener implements
		MediaPlayer.OnBufferingUpdateListener {

	private VastVideoView videoView;

	BufferingUpdateListener(VastVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.bufferPercentage = percent;
	}
}
