package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.widget.ImageView;

import com.dorvero.android.ads.api.VmaxAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;

import org.json.JSONObject;

/**
 * A native ad as the app lays it out. It wraps the ad's JSON: the text values the server or the
 * partner sent, the ImageViews the library downloaded (key "<imageKey>_imageView", imageKey one of
 * imageIcon, imageMain, imageMedium, imageBanner, imageTile, imageAdChoiceIcon) and, for a video
 * ad, the media view (key "mediaView").
 */
public class NativeAd {

	private final JSONObject json;
	private String mediationPartner;
	private VmaxCustomAd mediationAdapter;
	private VmaxAdListener adListener;

	/** A null json gives an ad with no values. ctx is not kept. */
	public NativeAd(JSONObject json, Context ctx) {
		this.json = json != null ? json : new JSONObject();
	}

	/** Records the mediation partner that served this ad and its live adapter. */
	public void setMediation(String partnerName, VmaxCustomAd adapter) {
		mediationPartner = partnerName;
		mediationAdapter = adapter;
	}

	/** listener may be null. */
	public void setAdListener(VmaxAdListener listener) {
		adListener = listener;
	}

	/** The partner name given to setMediation; null for a direct ad. */
	public String getMediationPartner() {
		return mediationPartner;
	}

	/**
	 * The text value under key (a string, number or boolean, as text); null when the key is absent
	 * or holds something else (an image view, the media view, an object).
	 */
	public String getString(String key) {
		Object value = json.opt(key);
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return null;
	}

	/**
	 * The downloaded image for imageKey (e.g. "imageIcon", "imageMain"); null when the image was
	 * absent or could not be downloaded.
	 */
	public ImageView getImageView(String imageKey) {
		Object value = json.opt(imageKey + "_imageView");
		return value instanceof ImageView ? (ImageView) value : null;
	}

	/** The video view of a native video ad; null when the ad has no playable video. */
	public VmaxNativeMediaView getMediaView() {
		Object value = json.opt("mediaView");
		return value instanceof VmaxNativeMediaView ? (VmaxNativeMediaView) value : null;
	}
}
