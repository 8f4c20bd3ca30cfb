/*
 * Runnable that gives the activity's videoView fresh wrap-content FrameLayout parameters with all
 * four margins set to 0 and no gravity, replacing any earlier centring or margins.
 */
package com.dorvero.android.ads.vast;

import android.widget.FrameLayout;

final class ZeroMarginLayoutRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;

	ZeroMarginLayoutRunnable(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		adParams.setMargins(0, 0, 0, 0);
		activity.videoView.setLayoutParams(adParams);

	}
}
