/*
 * Plays VmaxVastInlineVideo in a VMAXVideoPlayer, using the VAST and media durations from
 * GoogleIMATest: a 20 s ad followed by 60 s of content. start() parses the VAST with
 * VastAdManager, waits for the result, builds the video in a container and plays 500 ms. The tests
 * check the skip countdown, that skipping starts the content and fires skip but not complete, and
 * that a full-screen round trip keeps the position. trackedOnce checks that each quartile and
 * complete went out a single time.
 */
package com.dorvero.android.ads.vast;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static com.dorvero.android.ads.mediation.GoogleIMATest.AD;
import static com.dorvero.android.ads.mediation.GoogleIMATest.CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.mediation.GoogleIMATest;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class IncontentVideoTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AdServer server;
    VMAXVideoPlayer player;
    VmaxVastInlineVideo video;

    @Before
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestSupport.server(tmp.getRoot());
        GoogleIMATest.media();
        VastAdManager mgr = new VastAdManager();
        List<Object> parsed = new ArrayList<>();
        // The parse result arrives through parsed::add off the main thread, so the test waits for
        // it.
        mgr.initAndLoad(GoogleIMATest.vast(server), null, parsed::add, null);
        waitFor(() -> !parsed.isEmpty());
        player = new VMAXVideoPlayer(activity);
        RelativeLayout container = new RelativeLayout(activity);
        container.addView(player);
        activity.setContentView(container);
        video = new VmaxVastInlineVideo(activity, player, container, mgr, AD, CONTENT, null);
        video.play();
        // 500 ms covers the 100 ms preparation delay, so every test starts with the ad playing.
        idleFor(500);
    }

    @After
    public void stop() {
        video.destroy();
        server.stop();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays on in small steps, so that the quartile task's thread sees each range. */
    static void playFor(long ms) throws InterruptedException {
        // Steps of 250 ms, each followed by a short real sleep, so playFor(10000) makes 40 steps.
        // The quartile task runs on its own thread in real time, and the sleeps give it a chance
        // to see each position.
        for (long t = 0; t < ms; t += 250) {
            idleFor(250);
            Thread.sleep(3);
        }
    }

    /** Each quartile and "complete" went out exactly once. */
    void trackedOnce() throws InterruptedException {
        String[] events = {"firstQuartile", "midpoint", "thirdQuartile", "complete"};
        waitFor(() -> Arrays.stream(events).allMatch(e -> server.hits(e) > 0));
        // The extra wait lets a duplicate request arrive before the counts are checked.
        Thread.sleep(200);
        for (String e : events) {
            assertEquals(e, 1, server.hits(e));
        }
    }

    @Test
    public void countdownGivesSkipButtonAndEventsFireOnce() throws Exception {
        assertEquals(View.VISIBLE, video.countdownLayout.getVisibility());
        assertEquals("9", video.countdownText.getText().toString());
        assertEquals(View.GONE, video.skipButton.getVisibility());
        // 10000 ms more takes playback to 10.5 s, past the countdown, so the skip button replaces
        // it.
        playFor(10000);
        assertEquals(View.VISIBLE, video.skipButton.getVisibility());
        assertEquals(View.GONE, video.countdownLayout.getVisibility());
        assertEquals(100, video.progressBar.getProgress());

        playFor(10000); // the ad ends, the content starts
        assertEquals(60000, player.getDuration());
        assertTrue(player.isPlaying());
        // 61000 ms covers the 60000 ms content.
        idleFor(61000); // the content ends too
        trackedOnce();
    }

    @Test
    public void skipPlaysTheContent() {
        // After 10.5 s the skip button is visible, so the click can take effect.
        idleFor(10000);
        video.skipButton.performClick();
        idleFor(200);
        assertEquals(60000, player.getDuration());
        assertTrue(player.isPlaying());
        waitFor(() -> server.hits("skip") == 1);
        // A skipped ad never reaches its end, so complete is never requested.
        assertEquals(0, server.hits("complete"));
    }

    @Test
    public void collapsingTheFullScreenResumesAtItsPosition() throws Exception {
        // The expand happens 3000 ms into the ad (500 from start() plus 2500).
        idleFor(2500);
        video.expandButton.performClick();
        playFor(3000);
        IncontentDialogFragment fullscreen = video.fullscreen;
        assertTrue(fullscreen.getDialog().isShowing());
        assertFalse(player.isPlaying());
        // About 6 s of the 20 s ad have played, so the remaining time shows as 14 or 15 seconds
        // depending on rounding.
        assertTrue(fullscreen.adTimeText.getText().toString().matches("Ad:\\(00:1[45]\\)"));
        int position = fullscreen.videoView.getCurrentPosition();
        // The first quartile of a 20000 ms ad is at 5000 ms, so 5500 means that tracking point has
        // been passed in full screen.
        assertTrue("position " + position, position > 5500); // past the first quartile

        fullscreen.getDialog().onBackPressed();
        idleFor(150);
        assertNull(video.fullscreen);
        assertFalse(fullscreen.isRunning);
        assertTrue(player.isPlaying());
        // The inline player resumes within 100 ms of where the full-screen view stopped.
        assertEquals(position, player.getCurrentPosition(), 100);
        assertEquals(20000, player.getDuration()); // still the ad
        // 15000 ms more from about 6000 ms passes the 20000 ms end. Each event must still go out
        // only once, even though the playback moved between two players.
        playFor(15000);
        trackedOnce();
    }
}
