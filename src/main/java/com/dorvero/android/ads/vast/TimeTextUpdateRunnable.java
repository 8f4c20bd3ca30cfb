package com.dorvero.android.ads.vast;

import com.dorvero.android.ads.util.Utility;

/**
 * Shows time minus the activity's timeOffset, formatted with its time formatter; time is fixed
 * when the runnable is created.
 */
final class TimeTextUpdateRunnable implements Runnable {
	private VastBillBoardFrameActivity activity;
	private int time;

	TimeTextUpdateRunnable(VastBillBoardFrameActivity activity, int time) {
		this.activity = activity;
		this.time = time;
	}

	@Override
	public final void run() {
		activity.timeText.setText(Utility.stringForTime(time
				- activity.timeOffset, activity.timeFormatBuilder,
				activity.timeFormatter));
	}
}
