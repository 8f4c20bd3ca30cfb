package com.dorvero.android.ads.mediation.partners;

import android.view.View;

/**
 * What a banner, interstitial or video adapter tells the library.
 */
public interface VmaxCustomAdListener {

	void onAdLoaded();

	/** A banner adapter hands over the view to show. */
	void onAdLoaded(View view);

	void onAdFailed(int errorCode);

	void onAdShown();

	void onAdClicked();

	void onAdExpand();

	void onAdCollapsed();

	void onLeaveApplication();

	void onAdDismissed();

	void onVideoView(boolean isPrerollView, int duration, int isSkipOffsetSpecified);
}
