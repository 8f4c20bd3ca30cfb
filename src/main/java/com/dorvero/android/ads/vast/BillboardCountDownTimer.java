package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;

final class BillboardCountDownTimer extends CountDownTimer {
	
	private VastBillBoardActivity activity;
	
	BillboardCountDownTimer(VastBillBoardActivity billBoardActivity, long duration, long time) {
		super(duration, 1000);	
		activity = billBoardActivity;
	}

	/**
	 * Hides the countdown and shows the skip button once it reaches zero.
	 */
	public final void onFinish() {
		activity.countdownRunning = false;
        activity.countdownText.setVisibility(8);
        activity.countdownLayout.setVisibility(8);
        activity.skipButton.setVisibility(0); 
	}

	public final void onTick(long millisUntilFinished) {
        activity.countdownText.setVisibility(0);
        activity.countdownLayout.setVisibility(0);
        // Whole seconds, truncated: 2999 ms shows 2.
        activity.countdownText.setText("" + millisUntilFinished / 1000L);
        // The skip button stays hidden on every tick until onFinish.
        activity.skipButton.setVisibility(8);
        activity.remainingTicks -= 1;
	}

}
