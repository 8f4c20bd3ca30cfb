/*
 * Recomputes the VastVideoViewFrame's display size whenever the player reports a new video size.
 * The width is the screen width minus a margin on each side, and the height follows the video's
 * aspect ratio. The holder is resized only when both sides are non-zero, and any exception ends
 * the method quietly.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.dorvero.android.ads.util.Utility;

final class FrameVideoSizeListener implements
		MediaPlayer.OnVideoSizeChangedListener {

	private VastVideoViewFrame frameView;

	FrameVideoSizeListener(VastVideoViewFrame videoView) {

		this.frameView = videoView;

	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int w, int h) {

		try {

			int videoWidth = mp.getVideoWidth();
			int videoHeight = mp.getVideoHeight();

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) frameView.activity).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// In landscape the display's height is taken as the width. dpMargin becomes 35 when
			// that width is 480 px or less and 50 otherwise; any other orientation keeps the
			// previous dpMargin.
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
			frameView.mVideoWidth = width
					- Utility
							.convertDpToPixel(frameView.dpMargin
									+ frameView.dpMargin);
			// Multiplying before dividing keeps precision: if convertDpToPixel(100) were 300, a
			// 1080 px width gives 780, and a 1280x720 video gets 780*720/1280 = 438. A videoWidth
			// of 0 throws here after mVideoWidth has already been set.
			frameView.mVideoHeight = frameView.mVideoWidth * videoHeight
					/ videoWidth;

			if (frameView.mVideoWidth != 0 && frameView.mVideoHeight != 0) {
				frameView.getHolder().setFixedSize(frameView.mVideoWidth,
						frameView.mVideoHeight);
			}
		} catch (Exception ex) {

		}
	}
}
