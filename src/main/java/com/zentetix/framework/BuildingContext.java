/*
 * Wraps one raw HashMap of data, null when built without arguments; getData returns that same map.
 */
package com.zentetix.framework;

import java.util.HashMap;

public class BuildingContext {

	private HashMap data = null;
	
	public BuildingContext () {
		
	}

	public BuildingContext (HashMap data) {
		this.data = data;
	}
	
	public HashMap getData() {
		return this.data;
	}
}
