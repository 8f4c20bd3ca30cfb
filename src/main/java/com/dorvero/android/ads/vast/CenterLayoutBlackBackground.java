/*
 * Runnable that gives the activity's videoView new wrap-content FrameLayout parameters centred by
 * gravity and paints its background black. It reads activity.videoView when it runs, not when it
 * is built.
 */
package com.dorvero.android.ads.vast;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

final class CenterLayoutBlackBackground implements Runnable {
	private VastBillBoardFrameActivity activity;

	CenterLayoutBlackBackground(VastBillBoardFrameActivity activity) {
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
