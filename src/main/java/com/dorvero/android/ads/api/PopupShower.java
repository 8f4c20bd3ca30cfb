/*
 * Runnable that shows the view's popup window centred over the given layout. It does so only when
 * loading has not failed, the popup is enabled, and the popup is not already showing.
 */
package com.dorvero.android.ads.api;

import android.view.Gravity;
import android.widget.RelativeLayout;

final class PopupShower implements Runnable {

    private VmaxAdView adView;

    private RelativeLayout layout;

    PopupShower(VmaxAdView view, RelativeLayout layout) {

        this.adView = view;
        this.layout = layout;
    }

    @Override
    public final void run() {

        // Checking isShowing first avoids showing the same popup twice when the runnable runs
        // again.
        if (this.adView.adState != this.adView.AD_LOAD_FAILED && !this.adView.popupWindow.isShowing() && this.adView
                .popupEnabled) {
            try{
                // Any exception from showing the popup is swallowed, and the popup simply stays
                // hidden.
                this.adView.popupWindow.showAtLocation(
                        this.layout, Gravity.CENTER, 0, 0);
            }catch (Exception e){

            }

        }
    }
}
