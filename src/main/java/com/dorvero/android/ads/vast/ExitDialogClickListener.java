/*
 * Exit-confirmation handler. It closes the dialog, calls showEndCard and handleEvent with null,
 * reports a skip of currentAdIndex to the controller, and finally runs the activity's back-press
 * handling.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener{

	private VastBillBoardFrameActivity activity;

	ExitDialogClickListener(VastBillBoardFrameActivity activity) {
		this.activity = activity;

	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		dialog.dismiss();
		activity.showEndCard(null);
		activity.handleEvent(null);
		activity.controller.onAdSkipped(activity.currentAdIndex);
		activity.onBackPressed();
	}
}
