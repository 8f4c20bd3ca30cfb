/*
 * Result listener that ignores every result; its constructor discards the VmaxAdView it receives.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.request.ResultListener;

final class NoOpCallback implements ResultListener {

    NoOpCallback(VmaxAdView adView) {

    }

    @Override
    public final void onResult(Object status) {

    }

}
