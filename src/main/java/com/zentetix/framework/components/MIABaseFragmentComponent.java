/*
 * Base fragment for the framework's UI components. It holds the component model, style maps,
 * bindings, dispatchers and listener maps, all handed in by the full constructor or the setters,
 * and gives subclasses shared event and styling behaviour. Subclasses record event registrations
 * in componentEvents, and dispatchEvent matches a clicked view's String tag against them and
 * forwards the match to onMIADataDispatcherListener. Styling takes the styles map (view tag to
 * rule), converts it through Utils and passes each rule to MIAStyler.bindStyle, with "#" meaning
 * the root view. setComponent overwrites styles_component and bindings from the model's args,
 * replacing whatever the constructor stored.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;
import com.zentetix.framework.components.listeners.OnSessionChangeListener;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe base per i componenti UI (View).
 */
public abstract class MIABaseFragmentComponent extends Fragment implements OnComponentListener, OnSessionChangeListener, OnMessageListener {

	/**
	 * Model of this component; its uid identifies the component in dispatcher calls such as the
	 * one in dispatchEvent.
	 */
	public ComponentWrapper.ComponentModel component;
	/**
	 * Defaults to an empty map, so it is non-null unless the constructor or setter stores null.
	 */
	public HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<String, HashMap<String, OnServiceComponentListener>>();
	public OnMIADataDispatcherListener onMIADataDispatcherListener;
	public HashMap<String, Object>[] styles_component;
	public BinderModel[] bindings;
	public HashMap<String, String> app_settings = new HashMap<String, String>();
	public OnMessageDispatcherListener onMessageDispatcherListener;
	/**
	 * Maps a view tag, or "#" for the root view, to a style rule; applyStyleByView and both
	 * bindStyle overloads read it, and they expect each value to be a LinkedTreeMap.
	 */
	public HashMap<String, Object> styles = new HashMap<String, Object>();
	/**
	 * Starts as an empty array rather than null.
	 */
	public HashMap[] child_components_style = new HashMap[0];
	public Context context;
	public MIAMessageDispatcher messageDispatcher;
	public MIADataDispatcher dataDispatcher;
	/**
	 * Not initialised here, so it stays null until the full constructor or setComponentsCallback
	 * runs.
	 */
	public HashMap<String, OnComponentListener> componentsCallback;
	public ArrayList<LinkedTreeMap<String, Object>> all_styles;
	public HashMap<String, String> components_service_list;
	/**
	 * Defaults to an empty string rather than null.
	 */
	public String instance_id = "";
	public OnFragmentActivityListener onFragmentActivityListener;
	/**
	 * Filled by subclasses as listeners register; order matters because dispatchEvent stops at the
	 * first matching entry.
	 */
	protected ArrayList<MIAComponentEventItem> componentEvents = new ArrayList<MIAComponentEventItem>();
	public MIABaseComponentContainer miaBaseComponentContainer;

	/**
	 * Leaves most references null, so they must be filled through the setters before any method
	 * that uses them runs; Android also re-creates fragments through this no-argument constructor.
	 */
	public MIABaseFragmentComponent() {}

	/**
	 * Inizializza il componente con le impostazioni e le callback del
	 * framework.
	 * 
	 * @param component
	 * @param onMIADataDispatcherListener
	 * @param app_settings
	 * @param onMessageDispatcherListener
	 * @param styles
	 */
	public MIABaseFragmentComponent(ComponentWrapper.ComponentModel component, OnMIADataDispatcherListener onMIADataDispatcherListener, HashMap<String, String> app_settings, OnMessageDispatcherListener onMessageDispatcherListener, HashMap<String, Object> styles, HashMap[] child_components_style, Context context, HashMap<String, OnComponentListener> componentsCallback, HashMap<String, Object>[] styles_component, ArrayList<LinkedTreeMap<String, Object>> all_styles, BinderModel[] bindings, MIAMessageDispatcher messageDispatcher, MIADataDispatcher dataDispatcher, HashMap<String, String> components_service_list, HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback, String instance_id) {
		// Each argument is stored exactly as given; unlike setComponent, the constructor does not
		// derive styles_component or bindings from the model.
		this.component = component;
		this.onMIADataDispatcherListener = onMIADataDispatcherListener;
		this.app_settings = app_settings;
		this.onMessageDispatcherListener = onMessageDispatcherListener;
		this.styles = styles;
		this.child_components_style = child_components_style;
		this.context = context;
		this.componentsCallback = componentsCallback;
		this.styles_component = styles_component;
		this.all_styles = all_styles;
		this.bindings = bindings;
		this.messageDispatcher = messageDispatcher;
		this.dataDispatcher = dataDispatcher;
		this.components_service_list = components_service_list;
		this.componentsServiceCallback = componentsServiceCallback;
		this.instance_id = instance_id;
	}

	public void setMiaBaseComponentContainer(MIABaseComponentContainer miaBaseComponentContainer) {
		this.miaBaseComponentContainer = miaBaseComponentContainer;
	}

	public MIABaseComponentContainer getMiaBaseComponentContainer() {
		return miaBaseComponentContainer;
	}

	/**
	 * Istanza del componente corrente
	 */
	public ComponentWrapper.ComponentModel getComponent() {
		return component;
	}

	/**
	 * Inoltra l'evento generato dalla view al listener registrato. Restituisce
	 * "true" se l'evento è stato gestito, altrimenti "false"
	 */
	public boolean dispatchEvent(View v) {
		// Entries are checked in list order and the first hit wins. An entry matches when the
		// view's tag is a String equal to its uiViewId, ignoring case, or when the list holds
		// exactly one entry. For example, with a single entry "confirmButton", a view tagged
		// "other" still dispatches. With two entries, a tag of "CONFIRMBUTTON" selects the
		// "confirmButton" entry. An empty list returns false.
		Iterator<MIAComponentEventItem> it = componentEvents.iterator();
		while (it.hasNext()) {
			MIAComponentEventItem event = it.next();
			// v.getTag() is called here before any check, so v must not be null.
			Debug.log("# ho un evento che corrisponde ? suo: " + event.getUiViewId() + ", mio: " + v.getTag());
			if (((v.getTag() instanceof String) && ((String) v.getTag()).compareToIgnoreCase(event.getUiViewId()) == 0) || componentEvents.size() == 1) {
				// Sends this component's uid together with the matched entry's ids;
				// onMIADataDispatcherListener must already be set.
				this.onMIADataDispatcherListener.onComponentEventDispatched(component.getUid(), event.getUiViewId(), event.getComponentListenerId());
				return true;
			}
		}
		return false;
	}

	/**
	 * Definisce uno stile di un UiElement. NOTA che è possibile calcolare a
	 * livello di codice parametri che definiscono lo stile usando l'oggetto
	 * LinkedTreeMap e la mappa: "uiElementId" --> param
	 */
	public abstract void applyStyle(HashMap<String, String> settings);

	/**
	 * Salva le impostazioni del componente
	 * 
	 * @param component
	 */
	public void setComponent(ComponentWrapper.ComponentModel component) {
		this.component = component;
		// If the model has no args, both fields become null; otherwise they come from args.
		this.styles_component = (component.getArgs() != null ? component.getArgs().getStyles_component() : null);
		this.bindings = (component.getArgs() != null ? component.getArgs().getBindings() : null);
	}

	/**
	 * Abilita una callback FragmentActivity <--> Fragment.
	 * 
	 * @param onFragmentActivityListener
	 */
	public void setOnFragmentActivityListener(OnFragmentActivityListener onFragmentActivityListener) {
		this.onFragmentActivityListener = onFragmentActivityListener;
	}

	public String getInstance_id() {
		return instance_id;
	}

	public void setInstance_id(String instance_id) {
		this.instance_id = instance_id;
	}

	public HashMap<String, String> getApp_settings() {
		return app_settings;
	}

	public void setApp_settings(HashMap<String, String> app_settings) {
		this.app_settings = app_settings;
	}

	public HashMap<String, String> getComponents_service_list() {
		return components_service_list;
	}

	public HashMap<String, HashMap<String, OnServiceComponentListener>> getComponentsServiceCallback() {
		return componentsServiceCallback;
	}

	public void setComponentsServiceCallback(HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback) {
		this.componentsServiceCallback = componentsServiceCallback;
	}

	public void setComponents_service_list(HashMap<String, String> components_service_list) {
		this.components_service_list = components_service_list;
	}

	public MIAMessageDispatcher getMessageDispatcher() {
		return messageDispatcher;
	}

	public void setMessageDispatcher(MIAMessageDispatcher messageDispatcher) {
		this.messageDispatcher = messageDispatcher;
	}

	public MIADataDispatcher getDataDispatcher() {
		return dataDispatcher;
	}

	public void setDataDispatcher(MIADataDispatcher dataDispatcher) {
		this.dataDispatcher = dataDispatcher;
	}

	public OnComponentListener getComponentListener() {
		// The class itself implements OnComponentListener, so this returns the component instance.
		return (OnComponentListener) this;
	}

	public void setStyles(HashMap<String, Object> styles) {
		this.styles = styles;
	}

	public HashMap<String, Object> getStyles() {
		return styles;
	}

	public void applyStyleByView(View view) {
		try {
			// Looks up the rule by the view's tag. A non-String tag or a non-LinkedTreeMap value
			// throws and is caught below, and a missing key passes null to Utils; any failure is
			// printed and swallowed so the caller continues.
			LinkedTreeMap<String, Object> st = (LinkedTreeMap<String, Object>) styles.get((String) view.getTag());
			MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(st));
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public abstract boolean canReturnData();

	public abstract String getTargetId();

	/**
	 * Permette di settare tutti gli stili delle view figlie di una view padre.
	 * La chiave "#" si riferisce alla view padre stessa.
	 * 
	 * @param view
	 */
	public void bindStyle(View view) {
		// Every value must be a LinkedTreeMap, or the cast in the loop throws ClassCastException,
		// which this method does not catch.
		LinkedTreeMap<String, Object> rule = Utils.parseHashMapToLinkedTreeMap(styles);
		if (rule != null && rule.entrySet() != null && rule.entrySet().size() > 0) {
			final Iterator<?> it = rule.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> obj = (Map.Entry<String, Object>) it.next();
				String tag = obj.getKey();
				LinkedTreeMap<String, Object> style = (LinkedTreeMap<String, Object>) obj.getValue();

				// The "#" key styles the root view itself instead of a child.
				if (tag != null && tag.compareToIgnoreCase("#") == 0) {
					MIAStyler.bindStyle(this.getActivity(), view, Utils.parseLinkedTreeMapToHashMap(style));
				} else {
					// findViewWithTag compares tags with equals, which is case-sensitive. The
					// fallback below lets a root tag match case-insensitively: root tag "Header"
					// with key "header" styles the root. If neither matches, null is passed to
					// MIAStyler.
					View view_child = view.findViewWithTag(tag);
					if (view_child == null && view.getTag() instanceof String && view.getTag().toString().equalsIgnoreCase(tag)) {
						view_child = view;
					}
					MIAStyler.bindStyle(this.getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(style));
				}
			}
		}
	}

	/**
	 * Applica gli stili del componente; se assenti usa quelli del template
	 * indicato
	 * 
	 * @param view
	 * @param templateName
	 */
	public void bindStyle(View view, String templateName) {
		LinkedTreeMap<String, Object> rule = Utils.parseHashMapToLinkedTreeMap(styles);

		// Falls back to the named template's rules from all_styles only when the component's own
		// styles convert to null or to an empty map.
		if ((rule == null || rule.size() == 0)) {
			rule = Utils.getStyleRulesById(templateName, all_styles);
		}

		if (rule != null && rule.entrySet() != null && rule.entrySet().size() > 0) {
			final Iterator<?> it = rule.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> obj = (Map.Entry<String, Object>) it.next();
				String tag = obj.getKey();
				LinkedTreeMap<String, Object> style = (LinkedTreeMap<String, Object>) obj.getValue();

				if (tag != null && tag.compareToIgnoreCase("#") == 0) {
					MIAStyler.bindStyle(this.getActivity(), view, Utils.parseLinkedTreeMapToHashMap(style));
				} else {
					// Unlike the one-argument overload, there is no case-insensitive fallback to
					// the root, so an unmatched tag passes null to MIAStyler.
					View view_child = view.findViewWithTag(tag);
					MIAStyler.bindStyle(this.getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(style));
				}
			}
		}
	}

	public OnMessageDispatcherListener getOnMessageDispatcherListener() {
		return onMessageDispatcherListener;
	}

	public void setOnMessageDispatcherListener(OnMessageDispatcherListener onMessageDispatcherListener) {
		this.onMessageDispatcherListener = onMessageDispatcherListener;
	}

	/**
	 * Returns the stored context instead of the host's, so it is null until the constructor or
	 * setContext sets it.
	 */
	@Override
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

	public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
		return onMIADataDispatcherListener;
	}

	public void setOnMIADataDispatcherListener(OnMIADataDispatcherListener onMIADataDispatcherListener) {
		this.onMIADataDispatcherListener = onMIADataDispatcherListener;
	}

	public ArrayList<LinkedTreeMap<String, Object>> getAll_styles() {
		return all_styles;
	}

	public void setAll_styles(ArrayList<LinkedTreeMap<String, Object>> all_styles) {
		this.all_styles = all_styles;
	}
}
