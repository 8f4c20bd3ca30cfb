/*
 * Pairs an offerwall with the context it was built in and the single wallet element it credits,
 * both stored as given.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;

import com.dorvero.android.ads.wallet.WalletElement;

/**
 * An offerwall that credits one wallet element.
 */
public class Offerwall {

	private Context context;
	private WalletElement walletElement;

	public Offerwall(Context context, WalletElement walletElement) {
		this.context = context;
		this.walletElement = walletElement;
	}
}
