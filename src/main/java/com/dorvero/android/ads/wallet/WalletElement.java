package com.dorvero.android.ads.wallet;

import android.content.Context;

/**
 * One virtual-currency element of the Wallet, kept under its key.
 */
public class WalletElement {

	private Context context;
	private String key;

	public WalletElement(Context context, String key) {
		this.context = context;
		this.key = key;
	}
}
