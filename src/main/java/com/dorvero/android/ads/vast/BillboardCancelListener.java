/*
 * When the billboard dialog is cancelled, dismisses the ad controller, then cleans up and finishes
 * the owning activity, in that order.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class BillboardCancelListener implements DialogInterface.OnCancelListener {
	
	private VastBillBoardActivity activity;
	
	BillboardCancelListener(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	public final void onCancel(DialogInterface dialog) {
        activity.adController.dismiss();
        activity.cleanUp();
        activity.finish();
	}

}
