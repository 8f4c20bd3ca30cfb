package com.dorvero.android.ads.reward;

import android.content.Context;

import com.dorvero.android.ads.wallet.WalletElement;

/**
 * A reward video ad unit that credits one wallet element. Its delegate decides whether the
 * library shows its popups.
 */
public class RewardVideo {

	private Context context;
	private WalletElement walletElement;
	private RewardVideoDelegate delegate = new RewardVideoDelegate();

	public RewardVideo(Context context, WalletElement walletElement) {
		this.context = context;
		this.walletElement = walletElement;
	}

	/** Never null: without an app delegate the default one lets the library show its popups. */
	public RewardVideoDelegate getDelegate() {
		return delegate;
	}

	/** The app's delegate, in place of the default one. */
	public void setDelegate(RewardVideoDelegate delegate) {
		this.delegate = delegate;
	}
}
