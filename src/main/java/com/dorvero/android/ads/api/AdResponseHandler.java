/*
 * Routes an ad server response by comparing the configured zone type with the view's UX type. When
 * they match, or for an inline-display banner, the raw response goes straight to handleAdResponse.
 * A native request either starts native mediation or parses the response as JSON. JSON carrying
 * VSERV_AD_FETCH_URL stores its impression and click trackers and fetches the real ad through
 * NestedAdResponseHandler; any other JSON goes to proceedWithRequest. Every other pairing fails
 * the load, with adState set before the failure callback.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.common.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class AdResponseHandler implements AdRequest.ResponseListener {
	
	final VmaxAdView adView;
	
	AdResponseHandler (VmaxAdView adView) {
		this.adView = adView;
	}

	/**
	 * Handles the ad response according to its UX type.
	 */
	@Override
	public final void onAdResponse(Object response) {
		// Called before any routing, so it runs even when the response is later rejected.
		adView.onResponseReceived();
		if (adView.getAdConfig().getZoneType() == adView.uxType) {
			adView.handleAdResponse(response);
		} else {
			// Inline Display Ad ID supports Banner Ads
			if (adView.uxType == VmaxAdView.UX_BANNER && adView.isInlineDisplay) {
				Log.d("vmax", "Inline Display Ad ");
				adView.handleAdResponse(response);
			} else if (adView.uxType == VmaxAdView.UX_NATIVE
					&& adView.adFetcher.isNative) {
				Log.d("vmax", "Native ad ");

				// Mediation needs a native mediation config; without one the load fails at once.
				if (adView.adFetcher.isMediation) {
					if (adView.getAdConfig().getNativeMediation() != null) {
						adView.adState = adView.AD_MEDIATION;
						adView.handleNativeMediation(adView.getAdConfig().getNativeMediation());
					} else {
						adView.adState = adView.AD_LOAD_FAILED;
						adView.didFailedToLoadAd("Failed to load AD");
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(
								String.valueOf(response));

						// The presence of the key, not its value, chooses the nested-fetch path;
						// isFetchedFromUrl is left untouched here and set later by
						// NestedAdResponseHandler.
						if (jsonObject.has("VSERV_AD_FETCH_URL")) {
							try{
						        if(jsonObject.has("impTrackers")){
						                try {
						                        adView.impressionTrackers = jsonObject.getJSONArray("impTrackers");
						                } catch (JSONException e) {
						                        e.printStackTrace();
						                }
						        }
						        if(jsonObject.has("clickTrackers")){
						        	try {
						        		adView.clickTrackers = jsonObject.getJSONArray("clickTrackers");
						        	} catch (JSONException e) {
						        		e.printStackTrace();
						        	}
						        }
						        // An empty URL leaves the trackers stored and starts no fetch; the
						        // request timer reports the missing ad.
						        if ( jsonObject.getString("VSERV_AD_FETCH_URL")!=null && !jsonObject.getString("VSERV_AD_FETCH_URL").equals("") ){
						                String fetchUrl=jsonObject.getString("VSERV_AD_FETCH_URL");
						                // The nested handler keeps this handler so it can reach
						                // the same adView when the second response arrives.
						                adView.adFetcher.fetch(fetchUrl, new NestedAdResponseHandler(this), adView);
						        }
						    }catch (Exception e) {
						            e.printStackTrace();
						    }
						
						} else {
							adView.isFetchedFromUrl = false;
							// The same parsed object is passed as both arguments.
							adView.proceedWithRequest(jsonObject, jsonObject);
						}
					} catch (Exception e) {
						// A response that is not valid JSON fails the load at once.
						e.printStackTrace();
						adView.adState = adView.AD_LOAD_FAILED;
						adView.didFailedToLoadAd("No ad in inventory");
					}
				}
			} 
			else {
				// Example: a UX_BANNER view without isInlineDisplay, whose zone type differs, ends
				// here.
				adView.adState = adView.AD_LOAD_FAILED;
				adView.didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
			}
		}
	}
}
