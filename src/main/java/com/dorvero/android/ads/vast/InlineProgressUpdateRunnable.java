/*
 * When run, sets the inline video's progress bar to the value captured at construction, cast to
 * int.
 */
package com.dorvero.android.ads.vast;

final class InlineProgressUpdateRunnable implements Runnable{
	
	private InlineCountDownTimer timer;
	
	private long progress;
	
	InlineProgressUpdateRunnable(InlineCountDownTimer countDownTimer, long progressTime) {
		timer = countDownTimer;		
		progress = progressTime;
	}

	public final void run() {
		timer.video.progressBar.setProgress((int)progress);
	}
}
