/*
 * Keeps a process-wide map from non-empty string keys to WalletElement objects, all built with the
 * context of the first getInstance call. addWalletElement creates and stores an element and
 * replaces any element under the same key. The two getters read the map and return null when there
 * is nothing to return.
 */
package com.dorvero.android.ads.wallet;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Wallet {
	
	private static Wallet instance = null;
	private static boolean enabled = false;
	@SuppressWarnings("rawtypes")
	private HashMap elements = null;
	private Context context = null;
	
	public Wallet(Context context){
		this.context = context;
		elements = new HashMap();
	}
	
	/**
	 * Lazy and unsynchronized: later calls ignore their context and get the first instance.
	 */
	public static Wallet getInstance(Context context) {
		if (instance == null) {
			instance = new Wallet(context);
		}
		return instance;
	}

	public WalletElement addWalletElement(String key) {
		WalletElement element = null;
		try {
			if (key==null) {
				Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
				// Thrown only to reach the catch below, which turns it into a null return.
				throw new Exception("Wallet key can not be null/empty");
			}

			if (key.equals("")) {
				Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
				throw new Exception("Wallet key can not be null/empty");
			}
			
			element = new WalletElement(context, key);
			if (elements != null)
				elements.put(key, element);
			else {
				element = null;
			}
		} catch (Exception e) {
			element = null;
		}
		return element;
	}
	
	public WalletElement getWalletElement(String key) {
		WalletElement element = null;
		if (elements != null && elements.size() > 0 && key != null && !key
				.equals("") && elements.containsKey(key)) {
				// Reached only for a non-empty key that is present, otherwise null comes back.
				element = (WalletElement) elements.get(key);
		}
		return element;
	}
	
	@SuppressWarnings("rawtypes")
	public HashMap getWalletElements() {
		HashMap element = null;
		// Returns the live map rather than a copy, so caller changes reach the wallet; an empty
		// map returns null.
		if (elements != null && elements.size() > 0) {
			element = elements;
		}
		return element;
	}

}
