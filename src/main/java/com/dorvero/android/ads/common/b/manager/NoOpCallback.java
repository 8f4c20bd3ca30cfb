/*
 * Ignores every result; VastAdManager passes it as the second listener when fetching a wrapper's
 * target.
 */
package com.dorvero.android.ads.common.b.manager;

import com.dorvero.android.ads.request.ResultListener;

final class NoOpCallback implements ResultListener {


	NoOpCallback(VastAdManager manager) {
	}

	@Override
	public void onResult(Object status) {
		// intentionally empty
	}
}
