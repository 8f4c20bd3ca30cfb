/*
 * Turns a mediation partner's banner callbacks into VmaxAdView state changes and listener calls.
 * On failure it first tries a custom ad not yet tried, then a mediated ad when a partner name is
 * set, and only then fails the load. A load with a view shows it at once when isAdCalled is set;
 * otherwise it caches it in cachedMediationView and shows it if a show was already requested. Each
 * load with a view clears the partner, params and extras on adFetcher, so a later failure no
 * longer picks the mediated-ad fallback.
 */
package com.dorvero.android.ads.api;

import android.view.View;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;

/**
 * Listener class that handles callbacks from the VmaxCustomAd instance used
 * in a Banner Ad.
 * 
 */
final class BannerAdListener implements VmaxCustomAdListener {

	private VmaxAdView adView;
	private String adapterClassName;

	/**
	 * adapterClassName is read only when the partner loads with a null view.
	 */
	BannerAdListener(VmaxAdView adView, String adapterClassName) {
		this.adView = adView;
		this.adapterClassName = adapterClassName;
	}

	@Override
	public final void onAdClicked() {
		if(adView.adListener!=null) {
			adView.adListener.didInteractWithAd(adView);
		}
	}

	@Override
	public final void onAdCollapsed() {
		adView.onAdCollapsedVmax();
	}

	@Override
	public final void onAdDismissed() {
		// The partner view is destroyed before the dismiss callback goes out.
		if(null!=adView.customAd)
			adView.customAd.destroyView();
		adView.willDismissAd();
	}

	@Override
	public final void onAdExpand() {
		adView.onAdExpandVmax();
	}

	@Override
	public final void onAdFailed(int errorCode) {
		// Fallback order: custom data that has not been tried wins even when a mediation partner
		// is also set; an empty partner name counts as no partner.
		if (adView.getAdConfig().getCustomAdData()!=null && !adView.isCustomAdTried) {
			if (adView.customAd != null)
				adView.customAd.destroyView();
			// The video view is dropped before the next fetch starts.
			adView.vmax_videoView = null;
			adView.fetchCustomAd();
		} else if (adView.adFetcher != null && adView.adFetcher.mediationPartner != null
				&& !adView.adFetcher.mediationPartner.equals("")) {
			if (adView.customAd != null)
				adView.customAd.destroyView();
			adView.vmax_videoView = null;
			adView.fetchMediatedAd();
		} else {
			// isRequestFinished is set only on this final failure, not when a fallback is started.
			adView.isRequestFinished = true;
			adView.adState = adView.AD_LOAD_FAILED;
			adView.didFailedToLoadAd("No ad in inventory");
		}
	}

	@Override
	public final void onAdLoaded() {
		if(null!=adView.customAd)
			adView.customAd.destroyView();
		// The no-argument load gives a banner nothing to show, so it is reported as "No ad in
		// inventory".
		adView.adState = adView.AD_LOAD_FAILED;
		adView.didFailedToLoadAd("No ad in inventory");
	}

	@Override
	public final void onAdLoaded(View view) {
		// The partner has answered: the request timer's work is done.
		this.adView.stopAdTimer();
		if (this.adView.refreshHandler != null) {
			// The server refresh rate is used only when isRTBRefreshRate is set and the rate is
			// above zero; a rate of 0 marks the rate as not set by the server.
			if (this.adView.isRTBRefreshRate && this.adView.getAdConfig().getRefreshRate() > 0) {
				this.adView.refreshHandler.setHasBeenSetByServer(true);
				this.adView.setRefreshRate(this.adView.getAdConfig().getRefreshRate());
			} else {
				this.adView.refreshHandler.setHasBeenSetByServer(false);
			}
			this.adView.refreshHandler.onLoadSuccess();
		}

		if(this.adView.adFetcher != null && this.adView.adFetcher.mediationPartner != null){	
			this.adView.adFetcher.mediationPartner = null;
			this.adView.adFetcher.mediationParams = null;
			this.adView.adFetcher.mediationExtras = null;
		}
		if (view == null) {

			// No view returned: only Flurry and InMobi banners are handled

			if (adapterClassName != null) {
				// For any other adapter a null view is ignored: no show, no cache and no failure
				// callback.
				if (adapterClassName.indexOf("FlurryBanner") != -1 || adapterClassName.indexOf("InmobiBanner") != -1) {
					if (this.adView.isAdCalled) {
						this.adView.isRequestFinished = true;
						this.adView.prepareBanner();
						this.adView.willPresentAd();
						this.adView.showBanner();
					} else {
						
						// No view is cached; the cached flag and the cache callback need a
						// listener, but a pending show still goes ahead without one.
						this.adView.cachedMediationView = null;
						this.adView.adState = this.adView.AD_CACHE_MEDIATION;
						if (this.adView.adListener != null) {
							this.adView.isAdCached = true;
							this.adView.adListener.adViewDidCacheAd(this.adView);
						}
						if (this.adView.isShowRequested) {
							// startNewAt is cleared before showAd runs the pending show.
							this.adView.startNewAt = false;
							this.adView.showAd();
						}
					}
				}
			}
		} else {
			if (this.adView.isAdCalled) {
				this.adView.isRequestFinished = true;
				this.adView.prepareBanner();
				this.adView.willPresentAd();
				// Earlier children are removed, so the new partner view is not kept next to an
				// older ad.
				this.adView.removeAllViews();
				this.adView.showBanner();
				this.adView.addView(view);
			} else {
				this.adView.cachedMediationView = view;
				this.adView.adState = this.adView.AD_CACHE_MEDIATION;
				if (this.adView.adListener != null) {
					this.adView.isAdCached = true;
					this.adView.adListener.adViewDidCacheAd(this.adView);
				}
				if (this.adView.isShowRequested) {
					this.adView.startNewAt = false;
					this.adView.showAd();
				}
			}
		}
	}

	/**
	 * Nothing happens on show for banners.
	 */
	@Override
	public final void onAdShown() {

	}

	@Override
	public final void onLeaveApplication() {
		adView.willLeaveApp();
	}
	

	@Override
	public final void onVideoView(boolean isPrerollView, int duration, int isSkipOffsetSpecified) {
		adView.vmax_onVideoView(isPrerollView, duration, isSkipOffsetSpecified);
	}

}
