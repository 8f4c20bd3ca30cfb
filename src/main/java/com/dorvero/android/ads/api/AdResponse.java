package com.dorvero.android.ads.api;

import com.dorvero.android.ads.common.AdController;

import java.util.Map;

/**
 * What VmaxAdView keeps of the current ad response.
 */
final class AdResponse {

	/** The VAST manager of a video response, null for other creatives. */
	AdController adManager;

	/** Set when the VAST player is not to be used for this response. */
	boolean skipVast;

	/** A direct ad to fall back on when native mediation fails. */
	String backupAd;

	/** The impression URL of the ad request's own response, which a redirect's response lacks. */
	String impression;

	/** Parameters handed to the VAST chain. */
	Map vastParams;
}
