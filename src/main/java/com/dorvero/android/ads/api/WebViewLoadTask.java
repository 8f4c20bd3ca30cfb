/*
 * Loads a zipped HTML ad off the main thread, then points the ad web view at the local file and
 * calls onWebViewLoaded. A null result or a missing webView skips both steps without a failure
 * callback, and any exception there is swallowed.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.AdFileUtils;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.HtmlZipUtils;

/**
 * Background task that loads an ad.
 * 
 */
final class WebViewLoadTask extends BackgroundTask {

	private VmaxAdView adView;
	private String path;

	WebViewLoadTask(VmaxAdView adView, String path) {
		super();
		this.adView = adView;
		this.path = path;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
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
					// Unlike the load-and-show task, this call does not depend on UX type or
					// isAdCalled.
					adView.onWebViewLoaded();
				}
			} catch (Exception e) {
			}
		}
	}
}
