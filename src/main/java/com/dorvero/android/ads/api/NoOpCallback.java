package com.dorvero.android.ads.api;

import com.dorvero.android.ads.request.HttpUtils;

/**
 * Result listener for requests whose outcome is not needed.
 */
final class NoOpCallback implements HttpUtils.ResultListener {

    NoOpCallback(VmaxAdView adView) {

    }

    @Override
    public final void onResult(Object result) {

    }

}
