package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.BackgroundTask;

/**
 * Downloads the ad's creative file (adContentUrl) into the cache directory and returns its local
 * path, or null when the download fails.
 */
class AdCacheTask extends BackgroundTask {

	private VmaxAdView adView;

	AdCacheTask(VmaxAdView adView) {
		this.adView = adView;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String url = adView.adContentUrl;
		return adView.downloadToCache(url, "ad_" + adView.adSpotId + url.substring(Math.max(0, url.lastIndexOf('.'))));
	}
}
