package com.dorvero.android.ads.common.b.manager;

import com.dorvero.android.ads.request.RequestTask;

import java.util.Map;

final class VastLoadCallback implements RequestTask.ResponseListener {


    private VastAdManager manager;

	VastLoadCallback(VastAdManager manager) {
		this.manager = manager;

	}

	@Override
	public void onResponse(Object result, Map params) {
		// Parses a fetched wrapper target with null params. Nothing happens if xml or params is
		// null, and the chain then ends without onVastParsed.
		String xml = (String) result;

		if (xml != null && params != null) {
			manager.loadVast(xml, null);
		}
	}
}
