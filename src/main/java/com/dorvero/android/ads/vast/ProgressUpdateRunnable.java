/*
 * Sets the activity's progressBar to progressValue cast to int, using whatever value that field
 * holds when this runs.
 */
package com.dorvero.android.ads.vast;

final class ProgressUpdateRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;

	ProgressUpdateRunnable(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.progressBar.setProgress((int) activity.progressValue);
	}
}
