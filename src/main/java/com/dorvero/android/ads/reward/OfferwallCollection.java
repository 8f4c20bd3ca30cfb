/*
 * Keeps one shared registry mapping string keys to Offerwall objects, each built from a
 * WalletElement and the Context saved by the first getInstance call. addOfferwallElement creates
 * and stores an Offerwall for a new key or returns the stored one. getOfferwallElement only looks
 * up and returns null for a null, empty or unknown key, so an element must be added before it can
 * be fetched.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

import java.util.HashMap;

public class OfferwallCollection {
	private static OfferwallCollection instance = null;
	private Context context;
	private HashMap elements;

	private static boolean logEnabled = false;

	public static OfferwallCollection getInstance(Context context) {
		if (instance == null) {
			// Only the Context from the first call is kept and used for every Offerwall; the
			// Context argument of later calls has no effect.
			instance = new OfferwallCollection(context);
		}
		return instance;
	}

	private OfferwallCollection(Context context) {
		this.context = context;
		this.elements = new HashMap();
	}

	/**
	 * A repeated key returns the first Offerwall and ignores the new walletElement. A null or empty
	 * key is logged with code 3006, and the caller gets null instead of an exception.
	 */
	public Offerwall addOfferwallElement(String keyName, WalletElement walletElement) {
		Offerwall offerwall = null;
		try {
			if (keyName == null) {
				Log.i("vmax",
						"Error Code : 3006 , Error Message : Wallet key can not be null/empty");
				throw new Exception(
						"Wallet key can not be null/empty");
			} else if (keyName.equals("")) {
				Log.i("vmax",
						"Error Code : 3006 , Error Message : Wallet key can not be null/empty");
				throw new Exception(
						"Wallet key can not be null/empty");
			} else if (this.elements != null) {
				if (!this.elements.containsKey(keyName)) {
					offerwall = new Offerwall(this.context, walletElement);
					this.elements.put(keyName, offerwall);
				} else {
					offerwall = (Offerwall) this.elements.get(keyName);
				}
			}
		} catch (Exception e) {
			// Any exception here, from the key checks or from the Offerwall constructor, gives the
			// caller null and leaves no entry for that key.
			offerwall = null;
		}
		return offerwall;
	}

	public Offerwall getOfferwallElement(String keyName) {
		Offerwall offerwall = null;
		if ((this.elements != null) && (this.elements.size() > 0)) {
			if ((keyName != null) && (!keyName.equals(""))) {
				if (this.elements.containsKey(keyName)) {

					Log.i("Log", "element is found");

					offerwall = (Offerwall) this.elements.get(keyName);
				}
			}
		}
		return offerwall;
	}

}
