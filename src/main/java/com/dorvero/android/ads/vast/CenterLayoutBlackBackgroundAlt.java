package com.dorvero.android.ads.vast;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Centres videoView at wrap-content size and paints its background black, like
 * CenterLayoutBlackBackground. It must run on the UI thread.
 */
final class CenterLayoutBlackBackgroundAlt implements Runnable {
	private VastBillBoardFrameActivity activity;

	CenterLayoutBlackBackgroundAlt(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		adParams.gravity = Gravity.CENTER;
		activity.videoView.setLayoutParams(adParams);
		activity.videoView.setBackgroundColor(Color.BLACK);
	}
}
