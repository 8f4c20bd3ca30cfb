/*
 * Downloads the native ad's images off the main thread and attaches each one as an ImageView to
 * the ad JSON. It then builds the final NativeAd on the main thread. Mediation ads are cached and
 * reported to the listener straight away. The view's own ads with a video tag go through VAST
 * parsing first and are completed by VastParseCallback and NativeMediaViewListener; the rest are
 * announced through notifyNativeAdReady.
 */
package com.dorvero.android.ads.api;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.util.Utility;

import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

final class NativeImageDownloadTask extends AsyncTask {

    /**
     * Package-visible because VastParseCallback and NativeMediaViewListener reach the view through
     * this task.
     */
    final VmaxAdView adView;

    NativeImageDownloadTask(VmaxAdView view) {
        super();
        adView = view;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // The first parameter must be the URL array; any further arrays are ignored below.
        return downloadImages((String[][])params);
    }

    private Void downloadImages(String[] ...imageUrls){
        try {

            Log.i("vmax", "DwnloadImg downloading Native images...");

            String[] urls = imageUrls[0];

            for (int i = 0; i < urls.length; i++) {

                String url = urls[i];

                // Null entries and strings that are not web URLs are skipped. The index still
                // advances, so each URL keeps its slot.
                if (url != null && Patterns.WEB_URL.matcher(url).matches()) {

                    // get Bitmap from url; an image that fails to download is skipped and the
                    // others are still fetched.
                    InputStream in;
                    // Only a failed connection is skipped per image. Other failures fall to the
                    // outer catch and end the loop.
                    try {
                        in = new URL(url).openConnection().getInputStream();
                    } catch (IOException e) {
                        Log.i("vmax", "Native image failed to download : " + url);
                        continue;
                    }
                    // The bitmap passes through the view's shared field and is reset to null after
                    // every slot.
                    adView.nativeImageBitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    ImageView imageView = new ImageView(VmaxAdView.context);

                    imageView.setImageBitmap(adView.nativeImageBitmap);

                    // The position picks the key, with "_imageView" appended to the slot name. For
                    // example, URLs only at positions 1 and 4 add imageMain_imageView and
                    // imageTile_imageView.
                    if (i == 0) {

                        // The same ImageView goes into whichever of the two JSON objects exist, so
                        // a view holding both gets it in each.
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageIcon_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageIcon_imageView", imageView);
                        }

                    } else if (i == 1) {
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageMain_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageMain_imageView", imageView);
                        }

                    } else if (i == 2) {
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageMedium_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageMedium_imageView", imageView);
                        }

                    } else if (i == 3) {
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageBanner_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageBanner_imageView", imageView);
                        }

                    } else if (i == 4) {
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageTile_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageTile_imageView", imageView);
                        }
                    } else if (i == 5) {
                        if (adView.nativeAdJson != null) {
                            adView.nativeAdJson.put("imageAdChoiceIcon_imageView", imageView);
                        }

                        if (adView.mediationNativeAdJson != null) {
                            adView.mediationNativeAdJson.put("imageAdChoiceIcon_imageView", imageView);
                        }

                    }
                }

                adView.nativeImageBitmap = null;
            }
        } catch (Exception e) {

            // Images already attached are kept. onPostExecute still runs, because the method
            // returns null either way.
            Log.i("vmax", "Some Native images failed to download : ");
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {

        super.onPostExecute(result);

        try {

            // The flag comes from NativeAdLoadListener: true for mediation results and false for
            // the view's own native ads.
            if (adView.isMediationNative) {

                Log.i("vmax", "Final Mediation Native AD: " + adView.mediationNativeAdJson);

                adView.nativeAd = new NativeAd(adView.mediationNativeAdJson,
                        VmaxAdView.context);

                if (adView.mediationAdapter != null) {
                    // The NativeAd is tagged with the config that actually served it: the fallback
                    // config when fallback mediation was used, otherwise the primary one.
                    if (adView.isUsingFallbackMediation) {
                        adView.nativeAd.setMediation(adView.getMediationConfig().getMediationFallback(),
                                adView.mediationAdapter);
                    } else {
                        adView.nativeAd.setMediation(adView.getMediationConfig().getMediation(),
                                adView.mediationAdapter);
                    }
                }

                adView.adState = adView.AD_CACHE_MEDIATION;

                // Without a listener, the ad is built and the state set, but isAdCached stays
                // unset and the timer keeps running.
                if (adView.adListener != null) {
                    adView.isAdCached = true;

                    try {
                        if (adView.adTimer != null) {
                            adView.isAdTimerCancelled = true;
                            adView.adTimer.onFinish();
                            adView.adTimer.cancel();
                            adView.adTimer = null;

                        }
                    } catch (Exception e) {

                    }
                    adView.adListener.adViewDidCacheAd(adView);
                }

            } else {

                Log.i("vmax", "Final Vmax Native Ad:  " + adView.nativeAdJson);
                if (adView.nativeAdJson != null) {

                    // The VAST path needs a video tag and ICS or above; otherwise the ad is
                    // announced directly.
                    if (adView.nativeAdJson.has("video") && Utility.isICSandAbove()) {

                        String tagUrl = (String) adView.nativeAdJson.get("video");

                        // An empty tag or a missing adResponse also skips VAST and announces the
                        // plain ad.
                        if (tagUrl != null && !tagUrl.equals("") && adView.adResponse !=
                                null) {

                            HashMap cache;
                            VastCache vastCache = VastCache.getInstance();
                            // Reuses the singleton's map or starts a new one. Putting under
                            // adSpotId replaces any earlier manager for that spot.
                            if (vastCache.getCache() == null) {
                                Log.d("vmax", "SINGLETON: BackupAD Inititializing hashmap");
                                cache = new HashMap<>();
                            } else {
                                cache = vastCache.getCache();
                            }
                            VastAdManager manager = new VastAdManager();
                            cache.put(adView.adSpotId, manager);
                            vastCache.setCache(cache);
                            // Reads back the manager just stored for this spot from the singleton.
                            manager = (VastAdManager) VastCache.getInstance().getCache().get
                                    (adView.adSpotId);
                            // Ad construction continues in VastParseCallback once parsing
                            // finishes, so no ready notification is sent here.
                            manager.initAndLoad(tagUrl, adView.adResponse.vastParams, new VastParseCallback
                                    (this), adView);

                        } else {
                            adView.nativeAd = new NativeAd(adView.nativeAdJson,
                                    VmaxAdView.context);
                            adView.nativeAd.setAdListener(adView.adListener);
                            adView.notifyNativeAdReady();
                        }
                    } else {
                        adView.nativeAd = new NativeAd(adView.nativeAdJson,
                                VmaxAdView.context);
                        adView.nativeAd.setAdListener(adView.adListener);
                        adView.notifyNativeAdReady();
                    }

                } else {
                    // With no native JSON there is nothing to show, and the request is reported as
                    // failed.
                    adView.adState = adView.AD_LOAD_FAILED;
                    adView.didFailedToLoadAd("No Ad in inventory");
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
