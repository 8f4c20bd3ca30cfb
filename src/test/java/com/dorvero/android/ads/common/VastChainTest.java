/*
 * Tests VastAdManager's parsing on its own, without an ad view. load hands XML to initAndLoad and
 * waits for the callback's first result, and network sets the connected network type that
 * getVideoUrl consults. The cases are an inline ad, a wrapper whose tag URI is fetched from a
 * local AdServer and merged with its inline ad, and text that is not XML.
 */
package com.dorvero.android.ads.common;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.b.manager.VastAdManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VastChainTest {

    /**
     * Shared with NativeAdViewTest as its video. Three MP4 files with bitrates 500, 800 and 300 in
     * that order, so the expected picks are never simply the first listed; one tracker each for
     * impression, start, firstQuartile and click.
     */
    public static final String INLINE = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>x</AdSystem>"
            + "<Impression>http://t/imp</Impression><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://t/start</Tracking>"
            + "<Tracking event=\"firstQuartile\">http://t/q1</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://t/landing</ClickThrough><ClickTracking>http://t/ct</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">http://m/500.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"800\">http://m/800.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" bitrate=\"300\">http://m/300.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every value the load callback gets, in order; load reads only the first.
     */
    final List<Object> results = new ArrayList<>();
    final VastAdManager mgr = new VastAdManager();

    private Object load(String xml) {
        // results::add is the callback, and the wait below lasts until it has run at least once.
        mgr.initAndLoad(xml, new HashMap(), results::add, null);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager then reports a connected network of the given type as
        // active.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void inlineGivesUrlsAndMediaFilePerNetwork() {
        // Whitespace and a newline before the XML must not stop parsing.
        Object result = load("\n  " + INLINE);
        assertSame(mgr.getVastData(), result);
        assertEquals(Arrays.asList("http://t/start"), mgr.getTrackingUrls("start"));
        assertEquals(Arrays.asList("http://t/q1"), mgr.getTrackingUrls("firstQuartile"));
        assertEquals(Arrays.asList("http://t/ct"), mgr.getClickTrackingUrls());
        assertEquals(Arrays.asList("http://t/imp"), mgr.getImpressionUrls());
        assertEquals("http://t/landing", mgr.getClickThroughUrl());
        network(ConnectivityManager.TYPE_WIFI);
        // On wifi the 800 file, the highest bitrate, is chosen; on mobile the 300 file, the
        // lowest.
        assertEquals("http://m/800.mp4", mgr.getVastData().getVideoUrl(ctx));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("http://m/300.mp4", mgr.getVastData().getVideoUrl(ctx));
    }

    @Test
    public void wrapperIsFollowedThroughTheServer() throws Exception {
        Files.writeString(tmp.getRoot().toPath().resolve("inline.xml"), INLINE);
        AdServer server = TestSupport.server(tmp.getRoot());
        try {
            // The tag URI sits in CDATA with a newline and spaces around it, and it must still be
            // fetched exactly once.
            load("<VAST version=\"2.0\"><Ad><Wrapper><AdSystem>w</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[\n " + server.url("inline.xml") + " \n]]></VASTAdTagURI>"
                    + "<Impression>http://t/wimp</Impression><Creatives><Creative><Linear><TrackingEvents>"
                    + "<Tracking event=\"start\">http://t/wstart</Tracking></TrackingEvents>"
                    + "<VideoClicks><ClickTracking>http://t/wct</ClickTracking></VideoClicks>"
                    + "</Linear></Creative></Creatives></Wrapper></Ad></VAST>");
            assertEquals(1, server.hits("inline.xml"));
        } finally {
            // The server is stopped before the checks below, which read only what was already
            // merged.
            server.stop();
        }
        // Wrapper trackers come first, then the inline ad's; the click-through comes from the
        // inline ad alone.
        assertEquals(Arrays.asList("http://t/wstart", "http://t/start"), mgr.getTrackingUrls("start"));
        assertEquals(Arrays.asList("http://t/wct", "http://t/ct"), mgr.getClickTrackingUrls());
        assertEquals(Arrays.asList("http://t/wimp", "http://t/imp"), mgr.getImpressionUrls());
        assertEquals("http://t/landing", mgr.getClickThroughUrl());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("http://m/800.mp4", mgr.getVastData().getVideoUrl(ctx));
    }

    @Test
    public void textThatIsNotXmlGivesNull() {
        // The callback still runs, with null, so load does not wait forever.
        assertNull(load("this is not VAST"));
        assertNull(mgr.getVastData());
    }
}
