package com.dorvero.android.ads.common.b.manager;

import com.dorvero.android.ads.request.ResponseListener;

import java.util.Map;

final class VastLoadCallback implements ResponseListener {


    private VastAdManager manager;

	VastLoadCallback(VastAdManager manager) {
		this.manager = manager;

	}

	@Override
	public void onResponse(Object result, Map params) {
		// Parses a fetched wrapper target with null params. Nothing happens if xml or params is
		// null, and the chain then ends without a callback.
		String xml = (String) result;

		if (xml != null && params != null) {
			manager.loadVast(xml, null);
		}
	}
}
