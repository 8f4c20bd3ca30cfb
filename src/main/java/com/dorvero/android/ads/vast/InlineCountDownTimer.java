package com.dorvero.android.ads.vast;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Skip countdown for the inline ad. It always ticks once a second; the third constructor argument
 * is not used.
 */
final class InlineCountDownTimer extends CountDownTimer{
	
	final VmaxVastInlineVideo video;
	
	InlineCountDownTimer(VmaxVastInlineVideo owner, long duration, long time) {
		super(duration, 1000);	
		video = owner;
	}

	/**
	 * Fills the progress bar, hides the countdown and reveals the skip button.
	 */
	public final void onFinish() {

        Log.i("vmax", "onfinish called ");
        if (video.progressBar != null)
        {
          // Posted so the bar is updated from its own message queue.
          video.progressBar.post(new InlineProgressFullRunnable(InlineCountDownTimer.this));
        }
        video.countdownRunning = false;
        video.countdownText.setVisibility(8);
        video.countdownLayout.setVisibility(8);
        video.skipButton.setVisibility(0); 
	}

	public final void onTick(long millisUntilFinished) {
	      // Whole seconds, truncated: 4980 ms shows 4.
	      video.remainingSeconds = millisUntilFinished / 1000L;
	      if (video.progressBar != null)
	      {
	        // Progress grows by 10 per tick, so tick 3 gives 30, and 100 is reached after 10
	        // ticks.
	        long pos = 10L * video.tickCount;
	        video.progressBar.post(new InlineProgressUpdateRunnable(InlineCountDownTimer.this, pos));
	        video.progressBar.setVisibility(0);
	      }
	      video.countdownText.setText("" + video.remainingSeconds);
	      video.countdownText.setVisibility(0);
	      video.countdownLayout.setVisibility(0);
	      video.skipButton.setVisibility(8);
	      video.remainingTicks -= 1;
	      video.tickCount += 1L;
	}
}
