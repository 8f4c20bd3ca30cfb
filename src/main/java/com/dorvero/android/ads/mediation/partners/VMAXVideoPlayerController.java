package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dorvero.android.ads.common.Callbacks;
import com.dorvero.android.ads.common.b.manager.VastAdManager;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.request.RequestLoader;
import com.dorvero.android.ads.request.ResponseListener;
import com.dorvero.android.ads.request.ResultListener;
import com.dorvero.android.ads.vast.VmaxVastInlineVideo;

import java.util.Map;

/**
 * Plays an ad tag before the content on a VMAXVideoPlayer with the SDK's own VAST code (no IMA
 * SDK). play() fetches the VAST document at mDefaultAdTagUrl, follows its wrappers and tells the
 * listener onAdLoaded(), or onAdFailed(0) when there is no playable ad. showAds() plays the ad
 * through VmaxVastInlineVideo and then the content video; the listener hears onVideoView (when the
 * ad played out) and onAdDismissed when the ad ends.
 */
public class VMAXVideoPlayerController {

	/** Whether the ad is a VMAX VAST ad rather than an ad tag; set by the adapter, not read here. */
	public boolean isVmaxVastAD;

	/** The VAST ad tag to play. */
	public String mDefaultAdTagUrl;

	/** True when the adapter inflated the SDK's own layout and player; not read here. */
	public boolean isCustomPlayer;

	private final Context context;
	private final VMAXVideoPlayer player;
	private final ViewGroup container;
	private final VmaxCustomAdListener listener;
	private final ProgressBar progressBar;
	private String contentUrl;
	private VastAdManager adManager;
	private String adMediaUrl;
	private VmaxVastInlineVideo inlineVideo;
	private boolean requested;
	private boolean failed;
	private boolean destroyed;

	/** progressBar: shown while the ad loads. */
	public VMAXVideoPlayerController(Context context, VMAXVideoPlayer player, ViewGroup container,
			VmaxCustomAdListener listener, ProgressBar progressBar) {
		this.context = context;
		this.player = player;
		this.container = container;
		this.listener = listener;
		this.progressBar = progressBar;
	}

	/** The content played after the ad; may be null. */
	public void setContentVideo(String url) {
		contentUrl = url;
	}

	/** Loads the ad once. */
	public void play() {
		if (requested || destroyed) {
			return;
		}
		requested = true;
		if (TextUtils.isEmpty(mDefaultAdTagUrl)) {
			fail();
			return;
		}
		showProgress(View.VISIBLE);
		new RequestLoader().load(new ResponseListener() {
			public void onResponse(Object response, Map headers) {
				parse(response);
			}
		}, new ResultListener() {
			public void onResult(Object status) {
				fail();
			}
		}, mDefaultAdTagUrl);
	}

	/** Plays the loaded ad, then the content. Does nothing before onAdLoaded. */
	public void showAds() {
		if (destroyed || inlineVideo != null || adMediaUrl == null) {
			return;
		}
		inlineVideo = new VmaxVastInlineVideo(context, player, container, adManager, adMediaUrl, contentUrl, listener);
		inlineVideo.play();
	}

	public void pause() {
		if (inlineVideo != null) {
			inlineVideo.pause();
		}
	}

	public void resume() {
		if (inlineVideo != null) {
			inlineVideo.resume();
		}
	}

	/**
	 * Ends the ad: a load in progress is dropped, a playing ad stops and its overlay goes. A content
	 * video already playing goes on. Safe to call twice.
	 */
	public void destroy() {
		if (destroyed) {
			return;
		}
		destroyed = true;
		showProgress(View.GONE);
		if (inlineVideo != null) {
			inlineVideo.destroy();
		}
		if (adManager != null) {
			adManager.dismiss();
		}
	}

	private void parse(Object response) {
		if (destroyed) {
			return;
		}
		if (!(response instanceof String) || TextUtils.isEmpty(((String) response).trim())) {
			fail();
			return;
		}
		adManager = new VastAdManager();
		adManager.initAndLoad((String) response, null, new Callbacks.ResultCallback() {
			public void onResult(Object result) {
				onVastParsed(result);
			}
		}, null);
	}

	private void onVastParsed(Object result) {
		if (destroyed) {
			return;
		}
		String url = result instanceof VideoSelector ? ((VideoSelector) result).getVideoUrl(context) : null;
		if (TextUtils.isEmpty(url)) {
			fail();
			return;
		}
		adMediaUrl = url.trim();
		showProgress(View.GONE);
		listener.onAdLoaded();
	}

	private void fail() {
		if (destroyed || failed) {
			return;
		}
		failed = true;
		showProgress(View.GONE);
		listener.onAdFailed(0);
	}

	private void showProgress(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}
}
