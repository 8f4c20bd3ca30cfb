package com.dorvero.android.ads.vast;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvero.android.ads.util.Utility;

final class SizedLayoutRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;
	private int offsetX;
	private int offsetY;

	SizedLayoutRunnable(VastBillBoardFrameActivity activity, int offsetX,
			int offsetY) {
		this.activity = activity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public final void run() {
		// Each offset gets the margin on both sides: with dpMargin 50, convertDpToPixel(100) is
		// added to both offsetX and offsetY.
		activity.setAndValidateLayoutDimensions(activity.adView,
				offsetX
						+ Utility.convertDpToPixel(activity.dpMargin
								+ activity.dpMargin), offsetY
						+ Utility.convertDpToPixel(activity.dpMargin
								+ activity.dpMargin));

		// layoutWidth and layoutHeight are read only after the call above, and the view is made
		// visible only once these params are set.
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(activity.layoutWidth,
				activity.layoutHeight);
		adParams.gravity = Gravity.CENTER;
		activity.adView.setLayoutParams(adParams);
		activity.adView.setVisibility(View.VISIBLE);
	}
}
