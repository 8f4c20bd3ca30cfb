/*
 * Dialog button handler for going ahead with an ad. It closes the dialog, prepares the view,
 * signals willPresentAd, and then shows the ad.
 */
package com.dorvero.android.ads.api;

import android.content.DialogInterface;

import com.dorvero.android.ads.common.b.manager.VastAdManager;

final class ContinueClickListener implements DialogInterface.OnClickListener {

    private VmaxAdView adView;

    ContinueClickListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
        dialog.dismiss();
        // prepareForDisplay runs before willPresentAd and before either show call.
        this.adView.prepareForDisplay();
        if(this.adView.adResponse != null){
            // The VAST player is used only when the response's manager is a VastAdManager and
            // skipVast is false. A null response or any other case goes to showAd.
            if(this.adView.adResponse.adManager instanceof VastAdManager && !this.adView.adResponse.skipVast) {
                this.adView.willPresentAd();
                this.adView.showVastAd();
            }else{
                this.adView.willPresentAd();
                this.adView.showAd();
            }
        }else
        {
            this.adView.willPresentAd();
            this.adView.showAd();
        }

    }

}
