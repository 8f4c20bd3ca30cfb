/*
 * Background task that either clears the VAST media cache or downloads a video into it, choosing
 * by the first parameter. The view's method result becomes the task result.
 */
package com.dorvero.android.ads.api;

import android.text.TextUtils;

import com.dorvero.android.ads.util.BackgroundTask;

class VastMediaTask extends BackgroundTask {

    private VmaxAdView adView;

    VastMediaTask(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        String videoUrl = ((String[])params)[0];
        // A null or empty URL deletes the cache; any other value is downloaded under the file name
        // vast.mp4.
        return TextUtils.isEmpty(videoUrl) ? this.adView.deleteVastCache() : this.adView
                .downloadToCache(videoUrl,"vast.mp4");

    }
}
