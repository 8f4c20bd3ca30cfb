package com.dorvero.android.ads.mediation.partners;

import android.content.Context;

import java.util.Map;

/**
 * Base of every mediation adapter. VmaxAdView creates the adapter from the partner class name that
 * the ad response names and loads it with the listener of the ad's UX type.
 */
public abstract class VmaxCustomAd {

	/**
	 * Impression URLs of a mediated ad, keyed "0".."n-1"; ImpressionUrlThread fires and clears them.
	 */
	public Map mediationImpUrls;

	public abstract void loadAd(Context context, VmaxCustomAdListener listener, Map localExtras, Map serverExtras);

	public abstract void showAd();

	public abstract void onInvalidate();

	/**
	 * Native adapters override this; any other adapter has no native ad to give.
	 */
	public void loadNativeAd(Context context, VmaxCustomNativeAdListener listener, Map localExtras, Map serverExtras) {
		listener.onAdFailed("No native ad from " + getClass().getName());
	}

	/** Ends the adapter and the partner view it holds. */
	public void destroyView() {
		onInvalidate();
	}
}
