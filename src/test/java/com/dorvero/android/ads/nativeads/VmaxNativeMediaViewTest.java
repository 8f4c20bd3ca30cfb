/*
 * Checks that VmaxNativeMediaView reports to its NativeViewListener exactly once. It reports
 * success after the registered 3 s video is prepared, and failure with the URL for a video
 * ShadowMediaPlayer does not know. The successful view's VmaxNativeVastView child only starts
 * playing once the view is in a window, and it stops at the video's end without a second report.
 */
package com.dorvero.android.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorvero.android.ads.vast.VmaxNativeVastView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VmaxNativeMediaViewTest {

	/** Records the one result a media view reports. */
	static final class Result implements NativeViewListener {
		/**
		 * Counts both callbacks together, so one count of 1 proves a single report of either kind.
		 */
		int calls;
		String failedUrl;
		ViewGroup attached;

		@Override
		public void onAttachFailed(String url) {
			calls++;
			failedUrl = url;
		}

		@Override
		public void onAttachSuccess(ViewGroup mediaView) {
			calls++;
			attached = mediaView;
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void preparedVideoAttachesThenPlaysInAWindow() {
		String url = "http://127.0.0.1/native.mp4";
		// A 3000 ms video with a 100 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Result result = new Result();

		VmaxNativeMediaView view = new VmaxNativeMediaView(activity, url, null, "spot-ok", result);
		// The creator (VastParseCallback) stores the view after the constructor: no result yet.
		assertEquals(0, result.calls);
		// At 50 ms the 100 ms preparation delay has not passed, so nothing is reported. At 150 ms
		// in total it has.
		idle(50);
		assertEquals(0, result.calls);
		idle(100);
		assertEquals(1, result.calls);
		assertSame(view, result.attached);

		// The view's first child is the player it created.
		VmaxNativeVastView player = (VmaxNativeVastView) view.getChildAt(0);
		assertTrue(!player.isPlaying());
		// Shown by the app: playback starts and runs to the end.
		activity.setContentView(view);
		// idleFor(0) runs the tasks posted when the view was attached, without moving the clock.
		idle(0);
		assertTrue(player.isPlaying());
		idle(1000);
		assertEquals(1000, player.getCurrentPosition());
		// At 3500 ms since playback started, the 3000 ms video has ended, yet the count stays at
		// 1: the end is not a second report.
		idle(2500);
		assertTrue(!player.isPlaying());
		assertEquals(1, result.calls);
	}

	@Test
	public void unknownVideoReportsFailureOnce() {
		String url = "http://127.0.0.1/missing.mp4";
		Result result = new Result();

		VmaxNativeMediaView view = new VmaxNativeMediaView(
				Robolectric.buildActivity(Activity.class).setup().get(), url, null, "spot-bad", result);
		assertEquals(0, result.calls);
		// missing.mp4 has no MediaInfo, so the shadow player fails to prepare, and 1000 ms lets
		// that failure reach the listener.
		idle(1000);
		assertEquals(1, result.calls);
		assertEquals(url, result.failedUrl);
		assertNull(result.attached);
		assertTrue(!((VmaxNativeVastView) view.getChildAt(0)).isPlaying());
	}
}
