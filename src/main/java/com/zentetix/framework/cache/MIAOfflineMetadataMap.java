/*
 * Holds the per-cache metadata as a list in which ids are unique, compared ignoring case, and
 * converts the whole map to and from text with JSONParser for the metadata file. Each method
 * recreates the list if it is null, so a map whose list came back null from parsing still works as
 * an empty one.
 */
package com.zentetix.framework.cache;

import com.zentetix.framework.JSONParser;

import java.util.ArrayList;

/**
 * Provides a simple way to organize metadata for cacheables
 */

public class MIAOfflineMetadataMap {
	
	////////////////////////
	// CLASS VARIABLES
	////////////////////////
	
	
	/*
	 * the caches metadata
	 */
	
	private ArrayList<MIAOfflineMetadata> metadata;
	
	////////////////////////
	// CONSTRUCTORS
	////////////////////////

	public MIAOfflineMetadataMap() {
		create();
	}
	
	////////////////////////
	// ACCESSORS
	////////////////////////
	
	public ArrayList<MIAOfflineMetadata> getMetadata() {
		return metadata;
	}
	
	////////////////////////
	// METHODS
	////////////////////////
	
	public void create() {
		metadata = new ArrayList<MIAOfflineMetadata>();
	}
	
	/**
	 * Null entries and ids already present, ignoring case, are rejected with false, so "u1.News"
	 * cannot be added beside "u1.news".
	 */
	public boolean add(MIAOfflineMetadata miaOfflineMetadata) {
		if (metadata==null){
			create();
		}
		if (miaOfflineMetadata != null && !exists(miaOfflineMetadata)) {
			return metadata.add(miaOfflineMetadata);
		}
		return false;
	}
	
	public boolean remove(MIAOfflineMetadata miaOfflineMetadata) {
		if (metadata==null){
			create();
		}
		if (miaOfflineMetadata != null && exists(miaOfflineMetadata)) {
			// The presence test matches by id ignoring case, but ArrayList.remove takes out the
			// element that equals the given object.
			return metadata.remove(miaOfflineMetadata);
		}
		return false;
	}
	
	public boolean exists(String id) {
		if (metadata == null) {
			create();
		}

		if (id != null) {
			for (int i=0;i<metadata.size();++i) {
				if (metadata.get(i).getId().equalsIgnoreCase(id)) {
					return true;
				}
			}
		}

		return false;
	}
	
	public boolean exists(MIAOfflineMetadata miaOfflineMetadata) {
		if (metadata == null) {
			create();
		}

		if (miaOfflineMetadata != null) {
			for (int i=0;i<metadata.size();++i) {
				if (metadata.get(i).getId().equalsIgnoreCase(miaOfflineMetadata.getId())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first entry whose id matches ignoring case, or null when none matches or id is
	 * null.
	 */
	public MIAOfflineMetadata get(String id) {
		if (metadata == null) {
			create();
		}

		if (id != null) {
			for (int i=0;i<metadata.size();++i) {
				if (metadata.get(i).getId().equalsIgnoreCase(id)) {
					return metadata.get(i);
				}
			}
		}

		return null;
	}
	
	public int size() {
		if (metadata == null) {
			create();
		}
		return metadata.size();
	}
	
	/**
	 * Serializes a map of metadata
	 */
	
	public static String serialize(MIAOfflineMetadataMap miaOfflineMetadataMap) {
		return JSONParser.getInstance().encode(miaOfflineMetadataMap);
	}
	
	/**
	 * Deserializes a map of metadata
	 */
	
	public static MIAOfflineMetadataMap deserialize(String map) {
		// The text must match the form that serialize() writes; the result may be null, which
		// initialize() checks for.
		return JSONParser.getInstance().parse(map,MIAOfflineMetadataMap.class);
	}
}
