/*
 * Dialog button handler that cancels and dismisses the dialog, then calls the activity's onResume
 * directly to continue.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class ResumeOnClickListener implements DialogInterface.OnClickListener {

	private VastBillBoardFrameActivity activity;

	ResumeOnClickListener(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		dialog.dismiss();
		activity.onResume();
	}

}
