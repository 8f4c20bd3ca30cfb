/*
 * Drives VmaxAdView's native path end to end against the ad server from ServedAdFixture. Each test
 * writes a body and headers, caches the ad and waits for the first listener callback. It then
 * checks the NativeAd from getNativeAd and the hits the server counted. The cases are a plain JSON
 * ad with two image URLs, bodies that are not JSON either directly or behind a VSERV_AD_FETCH_URL
 * redirect, an ad carrying VAST video, the mediation headers with and without a backupAd, and
 * tracker URLs on a redirected ad.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.VastChainTest;
import com.dorvero.android.ads.nativeads.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Native ads through VmaxAdView: images, VAST video, and native mediation with its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest extends ServedAdFixture {

    @Before
    public void imageFiles() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/vmax_mute.png"));
        Files.write(new File(folder.getRoot(), "icon.png").toPath(), png);
        Files.write(new File(folder.getRoot(), "main.png").toPath(), png);
    }

    /**
     * Returns null on a failed load, as the failure tests assert; only the first callback is
     * awaited.
     */
    private NativeAd load(String body, String headers) throws Exception {
        VmaxAdView adView = view("native", VmaxAdView.UX_NATIVE, body, headers);
        adView.cacheAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        return adView.getNativeAd();
    }

    private JSONObject images(String title) throws Exception {
        return new JSONObject().put("title", title).put("imageIcon", server.url("icon.png"))
                .put("imageMain", server.url("main.png"));
    }

    @Test
    public void nativeAdCarriesItsValuesAndTwoImages() throws Exception {
        write("imp", "");
        NativeAd ad = load(images("Hello").toString(), "X-VSERV-IMPRESSION: " + server.url("imp") + "\n");
        assertEquals("[cached]", listener.calls.toString());
        TestSupport.waitFor(() -> server.hits("imp") == 1);
        assertEquals("Hello", ad.getString("title"));
        assertNotNull(ad.getImageView("imageIcon"));
        assertNotNull(ad.getImageView("imageMain"));
        // imageMedium is not in the JSON and there is no video, so both lookups give null.
        assertNull(ad.getImageView("imageMedium"));
        assertNull(ad.getMediaView());
    }

    @Test
    public void aNativeAdThatIsNotJsonFailsAtOnceDirectOrRedirected() throws Exception {
        assertNull(load("{not json", ""));
        assertEquals("[loadFailed:No ad in inventory]", listener.calls.toString());

        // The listener keeps every call for the whole test, so it is cleared before the second
        // load.
        listener.calls.clear();
        write("redirected.json", "not json");
        assertNull(load(new JSONObject().put("VSERV_AD_FETCH_URL", server.url("redirected.json")).toString(), ""));
        assertEquals("[loadFailed:No ad in inventory]", listener.calls.toString());
    }

    @Test
    public void nativeVideoAdGetsItsMediaView() throws Exception {
        // Robolectric's media player needs info registered for each URL it prepares: 30000 ms long
        // with no preparation delay, for the two INLINE files that VastChainTest shows are picked
        // on mobile and wifi.
        for (String url : new String[] {"http://m/300.mp4", "http://m/800.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        NativeAd ad = load(images("Video").put("video", VastChainTest.INLINE).toString(), "");
        assertEquals("[cached]", listener.calls.toString());
        assertNotNull(ad.getMediaView());
    }

    @Test
    public void mediatedNativeAdAndItsFallbackOrder() throws Exception {
        String partner = "X-VSERV-MEDIATION: stubs.StandInAdapter\nX-VSERV-MEDIATION-FALLBACK: stubs.StandInAdapter\n";
        JSONObject config = images("Partner");
        NativeAd ad = load("{}", partner + "X-VSERV-NATIVE-MEDIATION: " + config + "\n");
        assertEquals("stubs.StandInAdapter", ad.getMediationPartner());
        assertEquals("Partner", ad.getString("title"));
        assertNotNull(ad.getImageView("imageIcon"));

        listener.calls.clear();
        // With a result of fail the partner gives no ad, and the backupAd inside the same config
        // is served instead, with no partner name.
        config.put("result", "fail").put("backupAd", images("Backup"));
        ad = load("{}", partner + "X-VSERV-NATIVE-MEDIATION: " + config + "\n");
        assertEquals("[cached]", listener.calls.toString());
        assertEquals("Backup", ad.getString("title"));
        assertNull(ad.getMediationPartner());

        listener.calls.clear();
        config.remove("backupAd");
        assertNull(load("{}", partner + "X-VSERV-NATIVE-MEDIATION: " + config + "\n"));
        assertEquals("[loadFailed:No fill from the stand-in partner]", listener.calls.toString());
        // Three loads give three hits on the ad endpoint, so the fallback header adds no ad
        // request of its own.
        assertTrue(server.hits("ad") == 3);
    }

    @Test
    public void redirectedNativeAdFiresItsImpressionsAndClickTrackersOnce() throws Exception {
        write("redirected.json", images("Redirected").toString());
        write("imp", "");
        write("click", "");
        write("header-imp", "");
        JSONObject redirect = new JSONObject().put("VSERV_AD_FETCH_URL", server.url("redirected.json"))
                .put("impTrackers", new JSONArray().put(server.url("imp")))
                .put("clickTrackers", new JSONArray().put(server.url("click")));
        VmaxAdView adView = view("native", VmaxAdView.UX_NATIVE, redirect.toString(),
                "X-VSERV-IMPRESSION: " + server.url("header-imp") + "\n");
        adView.cacheAd();
        // Both the redirect's impTrackers and the header impression have to fire.
        TestSupport.waitFor(() -> server.hits("imp") == 1 && server.hits("header-imp") == 1);
        assertEquals("Redirected", adView.getNativeAd().getString("title"));
        adView.didInteractWithAd();
        TestSupport.waitFor(() -> server.hits("click") == 1);
        assertEquals("[cached, interacted]", listener.calls.toString());
        // Still one hit each after the interaction, so impressions are not fired again on click.
        assertEquals(1, server.hits("imp"));
        assertEquals(1, server.hits("header-imp"));
    }
}
