/*
 * Handles the second response, fetched from a VSERV_AD_FETCH_URL, by parsing it as JSON. It
 * continues the request on the adView of the handler that started the fetch, with isFetchedFromUrl
 * set to true.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.common.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class NestedAdResponseHandler implements AdRequest.ResponseListener {

		private AdResponseHandler responseHandler;
		
		NestedAdResponseHandler(AdResponseHandler responseHandler) {
			this.responseHandler = responseHandler;
		}
		
		@Override
		public final void onAdResponse(Object response) {
			try {
				JSONObject jsonObject = new JSONObject(String.valueOf(response));
				// The flag is set before proceedWithRequest runs.
				responseHandler.adView.isFetchedFromUrl = true;
				responseHandler.adView.proceedWithRequest(jsonObject, jsonObject);
			} catch (JSONException e) {
				// An unparsable response fails the load at once.
				e.printStackTrace();
				responseHandler.adView.adState = responseHandler.adView.AD_LOAD_FAILED;
				responseHandler.adView.didFailedToLoadAd("No ad in inventory");
			}
		}
	}
