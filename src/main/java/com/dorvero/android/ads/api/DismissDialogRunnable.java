package com.dorvero.android.ads.api;

final class DismissDialogRunnable implements Runnable {

    private VmaxAdView adView;

    
    DismissDialogRunnable(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void run() {

        // The popup window is touched only when popups are enabled.
        if (this.adView.popupEnabled) {
            this.adView.dismissDummyPopupImmediat();
        }

    }

}
