/*
 * On its button, cancels and dismisses the dialog, then calls the activity's onResume directly to
 * pick the billboard back up.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class BillboardResumeClickListener implements DialogInterface.OnClickListener {

	private VastBillBoardActivity activity;

	BillboardResumeClickListener(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
		activity.onResume();
	}
}
