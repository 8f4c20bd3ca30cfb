/*
 * Refreshes the view's cached video width and height from the player on every size change, reading
 * the player rather than the callback arguments.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class VastVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	
	private VmaxNativeVastView videoView;

	VastVideoSizeListener(VmaxNativeVastView video) {
		videoView = video;
	}

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
	}

}
