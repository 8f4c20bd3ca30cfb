/*
 * Turns each VmaxAdListener callback into a short word in calls, in the order they arrive, so
 * tests can compare the whole history with one toString, as in "[cached, interacted]"; video
 * callbacks drop their three numbers.
 */
package com.dorvero.android.ads.api;

import java.util.ArrayList;
import java.util.List;

/** Records the callbacks an ad view gives, with failure messages after a colon. */
final class RecordingListener implements VmaxAdListener {

    /**
     * Never cleared here; tests clear it themselves between loads within one test.
     */
    final List<String> calls = new ArrayList<>();

    @Override
    public void adViewDidCacheAd(VmaxAdView adView) {
        calls.add("cached");
    }

    @Override
    public void didFailedToCacheAd(String message) {
        calls.add("cacheFailed:" + message);
    }

    @Override
    public void didFailedToLoadAd(String message) {
        calls.add("loadFailed:" + message);
    }

    @Override
    public void didInteractWithAd(VmaxAdView adView) {
        calls.add("interacted");
    }

    @Override
    public void willPresentAd(VmaxAdView adView) {
        calls.add("present");
    }

    @Override
    public void willDismissAd(VmaxAdView adView) {
        calls.add("dismiss");
    }

    @Override
    public void willLeaveApp(VmaxAdView adView) {
        calls.add("leave");
    }

    @Override
    public void onAdExpand() {
        calls.add("expand");
    }

    @Override
    public void onAdCollapsed() {
        calls.add("collapse");
    }

    @Override
    public void onVideoView(boolean videoStarted, int currentPosition, int seekPosition) {
        calls.add("video");
    }
}
