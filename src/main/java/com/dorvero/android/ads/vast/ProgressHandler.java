/*
 * Message-driven loop on the activity's progress bar. One code makes the bar visible and
 * reschedules itself while the video plays, and another hides it. The loop stops on its own once
 * playback stops.
 */
package com.dorvero.android.ads.vast;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProgressHandler extends Handler {
	private VastBillBoardFrameActivity activity;

	ProgressHandler(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		// show progress; while playing, repeat at the next full second
		case 2:
			activity.progressBar.setVisibility(View.VISIBLE);
			int position = activity.updateProgress();
			if (activity.videoView != null && activity.videoView.isPlaying()) {
				// Example: a position of 3250 ms gives a delay of 750 ms, so the next update lands
				// at 4000.
				sendMessageDelayed(obtainMessage(2), 1000
						- (position % 1000));
			}
			break;
		// hide progress
		case 1:
			activity.progressBar.setVisibility(View.INVISIBLE);
			break;
		}

	}
}
