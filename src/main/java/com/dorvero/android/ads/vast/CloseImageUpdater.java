/*
 * Picks the close-button image from the screen width in dp. Above 600 dp it uses the large frame
 * drawable, otherwise the small one, and each only when its flag is set.
 */
package com.dorvero.android.ads.vast;

import com.dorvero.android.ads.util.Utility;

final class CloseImageUpdater implements Runnable{
	private VastBillBoardFrameActivity activity;
	CloseImageUpdater(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run()
	{
		int widthDp = Utility.convertPixelsToDp(activity.screenWidth);
		// Exactly 600 dp takes the small branch. When the matching flag is false, the current
		// image stays unchanged.
		if (widthDp > 600) {
			if (activity.useCloseFrame)
				activity.closeButton.setImageResource(activity.getResources()
						.getIdentifier("vmax_close_frame", "drawable",activity.getPackageName()));
		} else {
			if (activity.useSmallCloseFrame)
				activity.closeButton
						.setImageResource(activity
								.getResources().getIdentifier(
										"vmax_close_small_frame",
										"drawable", activity.getPackageName()));
		}
	}
}
