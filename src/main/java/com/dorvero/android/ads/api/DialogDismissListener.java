package com.dorvero.android.ads.api;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    private VmaxAdView adView;

    DialogDismissListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The user turned the ad down: the dialog closes and so does the ad.
        dialog.cancel();
        dialog.dismiss();
        this.adView.willDismissAd();
    }

}
