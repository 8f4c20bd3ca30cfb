package com.dorvero.android.ads.common;

import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.request.HttpTask;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.request.ResultListener;
import com.dorvero.android.ads.request.headers.AdHeaders;
import com.dorvero.android.ads.util.Utility;

import java.util.Map;
import java.util.TreeMap;

/**
 * Requests an ad from the ad server, keeps the response's headers as AdHeaders and hands the body
 * to a ResponseListener. It also holds the mediation partner that the response names.
 */
public class AdRequest {

	/**
	 * Receives the body of an ad response.
	 */
	public interface ResponseListener {
		void onAdResponse(Object response);
	}

	/**
	 * The ad server's ad-request URL: the one setting that points the library at its server. It
	 * comes from the system property "com.dorvero.android.ads.server" and may be set by the app.
	 */
	public static String serverUrl = System.getProperty("com.dorvero.android.ads.server");

	public boolean isNative;
	public boolean isMediation;
	public String mediationPartner;
	public Map mediationParams;
	public Map mediationExtras;

	private AdHeaders adHeaders = new AdHeaders(null);
	private String baseUrl;
	private HttpTask task;

	/**
	 * GETs url with the SDK request headers. On HTTP 200 the headers become the AdHeaders of this
	 * request and the body goes to listener; any other outcome is reported to the ad view.
	 */
	public void fetch(final String url, final ResponseListener listener, final VmaxAdView adView) {
		Log.d("vmax", "Ad request: " + url);
		task = new HttpTask(new HttpUtils(), 0, url, new com.dorvero.android.ads.request.ResponseListener() {
			@Override
			public void onResponse(Object response, Map headers) {
				task = null;
				// Header names are case-insensitive in HTTP, so they are looked up that way.
				Map caseless = new TreeMap(String.CASE_INSENSITIVE_ORDER);
				for (Object name : headers.keySet()) {
					// The status line comes under a null name.
					if (name != null) {
						caseless.put(name, headers.get(name));
					}
				}
				adHeaders = new AdHeaders(caseless);
				baseUrl = url;
				String body = response == null ? "" : String.valueOf(response).trim();
				isNative = body.startsWith("{");
				mediationPartner = adHeaders.getMediation();
				isMediation = mediationPartner != null || adHeaders.getNativeMediation() != null;
				mediationParams = adHeaders.getMediationParams();
				listener.onAdResponse(body);
			}
		}, new ResultListener() {
			@Override
			public void onResult(Object status) {
				task = null;
				adView.didFailedToLoadAd("No ad in inventory");
			}
		}, Utility.getRequestHeaders(adView.getContext()), 0);
		task.execute(new String[] { url });
	}

	/** Stops a request under way; its response is then dropped. */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/** The configuration of the current response. */
	public AdHeaders getAdHeaders() {
		return adHeaders;
	}

	/** The URL the current ad came from, the base for its relative links. */
	public String getBaseUrl() {
		return baseUrl;
	}
}
