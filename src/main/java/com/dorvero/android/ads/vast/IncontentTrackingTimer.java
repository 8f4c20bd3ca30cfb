/*
 * Sends a tracking request on each one-second tick, with the whole seconds left and the total
 * seconds.
 */
package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;

final class IncontentTrackingTimer extends CountDownTimer {
	
	private IncontentTimerStarter runner;
	
	IncontentTrackingTimer(IncontentTimerStarter timerStarter, long duration, long countDownInterval) {
			super(duration, 1000L);
			runner = timerStarter;
	}

	public final void onFinish() {
	}

	public final void onTick(long millisUntilFinished) {
		// The cast applies before the division: 29500 ms left in a 30000 ms video sends 29 and 30.
		runner.fragment.sendTrackRequest((int)millisUntilFinished / 1000,
				runner.fragment.videoView.getDuration() / 1000);
	}

}
