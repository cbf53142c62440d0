/*
 * Holds an app's startup settings as plain strings plus a debug flag, built either empty or
 * through the full constructor and then read and changed through getters and setters. The first
 * seven fields start as empty strings and debug_mode as false. The loading box values and
 * default_locale start as null, so readers of the no-argument form must handle both empty and null
 * values. The full constructor sets every field except show_at_startup_instance_id, which stays
 * empty until its setter runs.
 */
package com.zentetix.framework;

public class ResourceDescriptor {

	private String show_at_startup_instance_id = "";

	private String app_icon = "";

	private String flurry_key = "";

	private String app_name = "";

	private String user_id = "";

	private String fb_key = "";

	private String splash_img = "";

	private boolean debug_mode = false;

	private String loading_box_bg_color;
	/**
	 * The four loading box values are kept as strings; nothing here parses or checks them, so a
	 * malformed colour or alpha passes through unchanged.
	 */
	private String loading_box_bg_alpha;
	private String loading_box_text_color;
	private String loading_box_loading_color;

	private String default_locale;

	public ResourceDescriptor() {
		super();
	}

	/**
	 * Arguments are stored as given, so a null passed here replaces an empty-string default.
	 */
	public ResourceDescriptor(String app_icon, String flurry_key,
			String app_name, String user_id, String fb_key, String splash_img,
			boolean debug_mode, String loading_box_bg_color,
			String loading_box_bg_alpha, String loading_box_text_color,
			String loading_box_loading_color, String default_locale) {
		super();
		this.app_icon = app_icon;
		this.flurry_key = flurry_key;
		this.app_name = app_name;
		this.user_id = user_id;
		this.fb_key = fb_key;
		this.splash_img = splash_img;
		this.debug_mode = debug_mode;

		this.loading_box_bg_color = loading_box_bg_color;
		this.loading_box_bg_alpha = loading_box_bg_alpha;
		this.loading_box_text_color = loading_box_text_color;
		this.loading_box_loading_color = loading_box_loading_color;

		this.default_locale = default_locale;
	}

	public String getShow_at_startup_instance_id() {
		return show_at_startup_instance_id;
	}

	public void setShow_at_startup_instance_id(
			String show_at_startup_instance_id) {
		this.show_at_startup_instance_id = show_at_startup_instance_id;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getFlurry_key() {
		return flurry_key;
	}

	public void setFlurry_key(String flurry_key) {
		this.flurry_key = flurry_key;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFb_key() {
		return fb_key;
	}

	public void setFb_key(String fb_key) {
		this.fb_key = fb_key;
	}

	public String getSplash_img() {
		return splash_img;
	}

	public void setSplash_img(String splash_img) {
		this.splash_img = splash_img;
	}

	/**
	 * Returns the same field as isDebug_mode, so the two getters always agree.
	 */
	public boolean isInDebug_mode() {
		return debug_mode;
	}

	public void setDebug_mode(boolean debug_mode) {
		this.debug_mode = debug_mode;
	}

	public boolean isDebug_mode() {
		return debug_mode;
	}

	public String getLoading_box_bg_color() {
		return loading_box_bg_color;
	}

	public void setLoading_box_bg_color(String loading_box_bg_color) {
		this.loading_box_bg_color = loading_box_bg_color;
	}

	public String getLoading_box_bg_alpha() {
		return loading_box_bg_alpha;
	}

	public void setLoading_box_bg_alpha(String loading_box_bg_alpha) {
		this.loading_box_bg_alpha = loading_box_bg_alpha;
	}

	public String getLoading_box_text_color() {
		return loading_box_text_color;
	}

	public void setLoading_box_text_color(String loading_box_text_color) {
		this.loading_box_text_color = loading_box_text_color;
	}

	public String getLoading_box_loading_color() {
		return loading_box_loading_color;
	}

	public void setLoading_box_loading_color(String loading_box_loading_color) {
		this.loading_box_loading_color = loading_box_loading_color;
	}

	public String getDefault_locale() {
		return default_locale;
	}

	public void setDefault_locale(String default_locale) {
		this.default_locale = default_locale;
	}

}
