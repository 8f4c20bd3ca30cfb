/*
 * Dialog button handler that reports a connection failure to the listener, if one is set, and then
 * ends the whole process with System.exit(0).
 */
package com.dorvero.android.ads.api;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    private VmaxAdView adView;

    ExitClickListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (this.adView.connectionListener != null) {
            this.adView.connectionListener.onConnectionFailure();
        }
        System.exit(0);
    }

}
