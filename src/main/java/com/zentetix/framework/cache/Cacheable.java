package com.zentetix.framework.cache;

/**
 * Callback of the offline cache
 */

public interface Cacheable {
	
	/*
	 * How a cache warm-up ended: from the network, from the bundled assets, or not at all
	 */
	
	enum Result {
		CORRECTLY_EXTERNALLY,
		CORRECTLY_INTERNALLY,
		ERROR
	}
	
	/**
	 * Called when a cache has been warmed up
	 */
	
	void onWarmed(Result result);
	
	/**
	 * Called with the bytes of an entry read in background (null when the entry is absent)
	 */
	
	void onDataRetrieved(byte[] data);
}
