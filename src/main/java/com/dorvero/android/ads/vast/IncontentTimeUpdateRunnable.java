/*
 * Posts label refreshes to the ad time view for as long as the fragment is running and its video
 * is playing short of its duration.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

final class IncontentTimeUpdateRunnable implements Runnable {
	
	final IncontentDialogFragment fragment;
	
	IncontentTimeUpdateRunnable(IncontentDialogFragment dialogFragment) {
			fragment = dialogFragment;
	}

	public final void run() {
	    try {
	        // The do-while posts at least once; an IllegalStateException from the player calls
	        // ends the loop and is only logged.
	        do {
	          fragment.adTimeText.post(new IncontentRemainingTimeRunnable(this));
	        } while ((fragment.isRunning) && (fragment.videoView.isPlaying()) && (fragment.videoView.getCurrentPosition() < fragment.videoView.getDuration()));
	      } catch (IllegalStateException exception) {
	        Log.d("vmax", "VIDEO ERROR OCCURED : " + exception.getMessage());
	      }
	}

}
