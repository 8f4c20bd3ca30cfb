/*
 * Toggles the billboard video's sound on each click. It flips isMuted, swaps the button icon, sets
 * the volume to 0 or 1, and fires a mute or unmute tracking event.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;
import android.view.View;

final class BillboardMuteClickListener implements View.OnClickListener {
	
	private VastBillBoardActivity activity;
	
	BillboardMuteClickListener(VastBillBoardActivity billBoardActivity) {
		activity = billBoardActivity;
	}

	public final void onClick(View v) {
        if (!activity.isMuted)
        {
          // The icon is looked up by drawable name in the app's package at run time, so renaming
          // the vmax_mute or vmax_unmute drawable breaks the lookup without a compile error.
          activity.muteButton.setImageResource(activity.getResources().getIdentifier("vmax_mute", "drawable", activity.getPackageName()));
          activity.videoPlayer.setVolume(0.0f);
          activity.isMuted = true;
          activity.trackEvent("mute");
          Log.e("vmax", "MUTE EVENT FIRED");
        }
        else
        {
          activity.muteButton.setImageResource(activity.getResources().getIdentifier("vmax_unmute", "drawable", activity.getPackageName()));
          activity.videoPlayer.setVolume(1.0f);
          activity.trackEvent("unmute");
          Log.e("vmax", "UNMUTE EVENT FIRED");
          activity.isMuted = false;
        }
	}

}
