package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

/**
 * Moves the view to state 2 and starts playback here when targetState is 3 and no surfaceChanged
 * callback is expected.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	private VastVideoView videoView;

	VideoPreparedListener(VastVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// prepared
		videoView.currentState = 2;

		// Read the duration from the player
		videoView.duration = videoView.lastDuration = videoView
				.getDurationFromPlayer(true);

		// The client listener runs before the video size is read and before any seek or start.
		if (videoView.preparedListener != null) {
			videoView.preparedListener.onPrepared(videoView.mediaPlayer);
		}
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();

		int seekToPosition = videoView.seekWhenPrepared;

		// A pending seekWhenPrepared is applied before playback starts; zero means no seek.
		if (seekToPosition != 0) {
			videoView.seekTo(seekToPosition);
		}

		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder()
					.setFixedSize(videoView.videoWidth, videoView.videoHeight);

			if (videoView.surfaceWidth == videoView.videoWidth
					&& videoView.surfaceHeight == videoView.videoHeight) {
				// We didn't actually change the size (it was already at the size
				// we need), so we won't get a "surface changed" callback, so
				// start the video here instead of in the callback.
				// 3: playing
				if (videoView.targetState == 3) {
					videoView.start();
				} else if (!videoView.isPlaying()
						&& seekToPosition == 0 && videoView.getCurrentPosition() > 0) {
				}
			}
		} else {
			// We don't know the video size yet, but should start anyway.
			// The video size might be reported to us later.
			if (videoView.targetState == 3) {
				videoView.start();
			}
		}
	}
}
