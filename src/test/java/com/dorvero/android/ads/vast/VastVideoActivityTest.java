/*
 * Tests VastBillBoardActivity and VastBillBoardFrameActivity. setUp registers an 8 s 640x360
 * video, parses a VAST whose tracking URLs all point at t/<event> on the server, and stores the
 * manager in VastCache under "spot"; start() passes that id and the video URL as intent extras.
 * The tests create surfaces by hand, move the main looper's clock with advance, wait for tracking
 * hits, and click dialog buttons through click. calls collects the VmaxAdListener methods invoked,
 * to check which listener calls come.
 */
package com.dorvero.android.ads.vast;

import static com.dorvero.android.ads.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.api.VmaxAdListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Utility;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/** The VAST video activities against the stand-in server, which counts the tracking hits. */
@RunWith(RobolectricTestRunner.class)
public class VastVideoActivityTest {

    /** The shadow player never contacts it. */
    private static final String VIDEO = "http://127.0.0.1:9/ad.mp4";
    /**
     * Each name gets a Tracking element whose URL ends in t/<name>, so server.hits("t/" + name)
     * counts it.
     */
    private static final String[] EVENTS = { "creativeView", "start", "firstQuartile", "midpoint",
            "thirdQuartile", "complete", "mute", "unmute", "close", "skip" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AdServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server(tmp.newFolder());
        // 8 s video: quartiles at 2, 4 and 6 s; the skip countdown ends at 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(8000, 100));
        // The shadow player reports no video size unless these fields are set, and the activities
        // size their views from it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        VmaxAdView adView = new VmaxAdView(RuntimeEnvironment.getApplication(), "spot", VmaxAdView.UX_INTERSTITIAL);
        adView.setAdListener((VmaxAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { VmaxAdListener.class }, (p, m, a) -> {
                    // Only VmaxAdListener's own methods are recorded. The proxy answers hashCode
                    // with 0, equals with false and everything else with null, so the view can
                    // hash or compare it without an unboxing failure.
                    if (m.getDeclaringClass() == VmaxAdListener.class) {
                        calls.add(m.getName());
                    }
                    return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? false : null;
                }));
        VastAdManager mgr = new VastAdManager();
        boolean[] parsed = new boolean[1];
        // The callback sets the flag only for a non-null result, so a failed parse leaves waitFor
        // waiting.
        mgr.initAndLoad(vastXml(), null, result -> parsed[0] = result != null, adView);
        waitFor(() -> parsed[0]);
        HashMap cache = new HashMap();
        cache.put("spot", mgr);
        // Keyed by the same spot id that start() puts in the intent.
        VastCache.getInstance().setCache(cache);
    }

    @After
    public void tearDown() {
        // The cache is a singleton, so it is reset to keep this manager out of later tests.
        VastCache.getInstance().setCache(null);
        server.stop();
    }

    private String vastXml() {
        StringBuilder t = new StringBuilder();
        for (String e : EVENTS) {
            t.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(server.url("t/" + e))
                    .append("]]></Tracking>");
        }
        return "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression><![CDATA[" + server.url("t/impression") + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:08</Duration>"
                + "<TrackingEvents>" + t + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[http://example.com/landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + server.url("t/click") + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\""
                + " height=\"360\"><![CDATA[" + VIDEO + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * The activities read adSpotId to find the manager in VastCache, and videoUrl to find the
     * media to play.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("adSpotId", "spot").putExtra("videoUrl", VIDEO);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** What the window does for a SurfaceView: the surface appears, then takes the fixed size. */
    private static ShadowSurfaceView.FakeSurfaceHolder createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        return holder;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitHits(String event, int n) {
        waitFor(() -> server.hits("t/" + event) == n);
    }

    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs what the button click posted, such as finishing the activity or resuming playback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billboardPlaysTracksEachEventOnceAndClosesAfterTheEnd() {
        VastBillBoardActivity a = start(VastBillBoardActivity.class).get();
        ShadowSurfaceView.FakeSurfaceHolder holder = createSurface(a.videoPlayer);
        // 150 ms passes the 100 ms preparation delay.
        advance(150);
        assertEquals(2, a.videoPlayer.currentState);
        // Playback starts only once the surface reports the video's size.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, a.videoPlayer.videoWidth, a.videoPlayer.videoHeight);
        assertTrue(a.videoPlayer.isPlaying());
        waitHits("impression", 1);
        waitHits("start", 1);
        waitHits("creativeView", 1);

        // Playback started at 150 ms: 2500 ms later it passes the 2 s first quartile, then the 4 s
        // midpoint at 4500, the 5 s countdown end at 5500 and the 6 s third quartile at 6500.
        advance(2500);
        waitHits("firstQuartile", 1);
        assertEquals(View.VISIBLE, a.countdownLayout.getVisibility());
        assertEquals(View.GONE, a.skipButton.getVisibility());
        advance(2000);
        waitHits("midpoint", 1);
        advance(1000);
        assertEquals(View.VISIBLE, a.skipButton.getVisibility());
        assertEquals(View.GONE, a.countdownLayout.getVisibility());
        advance(1000);
        waitHits("thirdQuartile", 1);

        a.muteButton.performClick();
        waitHits("mute", 1);
        // Muting sets the player's volume to zero, and the second click fires unmute.
        assertEquals(0f, shadowOf(a.videoPlayer.mediaPlayer).getLeftVolume(), 0f);
        a.muteButton.performClick();
        waitHits("unmute", 1);

        // 2000 ms more reaches 8500 ms, past the 8000 ms end, so complete fires and the progress
        // task is cleared.
        advance(2000);
        assertEquals(5, a.videoPlayer.currentState);
        waitHits("complete", 1);
        assertNull(a.progressTask);
        // The extra 3000 ms would reveal any repeated tracking request.
        advance(3000);
        for (String e : new String[] { "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete" }) {
            assertEquals(e, 1, server.hits("t/" + e));
        }
        // After the end the skip button leaves at once, without the dialog.
        a.skipButton.performClick();
        assertTrue(a.isFinishing());
        // Only these two listener calls, in this order, across the whole playback.
        assertEquals(Arrays.asList("onVideoView", "willDismissAd"), calls);
        assertNull(a.videoPlayer.mediaPlayer);
    }

    /** The video interstitial, playing for a second. */
    private VastBillBoardActivity playingBillboard() {
        VastBillBoardActivity a = start(VastBillBoardActivity.class).get();
        ShadowSurfaceView.FakeSurfaceHolder holder = createSurface(a.videoPlayer);
        advance(150);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, a.videoPlayer.videoWidth, a.videoPlayer.videoHeight);
        advance(1000);
        return a;
    }

    @Test
    public void billboardExitDialogResumesThenClosesWithTheListenerTold() {
        VastBillBoardActivity a = playingBillboard();

        // Back pauses playback and shows the exit dialog. The neutral button resumes without
        // finishing and without a listener call.
        a.onBackPressed();
        assertFalse(a.videoPlayer.isPlaying());
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(a.videoPlayer.isPlaying());
        assertFalse(a.isFinishing());
        assertTrue(calls.isEmpty());

        a.videoPlayer.performClick();
        // A tap on the video opens the ClickThrough URL and sends the click tracking request.
        assertEquals("http://example.com/landing", shadowOf(a).getNextStartedActivity().getDataString());
        waitHits("click", 1);

        // The task is read before closing, because closing is expected to clear the field, and the
        // cancellation is checked on this reference.
        BackgroundTask task = a.progressTask;
        a.onBackPressed();
        // The negative button closes: it fires close, finishes the activity, tells the listener
        // once and releases the player.
        click(AlertDialog.BUTTON_NEGATIVE);
        waitHits("close", 1);
        assertTrue(a.isFinishing());
        assertEquals(1, Collections.frequency(calls, "willDismissAd"));
        assertNull(a.videoPlayer.mediaPlayer);
        assertTrue(task.isCancelled());
    }

    @Test
    public void billboardSkipFromTheExitDialogFiresTheSkipEventOnce() throws Exception {
        VastBillBoardActivity a = playingBillboard();

        a.onBackPressed();
        // The positive button skips.
        click(AlertDialog.BUTTON_POSITIVE);
        waitHits("skip", 1);
        assertTrue(a.isFinishing());
        // Waits a little after the first skip hit to catch a second one.
        Thread.sleep(200);
        assertEquals(1, server.hits("t/skip"));
    }

    @Test
    public void frameStartsAVideoThatReportsNoSize() {
        // Replaces the setUp listener so that the video reports a width of 0. The frame activity
        // must still start playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "videoWidth", 0));
        VastBillBoardFrameActivity a = start(VastBillBoardFrameActivity.class).get();
        createSurface(a.videoView);
        advance(150);
        assertTrue(a.videoView.isPlaying());
    }

    @Test
    public void frameShowsFrameAndCloseButtonAfterCountdownThenSkips() {
        ActivityController<VastBillBoardFrameActivity> controller = start(VastBillBoardFrameActivity.class);
        VastBillBoardFrameActivity a = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = createSurface(a.videoView);
        advance(150);
        // Scaled to the shorter screen side less 2 * 35 dp, aspect kept.
        int margins = Utility.convertDpToPixel(a.videoView.dpMargin * 2);
        assertEquals(a.screenWidth - margins, a.videoView.mVideoWidth);
        assertEquals(a.videoView.mVideoWidth * 360 / 640, a.videoView.mVideoHeight);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, a.videoView.mVideoWidth, a.videoView.mVideoHeight);
        assertTrue(a.videoView.isPlaying());
        advance(100);

        assertEquals(View.VISIBLE, a.adView.getVisibility());
        // The frame is wider than the video by the same margins, so it borders the video on both
        // sides.
        assertEquals(a.videoView.mVideoWidth + margins, a.adView.getLayoutParams().width);
        // The frame image must be the portrait frame drawable, matched by name and compared by
        // constant state.
        int port = a.getResources().getIdentifier("vmax_frame_port", "drawable", a.getPackageName());
        assertEquals(a.getDrawable(port).getConstantState(), a.frameImage.getDrawable().getConstantState());
        assertEquals(View.GONE, a.closeButton.getVisibility());
        waitHits("start", 1);

        // In the background the frame view loses its player with the surface; back again, the
        // video goes on from where it was, without a second start.
        advance(2000);
        int position = a.videoView.getCurrentPosition();
        // Pausing, then destroying the surface, is what going to the background does to the frame
        // view, and it releases the media player.
        controller.pause();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceDestroyed(holder);
        }
        assertNull(a.videoView.mediaPlayer);
        controller.resume();
        createSurface(a.videoView);
        advance(150);
        assertTrue(a.videoView.isPlaying());
        assertTrue(a.videoView.getCurrentPosition() >= position);

        // 3000 ms more takes playback past the 5 s countdown, so the close button replaces the
        // countdown.
        advance(3000);
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
        assertEquals(View.GONE, a.countdownLayout.getVisibility());

        a.closeButton.performClick();
        // In the frame activity the close button leads to the same dialog, whose positive button
        // skips.
        click(AlertDialog.BUTTON_POSITIVE);
        waitHits("skip", 1);
        assertTrue(a.isFinishing());
        assertEquals(Collections.singletonList("willDismissAd"), calls);
        assertNull(a.videoView.mediaPlayer);
        // start and impression each went out once, even though the player was rebuilt after the
        // surface came back.
        assertEquals(1, server.hits("t/start"));
        assertEquals(1, server.hits("t/impression"));
    }
}
