package com.dorvero.android.ads.api;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.dorvero.android.ads.util.AdFileUtils;
import com.dorvero.android.ads.util.BackgroundTask;

import java.util.Map;

/**
 * Background task that prepares the file directory and other data, then
 * loads the frame or regular ad for the given orientation.
 */
final class FrameOrientationTask extends BackgroundTask {

	private VmaxAdView	adView;
	private Map			params;
	private int			orientation;

	FrameOrientationTask(VmaxAdView adView, Map params, int orientation) {
		super();
		this.adView = adView;
		this.params = params;
		this.orientation = orientation;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {

		// Directory preparation failures are ignored, so device info collection and the cache
		// directory lookup still run.
		try {
			adView.prepareFileDirectory();
		} catch (Exception e) {
		}

		try {
			if (adView.isDeviceInfoRequired) {
				adView.deviceInfo = adView.collectDeviceInfo();
			}
		} catch (Exception e) {
		}

		// The cache directory is set only when write external storage is granted; otherwise it keeps
		// its previous value.
		if(VmaxAdView.context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
			adView.cacheDirectory = AdFileUtils.getCacheDirectory(VmaxAdView.context);
		}
		
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {

		// Any exception from addDeviceInfo or requestAd below is swallowed, so no failure callback is
		// sent for it.
		try {
			// This flag also decided whether device info was gathered in doInBackground.
			if (adView.isDeviceInfoRequired) {
				adView.addDeviceInfo();
			}

			if (adView.isCountryAllowed()) {

				/**
				 * Blocked country feature not enabled!
				 */

				if (adView.isFrameAd()) {

					/**
					 * Frame Ad
					 * 
					 */

					if (adView.requestedOrientation != -1 && adView.isSpecificOrientation()) {

						/**
						 * Specific Orientation
						 * 
						 */

						// Requested orientation: 0 is landscape, 1 is portrait
						if (adView.requestedOrientation == 0
								&& !adView.isLandFramePresent) {
							Log.i("vmax", "Requested orientation is Landscape and Landscape Frame is missing");
							adView.didFailedToLoadAd("Requested orientation is Landscape and Landscape Frame is missing");

						} else if (adView.requestedOrientation == 1
								&& !adView.isPortFramePresent) {
							Log.i("vmax", "Requested orientation is Portrait and Portrait Frame is missing");
							adView.didFailedToLoadAd("Requested orientation is Portrait and Portrait Frame is missing");
						} else {
							// Values of requestedOrientation other than 0 or 1 also reach this
							// branch, with no frame check.
							adView.requestAd(params, orientation);
						}
					} else {

						/**
						 * No specific orientation requested: check against the
						 * application orientation.
						 */
						if (orientation == Configuration.ORIENTATION_LANDSCAPE
								&& !adView.isLandFramePresent) {
							Log.i("vmax", "Application orientation is Landscape and Landscape Frame is missing");
							adView.didFailedToLoadAd("Application orientation is Landscape and Landscape Frame is missing");
						} else if (orientation == Configuration.ORIENTATION_PORTRAIT
								&& !adView.isPortFramePresent) {
							Log.i("vmax", "Application orientation is Portrait and Portrait Frame is missing");
							adView.didFailedToLoadAd("Application orientation is Portrait and Portrait Frame is missing");
						} else if (!adView.isLandFramePresent
								&& !adView.isPortFramePresent) {
							// Reached only when orientation is neither 1 nor 2 and no frame
							// exists. For 1 or 2, a present matching frame makes this test false.
							Log.i("vmax", "Frames are missing");
							adView.didFailedToLoadAd("Frames are missing");
						} else {
							adView.requestAd(params, orientation);
						}

					}
				} else {

					/**
					 * Regular Ad
					 * 
					 */
					adView.requestAd(params, orientation);
				}
			} else {
				Log.i("vmax", "Block country feature enabled");
				adView.didFailedToLoadAd("Block country feature enabled");
			}

		} catch (Exception e) {
		}

	}

}
