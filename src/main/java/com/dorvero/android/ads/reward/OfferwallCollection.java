package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

import java.util.HashMap;

/**
 * Keeps one Offerwall per non-empty key in a single shared collection that is created on first
 * use.
 */
public class OfferwallCollection {
	private static OfferwallCollection instance = null;
	private Context context;
	private HashMap elements;

	private static boolean logEnabled = false;

	/**
	 * The context from the first call is kept; arguments of later calls are ignored.
	 */
	public static OfferwallCollection getInstance(Context context) {
		if (instance == null) {
			instance = new OfferwallCollection(context);
		}
		return instance;
	}

	private OfferwallCollection(Context context) {
		this.context = context;
		this.elements = new HashMap();
	}

	/**
	 * A repeated key returns the first Offerwall and ignores the new adspot. A null or empty key
	 * is logged with code 3006, and the caller gets null instead of an exception.
	 */
	public Offerwall addOfferwallElement(String keyName, WalletElement adspot) {
		Offerwall Offerwall = null;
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
					Offerwall = new Offerwall(this.context, adspot);
					this.elements.put(keyName, Offerwall);
				} else {
					Offerwall = (Offerwall) this.elements.get(keyName);
				}
			}
		} catch (Exception e) {
			Offerwall = null;
		}
		return Offerwall;
	}

	/**
	 * Returns null when the collection is empty, the key is null or empty, or the key is unknown.
	 */
	public Offerwall getOfferwallElement(String keyName) {
		Offerwall Offerwall = null;
		if ((this.elements != null) && (this.elements.size() > 0)) {
			if ((keyName != null) && (!keyName.equals(""))) {
				if (this.elements.containsKey(keyName)) {

					Log.i("Log", "element is found");

					Offerwall = (Offerwall) this.elements.get(keyName);
				}
			}
		}
		return Offerwall;
	}

}
