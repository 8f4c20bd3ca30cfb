/*
 * Turns custom-ad callbacks for full-screen ads, reward video included, into VmaxAdView actions.
 * Failures use the same order as banners: an untried custom ad, then a mediated ad, then a final
 * failure that may show a no-fill popup, closes the ad layout and fails the load. The no-argument
 * load clears the mediation partner data, then presents, pre-prompts or caches depending on
 * isAdCalled and whether the spot is a reward video. A load with a view counts as a failure here.
 */
package com.dorvero.android.ads.api;

import android.view.View;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.reward.RewardVideoDelegate;

/**
 * Listener class that handles callbacks from the VmaxCustomAd instance,
 * including the reward video popups.
 * 
 */
final class RewardAdListener implements VmaxCustomAdListener {

	private VmaxAdView adView;
	private String spotId;

	/**
	 * spotId is used only to ask whether this spot is a reward video.
	 */
	RewardAdListener(VmaxAdView adView, String spotId) {
		this.adView = adView;
		this.spotId = spotId;
	}
	
	@Override
	public final void onAdCollapsed() {
		adView.onAdCollapsedVmax();
	}

	@Override
	public final void onAdExpand() {
		adView.onAdExpandVmax();
	}

	@Override
	public final void onAdFailed(int errorCode) {

		if (adView.getAdConfig().getCustomAdData()!=null && !adView.isCustomAdTried) {
			if (null!=adView.customAd)
				adView.customAd.destroyView();
			adView.vmax_videoView = null;
			adView.fetchCustomAd();
		} else if (null != adView.adFetcher && null != adView.adFetcher.mediationPartner && !adView.adFetcher.mediationPartner.equals("")) {
			if (null!=adView.customAd)
				adView.customAd.destroyView();
			adView.vmax_videoView = null;
			adView.fetchMediatedAd();
		} else {

			/*
			 * If failure happens because of reward video not available then,
			 * show an alert to the user with the following details
			 */
			if (adView.isRewardVideoAd(spotId)) {
				if (adView.rewardVideo != null) {
					// handleNoFillPopup is called whenever the reward config exists, even when
					// isAdCalled is false; only the popup itself waits for isAdCalled.
					if (adView.getAdConfig().getReward() != null && adView.rewardVideo.getDelegate().handleNoFillPopup(RewardVideoDelegate.noFillMessage, RewardVideoDelegate.noFillTitle)) {

						if (adView.isAdCalled) {
							adView.showNoFillPopup();
						}
					}
				}
			}

			// The view is destroyed and the layout closed before the failure callback; the layout
			// is closed only if a show was called.
			if(null!=adView.customAd)
			adView.customAd.destroyView();
			if (adView.isAdCalled) {
				adView.closeAdLayout();
			}
			adView.isRequestFinished = true;
			adView.adState = adView.AD_LOAD_FAILED;
			adView.didFailedToLoadAd("No ad in inventory");
		}
	
	}

	@Override
	public final void onAdShown() {
	}

	@Override
	public final void onLeaveApplication() {
		adView.willLeaveApp();
	}


	@Override
	public final void onAdClicked() {
		if(adView.adListener!=null) {
			adView.adListener.didInteractWithAd(adView);
		}
	}

	@Override
	public final void onAdDismissed() {
		if(null!=adView.customAd)
			adView.customAd.destroyView();
		// Closing the layout needs isAdCalled, but the dismiss callback is always sent.
		if (adView.isAdCalled) {
			adView.closeAdLayout();
		}
		adView.willDismissAd();
	}

	@Override
	public final void onVideoView(boolean isPrerollView, int duration,
								  int isSkipOffsetSpecified) {
		adView.vmax_onVideoView(isPrerollView, duration, isSkipOffsetSpecified);
	}


	@Override
	public final void onAdLoaded() {
		// The partner has answered: the request timer's work is done.
		adView.stopAdTimer();
		if(null!=adView.adFetcher&&adView.adFetcher.mediationPartner!=null){
			adView.adFetcher.mediationPartner = null;
			adView.adFetcher.mediationParams = null;
			adView.adFetcher.mediationExtras = null;	
		}
		// A reward video spot without reward config is handled like any other interstitial below.
		if (adView.isRewardVideoAd(spotId) && adView.getAdConfig().getReward() != null) {
			adView.rewardVideoLoaded = true;

			if (adView.isAdCalled) {
				// When the delegate accepts the pre-popup, the video is not started here;
				// startRewardVideo and presentation happen only in the else branch.
				if (adView.rewardVideo != null && adView.rewardVideo.getDelegate().handleShowPrePopup(RewardVideoDelegate.preMessage, RewardVideoDelegate.preTitle)) {
					adView.showPrePopup();
				} else {
					adView.startRewardVideo();
					adView.willPresentAd();
					adView.presentInterstitial();
				}
			} else {
				// Without a show request, cacheMediatedAd is called instead of presenting.
				adView.cacheMediatedAd();
			}
		} else {
			if (adView.isAdCalled) {
				adView.willPresentAd();
				adView.presentInterstitial();
			} else {
				// Without a show request the loaded ad is cached rather than presented.
				adView.cacheMediatedAd();
			}
		}
	}

	@Override
	public final void onAdLoaded(View view) {
		// A view-based load is not used for these ads: it closes the layout and reports "No ad in
		// inventory".
		if(null!=this.adView.customAd)
		this.adView.customAd.destroyView();
		if (this.adView.isAdCalled) {
			this.adView.closeAdLayout();
		}
		this.adView.adState = this.adView.AD_LOAD_FAILED;
		this.adView.didFailedToLoadAd("No ad in inventory");
	}
}
