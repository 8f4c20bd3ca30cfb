/*
 * Receives the result of attaching the native video media view. It builds the NativeAd from the
 * view's native JSON and announces it in both cases, adding the media view under "mediaView" only
 * on success.
 */
package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.ViewGroup;

import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import org.json.JSONException;

final class NativeMediaViewListener implements NativeViewListener{

    private VastParseCallback callback;

    NativeMediaViewListener(VastParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAttachFailed(String url) {
        Log.i("vmax", "Could not load VmaxNativeMediaView");
        // Once a media view has been attached, a later failure leaves the ad as it is.
        if (!callback.task.adView.isMediaViewAttached) {
            // The media view is dropped so the ad announced here carries no video.
            callback.task.adView.nativeMediaView = null;
            callback.task.adView.nativeAd = new NativeAd(callback.task.adView.nativeAdJson,
                    VmaxAdView.context);
            callback.task.adView.nativeAd.setAdListener(callback.task.adView.adListener);
            callback.task.adView.notifyNativeAdReady();
        }

    }

    @Override
    public final void onAttachSuccess(ViewGroup mediaView) {

        Log.i("vmax", "VmaxNativeMediaView loaded");

        try {
            // The media view is added only when both the JSON and the view exist; otherwise the ad
            // is built without it.
            if (callback.task.adView.nativeAdJson != null && callback.task.adView.nativeMediaView != null) {
                callback.task.adView.nativeAdJson.put("mediaView",
                        callback.task.adView.nativeMediaView);
                callback.task.adView.isMediaViewAttached = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The ad is built and announced even when adding the media view threw.
        callback.task.adView.nativeAd = new NativeAd(callback.task.adView.nativeAdJson,
                VmaxAdView.context);
        callback.task.adView.nativeAd.setAdListener(callback.task.adView.adListener);
        callback.task.adView.notifyNativeAdReady();
    }
}
