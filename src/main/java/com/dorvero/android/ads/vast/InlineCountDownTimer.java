/*
 * Runs the inline ad's skip countdown, ticking about once a second. Each tick shows the remaining
 * seconds, advances the progress bar and hides the skip button. On finish, the bar is set to 100,
 * the countdown is hidden and the skip button appears.
 */
package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

final class InlineCountDownTimer extends CountDownTimer{
	
	final VmaxVastInlineVideo video;
	
	InlineCountDownTimer(VmaxVastInlineVideo owner, long duration, long countDownInterval) {
		super(duration, 1000);	
		video = owner;
	}

	public final void onFinish() {

        Log.i("vmax", "onfinish called ");
        if (video.progressBar != null)
        {
          video.progressBar.post(new InlineProgressFullRunnable(this));
        }
        video.countdownRunning = false;
        video.countdownText.setVisibility(View.GONE);
        video.countdownLayout.setVisibility(View.GONE);
        video.skipButton.setVisibility(View.VISIBLE); 
	}

	public final void onTick(long millisUntilFinished) {
	      // Integer division gives whole seconds, so 4200 ms left gives 4.
	      video.remainingSeconds = millisUntilFinished / 1000L;
	      if (video.progressBar != null)
	      {
	        // The progress value uses tickCount before its increment below, so the first three
	        // ticks post 0, 10 and 20.
	        video.progressBar.post(new InlineProgressUpdateRunnable(this, 10L * video.tickCount));
	        video.progressBar.setVisibility(View.VISIBLE);
	      }
	      video.countdownText.setText("" + video.remainingSeconds);
	      video.countdownText.setVisibility(View.VISIBLE);
	      video.countdownLayout.setVisibility(View.VISIBLE);
	      video.skipButton.setVisibility(View.GONE);
	      video.remainingTicks -= 1;
	      video.tickCount += 1L;
	}
}
