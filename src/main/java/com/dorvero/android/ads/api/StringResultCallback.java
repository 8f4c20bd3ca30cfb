/*
 * Response listener that stores the response on the view's responseData as a String and ignores
 * the headers.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.request.ResponseListener;

import java.util.Map;

final class StringResultCallback implements ResponseListener {

    private VmaxAdView adView;

    StringResultCallback(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onResponse(Object response, Map headers) {

        this.adView.responseData = (String) response;
    }
}
