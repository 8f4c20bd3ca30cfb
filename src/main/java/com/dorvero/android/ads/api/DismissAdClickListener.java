/*
 * Dialog button handler that closes the dialog, destroys any mediation adapter view, marks the ad
 * finished, and dismisses it.
 */
package com.dorvero.android.ads.api;

import android.content.DialogInterface;

final class DismissAdClickListener implements DialogInterface.OnClickListener {

    private VmaxAdView adView;

    DismissAdClickListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
        dialog.dismiss();

        if (this.adView.mediationAdapter != null) {
            this.adView.mediationAdapter.destroyView();
        }
        // The flag is set before willDismissAd, so the finished state is already visible while
        // dismissal runs.
        this.adView.isAdFinished = true;

        this.adView.willDismissAd();
    }

}
