package com.dorvero.android.ads.api;

import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.common.Callbacks;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;

/**
 * Receives the parsed VAST response for a native video ad.
 */
final class VastParseCallback implements Callbacks.ResultCallback {

    final NativeImageDownloadTask task;


    VastParseCallback(NativeImageDownloadTask task) {
        this.task = task;
    }

    /**
     * Called after vast parse response is recieved. Contains a {@link VideoSelector}, or null
     */
    @Override
    public final void onResult(Object response) {
        String url = null;
        Log.i("vmax", "Native Vast video parsed : ");
        // Needs both a response and a video URL; either missing falls back to a plain native ad.
        // VideoSelector gives "" (never null) when it finds no media file.
        if (response != null && !TextUtils.isEmpty(((VideoSelector) response).getVideoUrl(this.task.adView.getContext()))) {

            Log.d("vmax", "Native Vast video url: " + ((VideoSelector) response).getVideoUrl(this.task.adView
                    .getContext()));

            // Reset before the media view is made so NativeMediaViewListener can tell whether it
            // attached.
            task.adView.isMediaViewAttached = false;
            // A non-empty videoUrlOverride wins over the URL from the VAST response.
            url = TextUtils.isEmpty(task.adView.videoUrlOverride) ? ((VideoSelector) response).getVideoUrl
                    (this.task.adView.getContext()) : task.adView.videoUrlOverride;
            // The native ad is built in NativeMediaViewListener once the media view attaches or
            // fails.
            task.adView.nativeMediaView = new VmaxNativeMediaView(VmaxAdView.context, url,
                    task.adView, task.adView.adSpotId, new NativeMediaViewListener(this));


        } else {
            Log.i("vmax", "Native Vast video could not be parsed : ");
            // Cleared so no media view from an earlier ad stays on this one.
            task.adView.nativeMediaView = null;
            task.adView.nativeAd = new NativeAd(task.adView.nativeAdJson,
                    VmaxAdView.context);
            task.adView.nativeAd.setAdListener(task.adView.adListener);
            task.adView.notifyNativeAdReady();
        }

    }

}
