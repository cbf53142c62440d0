/*
 * Holds untyped arrays of component and style maps plus a layout map; all three stay null after
 * the no-argument constructor, and the getters return the stored references themselves.
 */
package com.zentetix.framework;

import java.util.HashMap;

public class BuildingConfiguration {
	
	private HashMap[] components = null;
	private HashMap[] styles = null;
	private HashMap<String, Object> layout = null;

	public BuildingConfiguration() {
		
	}
	
	public BuildingConfiguration(HashMap[] components, HashMap[] styles, HashMap<String, Object> layout) {
		this.components = components;
		this.styles = styles;
		this.layout = layout;
	}
	
	public HashMap[] getComponents() {
		return this.components;
	}
	
	public HashMap[] getStyles() {
		return this.styles;
	}
	
	public HashMap<String, Object> getLayout() {
		return this.layout;
	}
}
