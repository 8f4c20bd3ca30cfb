/*
 * Takes HTML ads in VmaxAdView from request to screen: banners and interstitials built from a
 * served zip, and the ways a request can fail. Before each test ad.zip is written with a single
 * index.html entry; each test builds a view whose response body names a zip URL and whose header
 * lines set zone type, refresh rate, orientation or country blocking. It then checks where the
 * WebView ends up (as the banner's child or inside popupLayout), what the listener recorded, the
 * activity's requested orientation, and how back and close behave. Failures are checked by message
 * text and, where no request should go out, by the server's hit count on "/ad".
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorvero.android.ads.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** HTML banners and interstitials from request to screen, and the request's failure paths. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAdTest extends ServedAdFixture {

    @Before
    public void zipCreative() throws Exception {
        // The zip holds one entry, index.html; the banner test expects the WebView to load a URL
        // ending in that entry's name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile("ad.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void bannerShowsItsZipAndRefreshes() throws Exception {
        // A refresh rate of 30 means a second request to "/ad" after 30 seconds of simulated time.
        VmaxAdView adView = view("banner", VmaxAdView.UX_BANNER, server.url("ad.zip"),
                "X-VSERV-ZONE-TYPE: Banner\nX-VSERV-AD-REFRESH-RATE: 30\n");
        adView.loadAd();
        TestSupport.waitFor(() -> adView.getChildCount() == 1);
        // The loaded ad is the banner's only child, and it is the WebView.
        WebView webView = (WebView) adView.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
        assertEquals("[present]", listener.calls.toString());

        // Advancing the looper clock by the refresh rate sends the next request, which goes over
        // the network, so a real-time wait for the second hit follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> server.hits("/ad") == 2);
    }

    @Test
    public void interstitialIsCachedShownAndClosed() throws Exception {
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL, server.url("ad.zip"),
                "X-VSERV-ZONE-TYPE: Interstitial\nX-VSERV-AD-ORIENTATION: landscape\n");
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.showAd();
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        assertEquals(adView.popupLayout, adView.webView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The close control is the last child of popupLayout; clicking it dismisses the popup and
        // records dismiss after present.
        adView.popupLayout.getChildAt(adView.popupLayout.getChildCount() - 1).performClick();
        TestSupport.waitFor(() -> !adView.popupWindow.isShowing());
        assertEquals("[cached, present, dismiss]", listener.calls.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    private VmaxAdView interstitial(String zip) throws Exception {
        // Interstitial spot named "inter" whose body is the URL of the given zip.
        return view("inter", VmaxAdView.UX_INTERSTITIAL, server.url(zip), "X-VSERV-ZONE-TYPE: Interstitial\n");
    }

    @Test
    public void loadAdShowsAZipInterstitialAndBackAsksBeforeClosingIt() throws Exception {
        VmaxAdView adView = interstitial("ad.zip");
        adView.loadAd();
        // loadAd shows the popup before the ad is ready, so the wait also requires the WebView to
        // sit in popupLayout.
        TestSupport.waitFor(() -> adView.popupWindow.isShowing() && adView.webView != null
                && adView.webView.getParent() == adView.popupLayout);
        assertEquals("[present]", listener.calls.toString());

        // Back does not close the ad at once: it shows a confirmation dialog, and only its
        // positive button dismisses the popup.
        back(adView);
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close the ad?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !adView.popupWindow.isShowing());
        assertEquals("[present, dismiss]", listener.calls.toString());
    }

    @Test
    public void backOverTheLoadingScreenCancelsTheRequest() throws Exception {
        // missing.zip is never written, so the request stays on the loading screen; back there
        // ends it with the same message a timeout gives.
        VmaxAdView adView = interstitial("missing.zip");
        adView.loadAd();
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        back(adView);
        assertEquals("[loadFailed:Ad request timed out]", listener.calls.toString());
    }

    /** Back as the system delivers it: to the focused popup window's root view. */
    private static void back(VmaxAdView adView) {
        View root = adView.popupWindow.getContentView().getRootView();
        // A down and an up event make a full key press, and idling afterwards runs any work the
        // key handling posted.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showAdBeforeTheAdIsCachedShowsItOnceCached() throws Exception {
        VmaxAdView adView = interstitial("ad.zip");
        adView.cacheAd();
        // showAd comes before caching has finished; it takes effect once caching ends, giving
        // cached then present.
        adView.showAd();
        TestSupport.waitFor(() -> adView.popupWindow != null && adView.popupWindow.isShowing());
        assertEquals("[cached, present]", listener.calls.toString());
    }

    @Test
    public void wrongUxTypeFails() throws Exception {
        // Asking for a banner on a spot served as Interstitial fails with the wrong-UX message.
        view("inter", VmaxAdView.UX_BANNER, server.url("ad.zip"), "X-VSERV-ZONE-TYPE: Interstitial\n").loadAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:Wrong UX type given for the AdSpot ID]", listener.calls.toString());
    }

    @Test
    public void blockedCountryStopsTheNextRequest() throws Exception {
        // With country blocking set on the first response, the second cacheAd fails without a
        // request, so "/ad" is hit once.
        VmaxAdView adView = view("inter", VmaxAdView.UX_INTERSTITIAL, server.url("ad.zip"),
                "X-VSERV-ZONE-TYPE: Interstitial\nX-VSERV-BLOCK-COUNTRY: 1\n");
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.size() == 2);
        assertEquals("loadFailed:Block country feature enabled", listener.calls.get(1));
        assertEquals(1, server.hits("/ad"));
    }

    @Test
    public void frameAdWithoutTheRequestedFrameFails() throws Exception {
        // Empty body and headers: the failure comes before any request, as the zero hit count
        // shows.
        VmaxAdView adView = view("frame", VmaxAdView.UX_INTERSTITIAL, "", "");
        adView.setFrameAd(true);
        // The landscape frame is marked missing, and orientation 0 is the landscape request here,
        // as the failure message names Landscape.
        adView.isLandFramePresent = false;
        adView.loadAdWithOrientation(0);
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[loadFailed:Requested orientation is Landscape and Landscape Frame is missing]",
                listener.calls.toString());
        assertEquals(0, server.hits("/ad"));
    }
}
