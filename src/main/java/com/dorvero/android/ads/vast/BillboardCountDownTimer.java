/*
 * Runs the billboard's skip countdown on the owning activity, ticking about once a second. Each
 * tick shows the remaining whole seconds and keeps the skip button hidden. On finish, the
 * countdown views are hidden and the skip button appears.
 */
package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;
import android.view.View;

final class BillboardCountDownTimer extends CountDownTimer {
	
	private VastBillBoardActivity activity;
	
	BillboardCountDownTimer(VastBillBoardActivity billBoardActivity, long duration, long countDownInterval) {
		super(duration, 1000);	
		activity = billBoardActivity;
	}

	public final void onFinish() {
		activity.countdownRunning = false;
        activity.countdownText.setVisibility(View.GONE);
        activity.countdownLayout.setVisibility(View.GONE);
        activity.skipButton.setVisibility(View.VISIBLE); 
	}

	public final void onTick(long millisUntilFinished) {
        activity.countdownText.setVisibility(View.VISIBLE);
        activity.countdownLayout.setVisibility(View.VISIBLE);
        // Integer division gives whole seconds, so 4200 ms left shows 4.
        activity.countdownText.setText("" + millisUntilFinished / 1000L);
        activity.skipButton.setVisibility(View.GONE);
        activity.remainingTicks -= 1;
	}

}
