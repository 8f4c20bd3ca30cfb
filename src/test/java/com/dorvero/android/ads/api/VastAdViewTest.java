/*
 * Checks the interstitial VAST path of VmaxAdView. Every test caches the ad, waits for the cached
 * callback, shows it and reads the intent of the activity it started. The intent's extras carry
 * the local media path and the spot id under which VastCache holds the VastAdManager, which the
 * tests tie back to the view's adResponse.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.vast.VastBillBoardActivity;
import com.dorvero.android.ads.vast.VastBillBoardFrameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A VAST response: the media is cached as vast.mp4, shown in the video activity, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class VastAdViewTest extends ServedAdFixture {

    @Before
    public void vastResponse() throws Exception {
        // The media only has to download, not play, so any bytes do; the VAST names it by its
        // server URL, and the headers mark the zone as interstitial.
        write("video.mp4", "not really a video");
        write("spot", "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>x</AdSystem><Creatives><Creative><Linear>"
                + "<Duration>00:00:30</Duration><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">"
                + server.url("video.mp4") + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        write("spot.headers", "X-VSERV-ZONE-TYPE: Interstitial\n");
    }

    private Intent show(VmaxAdView adView) {
        adView.setAdListener(listener);
        adView.cacheAd();
        // showAd is called only after cached has arrived.
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.showAd();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void vastAdIsCachedPlayedAndItsMediaDeleted() {
        VmaxAdView adView = new VmaxAdView(activity, "spot", VmaxAdView.UX_INTERSTITIAL);
        Intent intent = show(adView);
        assertEquals(VastBillBoardActivity.class.getName(), intent.getComponent().getClassName());
        File media = new File(intent.getStringExtra("videoUrl"));
        assertEquals("vast.mp4", media.getName());
        assertTrue(media.exists());
        VastAdManager manager = (VastAdManager) VastCache.getInstance().getCache().get(intent.getStringExtra("adSpotId"));
        assertSame(adView.adResponse.adManager, manager);

        // Dismissing through the manager deletes the cached file and reports dismiss to the
        // listener.
        manager.dismiss();
        TestSupport.waitFor(() -> !media.exists());
        assertEquals("[cached, present, dismiss]", listener.calls.toString());
    }

    @Test
    public void frameAdPlaysInTheFrameActivity() {
        VmaxAdView adView = new VmaxAdView(activity, "spot", VmaxAdView.UX_INTERSTITIAL);
        adView.setFrameAd(true);
        assertEquals(VastBillBoardFrameActivity.class.getName(), show(adView).getComponent().getClassName());
        // Nothing dismisses here, so the history ends at present.
        assertEquals("[cached, present]", listener.calls.toString());
    }
}
