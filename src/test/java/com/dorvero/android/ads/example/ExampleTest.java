/*
 * Serves the stubs/sample folder through a local AdServer, points AdRequest at it, starts
 * ExampleActivity and waits until the ad is presented. It then checks that the cache callback came
 * first.
 */
package com.dorvero.android.ads.example;

import static org.junit.Assert.assertTrue;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.AdServer;

/** Runs the README's example against the stand-in server and its sample ads. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void cachesThenShowsTheSampleInterstitial() {
        AdServer server = TestSupport.server(new File("stubs/sample"));
        try {
            // serverUrl is static and must be set before the activity is built, because onCreate
            // already starts the cache request.
            AdRequest.serverUrl = server.url("ad");
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            TestSupport.waitFor(() -> activity.callbacks.contains("willPresentAd"));
            int cached = activity.callbacks.indexOf("adViewDidCacheAd");
            // indexOf gives -1 for a missing entry, so cached >= 0 also proves that the cache
            // callback arrived at all.
            assertTrue(cached >= 0 && cached < activity.callbacks.indexOf("willPresentAd"));
        } finally {
            // Stopped in finally so that a failed wait or assertion still frees the server.
            server.stop();
        }
    }
}
