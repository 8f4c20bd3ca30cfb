/*
 * Posts-friendly runnable that dismisses the view's dummy popup at once, but only while
 * popupEnabled is true.
 */
package com.dorvero.android.ads.api;

final class DismissPopupRunnable implements Runnable {

	private VmaxAdView adView;

	DismissPopupRunnable(VmaxAdView view) {

		this.adView = view;
	}

	@Override
	public final void run() {
		if (adView.popupEnabled) {
			this.adView.dismissDummyPopupImmediat();
		}
	}

}
