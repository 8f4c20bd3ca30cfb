/*
 * Links the VastVideoView's playback to its surface. On creation it reattaches and resumes a
 * suspended player, or else opens the video. On each size change it starts playback once the
 * surface equals the video size and playing is the target state.
 */
package com.dorvero.android.ads.vast;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {

	private VastVideoView videoView;

	VideoSurfaceCallback(VastVideoView videoView) {
		this.videoView = videoView;

	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		videoView.surfaceWidth = width;
		videoView.surfaceHeight = height;
		// 3: playing
		boolean isValidState = (videoView.targetState == 3);
		boolean hasValidSize = (videoView.videoWidth == width && videoView.videoHeight == height);
		if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
			// A pending seek position is applied before start so that playback begins from there.
			if (videoView.seekWhenPrepared != 0) {
				videoView.seekTo(videoView.seekWhenPrepared);
			}
			videoView.start();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		videoView.surfaceHolder = holder;
		// 6: suspended, 7: waiting to resume
		if (videoView.mediaPlayer != null
				&& videoView.currentState == 6
				&& videoView.targetState == 7) {

			videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
			videoView.resume();
		} else {
			videoView.openVideo();
		}

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Only the holder reference is cleared here; unlike FrameSurfaceCallback, the media player
		// is left in place.
		videoView.surfaceHolder = null;
	}
}
