package com.dorvero.android.ads.mediation.partners;

/**
 * What a native adapter tells the library: values[0] is the native ad as a JSONObject.
 */
public interface VmaxCustomNativeAdListener {

	void onAdLoaded(Object[] values);

	void onAdFailed(String msg);
}
