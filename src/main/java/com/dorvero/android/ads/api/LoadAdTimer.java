/*
 * Deadline timer for loading an ad. When it finishes without an ad, it cancels the request; its
 * finish log uses the same text as the cache timer, and each tick logs.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

final class LoadAdTimer extends CountDownTimer {

    private VmaxAdView adView;

    LoadAdTimer(VmaxAdView view, long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);
        this.adView = view;
    }

    @Override
    public final void onFinish() {

        Log.i("vmax", "Cache Ad Time out ");

        // Once isAdReceived is true, the timeout has no effect.
        if (!this.adView.isAdReceived) {
            this.adView.cancelAdRequest();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        Log.i("vmax", "Loading Ad...");
    }
}
