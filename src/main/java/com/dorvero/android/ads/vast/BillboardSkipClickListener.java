/*
 * Handles the dialog's skip choice by closing the dialog and dropping the activity's timer and
 * progress task. It then reports a skip if the video had started, and backs out of the activity.
 */
package com.dorvero.android.ads.vast;

import android.content.DialogInterface;

final class BillboardSkipClickListener implements DialogInterface.OnClickListener {
	
	private VastBillBoardActivity activity;
	
	BillboardSkipClickListener(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
        activity.countDownTimer = null;
        activity.progressTask = null;
        // This is copied first so that the isVideoStarted check below reads this activity's flag.
        activity.adController.setVideoStarted(activity.videoStarted);
        // A started video left through Skip is a skipped ad.
        if (activity.adController.isVideoStarted()) {
            activity.adController.onAdSkipped(0);
        }
        activity.onBackPressed();
	}

}
