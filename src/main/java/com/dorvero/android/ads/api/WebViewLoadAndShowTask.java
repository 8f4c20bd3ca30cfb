package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.AdFileUtils;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.HtmlZipUtils;

/**
 * Background task that loads the ad content into the web view and shows it
 * when the ad was requested and is not a banner.
 * 
 */
final class WebViewLoadAndShowTask extends BackgroundTask {

	private VmaxAdView adView;
	private String path;

	WebViewLoadAndShowTask(VmaxAdView adView, String path) {
		super();
		this.adView = adView;
		this.path = path;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// A null result leaves the web view untouched and shows nothing.
		return AdFileUtils.loadHtmlZip(adView.adContentUrl, path,
				adView.getContext());
	}

	@Override
	protected final void onPostExecute(Object result) {
		HtmlZipUtils htmlZipUtils = (HtmlZipUtils) result;
		if (htmlZipUtils != null) {
			try {
				if (adView.webView != null) {
					adView.webView.loadUrl("file://"
							+ htmlZipUtils.getLocalPath(path));
					// Banners are never shown from here. Other UX types are marked cached and shown
					// right away only when isAdCalled is already set.
					if(adView.uxType != VmaxAdView.UX_BANNER && adView.isAdCalled){
						adView.onWebViewLoaded();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
