/*
 * Shows the inline ad's remaining time, the time fixed at construction minus elapsedTime read when
 * run; for example, 30000 minus 12000 formats 18000.
 */
package com.dorvero.android.ads.vast;

import com.dorvero.android.ads.util.Utility;

final class InlineAdTimeRunnable implements Runnable {
	
	private VmaxVastInlineVideo video;
	
	private int time;
	
	InlineAdTimeRunnable(VmaxVastInlineVideo inlineVideo, int newTime) {
		video = inlineVideo;		
		time = newTime;
	}

	public final void run() {
        video.adTimeText.setText("Ad:(" + Utility.stringForTime(time - video.elapsedTime, video.formatBuilder, video.formatter) +")");
	}

}
