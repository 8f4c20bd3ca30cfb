/*
 * Sets the ad time label to the video's remaining time, which is duration minus current position,
 * formatted by Utility.stringForTime; for example, 30000 and 12000 pass 18000 to be formatted.
 */
package com.dorvero.android.ads.vast;

import com.dorvero.android.ads.util.Utility;

final class IncontentRemainingTimeRunnable implements Runnable {
	
	private IncontentTimeUpdateRunnable runner;
	
	IncontentRemainingTimeRunnable(IncontentTimeUpdateRunnable timeUpdateRunnable) {
		runner = timeUpdateRunnable;
	}

	public final void run() {
	          runner.fragment.adTimeText.setText("Ad:(" + Utility.stringForTime(runner.fragment.videoView.getDuration() - runner.fragment.videoView.getCurrentPosition(), runner.fragment.formatBuilder, runner.fragment.formatter) + ")");
	}

}
