package com.dorvero.android.ads.common;

/**
 * Callback types of the SDK.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * "VAST parsed": VastAdManager.initAndLoad calls onResult once, on the main thread, with the
     * final VideoSelector of the wrapper chain, or null when the text could not be parsed.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }
}
