package com.zentetix.framework.cache;

import android.os.AsyncTask;

/**
 * Writes one entry of a cache off the main thread
 */

public class CacheAllocator extends AsyncTask<MIAOfflineCache, Void, Void> {
	
	private final byte[] contents;
	
	private final String id;
	
	public CacheAllocator(byte[] contents, String id) {
		this.contents = contents;
		this.id = id;
	}
	
	@Override
	protected Void doInBackground(MIAOfflineCache... caches) {
		caches[0].updateContentOfFile(contents, id);
		return null;
	}
}
