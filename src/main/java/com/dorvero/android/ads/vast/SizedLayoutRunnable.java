package com.dorvero.android.ads.vast;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvero.android.ads.util.Utility;

/**
 * Runnable that sizes the activity's adView around a video whose width and height are fixed at
 * construction. It asks the activity to set and validate the margin-padded dimensions, then builds
 * centred FrameLayout parameters and makes the view visible.
 */
final class SizedLayoutRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;
	private int videoWidth;
	private int videoHeight;

	SizedLayoutRunnable(VastBillBoardFrameActivity activity, int videoWidth,
			int videoHeight) {
		this.activity = activity;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	@Override
	public final void run() {
		// Each dimension gets the margin on both sides: with dpMargin 50, convertDpToPixel(100) is
		// added to both videoWidth and videoHeight.
		activity.setAndValidateLayoutDimensions(activity.adView,
				videoWidth
						+ Utility.convertDpToPixel(activity.dpMargin
								+ activity.dpMargin), videoHeight
						+ Utility.convertDpToPixel(activity.dpMargin
								+ activity.dpMargin));

		// layoutWidth and layoutHeight are read after the call above, so any values that call
		// stored in them are the ones applied.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(activity.layoutWidth,
				activity.layoutHeight);
		adParams.gravity = Gravity.CENTER;
		activity.adView.setLayoutParams(adParams);
		activity.adView.setVisibility(View.VISIBLE);
	}
}
