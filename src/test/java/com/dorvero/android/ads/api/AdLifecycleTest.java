/*
 * Drives VmaxAdView through its request timeout, no-connection dialog, file caching, impression
 * and click paths, and checks each outcome as the string form of listener.calls in call order.
 * Each test builds a view for a spot from a response body and header lines, calls cacheAd, loadAd
 * or showAd, then moves the Robolectric main looper on, either by idling until the server reports
 * a hit or by idleFor, which advances simulated time. REQUEST_TIMEOUT is therefore measured on the
 * looper's clock, not in real time. Rewriting a spot's file with write changes what the next
 * request for that spot returns.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Request timeouts, the no-connection dialog, ad-file caching, impressions and clicks. */
@RunWith(RobolectricTestRunner.class)
public class AdLifecycleTest extends ServedAdFixture {

    @Before
    public void creative() throws Exception {
        // Every test can name creative.html in a response body; the caching test later compares
        // the cached file's bytes with exactly this string.
        write("creative.html", "<html><body>creative</body></html>");
    }

    private VmaxAdView interstitial(String body, String headers) throws Exception {
        // Each interstitial carries the Interstitial zone-type header; extra lines are appended
        // after its newline, so callers pass each header with its own trailing newline, or an
        // empty string.
        return view("spot", VmaxAdView.UX_INTERSTITIAL, body, "X-VSERV-ZONE-TYPE: Interstitial\n" + headers);
    }

    @Test
    public void aResponseThatNeverComesIsCancelledOnTime() throws Exception {
        // A socket that accepts a connection but never answers gives a request that hangs, which
        // only the view's own timer can end.
        try (ServerSocket silent = new ServerSocket(0)) {
            // serverUrl is assigned on the class, so every request the view makes goes to the
            // silent port.
            AdRequest.serverUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/ad";
            VmaxAdView adView = interstitial("", "");
            adView.cacheAd();
            // A 20 ms accept timeout keeps the loop idling the main looper, which is what sends
            // the request, instead of blocking in accept.
            silent.setSoTimeout(20);
            Socket accepted = null;
            while (accepted == null) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    accepted = silent.accept();
                } catch (SocketTimeoutException e) {
                    // the request is not sent yet
                }
            }
            // The accepted connection stays open for the whole check, so the request cannot end by
            // a closed socket.
            try (Socket request = accepted) {
                // Simulated time 1000 ms short of REQUEST_TIMEOUT must leave the listener silent;
                // two more seconds pass the timeout by 1000 ms, so exactly one timeout failure
                // must fall in that window.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VmaxAdView.REQUEST_TIMEOUT - 1000));
                assertTrue(listener.calls.isEmpty());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals("[loadFailed:Ad request timed out]", listener.calls.toString());
            }
        }
    }

    @Test
    public void creativesThatFailAfterTheResponseAreReportedByTheRequestTimer() throws Exception {
        // The response succeeds and names broken.zip, which is fetched once but does not become a
        // shown ad, so the failure is left to the request timer.
        VmaxAdView adView = interstitial(server.url("broken.zip"), "");
        adView.loadAd();
        TestSupport.waitFor(() -> server.hits("broken.zip") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VmaxAdView.REQUEST_TIMEOUT));
        // Once the timer has run out the skip view is visible; after a click the listener holds
        // one timeout failure, and the next loadAd hides the skip view again.
        assertEquals(View.VISIBLE, adView.skipView.getVisibility());
        adView.skipView.performClick();
        assertEquals("[loadFailed:Ad request timed out]", listener.calls.toString());
        adView.loadAd();
        assertEquals(View.GONE, adView.skipView.getVisibility());

        listener.calls.clear();
        // A VAST wrapper whose ad-tag URI points at missing.xml; the check allows more than one
        // fetch of it, and the failure again arrives only through the request timer.
        write("spot", "<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI>" + server.url("missing.xml")
                + "</VASTAdTagURI></Wrapper></Ad></VAST>");
        adView.cacheAd();
        TestSupport.waitFor(() -> server.hits("missing.xml") >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VmaxAdView.REQUEST_TIMEOUT));
        assertEquals("[loadFailed:Ad request timed out]", listener.calls.toString());
    }

    @Test
    public void aFileCreativeIsShownInABannerByLoadAd() throws Exception {
        VmaxAdView adView = view("banner", VmaxAdView.UX_BANNER, server.url("creative.html"), "X-VSERV-ZONE-TYPE: Banner\n");
        adView.loadAd();
        TestSupport.waitFor(() -> adView.getChildCount() == 1);
        assertEquals("file://" + adView.cachedFilePath, shadowOf(adView.webView).getLastLoadedUrl());
        assertEquals("[present]", listener.calls.toString());
    }

    @Test
    public void retryOfTheNoConnectionDialogLoadsAgain() throws Exception {
        VmaxAdView adView = interstitial(server.url("creative.html"), "");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network cacheAd shows the no-connection dialog instead of sending a
        // request, hence zero hits on "ad".
        shadowOf(cm).setActiveNetworkInfo(null);
        adView.cacheAd();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(0, server.hits("ad"));

        // The network is restored before Retry is clicked so the second attempt reaches the
        // server; one hit shows Retry sends a single request.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        assertEquals(1, server.hits("ad"));
    }

    @Test
    public void cachingAFileReportsItsPathAndAMissingFileFails() throws Exception {
        VmaxAdView adView = interstitial(server.url("creative.html"), "");
        adView.cacheAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[cached]", listener.calls.toString());
        assertEquals("<html><body>creative</body></html>",
                new String(Files.readAllBytes(new File(adView.cachedFilePath).toPath()), StandardCharsets.UTF_8));
        adView.showAd();
        TestSupport.waitFor(() -> adView.popupWindow.isShowing());
        assertEquals("file://" + adView.cachedFilePath, shadowOf(adView.webView).getLastLoadedUrl());

        listener.calls.clear();
        // Pointing the spot's body at a file the server does not have makes the next cacheAd fail
        // with the caching error, not the request timeout.
        write("spot", server.url("missing.html"));
        adView.cacheAd();
        TestSupport.waitFor(() -> !listener.calls.isEmpty());
        assertEquals("[cacheFailed:Caching file error]", listener.calls.toString());
    }

    @Test
    public void showingFiresTheImpressionOnceAndAClickIsReported() throws Exception {
        // Writing imp lets the server count requests for the impression URL.
        write("imp", "");
        VmaxAdView adView = interstitial(server.url("creative.html"), "X-VSERV-IMPRESSION: " + server.url("imp") + "\n");
        adView.cacheAd();
        TestSupport.waitFor(() -> listener.calls.contains("cached"));
        adView.showAd();
        // showAd twice gives present twice, yet the impression URL must be hit only once.
        adView.showAd();
        TestSupport.waitFor(() -> server.hits("imp") == 1);

        // The WebView client takes over navigation to an outside URL (returns true), which the
        // listener records as interacted then leave.
        assertTrue(shadowOf(adView.webView).getWebViewClient().shouldOverrideUrlLoading(adView.webView, "https://example.com/"));
        assertEquals("[cached, present, present, interacted, leave]", listener.calls.toString());
        // The 200 ms sleep gives a late second impression request time to arrive before the count
        // is checked again.
        Thread.sleep(200);
        assertEquals(1, server.hits("imp"));
    }
}
