/*
 * Copies the activity's progress value into its progress bar, cast to int so any fraction is
 * dropped.
 */
package com.dorvero.android.ads.vast;

final class BillboardProgressRunnable implements Runnable {
	
	private VastBillBoardActivity activity;
	
	BillboardProgressRunnable(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	public final void run() {
            activity.progressBar.setProgress((int)activity.progress);
	}
}
