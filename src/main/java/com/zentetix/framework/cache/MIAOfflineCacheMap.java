package com.zentetix.framework.cache;

import java.util.ArrayList;

/**
 * Provides a simple way to organize offline caches by id
 */

public class MIAOfflineCacheMap {
	
	/*
	 * the caches
	 */
	
	private final ArrayList<MIAOfflineCache> cache;
	
	public MIAOfflineCacheMap() {
		cache = new ArrayList<MIAOfflineCache>();
	}
	
	public ArrayList<MIAOfflineCache> getCache() {
		return cache;
	}
	
	public boolean add(MIAOfflineCache miaOfflineCache) {
		// Ids are compared ignoring case. A duplicate is rejected and the first entry is kept.
		if (miaOfflineCache != null && !exists(miaOfflineCache.getId())) {
			return cache.add(miaOfflineCache);
		}
		return false;
	}
	
	public boolean exists(String id) {
		return get(id) != null;
	}
	
	public MIAOfflineCache get(String id) {
		if (id != null) {
			for (int i=0;i<cache.size();++i) {
				if (cache.get(i).getId().equalsIgnoreCase(id)) {
					return cache.get(i);
				}
			}
		}
		return null;
	}
	
	public int size() {
		return cache.size();
	}
}
