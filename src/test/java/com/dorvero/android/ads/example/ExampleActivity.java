/*
 * Creates an interstitial VmaxAdView as the whole content view, registers itself as its listener,
 * asks it to cache an ad and shows the ad from the cache callback. Every listener callback goes
 * through log, which appends the callback's name to callbacks and prints it, so a test can check
 * which callbacks arrived and in what order.
 */
package com.dorvero.android.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorvero.android.ads.api.VmaxAdListener;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's example: an interstitial ad spot, cached, then shown once it is cached. Each
 * callback is printed.
 */
public class ExampleActivity extends Activity implements VmaxAdListener {

    VmaxAdView adView;
    /**
     * Read by ExampleTest on the test thread. Each entry is a callback name, and the two failure
     * callbacks append their message after a colon.
     */
    final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        adView = new VmaxAdView(this, "interstitial-spot", VmaxAdView.UX_INTERSTITIAL);
        setContentView(adView);
        // The listener is set before cacheAd, so adViewDidCacheAd reaches this activity even if
        // the cache finishes quickly.
        adView.setAdListener(this);
        adView.cacheAd();
    }

    @Override
    public void adViewDidCacheAd(VmaxAdView view) {
        log("adViewDidCacheAd");
        // showAd runs only from the cache callback, so on a cache failure nothing is shown and
        // only the failure is logged.
        view.showAd();
    }

    @Override
    public void didFailedToCacheAd(String message) {
        log("didFailedToCacheAd: " + message);
    }

    @Override
    public void didFailedToLoadAd(String message) {
        log("didFailedToLoadAd: " + message);
    }

    @Override
    public void didInteractWithAd(VmaxAdView view) {
        log("didInteractWithAd");
    }

    @Override
    public void willPresentAd(VmaxAdView view) {
        log("willPresentAd");
    }

    @Override
    public void willDismissAd(VmaxAdView view) {
        log("willDismissAd");
    }

    @Override
    public void willLeaveApp(VmaxAdView view) {
        log("willLeaveApp");
    }

    @Override
    public void onAdExpand() {
        log("onAdExpand");
    }

    @Override
    public void onAdCollapsed() {
        log("onAdCollapsed");
    }

    @Override
    public void onVideoView(boolean videoStarted, int currentPosition, int seekPosition) {
        log("onVideoView");
    }

    private void log(String callback) {
        // The list is kept for assertions, and the print helps follow a run in the test output.
        callbacks.add(callback);
        System.out.println(callback);
    }
}
