/*
 * Background thread that sends each of the mediation adapter's impression URLs as an HTTP task
 * with the standard request headers. It then discards the URL map so the impressions go out only
 * once.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.request.HttpTask;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.util.Utility;

final class ImpressionUrlThread extends Thread {

    private VmaxAdView adView;

    ImpressionUrlThread(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void run() {

        if (this.adView.mediationAdapter != null) {
            try {
                if (this.adView.mediationAdapter.mediationImpUrls != null
                        && this.adView.mediationAdapter.mediationImpUrls.size() > 0) {
                    // The map is keyed by index strings, so size 3 means the keys "0", "1" and "2"
                    // are read in order.
                    for (int i = 0; i < this.adView.mediationAdapter.mediationImpUrls.size(); i++) {
                        String url = (String) this.adView.mediationAdapter.mediationImpUrls
                                .get(String.valueOf(i));
                        Log.i("vmax", "Mediation impression url: " + url);
                        Log.i("vmax", "Mediation impression Request header: "
                                + Utility.getRequestHeaders
                                (VmaxAdView.context));
                        // Each URL is trimmed of surrounding whitespace and sent through its own
                        // HttpTask. The headers are rebuilt for every request.
                        new HttpTask(new HttpUtils(), 0, url.trim(),
                                        null, null, Utility.getRequestHeaders(
                                        VmaxAdView.context),
                                        0).execute(new String[0]);
                    }

                    // Clearing the map and then nulling it makes any later run skip the block,
                    // because the null check fails.
                    this.adView.mediationAdapter.mediationImpUrls.clear();
                    this.adView.mediationAdapter.mediationImpUrls = null;
                }
            } catch (Exception e) {
                // Any exception stops the remaining sends and also skips the clearing step.
                e.printStackTrace();
            }
        }
    }
}
