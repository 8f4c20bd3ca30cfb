/*
 * Forwards only click, expand, collapse and leave-application callbacks from a custom ad to
 * VmaxAdView. Load, failure, show, dismiss and video callbacks are ignored, so this listener never
 * drives loading, caching or failure handling.
 */
package com.dorvero.android.ads.api;

import android.view.View;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;

/**
 * Listener class that forwards click, expand, collapse and leave-application
 * callbacks from the VmaxCustomAd instance to the VmaxAdView class.
 * 
 */
final class ForwardingAdListener implements VmaxCustomAdListener {

	private VmaxAdView adView;

	ForwardingAdListener(VmaxAdView adView) {
		this.adView = adView;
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
	public final void onAdFailed(int errorReason) {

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
		// A click is reported only when an ad listener has been set.
		if(adView.adListener!=null) {
			adView.adListener.didInteractWithAd(adView);
		}
	}

	@Override
	public final void onAdDismissed() {

	}

	@Override
	public final void onVideoView(boolean isPrerollView, int duration,int isSkipOffsetSpecified) {

	}

	@Override
	public final void onAdLoaded() {

	}

	@Override
	public final void onAdLoaded(View view) {

	}
}
