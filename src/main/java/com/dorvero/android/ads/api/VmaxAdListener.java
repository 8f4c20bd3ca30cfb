package com.dorvero.android.ads.api;

/**
 * What the app hears from a VmaxAdView. Set it with VmaxAdView.setAdListener.
 */
public interface VmaxAdListener {

	/** The ad is loaded and can be shown with showAd(). */
	void adViewDidCacheAd(VmaxAdView adView);

	void didFailedToCacheAd(String message);

	void didFailedToLoadAd(String message);

	void didInteractWithAd(VmaxAdView adView);

	void willPresentAd(VmaxAdView adView);

	void willDismissAd(VmaxAdView adView);

	void willLeaveApp(VmaxAdView adView);

	void onAdExpand();

	void onAdCollapsed();

	void onVideoView(boolean videoStarted, int currentPosition, int seekPosition);
}
