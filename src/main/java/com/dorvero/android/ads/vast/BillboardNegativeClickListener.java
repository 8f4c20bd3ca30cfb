/*
 * On the dialog's negative button, reports the ad as closed and then cancels the dialog, which
 * runs the dialog's cancel listener if one is set.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class BillboardNegativeClickListener implements DialogInterface.OnClickListener {
	
	private VastBillBoardActivity activity;
	
	BillboardNegativeClickListener(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
        activity.adController.notifyAdClosed();
        dialog.cancel();
	}

}
