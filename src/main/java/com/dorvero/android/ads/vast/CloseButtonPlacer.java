/*
 * Runnable that pins the frame activity's close button to the top-right of its FrameLayout parent,
 * sized to its content.
 */
package com.dorvero.android.ads.vast;

import android.view.Gravity;
import android.widget.FrameLayout;

final class CloseButtonPlacer implements Runnable{
	private VastBillBoardFrameActivity activity;
	CloseButtonPlacer(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run()
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		// Fresh params replace any earlier ones, so margins set before are dropped.
		activity.closeButton.setLayoutParams(params);
	}
}
