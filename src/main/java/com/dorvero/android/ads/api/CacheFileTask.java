package com.dorvero.android.ads.api;

import android.text.TextUtils;

/**
 * Background task that caches an ad file on disk and reports the result to
 * the ad listener.
 * 
 */
final class CacheFileTask extends AdCacheTask {

	private VmaxAdView adView;

	CacheFileTask(VmaxAdView adView) {
		super(adView);
		this.adView = adView;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// The result is the cached file path; null or empty means caching failed. adListener must
		// be set before a failure, since it is then used without a null check.
		String cachedPath = (String) result;
		if (!TextUtils.isEmpty(cachedPath)) {
			adView.cachedFilePath = cachedPath;
			adView.onWebViewLoaded();
		} else {
			/**
			 * Send failure call back on Caching file error
			 */
			adView.onLoadAdFailed();
			adView.adListener.didFailedToCacheAd( "Caching file error");
		}
	}

}
