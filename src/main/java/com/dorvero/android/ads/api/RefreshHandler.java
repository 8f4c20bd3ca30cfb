package com.dorvero.android.ads.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedules the next banner reload: message 0 to a Handler with MessageHandler, refreshRate
 * seconds after each successful load.
 */
final class RefreshHandler {

	private final Handler handler;
	/** The rate in force, in seconds, and the one the app asked for. */
	int refreshRate;
	int appRefreshRate;
	boolean hasBeenSetByServer;

	RefreshHandler(VmaxAdView adView) {
		handler = new Handler(Looper.getMainLooper(), new MessageHandler(adView));
	}

	/** Without a server rate the app's own rate applies again. */
	void setHasBeenSetByServer(boolean byServer) {
		hasBeenSetByServer = byServer;
		if (!byServer) {
			refreshRate = appRefreshRate;
		}
	}

	void onLoadSuccess() {
		handler.removeMessages(0);
		if (refreshRate > 0) {
			handler.sendEmptyMessageDelayed(0, refreshRate * 1000L);
		}
	}

	void stop() {
		handler.removeMessages(0);
	}
}
