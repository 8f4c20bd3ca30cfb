/*
 * Runnable that writes a fixed time, less the activity's timeOffset, into the billboard's time
 * text using the activity's shared format builder and formatter.
 */
package com.dorvero.android.ads.vast;

import com.dorvero.android.ads.util.Utility;

final class TimeTextUpdater implements Runnable
{
	private int time;
	private VastBillBoardActivity activity;
	
	TimeTextUpdater(VastBillBoardActivity activity,int time) {
		this.activity = activity;
		this.time = time;
	}
	@Override
	public void run() {
		activity.timeText.setText(Utility.stringForTime(time - activity.timeOffset,activity.timeFormatBuilder,activity.timeFormatter));
	}

}
