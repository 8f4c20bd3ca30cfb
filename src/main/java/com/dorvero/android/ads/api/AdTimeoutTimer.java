/*
 * Counts down the deadline for fetching an ad into a VmaxAdView and logs on every tick. When the
 * time runs out and isAdReceived is still false, it shows the view's skip control. If a popup
 * window exists, it also attaches a back-key listener to the popup's content view so the back key
 * can cancel the request.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

final class AdTimeoutTimer extends CountDownTimer {

    /**
     * Package-visible so that BackKeyListener can reach the view through this timer.
     */
    final VmaxAdView adView;

    AdTimeoutTimer(VmaxAdView view, long millisInFuture, long countDownInterval) {

        super(millisInFuture, countDownInterval);
        this.adView = view;
    }

    @Override
    public final void onFinish() {

        Log.i("vmax", "Ad Time out ");

        if (!this.adView.isAdReceived) {

            this.adView.skipView.setVisibility(View.VISIBLE);

            if (this.adView.popupWindow != null) {
                Log.i("vmax", "enable back key of dummy popoup");
                // The listener receives this timer rather than the view and reads adView from it
                // when a key arrives.
                this.adView.popupWindow.getContentView().setOnKeyListener
                        (new BackKeyListener(
                        this));
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        Log.i("vmax", "Ad Fetching...");
    }
}
