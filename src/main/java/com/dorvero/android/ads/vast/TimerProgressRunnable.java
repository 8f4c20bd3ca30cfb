/*
 * Sets the fragment's progress bar, reached through the timer, to the progress value captured when
 * the timer posted this runnable.
 */
package com.dorvero.android.ads.vast;

final class TimerProgressRunnable implements Runnable {
	private SkipCountdownTimer timer;
	private long progress;

	TimerProgressRunnable(SkipCountdownTimer timer, long progress) {
		this.timer = timer;
		this.progress = progress;
	}

	@Override
	public final void run() {
		timer.fragment.progressBar.setProgress((int) progress);
	}

}
