package com.dorvero.android.ads.common.b.manager;

import com.dorvero.android.ads.request.ResponseListener;

import java.util.Map;

final class VastLoadCallback implements ResponseListener {


    private VastAdManager manager;

	VastLoadCallback(VastAdManager manager) {
		this.manager = manager;

	}

	@Override
	public void onResponse(Object result, Map headers) {
		// Parses a fetched wrapper target with null params. Nothing happens if xml or headers is
		// null, and the chain then ends without a callback.
		String xml = (String) result;

		if (xml != null && headers != null) {
			manager.loadVast(xml, null);
		}
	}
}
