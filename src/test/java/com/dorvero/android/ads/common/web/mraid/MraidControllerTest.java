package com.dorvero.android.ads.common.web.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorvero.android.ads.TestSupport;
import com.dorvero.android.ads.api.VmaxAdListener;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;

/** MRAID ads: loading, the page's commands, back, and configuration changes. */
@RunWith(RobolectricTestRunner.class)
public class MraidControllerTest {

  /**
   * Has a head element so the banner test can see the MRAID script inserted in front of the title.
   */
  private static final String MARKUP = "<html><head><title>ad</title></head><body>MRAID ad</body></html>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final List<String> calls = new ArrayList<>();
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  private VmaxAdView view(int uxType) {
    VmaxAdView adView = new VmaxAdView(activity, "spot", uxType);
    // Every listener method, whatever its arguments, adds its name to calls.
    adView.setAdListener((VmaxAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { VmaxAdListener.class }, (proxy, method, args) -> calls.add(method.getName())));
    return adView;
  }

  /** A controller whose page has loaded, as the ad view makes it. */
  private MraidController loaded(VmaxAdView adView) {
    MraidController controller = new MraidController(adView);
    controller.loadAd(MARKUP);
    idle();
    // Robolectric's WebView runs no page, so the page-finished callback is invoked by hand; after
    // it, calls holds adViewDidCacheAd, as the tests assert.
    shadowOf(controller.webView).getWebViewClient().onPageFinished(controller.webView, "about:blank");
    return controller;
  }

  private static void command(MraidController controller, String url) {
    assertTrue(shadowOf(controller.webView).getWebViewClient().shouldOverrideUrlLoading(controller.webView, url));
    idle();
  }

  private static String lastScript(MraidController controller) {
    return shadowOf(controller.webView).getLastLoadedUrl();
  }

  private static void back(MraidController controller) {
    // The key is dispatched to the container's parent rather than to the ad view, and only a
    // key-down is sent.
    View root = (View) controller.container.getParent();
    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bannerFromTheServerLoadsWithItsState() throws Exception {
    Files.write(new File(folder.getRoot(), "spot").toPath(), MARKUP.getBytes(StandardCharsets.UTF_8));
    Files.write(new File(folder.getRoot(), "spot.headers").toPath(), "X-VSERV-ZONE-TYPE: Banner\n".getBytes());
    AdServer server = TestSupport.server(folder.getRoot());
    try {
      AdRequest.serverUrl = server.url("ad");
      VmaxAdView adView = view(VmaxAdView.UX_BANNER);
      activity.setContentView(adView);
      adView.loadAd();
      // The fetch completes later, so the test waits until the WebView is the view's only child.
      TestSupport.waitFor(() -> adView.getChildCount() == 1);
      WebView webView = (WebView) adView.getChildAt(0);
      String data = shadowOf(webView).getLastLoadDataWithBaseURL().data;
      // The page base URL is the request URL, which names the spot as zone.
      assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.startsWith(server.url("ad?zone=spot")));
      assertTrue(data, data.startsWith("<html><head><script>(function(){if(window.mraid)return;"));
      assertTrue(data, data.endsWith("</script><title>ad</title></head><body>MRAID ad</body></html>"));
      assertEquals("[willPresentAd]", calls.toString());

      // Finishing the page makes the controller announce the default state.
      shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url("ad"));
      assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({state: 'default'})",
          shadowOf(webView).getLastLoadedUrl());
    } finally {
      server.stop();
    }
  }

  @Test
  public void expandOpensThePopupAndBackCollapsesOnce() {
    VmaxAdView adView = view(VmaxAdView.UX_BANNER);
    MraidController controller = loaded(adView);
    controller.showAd();
    // A banner's showAd puts the WebView inside the ad view.
    assertEquals(adView, controller.webView.getParent());

    command(controller, "mraid://expand");
    assertTrue(controller.popupWindow.isShowing());
    assertEquals(controller.container, controller.webView.getParent());
    assertEquals(View.VISIBLE, controller.overlayView.getVisibility());
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({state: 'expanded'})", lastScript(controller));
    // The size change follows the expanded state only after a delay, so the looper is run 500 ms
    // ahead.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(lastScript(controller), lastScript(controller).contains("sizeChange: { width: "));

    back(controller);
    // The second back finds nothing to collapse and must add no second onAdCollapsed.
    back(controller);
    assertEquals("[adViewDidCacheAd, onAdExpand, onAdCollapsed]", calls.toString());
    assertFalse(controller.popupWindow.isShowing());
    assertEquals(adView, controller.webView.getParent());
    assertEquals(View.VISIBLE, controller.webView.getVisibility());
    // The ad view was never added to the activity, so the collapsed size it reports is 0 by 0.
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({sizeChange: { width: 0, height: 0 }})",
        lastScript(controller));
  }

  @Test
  public void interstitialShowsAndCloseDismissesOnce() {
    MraidController controller = loaded(view(VmaxAdView.UX_INTERSTITIAL));
    assertEquals("[adViewDidCacheAd]", calls.toString());
    controller.showAd();
    // Showing an interstitial opens the popup with a close button and tells the page it is
    // viewable.
    idle();
    assertTrue(controller.popupWindow.isShowing());
    assertEquals(View.VISIBLE, controller.closeButton.getVisibility());
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({viewable: true})", lastScript(controller));

    command(controller, "mraid://close");
    assertFalse(controller.popupWindow.isShowing());
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({state: 'hidden'})", lastScript(controller));
    // Back and closeAd after the close change nothing: willDismissAd appears only once.
    back(controller);
    controller.closeAd();
    assertEquals("[adViewDidCacheAd, willDismissAd]", calls.toString());
  }

  @Test
  public void backClosesAnInterstitialOnce() {
    MraidController controller = loaded(view(VmaxAdView.UX_INTERSTITIAL));
    controller.showAd();
    idle();
    back(controller);
    // The first back closes the popup; the second must not dismiss again.
    back(controller);
    assertFalse(controller.popupWindow.isShowing());
    assertEquals("[adViewDidCacheAd, willDismissAd]", calls.toString());
  }

  @Test
  public void openStartsTheBrowserAndTellsTheListener() {
    MraidController controller = loaded(view(VmaxAdView.UX_INTERSTITIAL));
    // The url parameter is percent-encoded and arrives decoded in the ACTION_VIEW intent.
    command(controller, "mraid://open?url=https%3A%2F%2Fexample.com%2Fx");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/x", intent.getDataString());
    // No showAd is needed: open works on a loaded interstitial and reports interaction before
    // leaving the app.
    assertEquals("[adViewDidCacheAd, didInteractWithAd, willLeaveApp]", calls.toString());
  }

  @Test
  public void unknownCommandChangesNothing() {
    VmaxAdView adView = view(VmaxAdView.UX_BANNER);
    MraidController controller = loaded(adView);
    controller.showAd();
    String before = lastScript(controller);
    // An unknown name and an empty command are both swallowed with no script, move, popup,
    // activity or callback.
    command(controller, "mraid://fly?to=moon");
    command(controller, "mraid://");
    assertEquals(before, lastScript(controller));
    assertEquals(adView, controller.webView.getParent());
    assertFalse(controller.popupWindow.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals("[adViewDidCacheAd]", calls.toString());
  }

  @Test
  public void orientationPropertiesComeBackAsWellFormedScript() {
    MraidController controller = loaded(view(VmaxAdView.UX_INTERSTITIAL));
    command(controller, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
    command(controller, "mraid://getOrientationProperties");
    // Booleans come back bare and strings in single quotes inside one JavaScript object.
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({orientationProperties: "
        + "{ allowOrientationChange: false, forceOrientation: 'landscape' }})", lastScript(controller));
  }

  @Test
  public void configurationChangeSendsTheNewSizeWhileShown() {
    VmaxAdView adView = view(VmaxAdView.UX_BANNER);
    activity.setContentView(adView);
    MraidController controller = loaded(adView);
    controller.showAd();
    // The new qualifiers and the configuration broadcast make the controller report the new size,
    // 640 by 360, within the 200 ms the test waits.
    RuntimeEnvironment.setQualifiers("w640dp-h360dp");
    activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({sizeChange: { width: 640, height: 360 }})",
        lastScript(controller));

    command(controller, "mraid://close");
    activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    // Once closed, a further configuration change sends nothing new, and the ad view's WebView
    // stays GONE.
    assertEquals("javascript:window.mraid&&mraid.fireChangeEvent({state: 'hidden'})", lastScript(controller));
    assertEquals(View.GONE, adView.getChildAt(0).getVisibility());
  }
}
