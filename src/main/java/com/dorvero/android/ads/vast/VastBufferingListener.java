/*
 * Stores the percentage from each buffering update on the video view; the value is 0 to 100 of the
 * content buffered or played.
 */
package com.dorvero.android.ads.vast;

import android.media.MediaPlayer;

final class VastBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	private VmaxNativeVastView videoView;

	VastBufferingListener(VmaxNativeVastView video) {
		videoView = video;
	}

	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.currentBufferPercentage = percent;
	}

}
