package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

/**
 * Counts down before an IncontentDialogFragment's skip button appears. Each tick writes the
 * remaining seconds and progress to the fragment's views and advances its shared counters. When
 * the timer finishes, the countdown views are hidden and the skip button is shown.
 */
final class SkipCountdownTimer extends CountDownTimer {
	final IncontentDialogFragment fragment;

	SkipCountdownTimer(IncontentDialogFragment fragment, long millisInFuture,
			long countDownInterval) {
		// The tick interval is fixed at 1000 ms, so onTick runs about once a second whatever
		// countDownInterval is passed.
		super(millisInFuture, 1000);
		this.fragment = fragment;
	}

	// timer finished: the skip button is shown in place of the countdown
	@Override
	public final void onFinish() {
		Log.i("vmax", "onfinish called ");

		if (fragment.progressBar != null) {
			fragment.progressBar.post(new ProgressFullRunnable(this));
		}
		fragment.countdownText.setVisibility(View.GONE);
		fragment.countdownView.setVisibility(View.GONE);
		fragment.skipButton.setVisibility(View.VISIBLE);
	}

	// called every second: update the countdown text and the progress bar
	@Override
	public final void onTick(long millisUntilFinished) {
		// Integer division truncates: 4999 ms left shows 4.
		fragment.secondsRemaining = millisUntilFinished / 1000;
		if (fragment.progressBar != null) {
			// Progress grows by 10 per completed tick (tickCount 3 gives 30). The value is
			// captured now, before tickCount is incremented below.
			long currentProgress = 10 * fragment.tickCount;
			fragment.progressBar.post(new TimerProgressRunnable(this,
					currentProgress));
			fragment.progressBar.setVisibility(View.VISIBLE);
		}
		fragment.countdownText.setText(fragment.secondsRemaining + "");
		fragment.countdownText.setVisibility(View.VISIBLE);
		fragment.countdownView.setVisibility(View.VISIBLE);
		fragment.skipButton.setVisibility(View.GONE);
		fragment.remainingCount--;
		fragment.tickCount = (fragment.tickCount + 1);
	}
}
