/*
 * Ties the VastVideoViewFrame's playback to the life of its drawing surface. On creation it either
 * reattaches a suspended player and resumes, or opens the video. On a size change it starts
 * playback once the surface matches the computed video size. On destruction it clears the holder
 * and releases the player.
 */
package com.dorvero.android.ads.vast;

import android.view.SurfaceHolder;

final class FrameSurfaceCallback implements SurfaceHolder.Callback {

	private VastVideoViewFrame frameView;

	FrameSurfaceCallback(VastVideoViewFrame videoView) {
		this.frameView = videoView;

	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		frameView.surfaceWidth = width;
		frameView.surfaceHeight = height;
		// 3: playing
		boolean isValidState = (frameView.targetState == 3);
		// Playback starts here only at exactly mVideoWidth by mVideoHeight; for example, a
		// 1080x607 surface with a 980x551 video size waits for a later change.
		boolean hasValidSize = (frameView.mVideoWidth == width && frameView.mVideoHeight == height);
		if (frameView.mediaPlayer != null && isValidState && hasValidSize) {
			if (frameView.seekWhenPrepared != 0) {
				frameView.seekTo(frameView.seekWhenPrepared);
			}
			frameView.start();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		frameView.surfaceHolder = holder;
		// 6: suspended, 7: waiting to resume
		if (frameView.mediaPlayer != null
				&& frameView.currentState == 6
				&& frameView.targetState == 7) {
			frameView.mediaPlayer.setDisplay(frameView.surfaceHolder);
			frameView.resume();
		} else {
			frameView.openVideo();
		}

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		frameView.surfaceHolder = null;

		frameView.releaseMediaPlayer(true);

	}
}
