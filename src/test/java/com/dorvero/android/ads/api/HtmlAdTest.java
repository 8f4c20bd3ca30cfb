package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.AdServer;

/** HTML banners and interstitials from request to screen, and the request's failure paths. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdServer server;
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server(folder.getRoot());
        AdRequest.serverUrl = server.url("ad");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile("ad.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void spot(String name, String body, String headers) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), body.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), name + ".headers").toPath(), headers.getBytes(StandardCharsets.UTF_8));
    }

    private VmaxAdView view(String spot, int uxType) {
        VmaxAdView adView = new VmaxAdView(activity, spot, uxType);
        activity.setContentView(adView);
        adView.setAdListener(listener);
        return adView;
    }

    @Test
    public void bannerShowsItsZipAndRefreshes() throws Exception {
        spot("banner", server.url("ad.zip"), "X-VSERV-ZONE-TYPE: Banner\nX-VSERV-AD-REFRESH-RATE: 30\n");
        VmaxAdView adView = view("banner", VmaxAdView.UX_BANNER);
        adView.loadAd();
        TestSupport.waitFor(() -> adView.getChildCount() == 1);
        WebView webView = (WebView) adView.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
        assertEquals("[present]", listener.calls.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> server.hits("/ad") == 2);
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        spot("inter", server.url("ad.zip"), "X-VSERV-ZONE-TYPE: Interstitial\n");
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL);
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.showAd();
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        assertEquals(adView.popupLayout, adView.webView.getParent());

        adView.popupLayout.getChildAt(adView.popupLayout.getChildCount() - 1).performClick();
        TestSupport.waitFor(() -> !adView.popupWindow.isShowing());
        assertEquals("[cached, present, dismiss]", listener.calls.toString());
    }

    @Test
    public void wrongUxTypeFails() throws Exception {
        spot("inter", server.url("ad.zip"), "X-VSERV-ZONE-TYPE: Interstitial\n");
        view("inter", VmaxAdView.UX_BANNER).loadAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:Wrong UX type given for the AdSpot ID]", listener.calls.toString());
    }

    @Test
    public void blockedCountryStopsTheNextRequest() throws Exception {
        spot("inter", server.url("ad.zip"), "X-VSERV-ZONE-TYPE: Interstitial\nX-VSERV-BLOCK-COUNTRY: 1\n");
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL);
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.size() == 2);
        assertEquals("loadFailed:Block country feature enabled", listener.calls.get(1));
        assertEquals(1, server.hits("/ad"));
    }

    @Test
    public void frameAdWithoutTheRequestedFrameFails() {
        VmaxAdView adView = view("frame", VmaxAdView.UX_INTERSTITIAL);
        adView.setFrameAd(true);
        adView.isLandFramePresent = false;
        adView.loadAdWithOrientation(0);
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:Requested orientation is Landscape and Landscape Frame is missing]",
                listener.calls.toString());
        assertEquals(0, server.hits("/ad"));
    }
}
