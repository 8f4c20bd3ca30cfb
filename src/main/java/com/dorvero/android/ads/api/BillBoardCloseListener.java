package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.View;

/**
 * Listener class that handles clicks on the billboard close button.
 * 
 */
final class BillBoardCloseListener implements View.OnClickListener {

	private VmaxAdView adView;

	BillBoardCloseListener(VmaxAdView adView) {
		this.adView = adView;
	}

	@Override
	public final void onClick(View v) {
		Log.i("vmax", "mBillBoardCloseBtn onClick");
		// Only logs and delegates; all closing is done by closeInterstitial.
		adView.closeInterstitial();
	}
}
