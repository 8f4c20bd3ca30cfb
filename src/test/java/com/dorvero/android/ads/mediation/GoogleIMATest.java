/*
 * Tests the GoogleIMA mediation adapter. The first test serves a VAST tag built by vast() from a
 * temporary folder through AdServer and gives ShadowMediaPlayer the ad and content durations. It
 * loads with neither player nor container, so the adapter inflates its own layout, then advances
 * the main looper through the 20 s ad into the 60 s content while checking listener events,
 * overlay children and tracking hits. The second test checks that a missing player, a missing
 * container, a missing tag and an unreachable tag each end in onAdFailed. vast and media are
 * public static because IncontentVideoTest reuses them.
 */
package com.dorvero.android.ads.mediation;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.mediation.partners.GoogleIMA;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleIMATest {

    /**
     * Only keys for ShadowMediaPlayer: media() registers their durations, so playback takes place
     * entirely in the shadow.
     */
    public static final String AD = "http://127.0.0.1:9/ad.mp4";
    public static final String CONTENT = "http://127.0.0.1:9/content.mp4";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> events = new ArrayList<>();
    /**
     * A dynamic proxy stands in for the listener: each call is recorded as the method name plus
     * Arrays.toString of its arguments. For example, onVideoView(true, 0, 0) becomes
     * "onVideoView[true, 0, 0]", and a call without arguments is just its name.
     */
    final VmaxCustomAdListener listener = (VmaxCustomAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {VmaxCustomAdListener.class}, (p, m, a) -> {
                events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                return null;
            });
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity and event
     * list.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A 20 s inline ad whose impression and tracking URLs are on the server, named as the events. */
    public static String vast(AdServer server) {
        String tracking = "";
        // One Tracking element per event, each pointing at server.url(event), so
        // server.hits(event) counts that event's requests.
        for (String event : new String[] {"complete", "firstQuartile", "midpoint", "thirdQuartile", "skip"}) {
            tracking += "<Tracking event=\"" + event + "\">" + server.url(event) + "</Tracking>";
        }
        // The 00:00:20 duration matches the 20000 ms MediaInfo that media() registers for AD.
        return "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>x</AdSystem><Impression>" + server.url("imp")
                + "</Impression><Creatives><Creative><Linear><Duration>00:00:20</Duration><TrackingEvents>"
                + tracking + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\">" + AD + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    public static void media() {
        // MediaInfo takes the duration and the preparation delay in ms, so the ad lasts 20 s, the
        // content 60 s, and each is prepared after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(20000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CONTENT), new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks that become due. Background
        // threads are not paused and may still be catching up afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends android.view.View> T view(String name) {
        // The ids belong to the SDK's layout, so they are looked up by name at runtime.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void adTagLoadsThenShowsTheAdAndThenTheContent() throws Exception {
        AdServer server = TestSupport.server(tmp.getRoot());
        Files.writeString(tmp.getRoot().toPath().resolve("tag.xml"), vast(server));
        media();
        Map local = new HashMap();
        local.put("videocontenturl", CONTENT);
        Map extras = new HashMap();
        // The padding around the tag URL checks that the adapter trims it before requesting.
        extras.put("ad_tag_url", " " + server.url("tag.xml") + "\n");
        GoogleIMA ima = new GoogleIMA();
        ima.loadAd(activity, listener, local, extras); // no player or container: the SDK's layout
        VMAXVideoPlayer player = view("vmax_sampleVideoPlayer");
        ViewGroup container = view("vmax_videoPlayerWithAdPlayback");
        // The tag is fetched asynchronously, so the test polls until the first event arrives.
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onAdLoaded"), events);
        assertEquals(2, container.getChildCount());

        ima.showAd();
        // One second covers the 100 ms preparation delay, so the ad is playing and its overlay is
        // the third child.
        idleFor(1000);
        assertTrue(player.isPlaying());
        assertEquals(20000, player.getDuration());
        assertEquals(3, container.getChildCount()); // the ad overlay

        // From 1000 ms into the 20000 ms ad, 20000 ms more pass its end, so the player has
        // switched to the 60000 ms content and the overlay is gone.
        idleFor(20000);
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());
        assertEquals(2, container.getChildCount());
        // onVideoView carries true, 0, 0 as its arguments, and onAdDismissed follows once the ad
        // has ended.
        assertEquals(Arrays.asList("onAdLoaded", "onAdShown", "onVideoView[true, 0, 0]", "onAdDismissed"), events);
        // Tracking requests leave off the main thread, so the test waits for the complete and
        // impression hits instead of asserting them at once.
        waitFor(() -> server.hits("complete") == 1 && server.hits("imp") == 1);
        ima.onInvalidate();
        ima.onDestroy();
        server.stop();
    }

    @Test
    public void missingExtrasOrUnreachableTagFail() {
        // Each of the first three loads lacks one input: the container, the player, or the
        // ad_tag_url extra. Their failures are already recorded when loadAd returns.
        VMAXVideoPlayer player = new VMAXVideoPlayer(activity);
        RelativeLayout container = new RelativeLayout(activity);
        Map tag = new HashMap();
        tag.put("ad_tag_url", "http://127.0.0.1:9/tag.xml"); // nothing listens on port 9
        Map onlyContainer = new HashMap();
        onlyContainer.put("videoContainer", container);
        Map onlyPlayer = new HashMap();
        onlyPlayer.put("videoPlayer", player);
        Map both = new HashMap(onlyContainer);
        both.putAll(onlyPlayer);

        new GoogleIMA().loadAd(activity, listener, onlyContainer, tag);
        new GoogleIMA().loadAd(activity, listener, onlyPlayer, tag);
        new GoogleIMA().loadAd(activity, listener, both, new HashMap());
        assertEquals(Arrays.asList("onAdFailed[0]", "onAdFailed[0]", "onAdFailed[0]"), events);
        // With every input present, the failure only comes once the request to the closed port
        // fails, so the test waits for the fourth event.
        new GoogleIMA().loadAd(activity, listener, both, tag);
        waitFor(() -> events.size() == 4);
        assertEquals("onAdFailed[0]", events.get(3));
    }
}
