/*
 * Chrome client for ad web views that refuses geolocation requests and only logs JavaScript
 * alerts.
 */
package com.dorvero.android.ads.api;

import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdWebChromeClient extends WebChromeClient {

    /**
     * The view argument is ignored; the client keeps no reference to it.
     */
    AdWebChromeClient(VmaxAdView adView) {

    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {

        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // The arguments mean allow = false and retain = true, so the WebView remembers the refusal
        // for this origin.
        callback.invoke(origin, false, true);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {

        Log.i("vmax", "onJsAlert");
        // Returning false leaves the alert to the WebView's default handling.
        return false;
    }
}
