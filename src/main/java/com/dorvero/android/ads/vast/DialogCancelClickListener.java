/*
 * Dialog button handler that reports the cancel click to the activity's controller first, then
 * cancels the dialog, which fires any OnCancelListener set on it.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	private VastBillBoardFrameActivity activity;

	DialogCancelClickListener(final VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.controller.onCancelClicked();
		dialog.cancel();
	}

}
