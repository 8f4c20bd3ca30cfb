/*
 * When run, sets the owning inline video's progress bar to 100; the countdown posts this when it
 * finishes.
 */
package com.dorvero.android.ads.vast;

final class InlineProgressFullRunnable implements Runnable{
	
	private InlineCountDownTimer timer;
	
	InlineProgressFullRunnable(InlineCountDownTimer countDownTimer) {
		timer = countDownTimer;		
	}

	public final void run() {
		timer.video.progressBar.setProgress(100);
	}

}
