/*
 * Retry button handler that repeats the kind of request that was made: loadAd when loadAdRequested
 * is set, otherwise cacheAd. It does not close the dialog itself.
 */
package com.dorvero.android.ads.api;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

    private VmaxAdView adView;

    RetryClickListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.adView.loadAdRequested) {
            this.adView.loadAd();
        } else {
            this.adView.cacheAd();
        }
    }

}
