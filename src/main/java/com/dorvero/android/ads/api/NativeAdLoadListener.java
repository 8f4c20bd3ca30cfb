/*
 * Receives the outcome of a mediation native ad. On failure, it tries the fallback mediation
 * partner first, then a backup ad, and only then reports failure. On success, it stores the
 * partner's JSON, stops the ad timer, and passes the six image URLs to the image download step,
 * which finishes building the native ad.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdLoadListener implements VmaxCustomNativeAdListener {

    private VmaxAdView adView;

    NativeAdLoadListener(VmaxAdView view) {

        this.adView = view;
    }

    @Override
    public final void onAdFailed(String msg) {

        ///////Mediation partner fallback//////////
        if (this.adView.getMediationConfig().getMediationFallback() != null && !this.adView.isUsingFallbackMediation) {

            // Fallback is taken only once, because isUsingFallbackMediation blocks a second
            // fallback attempt after it also fails.
            if (this.adView.mediationAdapter != null) {
                this.adView.mediationAdapter.destroyView();
            }
            // The failed adapter is destroyed and dropped so the fallback starts without it.
            this.adView.mediationAdapter = null;
            // The fallback result still comes from mediation, so the native-mediation flag stays
            // true.
            this.adView.isMediationNative = true;
            this.adView.loadFallbackMediation();
        } else if(this.adView.adResponse !=null && this.adView.adResponse.backupAd!=null
                && !this.adView.adResponse.backupAd.equals("")){
            if (this.adView.mediationAdapter != null) {
                this.adView.mediationAdapter.destroyView();
            }
            this.adView.mediationAdapter = null;
            // A backup ad is the view's own native ad, so the mediation flag is cleared before
            // loading it.
            this.adView.isMediationNative = false;
            this.adView.loadBackupAd();

        }else {
            // Last resort, reached when there is no fallback left and the backup ad is missing or
            // empty.
            if (this.adView.mediationAdapter != null) {
                this.adView.mediationAdapter.destroyView();
            }

            // onLoadAdFailed is called only when the request came from loadAd; a cache request
            // skips it.
            if (this.adView.loadAdRequested) {
                this.adView.onLoadAdFailed();
            }

            this.adView.isAdFinished = true;

            // The failed state is set before didFailedToLoadAd, so listeners called from there
            // already see it.
            this.adView.adState = this.adView.AD_LOAD_FAILED;
            this.adView.didFailedToLoadAd(msg);
        }
    }

    /**
     * Stores the mediation native ad and starts downloading its images.
     * 
     * @param values
     *            the values
     */
    @Override
    public final void onAdLoaded(Object[] values) {

        Log.i("vmax", "NativeAdListener onAdLoaded: ");

        String imgIcon = null;
        String imgMain = null;
        String imgMedium = null;
        String imgBanner = null;
        String imgTile = null;
        String adChoiceIcon = null;

        JSONObject adJson = (JSONObject) values[0];

        try {

            if (values != null) {

                // Every image key is optional. A missing or unreadable key leaves its slot null,
                // and the download step skips null slots.
                if (adJson.has("imageIcon")) {
                    try {
                        imgIcon = adJson.getString("imageIcon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adJson.has("imageMain")) {
                    try {
                        imgMain = adJson.getString("imageMain");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adJson.has("imageMedium")) {
                    try {
                        imgMedium = adJson.getString("imageMedium");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adJson.has("imageBanner")) {
                    try {
                        imgBanner = adJson.getString("imageBanner");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (adJson.has("imageTile")) {
                    try {
                        imgTile = adJson.getString("imageTile");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (adJson.has("imageAdChoiceIcon")) {
                    try {
                        adChoiceIcon = adJson.getString("imageAdChoiceIcon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Kept on the view because the download task writes ImageViews into this same JSON
                // object.
                this.adView.mediationNativeAdJson = adJson;
                this.adView.isMediationNative = true;

                try {
                    if (this.adView.adTimer != null) {
                        // The cancelled flag is set before onFinish is called directly, and the
                        // timer is then cancelled and released so it cannot fire again.
                        this.adView.isAdTimerCancelled = true;
                        this.adView.adTimer.onFinish();
                        this.adView.adTimer.cancel();
                        this.adView.adTimer = null;

                    }
                } catch (Exception e) {

                }

                // The order is fixed: 0 icon, 1 main, 2 medium, 3 banner, 4 tile, 5 AdChoices. The
                // download task maps these positions back to JSON keys.
                this.adView.downloadNativeImages(new String[] {imgIcon, imgMain, imgMedium, imgBanner, imgTile,
                        adChoiceIcon});
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
