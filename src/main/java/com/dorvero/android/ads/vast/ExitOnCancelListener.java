/*
 * When the dialog is cancelled, tells the controller the ad was dismissed, then releases the
 * activity's resources before finishing it, in that order.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	private VastBillBoardFrameActivity activity;

	ExitOnCancelListener(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.controller.onDismissed();
		activity.releaseResources();
		activity.finish();
	}
}
