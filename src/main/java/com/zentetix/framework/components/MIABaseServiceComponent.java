/*
 * Base for service components that have no view. It holds the same model, settings, style and
 * dispatcher references as the fragment base, plus an Activity that is only supplied through
 * setActivity. Both constructors end by calling initBase, which points onServiceComponentListener
 * at the instance itself. Service callbacks therefore reach the component unless
 * setOnServiceComponentListener replaces it. Subclasses supply start, getTargetId and
 * canReturnData.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing OnServiceComponentListener here lets initBase store the instance as its own service
 * listener.
 */
public abstract class MIABaseServiceComponent implements OnComponentListener, OnServiceComponentListener, OnMessageListener {

	public OnMIADataDispatcherListener onMIADataDispatcherListener;
	public ComponentWrapper.ComponentModel component;
	public HashMap<String, String> app_settings = new HashMap<String, String>();
	public OnMessageDispatcherListener onMessageDispatcherListener;
	/**
	 * Starts as an empty map, unlike most reference fields here, which stay null until set.
	 */
	public HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<String, HashMap<String, OnServiceComponentListener>>();
	public OnServiceComponentListener onServiceComponentListener;
	public HashMap<String, Object> styles;
	public Context context;
	public MIAMessageDispatcher messageDispatcher;
	public MIADataDispatcher dataDispatcher;
	public HashMap<String, OnComponentListener> componentsCallback;
	public HashMap<String, String> components_service_list;
	/**
	 * Neither constructor takes an activity, so getActivity returns null until setActivity is
	 * called.
	 */
	public Activity activity;
	public ArrayList<LinkedTreeMap<String, Object>> all_styles;
	public String instance_id = "";
	public BinderModel[] bindings;
	public HashMap<String, Object>[] styles_component;
	public MIABaseComponentContainer miaBaseComponentContainer;

	/**
	 * Apart from the field defaults, every reference stays null, but the self-listener is still
	 * installed.
	 */
	public MIABaseServiceComponent() {
		initBase();
	}

	/**
	 * Costruttore con le impostazioni del componente
	 * 
	 * @param component istanza del componente
	 * @param app_settings impostazioni globali dell'app
	 * @param context
	 * @param componentsCallback
	 * @param onMessageDispatcherListener
	 * @param styles
	 * @param styles_component
	 * @param all_styles
	 * @param bindings
	 */
	public MIABaseServiceComponent(ComponentWrapper.ComponentModel component, HashMap<String, String> app_settings, Context context, HashMap<String, OnComponentListener> componentsCallback, OnMessageDispatcherListener onMessageDispatcherListener, HashMap<String, Object> styles, HashMap<String, Object>[] styles_component, ArrayList<LinkedTreeMap<String, Object>> all_styles, BinderModel[] bindings) {
		// Arguments are stored unchanged. onMIADataDispatcherListener, both dispatchers,
		// components_service_list, componentsServiceCallback's replacement, activity and
		// instance_id are not parameters and keep their defaults until their setters run.
		this.component = component;
		this.app_settings = app_settings;
		this.onMessageDispatcherListener = onMessageDispatcherListener;
		this.context = context;
		this.componentsCallback = componentsCallback;
		this.styles = styles;
		this.styles_component = styles_component;
		this.all_styles = all_styles;
		this.bindings = bindings;

		// Runs after the assignments. initBase is public and overridable, and an override runs
		// here before the subclass's own field initialisers.
		initBase();
	}

	public void setMiaBaseComponentContainer(MIABaseComponentContainer miaBaseComponentContainer) {
		this.miaBaseComponentContainer = miaBaseComponentContainer;
	}

	public MIABaseComponentContainer getMiaBaseComponentContainer() {
		return miaBaseComponentContainer;
	}

	public String getInstance_id() {
		return instance_id;
	}

	public void setInstance_id(String instance_id) {
		this.instance_id = instance_id;
	}

	public void initBase() {
		// By default the component receives its own service callbacks.
		this.onServiceComponentListener = this;
	}

	public abstract String getTargetId();

	public abstract void start();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public HashMap<String, HashMap<String, OnServiceComponentListener>> getComponentsServiceCallback() {
		return componentsServiceCallback;
	}

	public void setComponentsServiceCallback(HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback) {
		this.componentsServiceCallback = componentsServiceCallback;
	}

	public OnServiceComponentListener getOnServiceComponentListener() {
		return onServiceComponentListener;
	}

	public MIADataDispatcher getDataDispatcher() {
		return dataDispatcher;
	}

	public void setDataDispatcher(MIADataDispatcher dataDispatcher) {
		this.dataDispatcher = dataDispatcher;
	}

	public void setOnServiceComponentListener(OnServiceComponentListener onServiceComponentListener) {
		this.onServiceComponentListener = onServiceComponentListener;
	}

	public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
		return onMIADataDispatcherListener;
	}

	public void setOnMIADataDispatcherListener(OnMIADataDispatcherListener onMIADataDispatcherListener) {
		this.onMIADataDispatcherListener = onMIADataDispatcherListener;
	}

	public ComponentWrapper.ComponentModel getComponent() {
		return component;
	}

	public void setComponent(ComponentWrapper.ComponentModel component) {
		// Unlike the fragment base, this setter does not refresh styles_component or bindings from
		// the model's args.
		this.component = component;
	}

	public HashMap<String, String> getApp_settings() {
		return app_settings;
	}

	public void setApp_settings(HashMap<String, String> app_settings) {
		this.app_settings = app_settings;
	}

	public abstract boolean canReturnData();

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public HashMap<String, OnComponentListener> getComponentsCallback() {
		return componentsCallback;
	}

	public void setComponentsCallback(HashMap<String, OnComponentListener> componentsCallback) {
		this.componentsCallback = componentsCallback;
	}

	public OnMessageDispatcherListener getOnMessageDispatcherListener() {
		return onMessageDispatcherListener;
	}

	public void setOnMessageDispatcherListener(OnMessageDispatcherListener onMessageDispatcherListener) {
		this.onMessageDispatcherListener = onMessageDispatcherListener;
	}

	public void setStyles(HashMap<String, Object> styles) {
		this.styles = styles;
	}

	public HashMap<String, Object> getStyles() {
		return styles;
	}

	public ArrayList<LinkedTreeMap<String, Object>> getAll_styles() {
		return all_styles;
	}

	public void setAll_styles(ArrayList<LinkedTreeMap<String, Object>> all_styles) {
		this.all_styles = all_styles;
	}

	public MIAMessageDispatcher getMessageDispatcher() {
		return messageDispatcher;
	}

	public void setMessageDispatcher(MIAMessageDispatcher messageDispatcher) {
		this.messageDispatcher = messageDispatcher;
	}

	public HashMap<String, String> getComponents_service_list() {
		return components_service_list;
	}

	public void setComponents_service_list(HashMap<String, String> components_service_list) {
		this.components_service_list = components_service_list;
	}
}
