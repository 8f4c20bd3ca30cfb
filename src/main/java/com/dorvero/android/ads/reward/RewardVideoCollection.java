/*
 * Holds one shared map from string keys to RewardVideo objects, each created from a WalletElement
 * with the Context saved by the first getInstance call. Callers add an element under a key first
 * and fetch it later by the same key. Adding an existing key returns the stored RewardVideo and
 * drops the new WalletElement. Failed adds and lookups return null instead of throwing.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

import java.util.HashMap;

/**
 * Manages multiple <code>RewardVideo</code> instances in an application.
 */
public class RewardVideoCollection {
	private static RewardVideoCollection instance = null;
	private Context context;
	private HashMap elements;

	/**
	 * When true, getInstance logs whether it created the instance or reused the existing one.
	 */
	private static boolean logEnabled = true;

	public static RewardVideoCollection getInstance(Context context) {
		if (instance == null){
			if (logEnabled) {
				Log.i("vmax", "Wallet getInstance :: ");
			}
			// Only the first call's Context is stored; later calls return this same object
			// unchanged.
			instance = new RewardVideoCollection(context);
		} else {
			if (logEnabled) {
				Log.i("vmax", "Already present Wallet Instance :: ");
			}
		}
		return instance;
	}

	private RewardVideoCollection(Context context) {
		this.context = context;
		this.elements = new HashMap();
	}

	/**
	 * Add a RewardVideo element dynamically
	 * 
	 * @param keyName
	 *            String
	 * @param walletElement
	 *            WalletElement
	 * @return instance of RewardVideo created or found
	 */
	public RewardVideo addRewardVideoElement(String keyName, WalletElement walletElement) {
		RewardVideo rewardVideo = null;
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
					rewardVideo = new RewardVideo(this.context, walletElement);
					this.elements.put(keyName, rewardVideo);
					Log.i("unity", "RV created");
				} else {
					Log.i("unity", "RV already present");
					rewardVideo = (RewardVideo) this.elements.get(keyName);
				}
			}
		} catch (Exception e) {
			// Exceptions from the key checks or the RewardVideo constructor end here, so the
			// caller sees null and the map gets no entry for that key.
			rewardVideo = null;
		}
		return rewardVideo;
	}

	/**
	 * Returns the RewardVideo associated with the keyName provided.
	 * 
	 * @param keyName
	 *            String
	 * @return RewardVideo
	 */
	public RewardVideo getRewardVideoElement(String keyName) {
		RewardVideo rewardVideo = null;
		if (this.elements != null) {
			// An empty map returns null before the key is checked, so a null key on an empty map
			// logs the size message rather than the key message.
			if (this.elements.size() > 0) {
				if ((keyName != null) && (!keyName.equals(""))) {
					if (this.elements.containsKey(keyName)) {
						Log.i("Log", "element is found");
						rewardVideo = (RewardVideo) this.elements.get(keyName);
					} else {
						Log.i("Log",
								"listOfRewardVideo doesnt have that key");
					}
				} else {
					Log.i("Log",
							"listOfRewardVideo keyname is null or empty");
				}
			} else {
				Log.i("Log", "listOfRewardVideo size is 0");
			}
		} else {
			Log.i("Log", "listOfRewardVideo is null");
		}
		return rewardVideo;
	}

}
