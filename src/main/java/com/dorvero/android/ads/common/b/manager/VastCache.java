/*
 * Holds one process-wide HashMap reference behind a lazily created, synchronized singleton; the
 * map stays null until setCache is called.
 */
package com.dorvero.android.ads.common.b.manager;

import java.util.HashMap;

public final class VastCache {
	
	private static VastCache instance;
	private HashMap cache;
	
	private VastCache() {
	}
	
	public static synchronized VastCache getInstance() {
		if (null == instance) {
			instance = new VastCache();
		}
		return instance;
	}

	public void setCache(HashMap cache) {
		this.cache = cache;
	}

	public HashMap getCache() {
		return cache;
	}
}
