/*
 * Dispatches a view to the transformer for its template name. Each transformer is created on first
 * use and cached under the exact template string. getInstance returns one shared instance, though
 * the public constructor also allows separate instances with their own caches. Unknown names
 * create nothing and leave the view unchanged.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

import java.util.HashMap;

public class OptimusPrime {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static OptimusPrime instance = null;
	
	/**
	 * Keyed by the template string as passed. "CollectionTmplV8" and "collectiontmplv8" select the
	 * same class, since names match ignoring case, but each gets its own cache entry.
	 */
	private HashMap<String, BaseTransformer> transformers = null;
	
	public static OptimusPrime getInstance() {
		if (instance == null) {
			instance = new OptimusPrime();
		}
		
		return instance;
	}
	
	public OptimusPrime() {
		transformers = new HashMap<String, BaseTransformer>();
	}
	
	public void transform(String template, View view) {
		// check class
		if (transformers.containsKey(template) == false) {
			
			// create class if needed
			if (template == null || view == null) {
				// Reached only on a cache miss: a null template or view returns before any name
				// matching.
				return;
			}
			
			try {
				
				// A name not listed here adds nothing, so the check below skips it and matching is
				// retried on every later call.
				if (template.equalsIgnoreCase("miabasictableviewcell")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.MIABasicTableViewCell());
				} else if (template.equalsIgnoreCase("collectiontmplv0")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.CollectionTmplV0());
				} else if (template.equalsIgnoreCase("collectiontmplv2")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.CollectionTmplV2());
				} else if (template.equalsIgnoreCase("collectiontmplv8")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.CollectionTmplV8());
				} else if (template.equalsIgnoreCase("miapoitmplcell")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.MIAPoiTmplCell());
				} else if (template.equalsIgnoreCase("formtmplsquaretextfield")) {
					transformers.put(template, new com.zentetix.framework.components.transformers.FormTmplSquareTextField());
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		// check again
		if (transformers.containsKey(template)) {
			
			// transform
			transformers.get(template).transform(view);
			
		}
	}
	
}
