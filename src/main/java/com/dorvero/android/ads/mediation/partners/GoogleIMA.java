/*
 * Mediation adapter that plays an ad tag from server extras through VMAXVideoPlayerController.
 * loadAd takes the player views from local extras or inflates its own layout. It builds the
 * controller and starts playback, or reports onAdFailed(0). The other methods forward show and
 * lifecycle calls to that controller, and do nothing before it exists.
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

public class GoogleIMA extends VmaxCustomAd {
	private ViewGroup         container = null;
	private VMAXVideoPlayer    player = null;
	private boolean            customPlayer;
	private Activity activity;
	private ProgressBar       progressBar = null;
	public boolean LOGS_ENABLED =  true;
	private String adTagUrl = null;
	private String contentUrl = null;
	private VMAXVideoPlayerController controller;
	
	public GoogleIMA() {
	}
	
	@Override
	public void loadAd(Context context, VmaxCustomAdListener listener,
			Map localExtras, Map serverExtras) {
		
		try {
			Log.i("vmax", "loadAd Google IMA");
			
			// A non-Activity context throws here, and the catch below reports failure.
			activity = (Activity) context;
			
			if(localExtras!=null) {
				Log.i("vmax","localExtras != null");
				if(localExtras.containsKey("videoContainer")) {
					container = (ViewGroup) localExtras.get("videoContainer");
				}
				
				if(localExtras.containsKey("videoPlayer")) {
					player = (VMAXVideoPlayer) localExtras.get("videoPlayer");
				}
				
				if(localExtras.containsKey("videocontenturl")) {
					contentUrl = localExtras.get("videocontenturl").toString();
				}
			
				Log.d("vmax","container="+container+" player="+player);
			
				// The caller must give both the container and the player or neither; giving only
				// one fails the load.
				if(container!=null && player==null) {
					listener.onAdFailed(0);
					return;
				} else if(container==null && player!=null) {
					listener.onAdFailed(0);
					return;
				}
			}
			
			// With neither given, the adapter replaces the activity's content with its own layout.
			// It looks views up by name in the host package and marks the player as custom for the
			// controller.
			if (container == null && player == null) {
				customPlayer=true;
                activity.setContentView(context.getResources().getIdentifier("vmax_fragment_video", "layout", context.getPackageName()));
				int vmax_sampleVideoPlayer = context.getResources().getIdentifier("vmax_sampleVideoPlayer", "id", context.getPackageName());
				int vmax_videoPlayerWithAdPlayback = context.getResources().getIdentifier("vmax_videoPlayerWithAdPlayback", "id", context.getPackageName());
				int vmax_progressBar = context.getResources().getIdentifier("vmax_progressBar", "id", context.getPackageName());
				player = activity.findViewById(vmax_sampleVideoPlayer);
				container = activity.findViewById(vmax_videoPlayerWithAdPlayback);
				progressBar = activity.findViewById(vmax_progressBar);			
			}


			if (serverExtras!=null) {
				if (serverExtras.containsKey("ad_tag_url")) {
					adTagUrl = serverExtras.get("ad_tag_url").toString().trim();
					// A caller-supplied container usually comes without a progress bar, so a
					// hidden 100x100 spinner is added at its centre.
					if (progressBar == null) {
						progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleLarge);
						progressBar.setIndeterminate(true);
						progressBar.setVisibility(View.GONE);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						container.addView(progressBar, params);
					}

					controller = new VMAXVideoPlayerController(context, player,container, listener, progressBar);
					controller.setContentVideo(contentUrl);

					// These fields are set after construction and before play().
					controller.isVmaxVastAD = false;
					Log.i("vmax","loadAd Google IMA 1");
					controller.mDefaultAdTagUrl = adTagUrl;
					controller.isCustomPlayer = customPlayer;
					controller.play();

					// Returning here is the only way out without a failure. A missing ad_tag_url
					// or null server extras reports onAdFailed(0).
					return;
				}else{
					listener.onAdFailed(0);
				}
			}else{
				listener.onAdFailed(0);
			}
		} catch(Exception e) {
				listener.onAdFailed(0);
		}
	
	}

	@Override
	public void showAd() {
		if (controller != null)
			controller.showAds();
	}

	@Override
	public void onInvalidate() {
		// The reference is cleared so later lifecycle calls do nothing; onDestroy below keeps it.
		if (controller != null){
			controller.destroy();
			controller = null;
		}
		
	}

	public void onResume() {
		if (controller != null)
            controller.resume();
	}
	
	public void onPause() {
		if (controller != null)
			controller.pause();
	}

	/**
	 * Back presses are ignored by this adapter.
	 */
	public void onBackPressed() {
		
	}

	public void onDestroy() {
		if (controller != null)
			controller.destroy();		
	}
}
