/*
 * Countdown before the frame activity's close button appears. Each tick shows the countdown and
 * hides the button. The finish hides the countdown, shows the button and clears the activity's
 * running flag.
 */
package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;
import android.view.View;

final class FrameCountdownTimer extends CountDownTimer{
	private VastBillBoardFrameActivity activity;
	FrameCountdownTimer(VastBillBoardFrameActivity activity,long millisInFuture, long countDownInterval) {
		// Ticks are one second apart whatever countDownInterval is passed.
		super(millisInFuture, 1000);
		this.activity = activity;
		
	}


	public void onFinish() {
		activity.setCountdownRunning(false);
		activity.countdownText.setVisibility(View.GONE);
		activity.countdownLayout.setVisibility(View.GONE);
		activity.closeButton.setVisibility(View.VISIBLE);
	}

	public void onTick(long millisUntilFinished) {
		activity.countdownText.setVisibility(View.VISIBLE);
		activity.countdownLayout.setVisibility(View.VISIBLE);
		// Shows whole seconds rounded down, so 4999 ms left shows 4.
		activity.countdownText.setText(millisUntilFinished / 1000 + "");
		activity.closeButton.setVisibility(View.GONE);
		// Counts ticks on the activity, apart from millisUntilFinished.
		activity.remainingSeconds--;
	}

}
