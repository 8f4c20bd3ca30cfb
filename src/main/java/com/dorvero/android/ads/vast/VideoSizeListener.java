/*
 * Copies the player's current video size into the VastVideoView, reading it from the player itself
 * rather than the callback arguments. It fixes the surface holder to that size only when both
 * sides are non-zero.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	private VastVideoView videoView;

	VideoSizeListener(VastVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder()
					.setFixedSize(videoView.videoWidth, videoView.videoHeight);
		}
	}
}
