package com.zentetix.framework.cache;

/**
 * Metadata of one offline cache: its id and the timestamp of the contents it holds
 */

public class MIAOfflineMetadata {
	
	private String id;
	
	private long timestamp;
	
	public MIAOfflineMetadata(String id, long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}
	
	public String getId() {
		return id;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
