/*
 * Handler callback that refreshes banner ads. Message 0 tells the listener the current banner is
 * going away, marks the view as refreshing, and requests a new ad.
 */
package com.dorvero.android.ads.api;

import android.os.Handler;
import android.os.Message;

final class MessageHandler implements Handler.Callback {

    private VmaxAdView adView;

    MessageHandler(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 0:

                // Other ad types ignore message 0, and every message is still reported as handled.
                if (this.adView.uxType == VmaxAdView.UX_BANNER) {
                    if (this.adView.adListener != null) {
                        this.adView.adListener.willDismissAd(this.adView);
                    }
                    this.adView.isRefreshing = true;
                    // reload the banner ad
                    if (this.adView.requestedOrientation != -1) {
                        this.adView.loadAdWithOrientation(this.adView.requestedOrientation);
                    } else {
                        this.adView.loadAd();
                    }
                }

                break;

            default:
                break;
        }
        // Returning true stops the Handler from passing the message to its own handleMessage.
        return true;
    }
}
