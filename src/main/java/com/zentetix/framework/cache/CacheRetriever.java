package com.zentetix.framework.cache;

import android.os.AsyncTask;

/**
 * Reads one entry of a cache off the main thread and hands it to a Cacheable
 */

public class CacheRetriever extends AsyncTask<MIAOfflineCache, Void, byte[]> {
	
	private final String id;
	
	private final Cacheable cacheable;
	
	public CacheRetriever(String id, Cacheable cacheable) {
		this.id = id;
		this.cacheable = cacheable;
	}
	
	@Override
	protected byte[] doInBackground(MIAOfflineCache... caches) {
		// Without a callback, getContent reads directly (warming up from assets when needed).
		return caches[0].getContent(id);
	}
	
	@Override
	protected void onPostExecute(byte[] data) {
		cacheable.onDataRetrieved(data);
	}
}
