/*
 * Base for form fields built from a JSON field description. getView inflates the layout named by
 * control_template and caches it. styleView then applies per-tag styles from the "style" object to
 * that cached view. The group_name and name keys give the group and key under which a serializer
 * files each field's value. getView must run before styleView, because styling reads the cached
 * view.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.transformers.OptimusPrime;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class FormField implements FormSerializationListener {
	
	// ================ INSTANCE VARIABLES ================ //
	
	protected MIAFormComponent miaFormComponent;
	protected Context context;
	protected ViewGroup container;
	
		
	protected JSONObject field;
	protected boolean allows_responder_chain;
	protected View view;
	
	// ================ INIT ================ //
	
	public FormField(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain) {
		this.miaFormComponent = miaFormComponent;
		this.context = context;
		this.container = container;
		
		this.field = field;
		this.allows_responder_chain = allows_responder_chain;
	}
	
	// ================ API ACCESSORS ================ //
	
	public View getView() {
		// Without a template, a bare View is created on every call and returned, since the null
		// check below then finds a view already set.
		if (!this.field.has("control_template")) {
			this.view = new View(this.context);
		}
		
		if (this.view == null) {
			// The template name is lowercased and looked up as a layout resource in the app's
			// package. Inflating against the container without attaching lets the container supply
			// layout params while the caller adds the view itself.
			this.view = LayoutInflater.from(this.context).inflate(this.context.getApplicationContext().getResources().getIdentifier(this.field.optString("control_template").toLowerCase(), "layout", this.context.getPackageName()), this.container, false);
			OptimusPrime.getInstance().transform(this.field.optString("control_template"), this.view);
		}
			
		return this.view;
	}
	
	// Subclasses may override this to style additional tags, but should still call:
	// super.styleView();
	public void styleView() {
		if (this.field.has("style")) {
			Iterator<String> styleKeys = this.field.optJSONObject("style").keys();
			while(styleKeys.hasNext()) {
				String styleKey = styleKeys.next();
				// Each style key names a view tag; for example, key "title" binds its parsed style
				// map to the child view tagged "title".
				JSONObject styleValue = this.field.optJSONObject("style").optJSONObject(styleKey);
				HashMap<String, Object> styles = (HashMap<String, Object>) JSONParser.getInstance().parse(styleValue.toString(), HashMap.class);
				MIAStyler.bindStyle(context, this.view.findViewWithTag(styleKey), styles);
			}
		}
	}
	
	public abstract boolean checkFieldValidity();
	
	public JSONObject getJSONObject() {
		return this.field;
	}

	
	// ================ FORMSERIALIZATIONLISTENER INTERFACE ================ //

	@Override
	public String onGroupRequested() {
		return this.field.optString("group_name");
	}

	@Override
	public String onFieldRequested() {
		return this.field.optString("name");
	}
	
}
