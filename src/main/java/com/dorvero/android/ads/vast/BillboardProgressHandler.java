/*
 * Handler bound to a VastBillBoardActivity that toggles its progress view. For message 2 it also
 * keeps a refresh loop going by re-posting itself while the player is playing.
 */
package com.dorvero.android.ads.vast;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BillboardProgressHandler extends Handler{
	private VastBillBoardActivity activity;
	BillboardProgressHandler(VastBillBoardActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		// 1 hides the progress view, 2 shows it and refreshes it every second while playing
		switch(msg.what){
			case 1:
				activity.progressView.setVisibility(View.INVISIBLE);
			break;
			case 2:
				activity.progressView.setVisibility(View.VISIBLE);
				int position = activity.updateProgress();
				if(activity.player != null && activity.player.isPlaying())
				{
					// The delay lines the next refresh up with the next multiple of 1000 in
					// position. For example, position 2350 gives 1000 - 350 = 650.
					sendMessageDelayed(obtainMessage(2), 1000 - position%1000);
				}
			break;
		}
	}
}
