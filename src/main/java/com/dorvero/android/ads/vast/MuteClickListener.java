/*
 * Click handler that toggles the frame activity's mute state. Each click swaps the icon, sets the
 * player volume to 0 or 1, flips isMuted and reports a mute or unmute tracking event.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;
import android.view.View;

final class MuteClickListener implements View.OnClickListener
{
	private VastBillBoardFrameActivity activity;

	MuteClickListener(VastBillBoardFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		if (!activity.isMuted) {
			// The icon shows the new state, so muting switches it to vmax_mute.
			activity.muteButton.setImageResource(activity.getResources().getIdentifier(
					"vmax_mute", "drawable", activity.getPackageName()));
			// Assumes activity.player is set by the time the button can be clicked.
			activity.player.setVolume(0.0f);
			activity.isMuted = true;
			activity.trackEvent("mute");
			Log.e("vmax", "MUTE EVENT FIRED");
		} else {
			activity.muteButton.setImageResource(activity.getResources().getIdentifier(
					"vmax_unmute", "drawable", activity.getPackageName()));
			activity.player.setVolume(1.0f);
			activity.trackEvent("unmute");
			Log.e("vmax", "UNMUTE EVENT FIRED");
			activity.isMuted = false;
		}
	}

}
