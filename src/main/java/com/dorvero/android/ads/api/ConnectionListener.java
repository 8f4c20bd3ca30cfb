package com.dorvero.android.ads.api;

/**
 * Told when the user leaves through the Exit button of the no-connection dialog.
 */
public interface ConnectionListener {

	void onConnectionFailure();
}
