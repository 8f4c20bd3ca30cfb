package com.dorvero.android.ads.common.web.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxAdView.AdState;
import com.dorvero.android.ads.api.VmaxAdView.PlacementType;
import com.dorvero.android.ads.common.AdRequest;
import com.dorvero.android.ads.request.HttpTask;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.util.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one MRAID creative of a VmaxAdView. A banner sits inline in the ad view and can expand or
 * resize into a popup; any other ad is shown full screen in the popup. The page talks to it by
 * navigating to mraid://command?params, which the web view client intercepts; it answers through
 * {@link #dispatch(MraidProperty)}.
 */
public class MraidController implements View.OnClickListener {

  private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

  /**
   * The page's side of the bridge, put in front of the creative unless the page already has an
   * mraid object. It keeps the properties the controller sends, fires the MRAID events, and sends
   * each command through its own hidden iframe, so several commands in one turn all arrive.
   */
  private static final String BRIDGE = "(function(){if(window.mraid)return;"
      + "var p={state:'loading',viewable:false,placementType:'inline',screenSize:{width:0,height:0},"
      + "orientationProperties:{allowOrientationChange:true,forceOrientation:'none'},"
      + "expandProperties:{useCustomClose:false,isModal:true},resizeProperties:{}},l={},d;"
      + "function fire(e,a){(l[e]||[]).slice().forEach(function(f){f.apply(null,a);});}"
      + "function pos(){return {x:0,y:0,width:window.innerWidth,height:window.innerHeight};}"
      + "function call(c,a){var q=[];for(var k in a||{})q.push(k+'='+encodeURIComponent(a[k]));"
      + "var f=document.createElement('iframe');f.style.display='none';"
      + "f.src='mraid://'+c+(q.length?'?'+q.join('&'):'');document.documentElement.appendChild(f);"
      + "setTimeout(function(){f.parentNode.removeChild(f);},0);}"
      + "window.mraid={getVersion:function(){return '2.0';},"
      + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},"
      + "removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(g){return f&&g!==f;});},"
      + "getState:function(){return p.state;},isViewable:function(){return p.viewable;},"
      + "getPlacementType:function(){return p.placementType;},"
      + "getScreenSize:function(){return p.screenSize;},getMaxSize:function(){return p.screenSize;},"
      + "getCurrentPosition:pos,getDefaultPosition:function(){return d||pos();},"
      + "getExpandProperties:function(){return p.expandProperties;},"
      + "getResizeProperties:function(){return p.resizeProperties;},"
      + "getOrientationProperties:function(){return p.orientationProperties;},"
      + "supports:function(f){return f==='storePicture'||f==='calendar'||f==='inlineVideo';},"
      + "setExpandProperties:function(o){p.expandProperties=o;call('setExpandProperties',o);},"
      + "setResizeProperties:function(o){p.resizeProperties=o;call('setResizeProperties',o);},"
      + "setOrientationProperties:function(o){call('setOrientationProperties',o);},"
      + "useCustomClose:function(b){call('usecustomclose',{useCustomClose:b});},"
      + "close:function(){call('close');},expand:function(){call('expand');},"
      + "resize:function(){call('resize');},open:function(u){call('open',{url:u});},"
      + "playVideo:function(u){call('playVideo',{url:u});},"
      + "storePicture:function(u){call('storePicture',{url:u});},"
      + "createCalendarEvent:function(o){call('createCalendarEvent',o);},"
      + "fireChangeEvent:function(o){var s=p.state;for(var k in o)p[k]=o[k];"
      + "if(o.state==='default')d=pos();"
      + "if(o.state&&o.state!==s){if(s==='loading')fire('ready',[]);fire('stateChange',[o.state]);}"
      + "if('viewable' in o)fire('viewableChange',[o.viewable]);"
      + "if(o.sizeChange)fire('sizeChange',[o.sizeChange.width,o.sizeChange.height]);}};})();";

  VmaxAdView adView;
  WebView webView;
  /** Top-right in the container; hidden when the ad draws its own close. */
  ImageView closeButton;
  /** The frame image of a frame ad, beneath the web view. */
  ImageView imageView;
  /** The dim layer behind a full-screen popup; a click on it closes the ad. */
  View overlayView;
  /** Holds the frame image, the web view and the close button; centred in the popup layout. */
  FrameLayout container;
  /** The anchor of the popup. */
  View parentView;
  PopupWindow popupWindow;
  /** Size of the ad in the popup, in dp. */
  int width;
  int height;
  /** Resize offsets in dp, from the ad's default position. */
  int offsetX;
  int offsetY;
  /** True once the dismiss (or collapse) callback has fired for the current showing. */
  boolean isDismissed;

  private final Handler handler;
  private final ConfigurationChangeReceiver receiver;
  private final RelativeLayout layout;
  private AdState state = AdState.LOADING;
  private boolean shown;
  private int expandWidth;
  private int expandHeight;
  private int resizeWidth;
  private int resizeHeight;
  private boolean allowOrientationChange = true;
  private String forceOrientation = "none";
  private int prevOrientation = -2;

  public MraidController(VmaxAdView adView) {
    this.adView = adView;
    Context context = adView.getContext();
    handler = new Handler(Looper.getMainLooper(), new MessageHandler(this));
    receiver = new ConfigurationChangeReceiver(this);
    parentView = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : adView;
    webView = new WebView(context);
    imageView = new ImageView(context);
    imageView.setVisibility(View.GONE);
    closeButton = new ImageView(context);
    closeButton.setContentDescription("Close");
    closeButton.setOnClickListener(this);
    container = new FrameLayout(context);
    container.addView(imageView);
    container.addView(closeButton);
    overlayView = new View(context);
    overlayView.setBackgroundColor(0xB0000000);
    overlayView.setVisibility(View.GONE);
    layout = new RelativeLayout(context);
    layout.addView(overlayView, new RelativeLayout.LayoutParams(MATCH, MATCH));
    layout.addView(container);
    layout.setFocusableInTouchMode(true);
    popupWindow = new PopupWindow(layout, MATCH, MATCH, true);
    // The system may take the popup down by itself (back on newer Android): that closes like back.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (!isDismissed) {
          onClick(layout);
        }
      }
    });
    // The close button is chosen and placed first; CloseButtonRunnable then sets up the web view.
    handler.post(new CloseButtonRunnable(this, screenWidth()));
  }

  /** Loads the markup through the handler: message 0, key "response". */
  public void loadAd(String markup) {
    Message message = handler.obtainMessage(0);
    Bundle data = new Bundle();
    data.putString("response", markup);
    message.setData(data);
    handler.sendMessage(message);
  }

  AdRequest getAdRequest() {
    return adView.adFetcher;
  }

  /** Puts the markup, with the bridge in its head, in the web view and tells the ad view. */
  void handleResponse(String response, String baseUrl) {
    String script = "<script>" + BRIDGE + "</script>";
    Matcher head = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE).matcher(response);
    String page = head.find() ? response.substring(0, head.end()) + script + response.substring(head.end())
        : script + response;
    webView.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", null);
    adView.onWebViewLoaded();
  }

  void setupWebView(WebView view) {
    view.getSettings().setJavaScriptEnabled(true);
    view.setBackgroundColor(Color.TRANSPARENT);
    view.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Frames inside the creative load as they are; only the bridge's commands are taken.
        String url = request.getUrl().toString();
        return (request.isForMainFrame() || url.startsWith("mraid://")) && shouldOverrideUrlLoading(view, url);
      }

      /** mraid:// is a command; any other page the ad goes to is a click that opens the browser. */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mraid://")) {
          handleCommand(Uri.parse(url));
        } else {
          open(url);
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // The first load ends the loading state: the page learns how it is placed and shown.
        if (state == AdState.LOADING) {
          dispatch(new PlacementTypeProperty(isBanner() ? PlacementType.INLINE : PlacementType.INTERSTITIAL));
          dispatch(new ScreenSizeProperty(screenWidth(), screenHeight()));
          dispatch(new ViewableProperty(shown));
          setState(AdState.DEFAULT);
        }
      }
    });
    moveWebView(container, container.indexOfChild(closeButton));
  }

  /** Banner: inline in the ad view. Others: full screen in the popup, with overlay and close button. */
  public void showAd() {
    isDismissed = false;
    shown = true;
    if (isBanner()) {
      moveWebView(adView, -1);
    } else {
      width = screenWidth();
      height = screenHeight();
      showPopup(MATCH, MATCH, 0, 0);
    }
    receiver.register(adView.getContext());
    if (state != AdState.LOADING) {
      dispatch(new ViewableProperty(true));
    }
  }

  /**
   * Closes one step: an expanded or resized banner collapses back inline, anything else is hidden
   * (receiver unregistered). A hidden ad stays hidden, so a further call does nothing more.
   */
  public void closeAd() {
    isDismissed = true;
    handler.removeCallbacksAndMessages(null);
    overlayView.setVisibility(View.GONE);
    layout.setOnKeyListener(null);
    if (popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    restoreOrientation();
    if (state == AdState.EXPANDED || state == AdState.RESIZED) {
      moveWebView(adView, -1);
      setState(AdState.DEFAULT);
      dispatch(SizeChangeProperty.of(Utility.convertPixelsToDp(adView.getWidth()),
          Utility.convertPixelsToDp(adView.getHeight())));
    } else if (state != AdState.HIDDEN) {
      shown = false;
      receiver.unregister();
      webView.setVisibility(View.GONE);
      dispatch(new ViewableProperty(false));
      setState(AdState.HIDDEN);
    }
  }

  /** Runs the property's script in the page. */
  void dispatch(MraidProperty property) {
    webView.loadUrl("javascript:window.mraid&&mraid.fireChangeEvent({" + property.toScript() + "})");
  }

  /** Moves the image by (x, y) px from where its layout puts it. */
  ImageView adjustImageView(ImageView view, int x, int y) {
    view.setTranslationX(x);
    view.setTranslationY(y);
    return view;
  }

  /** The close button and the overlay close like back: a banner collapses, others are dismissed. */
  @Override
  public void onClick(View v) {
    if (!isDismissed) {
      if (isBanner()) {
        adView.onAdCollapsedVmax();
      } else {
        adView.willDismissAd();
      }
    }
    closeAd();
  }

  private void handleCommand(Uri uri) {
    switch (MraidCommand.fromValue(uri.getHost())) {
    case CLOSE:
      if (isBanner() && state == AdState.DEFAULT) {
        closeAd();
      } else {
        onClick(webView);
      }
      break;
    case EXPAND:
      if (isBanner() && state == AdState.DEFAULT) {
        width = expandWidth > 0 ? expandWidth : screenWidth();
        height = expandHeight > 0 ? expandHeight : screenHeight();
        grow(AdState.EXPANDED, MATCH, MATCH, 0, 0);
      }
      break;
    case RESIZE:
      if (isBanner() && state == AdState.DEFAULT && resizeWidth > 0 && resizeHeight > 0) {
        width = resizeWidth;
        height = resizeHeight;
        int widthPx = Utility.convertDpToPixel(width);
        int heightPx = Utility.convertDpToPixel(height);
        int[] location = new int[2];
        adView.getLocationOnScreen(location);
        // MRAID offsets start at the ad's top-left; the popup's are from the screen centre.
        grow(AdState.RESIZED, widthPx, heightPx,
            location[0] + Utility.convertDpToPixel(offsetX) + (widthPx - Utility.getWidth(adView.getContext())) / 2,
            location[1] + Utility.convertDpToPixel(offsetY) + (heightPx - Utility.getHeight(adView.getContext())) / 2);
      }
      break;
    case USECUSTOMCLOSE:
      useCustomClose("true".equals(uri.getQueryParameter("useCustomClose")));
      break;
    case SET_EXPAND_PROPERTIES:
      expandWidth = number(uri, "width");
      expandHeight = number(uri, "height");
      if (uri.getQueryParameter("useCustomClose") != null) {
        useCustomClose("true".equals(uri.getQueryParameter("useCustomClose")));
      }
      break;
    case SET_RESIZE_PROPERTIES:
      resizeWidth = number(uri, "width");
      resizeHeight = number(uri, "height");
      offsetX = number(uri, "offsetX");
      offsetY = number(uri, "offsetY");
      break;
    case SET_ORIENTATION_PROPERTIES:
      allowOrientationChange = !"false".equals(uri.getQueryParameter("allowOrientationChange"));
      String force = uri.getQueryParameter("forceOrientation");
      forceOrientation = "portrait".equals(force) || "landscape".equals(force) ? force : "none";
      if (popupWindow.isShowing()) {
        applyOrientation();
      }
      dispatch(new OrientationProperty(allowOrientationChange, forceOrientation));
      break;
    case GET_ORIENTATION_PROPERTIES:
      dispatch(new OrientationProperty(allowOrientationChange, forceOrientation));
      break;
    case GET_PLACEMENT_TYPE:
      dispatch(new PlacementTypeProperty(isBanner() ? PlacementType.INLINE : PlacementType.INTERSTITIAL));
      break;
    case GET_SCREEN_SIZE:
    case GET_MAX_SIZE:
      // The largest an ad gets here is the full screen, which the page keeps as screenSize.
      dispatch(new ScreenSizeProperty(screenWidth(), screenHeight()));
      break;
    case OPEN:
      if (uri.getQueryParameter("url") != null) {
        open(uri.getQueryParameter("url"));
      }
      break;
    case PLAY_VIDEO:
      if (uri.getQueryParameter("url") != null) {
        leaveApp(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri.getQueryParameter("url")), "video/*"));
      }
      break;
    case CREATE_CALENDAR_EVENT:
      leaveApp(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
          .putExtra(CalendarContract.Events.TITLE, uri.getQueryParameter("description"))
          .putExtra(CalendarContract.Events.EVENT_LOCATION, uri.getQueryParameter("location"))
          .putExtra(CalendarContract.Events.DESCRIPTION, uri.getQueryParameter("summary")));
      break;
    case STORE_PICTURE:
      String url = uri.getQueryParameter("url");
      if (url != null) {
        String name = Uri.parse(url).getLastPathSegment();
        new HttpTask(new HttpUtils(), 0, url, new StoreImageListener(this, name != null ? name : "image"),
            new EmptyResultListener(this), true).execute(new String[0]);
      }
      break;
    default:
      // getResizeProperties, getExpandProperties, getCurrentPosition, getDefaultPosition and
      // supports are answered by the page's bridge; an unknown command does nothing.
      break;
    }
  }

  /** Expands or resizes a banner into the popup, then tells the page and the listener. */
  private void grow(AdState newState, int popupWidth, int popupHeight, int x, int y) {
    isDismissed = false;
    showPopup(popupWidth, popupHeight, x, y);
    setState(newState);
    adView.onAdExpandVmax();
    handler.postDelayed(new ExpandRunnable(this, width, height), 500);
  }

  private void showPopup(int popupWidth, int popupHeight, int x, int y) {
    moveWebView(container, container.indexOfChild(closeButton));
    popupWindow.setWidth(popupWidth);
    popupWindow.setHeight(popupHeight);
    layout.setOnKeyListener(backKeyListener());
    layout.requestFocus();
    applyOrientation();
    int margin = frameMargin();
    handler.post(new CenterContainerRunnable(this));
    handler.post(new CenterWebViewRunnable(this, width - 2 * margin, height - 2 * margin));
    if (adView.isFrameAd()) {
      imageView.setVisibility(View.VISIBLE);
      boolean landscape = adView.getContext().getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_LANDSCAPE;
      handler.post(new ImageResourceRunnable(this, landscape ? "vmax_frame_land" : "vmax_frame_port", 0, 0));
    }
    handler.post(new ShowPopupRunnable(this, x, y));
    if (popupWidth == MATCH) {
      handler.post(new ShowOverlayRunnable(this));
    }
  }

  /** Frame ads keep to their listener; otherwise back follows the close button, or the overlay. */
  private View.OnKeyListener backKeyListener() {
    if (adView.isFrameAd()) {
      return new FrameBackKeyListener(this);
    }
    return closeButton.getVisibility() == View.VISIBLE ? new CloseButtonBackKeyListener(this)
        : new OverlayBackKeyListener(this);
  }

  private void useCustomClose(boolean custom) {
    closeButton.setVisibility(custom ? View.GONE : View.VISIBLE);
    layout.setOnKeyListener(backKeyListener());
  }

  /** While in the popup the Activity follows forceOrientation, or stays put if changes are not allowed. */
  private void applyOrientation() {
    if (!(adView.getContext() instanceof Activity)) {
      return;
    }
    Activity activity = (Activity) adView.getContext();
    if (prevOrientation == -2) {
      prevOrientation = activity.getRequestedOrientation();
    }
    if ("portrait".equals(forceOrientation)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if ("landscape".equals(forceOrientation)) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      activity.setRequestedOrientation(allowOrientationChange ? prevOrientation : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
  }

  private void restoreOrientation() {
    if (prevOrientation != -2) {
      ((Activity) adView.getContext()).setRequestedOrientation(prevOrientation);
      prevOrientation = -2;
    }
  }

  /** A click-through: the listener hears of the click, then the browser opens. */
  private void open(String url) {
    adView.didInteractWithAd();
    leaveApp(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private void leaveApp(Intent intent) {
    try {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      adView.getContext().startActivity(intent);
      adView.willLeaveApp();
    } catch (Exception e) {
      Log.i("vmax", "No activity for " + intent);
    }
  }

  private void setState(AdState newState) {
    state = newState;
    dispatch(StateProperty.of(newState));
  }

  /** Puts the web view in parent at index (-1: last), out of wherever it was. */
  private void moveWebView(ViewGroup parent, int index) {
    if (webView.getParent() != parent) {
      if (webView.getParent() != null) {
        ((ViewGroup) webView.getParent()).removeView(webView);
      }
      parent.addView(webView, index, new ViewGroup.LayoutParams(MATCH, MATCH));
    }
  }

  private boolean isBanner() {
    return adView.getUxType() == VmaxAdView.UX_BANNER;
  }

  /** Frame ads inset the web view in their frame: 35 dp when the short screen side is 480 px or less, else 50. */
  private int frameMargin() {
    Context context = adView.getContext();
    if (!adView.isFrameAd()) {
      return 0;
    }
    return Math.min(Utility.getWidth(context), Utility.getHeight(context)) <= 480 ? 35 : 50;
  }

  private int screenWidth() {
    return Utility.convertPixelsToDp(Utility.getWidth(adView.getContext()));
  }

  private int screenHeight() {
    return Utility.convertPixelsToDp(Utility.getHeight(adView.getContext()));
  }

  private static int number(Uri uri, String name) {
    try {
      return Math.round(Float.parseFloat(uri.getQueryParameter(name)));
    } catch (Exception e) {
      return 0;
    }
  }
}
