package com.dorvero.android.ads.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdRequest;
import com.dorvero.android.ads.common.Callbacks;
import com.dorvero.android.ads.common.NetworkUtil;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.b.manager.VastCache;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.common.web.mraid.MraidController;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.request.ClickTracker;
import com.dorvero.android.ads.request.HttpTask;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.request.headers.AdHeaders;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoCollection;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.AdFileUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VastBillBoardActivity;
import com.dorvero.android.ads.vast.VastBillBoardFrameActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ad view an app creates for one ad spot: new VmaxAdView(context, adSpotId, uxType), then
 * setAdListener, and loadAd() (load and show) or cacheAd() and later showAd().
 */
public class VmaxAdView extends RelativeLayout {

	public static final int UX_BANNER = 0;
	public static final int UX_INTERSTITIAL = 1;
	public static final int UX_NATIVE = 2;

	/** Values of adState. */
	static final int AD_REQUESTED = 1;
	static final int AD_LOAD_FAILED = 2;
	static final int AD_CACHED = 3;
	static final int AD_MEDIATION = 4;
	static final int AD_CACHE_MEDIATION = 5;

	/** How long a request may take before it is cancelled, in ms. */
	static final long REQUEST_TIMEOUT = 20000;

	/** MRAID placement types. */
	public enum PlacementType {
		INLINE, INTERSTITIAL
	}

	/** MRAID ad states. */
	public enum AdState {
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
	}

	/** The Context of the last VmaxAdView created; the library's tasks use it. */
	public static Context context;

	public String adSpotId;
	int uxType;
	VmaxAdListener adListener;
	ConnectionListener connectionListener;
	public AdRequest adFetcher = new AdRequest();
	AdResponse adResponse;
	int adState;
	CountDownTimer adTimer;
	RefreshHandler refreshHandler;

	String adContentUrl;
	String cacheDirectory;
	String cachedFilePath;
	String cachedVastPath;
	View cachedMediationView;
	Map deviceInfo;
	Map requestParams = new HashMap();
	String responseData;
	String videoUrlOverride;

	JSONArray impressionTrackers;
	JSONArray clickTrackers;
	private boolean isImpressionFired;

	WebView webView;
	MraidController mraidController;
	PopupWindow popupWindow;
	RelativeLayout popupLayout;
	View skipView;
	boolean popupEnabled;
	/** True while the library itself takes the popup down. */
	private boolean isClosingPopup;
	private boolean isDisplayConfirmed;
	private boolean isFrameAd;
	private int prevOrientation = -2;

	VmaxCustomAd customAd;
	VmaxCustomAd mediationAdapter;
	View vmax_videoView;
	RewardVideo rewardVideo;

	NativeAd nativeAd;
	JSONObject nativeAdJson;
	JSONObject mediationNativeAdJson;
	Bitmap nativeImageBitmap;
	VmaxNativeMediaView nativeMediaView;

	int requestedOrientation = -1;

	/** Runs the window runnables on the main thread, attached to a window or not. */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public boolean isCloseFramePresent;
	public boolean isCloseSmallFramePresent;
	boolean isLandFramePresent;
	boolean isPortFramePresent;

	boolean isAdCached;
	boolean isAdCalled;
	boolean isAdFinished;
	boolean isAdReceived;
	boolean isAdTimerCancelled;
	boolean isCustomAdTried;
	boolean isDeviceInfoRequired = true;
	boolean isFetchedFromUrl;
	boolean isInlineDisplay;
	boolean isMediaViewAttached;
	boolean isMediationNative;
	boolean isRTBRefreshRate = true;
	boolean isRefreshing;
	boolean isRequestFinished;
	boolean isShowRequested;
	boolean isUsingFallbackMediation;
	boolean loadAdRequested;
	boolean rewardVideoLoaded;
	boolean startNewAt;

	public VmaxAdView(Context context, String adSpotId, int uxType) {
		super(context);
		VmaxAdView.context = context;
		this.adSpotId = adSpotId;
		this.uxType = uxType;
		this.popupEnabled = uxType == UX_INTERSTITIAL;
		this.refreshHandler = new RefreshHandler(this);
		isCloseFramePresent = hasDrawable("vmax_close_frame");
		isCloseSmallFramePresent = hasDrawable("vmax_close_small_frame");
		isLandFramePresent = hasDrawable("vmax_frame_land");
		isPortFramePresent = hasDrawable("vmax_frame_port");
	}

	private boolean hasDrawable(String name) {
		return getResources().getIdentifier(name, "drawable", getContext().getPackageName()) != 0;
	}

	public void setAdListener(VmaxAdListener listener) {
		this.adListener = listener;
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
	}

	/** A frame ad plays its video inside the frame image of the current orientation. */
	public void setFrameAd(boolean frameAd) {
		this.isFrameAd = frameAd;
	}

	/** Banner reload interval in seconds; 0 stops reloading. */
	public void setRefreshRate(int seconds) {
		refreshHandler.refreshRate = seconds;
		if (!refreshHandler.hasBeenSetByServer) {
			refreshHandler.appRefreshRate = seconds;
		}
	}

	public int getUxType() {
		return uxType;
	}

	public boolean isFrameAd() {
		return isFrameAd;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public RewardVideo getRewardedVideo() {
		return rewardVideo;
	}

	/** The configuration of the current response. */
	AdHeaders getAdConfig() {
		return adFetcher.getAdHeaders();
	}

	/** The mediation configuration of the current response. */
	AdHeaders getMediationConfig() {
		return adFetcher.getAdHeaders();
	}

	// ------------------------------------------------------------------ request

	/** Loads an ad and shows it as soon as it is ready. */
	public void loadAd() {
		loadAdRequested = true;
		isAdCalled = true;
		startRequest(true);
	}

	/** Loads an ad without showing it; adViewDidCacheAd tells when showAd() can show it. */
	public void cacheAd() {
		loadAdRequested = false;
		isAdCalled = false;
		startRequest(false);
	}

	/** Loads an ad for an orientation: 0 landscape, 1 portrait. */
	public void loadAdWithOrientation(int orientation) {
		requestedOrientation = orientation;
		loadAd();
	}

	private void startRequest(boolean load) {
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			showConnectionDialog();
			return;
		}
		adFetcher.cancel();
		isAdReceived = false;
		isAdCached = false;
		isShowRequested = false;
		isImpressionFired = false;
		isDisplayConfirmed = false;
		isCustomAdTried = false;
		isUsingFallbackMediation = false;
		isRequestFinished = false;
		isAdFinished = false;
		cachedFilePath = null;
		customAd = null;
		mediationAdapter = null;
		adState = AD_REQUESTED;
		stopAdTimer();
		if (load && popupEnabled) {
			showPopup();
			skipView.setVisibility(View.GONE);
			adTimer = new AdTimeoutTimer(this, REQUEST_TIMEOUT, 1000).start();
		} else if (load) {
			adTimer = new LoadAdTimer(this, REQUEST_TIMEOUT, 1000).start();
		} else {
			adTimer = new CacheAdTimer(this, REQUEST_TIMEOUT, 1000).start();
		}
		new FrameOrientationTask(this, requestParams, getResources().getConfiguration().orientation)
				.execute(new String[0]);
	}

	private void showConnectionDialog() {
		if (getContext() instanceof Activity) {
			new AlertDialog.Builder(getContext()).setTitle("No connection")
					.setMessage("Please check your internet connection.")
					.setPositiveButton("Retry", new RetryClickListener(this))
					.setNegativeButton("Exit", new ExitClickListener(this)).show();
		} else {
			didFailedToLoadAd("No internet connection");
		}
	}

	/** Creates the library's folders (worker thread). */
	void prepareFileDirectory() {
		getCacheFolder();
	}

	/** Device data sent with the request (worker thread). */
	Map collectDeviceInfo() {
		Map info = new HashMap();
		info.put("model", Build.MODEL);
		info.put("os", String.valueOf(Build.VERSION.SDK_INT));
		info.put("lang", Locale.getDefault().getLanguage());
		info.put("nt", Utility.getNetworkState(getContext()));
		info.put("sw", String.valueOf(Utility.getWidth(getContext())));
		info.put("sh", String.valueOf(Utility.getHeight(getContext())));
		return info;
	}

	/** Adds the collected device data to the request parameters (main thread). */
	void addDeviceInfo() {
		if (deviceInfo != null) {
			requestParams.putAll(deviceInfo);
		}
	}

	/** False once the server has said ads are blocked in the user's country. */
	boolean isCountryAllowed() {
		return !getAdConfig().isCountryBlocked();
	}

	boolean isSpecificOrientation() {
		return requestedOrientation == 0 || requestedOrientation == 1;
	}

	/** Sends the ad request for the given orientation. */
	void requestAd(Map params, int orientation) {
		if (AdRequest.serverUrl == null) {
			didFailedToLoadAd("No ad server set");
			return;
		}
		StringBuilder url = new StringBuilder(AdRequest.serverUrl);
		url.append(AdRequest.serverUrl.indexOf('?') == -1 ? '?' : '&').append("zone=").append(Uri.encode(adSpotId));
		url.append("&ux=").append(uxType).append("&orientation=").append(orientation);
		if (params != null) {
			for (Object key : params.keySet()) {
				url.append('&').append(Uri.encode(String.valueOf(key))).append('=')
						.append(Uri.encode(String.valueOf(params.get(key))));
			}
		}
		adFetcher.fetch(url.toString(), new AdResponseHandler(this), this);
	}

	/** Runs for every response that arrives; the request timer runs on until the ad is ready. */
	void onResponseReceived() {
		adResponse = new AdResponse();
		adResponse.impression = getAdConfig().getImpression();
	}

	void stopAdTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	/** Stops a request that took too long or that the user left. */
	void cancelAdRequest() {
		// A timer finished by hand after the ad arrived marks a stop, not a timeout.
		if (isAdTimerCancelled) {
			isAdTimerCancelled = false;
			return;
		}
		Log.i("vmax", "Ad request cancelled");
		adFetcher.cancel();
		stopAdTimer();
		dismissDummyPopupImmediat();
		adState = AD_LOAD_FAILED;
		didFailedToLoadAd("Ad request timed out");
	}

	/** Handles a direct ad response: VAST video, mediation, an HTML zip or file, or markup. */
	void handleAdResponse(Object response) {
		String body = response == null ? "" : String.valueOf(response).trim();
		// A new ad (a refreshed banner too) replaces an MRAID one, which lets go of its receiver.
		if (mraidController != null) {
			mraidController.closeAd();
			mraidController = null;
		}
		if (getAdConfig().getReward() != null) {
			rewardVideo = RewardVideoCollection.getInstance(getContext()).getRewardVideoElement(adSpotId);
		}
		if (getAdConfig().getCustomAdData() != null) {
			fetchCustomAd();
		} else if (adFetcher.mediationPartner != null && !adFetcher.mediationPartner.equals("")) {
			fetchMediatedAd();
		} else if (body.length() == 0) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("No ad in inventory");
		} else if (body.contains("<VAST")) {
			loadVastAd(body);
		} else if (body.startsWith("http://") || body.startsWith("https://")) {
			adContentUrl = body;
			prepareWebView();
			String path = "vmax/" + adSpotId;
			if (body.toLowerCase(Locale.US).endsWith(".zip")) {
				if (uxType != UX_BANNER && isAdCalled) {
					new WebViewLoadAndShowTask(this, path).execute(new String[0]);
				} else {
					new WebViewLoadTask(this, path).execute(new String[0]);
				}
			} else {
				new CacheFileTask(this).execute(new String[0]);
			}
		} else {
			mraidController = new MraidController(this);
			mraidController.loadAd(body);
		}
	}

	private void prepareWebView() {
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new AdWebChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link the user follows is a click: it opens outside the app.
				didInteractWithAd();
				openBrowser(url);
				return true;
			}
		});
	}

	private void openBrowser(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			willLeaveApp();
		} catch (Exception e) {
			Log.i("vmax", "No browser for " + url);
		}
	}

	/** An HTML creative is in the web view or its file: a banner asked to show is shown, anything else is cached. */
	public void onWebViewLoaded() {
		if (isAdCalled && uxType == UX_BANNER) {
			markCached();
			presentBanner();
		} else {
			onAdReady();
		}
	}

	/** The ad is loaded: reported cached unless loadAd asked for it, and shown when loadAd or showAd did. */
	private void onAdReady() {
		markCached();
		if (!isAdCalled && adListener != null) {
			adListener.adViewDidCacheAd(this);
		}
		if (isAdCalled || isShowRequested) {
			showAd();
		}
	}

	private void markCached() {
		isAdReceived = true;
		isAdCached = true;
		adState = AD_CACHED;
		stopAdTimer();
	}

	// ------------------------------------------------------------------ VAST video

	private void loadVastAd(String xml) {
		final VastAdManager manager = new VastAdManager();
		adResponse.adManager = manager;
		manager.initAndLoad(xml, adResponse.vastParams, new Callbacks.ResultCallback() {
			@Override
			public void onResult(Object result) {
				onVastParsed(manager, (VideoSelector) result);
			}
		}, this);
	}

	private void onVastParsed(VastAdManager manager, VideoSelector selector) {
		final String videoUrl = selector == null ? "" : selector.getVideoUrl(getContext());
		if (videoUrl.length() == 0 || adResponse == null || adResponse.adManager != manager) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("Video Ad Error");
			return;
		}
		adContentUrl = videoUrl;
		if (getAdConfig().isMediaCacheDisabled()) {
			onAdReady();
		} else {
			new VastMediaTask(this) {
				@Override
				protected void onPostExecute(Object result) {
					cachedVastPath = (String) result;
					onAdReady();
				}
			}.execute(new String[] { videoUrl });
		}
	}

	/** Plays the VAST ad of the current response in the library's video activity. */
	void showVastAd() {
		HashMap cache = VastCache.getInstance().getCache();
		if (cache == null) {
			cache = new HashMap();
			VastCache.getInstance().setCache(cache);
		}
		cache.put(adSpotId, adResponse.adManager);
		Intent intent = new Intent(getContext(), isFrameAd ? VastBillBoardFrameActivity.class : VastBillBoardActivity.class);
		intent.putExtra("adSpotId", adSpotId);
		intent.putExtra("videoUrl", cachedVastPath != null ? cachedVastPath : adContentUrl);
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		fireImpressions();
		getContext().startActivity(intent);
	}

	/** Downloads url as fileName into the cache directory; returns the local path or null. */
	String downloadToCache(String url, String fileName) {
		HttpURLConnection conn = null;
		try {
			File file = new File(getCacheFolder(), fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.i("vmax", "Download failed: " + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Deletes the cached VAST media; "true" when it was deleted. */
	String deleteVastCache() {
		cachedVastPath = null;
		return String.valueOf(new File(getCacheFolder(), "vast.mp4").delete());
	}

	private File getCacheFolder() {
		File folder = cacheDirectory != null ? new File(cacheDirectory) : new File(getContext().getCacheDir(), "vmax");
		folder.mkdirs();
		return folder;
	}

	// ------------------------------------------------------------------ showing

	/** Shows the cached ad; called before the ad is cached, it shows it once it is. */
	public void showAd() {
		if (!isAdCached) {
			isShowRequested = true;
			return;
		}
		isShowRequested = false;
		if (customAd != null && uxType != UX_BANNER) {
			willPresentAd();
			presentInterstitial();
		} else if (adResponse != null && adResponse.adManager instanceof VastAdManager && !adResponse.skipVast) {
			if (cachedVastPath == null && !isDisplayConfirmed && !"1".equals(Utility.getNetworkState(getContext()))
					&& getContext() instanceof Activity) {
				// Streaming a video off Wi-Fi is confirmed first.
				new AlertDialog.Builder(getContext()).setMessage("This video ad streams over your data connection.")
						.setPositiveButton("Continue", new ContinueClickListener(this))
						.setNegativeButton("Cancel", new DialogCloseListener(this)).show();
				return;
			}
			willPresentAd();
			showVastAd();
		} else if (uxType == UX_BANNER) {
			presentBanner();
			if (cachedMediationView != null) {
				addView(cachedMediationView);
				cachedMediationView = null;
			}
		} else if (mraidController != null) {
			willPresentAd();
			fireImpressions();
			// The controller shows its own popup in place of the loading screen.
			dismissDummyPopupImmediat();
			mraidController.showAd();
		} else {
			willPresentAd();
			showInterstitial();
		}
	}

	/** Confirms that the ad may be shown, so no further question is asked. */
	void prepareForDisplay() {
		isDisplayConfirmed = true;
	}

	/** Shows the HTML interstitial full screen in popupWindow with a close button. */
	private void showInterstitial() {
		if (webView == null) {
			return;
		}
		if (cachedFilePath != null) {
			webView.loadUrl("file://" + cachedFilePath);
		}
		if (popupWindow == null) {
			createPopup();
		}
		skipView.setVisibility(View.GONE);
		if (webView.getParent() == null) {
			new WebViewAdder(this, popupLayout, webView).run();
			ImageButton close = new ImageButton(getContext());
			close.setImageResource(getResources().getIdentifier("vmax_close_advertisement", "drawable",
					getContext().getPackageName()));
			close.setContentDescription("Close");
			close.setOnClickListener(new BillBoardCloseListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			popupLayout.addView(close, params);
		}
		lockOrientation();
		showPopup();
		fireImpressions();
	}

	/**
	 * Turns the Activity to the orientation the app asked for (loadAdWithOrientation) or the
	 * response names, keeping the one it had for setPrevOrientation.
	 */
	private void lockOrientation() {
		int asked = requestedOrientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: requestedOrientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		int orientation = getAdConfig().getOrientation(asked);
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && getContext() instanceof Activity
				&& prevOrientation == -2) {
			prevOrientation = ((Activity) getContext()).getRequestedOrientation();
			((Activity) getContext()).setRequestedOrientation(orientation);
		}
	}

	private void confirmDismiss() {
		new AlertDialog.Builder(popupLayout.getContext()).setMessage("Close the ad?")
				.setPositiveButton("Close", new DismissAdClickListener(this))
				.setNegativeButton("Cancel", new DialogCloseListener(this)).show();
	}

	private void createPopup() {
		popupLayout = new RelativeLayout(getContext());
		popupLayout.setBackgroundColor(Color.BLACK);
		Button skip = new Button(getContext());
		skip.setText("Skip");
		skip.setVisibility(View.GONE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAdRequest();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		popupLayout.addView(skip, params);
		skipView = skip;
		popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The focusable popup takes Back itself and goes down: over the shown ad it comes back and
		// the user is asked, over the loading screen the request is cancelled.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isClosingPopup) {
					return;
				}
				if (webView != null && webView.getParent() == popupLayout) {
					showPopup();
					confirmDismiss();
				} else {
					cancelAdRequest();
				}
			}
		});
	}

	/** The full-screen popup: the loading screen while an interstitial is fetched, then the ad. */
	private void showPopup() {
		if (popupWindow == null) {
			createPopup();
		}
		mainHandler.post(new PopupShower(this, this));
	}

	/** Closes the interstitial; the listener hears willDismissAd. */
	void closeInterstitial() {
		willDismissAd();
	}

	/** Takes the popup down now. */
	public void dismissDummyPopupImmediat() {
		if (popupWindow != null && popupWindow.isShowing()) {
			isClosingPopup = true;
			popupWindow.dismiss();
			isClosingPopup = false;
		}
	}

	/** Puts back the orientation the Activity had before a full-screen ad changed it. */
	public void setPrevOrientation() {
		if (prevOrientation != -2 && getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(prevOrientation);
			prevOrientation = -2;
		}
	}

	private void presentBanner() {
		isRequestFinished = true;
		prepareBanner();
		willPresentAd();
		showBanner();
	}

	/** Clears the view for a new banner. */
	void prepareBanner() {
		removeAllViews();
		setVisibility(View.VISIBLE);
	}

	/** Shows the banner creative in this view and schedules the next refresh. */
	void showBanner() {
		if (mraidController != null) {
			mraidController.showAd();
		} else if (webView != null && webView.getParent() == null) {
			if (cachedFilePath != null) {
				webView.loadUrl("file://" + cachedFilePath);
			}
			new WebViewAdder(this, this, webView).run();
		}
		isRefreshing = false;
		fireImpressions();
		if (customAd == null) {
			if (isRTBRefreshRate && getAdConfig().getRefreshRate() > 0) {
				refreshHandler.setHasBeenSetByServer(true);
				setRefreshRate(getAdConfig().getRefreshRate());
			} else {
				refreshHandler.setHasBeenSetByServer(false);
			}
			refreshHandler.onLoadSuccess();
		}
	}

	/** Fires the impression URLs of the shown ad, once per ad. */
	private void fireImpressions() {
		if (isImpressionFired) {
			return;
		}
		isImpressionFired = true;
		List urls = new ArrayList();
		if (adResponse.impression.length() > 0) {
			urls.add(adResponse.impression);
		}
		addAll(urls, impressionTrackers);
		fire(urls);
		if (mediationAdapter != null || customAd != null) {
			if (mediationAdapter == null) {
				mediationAdapter = customAd;
			}
			new ImpressionUrlThread(this).start();
		}
	}

	private static void addAll(List urls, JSONArray trackers) {
		for (int i = 0; trackers != null && i < trackers.length(); i++) {
			urls.add(trackers.optString(i));
		}
	}

	/** Requests each tracking URL once; the body is kept in responseData, a failure dropped. */
	private void fire(List urls) {
		Map headers = Utility.getRequestHeaders(getContext());
		for (Object url : urls) {
			new HttpTask(new HttpUtils(), 0, String.valueOf(url).trim(), new StringResultCallback(this),
					new NoOpCallback(this), headers, 0).execute(new String[0]);
		}
	}

	// ------------------------------------------------------------------ listener calls

	public void willPresentAd() {
		if (adListener != null) {
			adListener.willPresentAd(this);
		}
	}

	/** The ad is closing: the listener is told, then what the ad opened is taken down. */
	public void willDismissAd() {
		if (adListener != null) {
			adListener.willDismissAd(this);
		}
		isAdCached = false;
		if (popupWindow != null) {
			mainHandler.post(new DismissPopupRunnable(this));
		}
		setPrevOrientation();
		if (webView != null && webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		if (mraidController != null) {
			mraidController.closeAd();
		}
		if (cachedVastPath != null) {
			new VastCacheDeleteTask(this).execute(new String[] { "" });
		}
	}

	public void willLeaveApp() {
		if (adListener != null) {
			adListener.willLeaveApp(this);
		}
	}

	/** A click: the listener is told and the click trackers fire. */
	public void didInteractWithAd() {
		if (adListener != null) {
			adListener.didInteractWithAd(this);
		}
		List urls = new ArrayList();
		addAll(urls, clickTrackers);
		fire(urls);
		new ClickTracker(getContext()).track("zone", adSpotId);
	}

	public void onAdExpandVmax() {
		if (adListener != null) {
			adListener.onAdExpand();
		}
	}

	public void onAdCollapsedVmax() {
		if (adListener != null) {
			adListener.onAdCollapsed();
		}
	}

	public void vmax_onVideoView(boolean videoStarted, int currentPosition, int seekPosition) {
		if (adListener != null) {
			adListener.onVideoView(videoStarted, currentPosition, seekPosition);
		}
	}

	public void didFailedToLoadAd(String message) {
		Log.i("vmax", "didFailedToLoadAd: " + message);
		stopAdTimer();
		if (popupWindow != null) {
			mainHandler.post(new DismissPopupRunnable(this));
		}
		if (adListener != null) {
			adListener.didFailedToLoadAd(message);
		}
	}

	// ------------------------------------------------------------------ native

	/** A direct native ad: keeps its JSON and downloads its images. */
	void proceedWithRequest(JSONObject response, JSONObject imageSource) {
		isMediationNative = false;
		nativeAdJson = response;
		downloadNativeImages(new String[] { imageSource.optString("imageIcon", null),
				imageSource.optString("imageMain", null), imageSource.optString("imageMedium", null),
				imageSource.optString("imageBanner", null), imageSource.optString("imageTile", null),
				imageSource.optString("imageAdChoiceIcon", null) });
	}

	void downloadNativeImages(String[] urls) {
		new NativeImageDownloadTask(this).execute(new String[][] { urls });
	}

	/** The native ad is built: it is cached and the listener told. */
	void notifyNativeAdReady() {
		markCached();
		fireImpressions();
		if (adListener != null) {
			adListener.adViewDidCacheAd(this);
		}
	}

	/** Native mediation: the primary partner is loaded with the configuration json. */
	void handleNativeMediation(String json) {
		try {
			adResponse.backupAd = new JSONObject(json).optString("backupAd", null);
		} catch (Exception e) {
			adResponse.backupAd = null;
		}
		loadNativeAdapter(getMediationConfig().getMediation(), json);
	}

	/** Native mediation through the fallback partner, once. */
	void loadFallbackMediation() {
		isUsingFallbackMediation = true;
		loadNativeAdapter(getMediationConfig().getMediationFallback(), getAdConfig().getNativeMediation());
	}

	private void loadNativeAdapter(String partner, String json) {
		NativeAdLoadListener listener = new NativeAdLoadListener(this);
		try {
			mediationAdapter = (VmaxCustomAd) Class.forName(partner).newInstance();
			mediationAdapter.loadNativeAd(getContext(), listener, null, Utility.jsonToMap(json));
		} catch (Exception e) {
			listener.onAdFailed("Mediation partner failed: " + partner);
		}
	}

	/** The backup ad of the response, a direct native ad. */
	void loadBackupAd() {
		try {
			JSONObject json = new JSONObject(adResponse.backupAd);
			proceedWithRequest(json, json);
		} catch (Exception e) {
			adState = AD_LOAD_FAILED;
			didFailedToLoadAd("No ad in inventory");
		}
	}

	/** A request failed: its timer stops and what it opened is closed. */
	void onLoadAdFailed() {
		stopAdTimer();
		dismissDummyPopupImmediat();
		setPrevOrientation();
	}

	// ------------------------------------------------------------------ mediation and reward

	/** The mediation partner of the response, tried once: banners and interstitials or reward video. */
	void fetchMediatedAd() {
		String partner = adFetcher.mediationPartner;
		adFetcher.mediationPartner = null;
		loadAdapter(partner, adFetcher.mediationExtras, adFetcher.mediationParams);
	}

	/** The custom ad of the response ({"className": ..., "params": {...}}), tried once before mediation. */
	void fetchCustomAd() {
		isCustomAdTried = true;
		String className = null;
		Map params = null;
		try {
			JSONObject custom = new JSONObject(getAdConfig().getCustomAdData());
			className = custom.getString("className");
			params = Utility.jsonToMap(custom.optString("params", null));
		} catch (Exception e) {
			Log.i("vmax", "Custom ad data unreadable");
		}
		loadAdapter(className, null, params);
	}

	private void loadAdapter(String className, Map localExtras, Map serverExtras) {
		VmaxCustomAdListener listener = uxType == UX_BANNER ? new BannerAdListener(this, className)
				: new RewardAdListener(this, adSpotId);
		if (uxType == UX_BANNER) {
			refreshHandler.stop();
		}
		try {
			customAd = (VmaxCustomAd) Class.forName(className).newInstance();
			customAd.loadAd(getContext(), listener, localExtras, serverExtras);
		} catch (Exception e) {
			customAd = null;
			listener.onAdFailed(0);
		}
	}

	/** Shows the mediated interstitial. */
	void presentInterstitial() {
		dismissDummyPopupImmediat();
		fireImpressions();
		customAd.showAd();
	}

	/** A mediated interstitial or reward video is loaded without a show request: it is cached. */
	void cacheMediatedAd() {
		markCached();
		adState = AD_CACHE_MEDIATION;
		if (adListener != null) {
			adListener.adViewDidCacheAd(this);
		}
		if (isShowRequested) {
			showAd();
		}
	}

	/** Closes what a shown interstitial opened. */
	void closeAdLayout() {
		dismissDummyPopupImmediat();
		setPrevOrientation();
	}

	/** A reward ad spot is one with a RewardVideo kept under its id. */
	boolean isRewardVideoAd(String spotId) {
		return RewardVideoCollection.getInstance(getContext()).getRewardVideoElement(spotId) != null;
	}

	/** The popup before a reward video; OK starts it. */
	void showPrePopup() {
		new AlertDialog.Builder(getContext()).setTitle(RewardVideoDelegate.preTitle)
				.setMessage(RewardVideoDelegate.preMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRewardVideo();
						willPresentAd();
						presentInterstitial();
					}
				}).setNegativeButton("Cancel", new DialogDismissListener(this)).show();
	}

	/** The popup when no reward video is available. */
	void showNoFillPopup() {
		new AlertDialog.Builder(getContext()).setTitle(RewardVideoDelegate.noFillTitle)
				.setMessage(RewardVideoDelegate.noFillMessage)
				.setPositiveButton("OK", new DialogCloseListener(this)).show();
	}

	/** The reward video starts: the loading screen gives way to it. */
	void startRewardVideo() {
		rewardVideoLoaded = false;
		dismissDummyPopupImmediat();
	}
}
