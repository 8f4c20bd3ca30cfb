package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.dorvero.android.ads.util.Utility;

/**
 * Frame variant of VideoPreparedListener: it sizes the video to the screen's shorter side minus
 * margins instead of using the raw video size.
 */
final class FramePreparedListener implements MediaPlayer.OnPreparedListener {

	private VastVideoViewFrame frameView;

	FramePreparedListener(VastVideoViewFrame videoView) {
		this.frameView = videoView;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// Any exception ends the method quietly, so the later seek and start steps are skipped.
		try {

			// prepared
			frameView.currentState = 2;

			// Read the duration from the player
			frameView.duration = frameView.lastDuration = frameView
					.getDurationFromPlayer(true);

			// The client listener sees state 2 and the duration, but runs before mVideoWidth and
			// mVideoHeight are recomputed.
			if (frameView.preparedListener != null) {
				frameView.preparedListener.onPrepared(frameView.mediaPlayer);
			}

			int videoWidth = mp.getVideoWidth();
			int videoHeight = mp.getVideoHeight();

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) frameView.activity).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			// Width becomes the shorter screen side in either orientation. A side of 480 px or
			// less gets a 35 dp margin; larger ones get 50 dp.
			if (frameView.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = dm.heightPixels;
				height = dm.widthPixels;
				if (width <= 480) {
					frameView.dpMargin = 35;
				} else {
					frameView.dpMargin = 50;
				}
			} else if (frameView.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (width <= 480) {
					frameView.dpMargin = 35;
				} else {
					frameView.dpMargin = 50;
				}
			}

			// Example: a 1080 px side with a 50 dp margin at 3 px per dp gives 1080 - 300 = 780. A
			// 1920x1080 video then gets a height of 780 * 1080 / 1920 = 438.
			frameView.mVideoWidth = width
					- Utility
							.convertDpToPixel(frameView.dpMargin
									+ frameView.dpMargin);
			// A video that reports no width yet gets no height, and starts anyway below.
			frameView.mVideoHeight = videoWidth == 0 ? 0 : frameView.mVideoWidth * videoHeight
					/ videoWidth;

			// A pending seek is applied before any start; zero means no seek.
			int seekToPosition = frameView.seekWhenPrepared;

			if (seekToPosition != 0) {
				frameView.seekTo(seekToPosition);
			}

			if (frameView.mVideoWidth != 0 && frameView.mVideoHeight != 0) {
				frameView.getHolder().setFixedSize(frameView.mVideoWidth,
						frameView.mVideoHeight);

				// Compares against the scaled mVideoWidth and mVideoHeight, the same fields
				// FrameSurfaceCallback matches, not the player's raw size.
				if (frameView.surfaceWidth == frameView.mVideoWidth
						&& frameView.surfaceHeight == frameView.mVideoHeight) {
					// We didn't actually change the size (it was already at the
					// size
					// we need), so we won't get a "surface changed" callback,
					// so
					// start the video here instead of in the callback.
					// 3: playing
					if (frameView.targetState == 3) {
						frameView.start();
					} else if (!frameView.isPlaying()
							&& seekToPosition == 0 && frameView
									.getCurrentPosition() > 0) {
					}
				}
			} else {
				// We don't know the video size yet, but should start anyway.
				// The video size might be reported to us later.
				if (frameView.targetState == 3) {
					frameView.start();
				}
			}
		} catch (Exception ex) {

		}
	}
}
