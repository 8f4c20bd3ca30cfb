/*
 * Starts a tracking timer that spans the video's duration and ticks each second, then calls the
 * fragment's setTimer.
 */
package com.dorvero.android.ads.vast;

final class IncontentTimerStarter implements Runnable {
	
	final IncontentDialogFragment fragment;
	
	IncontentTimerStarter(IncontentDialogFragment dialogFragment) {
			fragment = dialogFragment;
	}


	public final void run() {
		new IncontentTrackingTimer(this, fragment.videoView.getDuration(), 1000L).start();
	    fragment.setTimer();
	}

}
