/*
 * Runnable that replaces the activity's videoView layout with new wrap-content FrameLayout
 * parameters centred by gravity. Unlike CenterLayoutBlackBackground, it leaves the view's
 * background unchanged.
 */
package com.dorvero.android.ads.vast;

import android.view.Gravity;
import android.widget.FrameLayout;

final class CenterLayoutRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;

	CenterLayoutRunnable(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		adParams.gravity = Gravity.CENTER;
		activity.videoView.setLayoutParams(adParams);
	}
}
