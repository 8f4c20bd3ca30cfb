/*
 * When run, sets the progress bar of the countdown timer's fragment to 100.
 */
package com.dorvero.android.ads.vast;

final class ProgressFullRunnable implements Runnable{
	
	private SkipCountdownTimer task;
	
	ProgressFullRunnable(SkipCountdownTimer countdownTimer) {
	      task = countdownTimer;		
	}

	public final void run() {
		task.fragment.progressBar.setProgress(100);
	}

}
