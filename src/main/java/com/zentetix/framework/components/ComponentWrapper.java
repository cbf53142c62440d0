/*
 * Holds a screen description as plain objects. A ComponentWrapper carries int flags, three string
 * switches, an array of ComponentModel nodes, Junction links, styles, LayoutParams and a legacy
 * argument map. Each ComponentModel holds its own child ComponentModel array and an Args object,
 * so the layout forms a tree that is walked by following getComponents from node to node. Args is
 * a wide, flat settings bag: its no-argument constructor fills most fields with empty strings or
 * empty collections, and a few getters derive their result from fallbacks or defaults rather than
 * returning one field. Every nested type is a non-static inner class, so creating one with new
 * needs an enclosing ComponentWrapper, as in wrapper.new Args().
 */
package com.zentetix.framework.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;

public class ComponentWrapper implements Parcelable {

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// :: PRIVATE VARS
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private int instance;
	/**
	 * Kept as int flags rather than booleans; the no-argument constructor starts active and
	 * enabled at 1 and instance at 0.
	 */
	private int active;
	private int enabled;

	private ComponentModel[] components;
	/**
	 * Declared as Object and set to 0, which autoboxes to an Integer, while the full constructor
	 * stores a HashMap array here, so code reading getStyles must check the runtime type before
	 * casting.
	 */
	private Object styles = 0;

	private LayoutParams layout_params;

	/**
	 * Each Junction ties a sender and signal to a receptor and receiver, all held as strings; the
	 * array is null after the no-argument constructor.
	 */
	private Junction[] junctions;

	/**
	 * Passed in and handed back unchanged; nothing in this class reads its entries.
	 */
	private HashMap<String, Object> legacy_args;

	/**
	 * These switches are strings, not booleans; the no-argument constructor sets all three to
	 * "NO", and no getter here parses or normalises them.
	 */
	private String has_login;
	private String has_distance;
	private String has_internal_login;

	// CONSTRUCTOR
	public ComponentWrapper(int instance, int active, int enabled, String has_login, String has_distance, String has_internal_login, ComponentModel[] components, Junction[] junctions, HashMap[] styles, LayoutParams layout_params, HashMap<String, Object> _legacy_args) {
		// Each argument is assigned directly with no copying, so the caller's arrays and maps stay
		// shared with this object and later changes to them show through the getters. The
		// HashMap[] styles argument lands in the Object field.
		this.instance = instance;
		this.active = active;
		this.enabled = enabled;
		this.has_login = has_login;
		this.has_distance = has_distance;
		this.has_internal_login = has_internal_login;

		this.components = components;
		this.junctions = junctions;

		this.styles = styles;
		this.layout_params = layout_params;
		this.legacy_args = _legacy_args;
	}

	/**
	 * Unlike ComponentModel's constructor, this leaves components and junctions null rather than
	 * empty, so code looping over getComponents or getJunctions must check for null on objects
	 * built this way.
	 */
	public ComponentWrapper() {
		instance = 0;
		active = 1;
		enabled = 1;
		has_login = "NO";
		has_distance = "NO";
		has_internal_login = "NO";
		layout_params = null;
		// Resets styles to the boxed Integer 0, the same placeholder as the field initialiser, not
		// to null or an empty array.
		styles = 0;
		components = null;
		junctions = null;
		legacy_args = null;
	}

	public int getInstance() {
		return instance;
	}

	public void setInstance(int _instance) {
		this.instance = _instance;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int _active) {
		this.active = _active;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int _enabled) {
		this.enabled = _enabled;
	}

	/**
	 * Returns the stored array itself, which is null after the no-argument constructor; writing
	 * into it changes this wrapper.
	 */
	public ComponentModel[] getComponents() {
		return components;
	}

	public void setComponents(ComponentModel[] _components) {
		this.components = _components;
	}

	/**
	 * The result may be the Integer 0 placeholder, the HashMap array from the full constructor, or
	 * whatever setStyles last stored.
	 */
	public Object getStyles() {
		return styles;
	}

	public void setStyles(Object _styles) {
		this.styles = _styles;
	}

	public HashMap<String, Object> getLegacy_args() {
		return legacy_args;
	}

	public void setLegacy_args(HashMap<String, Object> legacy_args) {
		this.legacy_args = legacy_args;
	}

	/**
	 * A null comp throws NullPointerException inside the try; it is printed and swallowed, so null
	 * is returned both for a null comp and for a node whose child array is null.
	 */
	private ComponentModel[] getChildComponents(ComponentModel comp) {
		ComponentModel[] components_to_return = null;
		try {
			components_to_return = comp.getComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return components_to_return;
	}

	public LayoutParams getLayout_params() {
		return layout_params;
	}

	public void setLayout_params(LayoutParams layout_params) {
		this.layout_params = layout_params;
	}

	public Junction[] getJunctions() {
		return junctions;
	}

	public void setJunctions(Junction[] junctions) {
		this.junctions = junctions;
	}

	public void setHas_login(String has_login) {
		this.has_login = has_login;
	}

	public void setHas_distance(String has_distance) {
		this.has_distance = has_distance;
	}

	public void setHas_internal_login(String has_internal_login) {
		this.has_internal_login = has_internal_login;
	}

	/**
	 * Returns the stored string as is; after the no-argument constructor this is "NO".
	 */
	public String getHas_login() {
		return has_login;
	}

	public String getHas_distance() {
		return has_distance;
	}

	public String getHas_internal_login() {
		return has_internal_login;
	}

	@Override
	public int describeContents() {
		// Returning 0 tells Android that no parcelled content needs special handling, such as a
		// file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * One node of the component tree. Its children sit in its own components array, so depth is
	 * limited only by how deeply nodes are nested.
	 */
	public class ComponentModel {
		private String name;
		private String uid;
		private String target_uid;
		private String android_target_uid;
		private String parent_uid;
		private ComponentModel[] components;
		private Args args;

		/**
		 * Every string starts empty, the child array has length zero and a fresh Args is built, so
		 * a default node can be looped over and its args read without null checks. Because Args is
		 * also an inner class, that Args is bound to the same enclosing ComponentWrapper.
		 */
		public ComponentModel() {
			name = "";
			uid = "";
			target_uid = "";
			android_target_uid = "";
			parent_uid = "";
			components = new ComponentModel[0];
			args = new Args();
		}

		/**
		 * parent_uid is not a parameter, so it stays null until setParent_uid is called; null
		 * arguments are stored as given, which makes getComponents or getArgs return null.
		 */
		public ComponentModel(String name, String uid, String target_uid,
				String android_target_uid, ComponentModel[] components,
				Args args) {
			this.name = name;
			this.uid = uid;
			this.target_uid = target_uid;
			this.android_target_uid = android_target_uid;
			this.components = components;
			this.args = args;
		}

		public ComponentModel[] getComponents() {
			return components;
		}

		public void setComponents(ComponentModel[] components) {
			this.components = components;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		/**
		 * Worked case: android_target_uid "b2" and target_uid "a1" give "b2"; android_target_uid
		 * "" or null with target_uid "a1" gives "a1".
		 */
		public String getTarget_uid() {
			// Returns android_target_uid if possible.
			return android_target_uid != null && android_target_uid.length() > 0 ? android_target_uid : target_uid;
		}

		/**
		 * getTarget_uid reads this value only while android_target_uid is null or empty. The
		 * no-argument constructor sets android_target_uid to "", so on such an instance this
		 * value is the one returned.
		 */
		public void setTarget_uid(String target_uid) {
			this.target_uid = target_uid;
		}

		public String getParent_uid() {
			return parent_uid;
		}

		public void setParent_uid(String parent_uid) {
			this.parent_uid = parent_uid;
		}

		public Args getArgs() {
			return args;
		}

		public void setArgs(Args args) {
			this.args = args;
		}

		@Override
		public String toString() {

			// Entries are joined with no separator, so name "x" and uid "y" yield "name : xuid :
			// y...". parent_uid, android_target_uid and the children are left out. Args defines no
			// toString, so its part is the default class name and hash code.
			return "name : " + (name != null ? name : "null") + "uid : " + (uid != null ? uid : "null")
					+ "target_uid : " + (target_uid != null ? target_uid : "null")
					+ "args : " + (args != null ? args.toString() : "null");
		}

		public void print() {
			// Prefixes "# " to the toString text and hands it to Debug.log.
			Debug.log("# " + toString());
		}

	}

	/**
	 * A plain four-string link record. Both constructors store values without checks, and the
	 * no-argument one leaves every field null.
	 */
	public class Junction {
		private String receptor;
		private String sender;
		private String signal;
		private String receiver;

		public Junction() {
			receptor = null;
			sender = null;
			signal = null;
			receiver = null;
		}

		public Junction(String receptor, String sender, String signal,
				String receiver) {
			this.receptor = receptor;
			this.sender = sender;
			this.signal = signal;
			this.receiver = receiver;
		}

		public String getReceptor() {
			return receptor;
		}

		public void setReceptor(String receptor) {
			this.receptor = receptor;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public String getSignal() {
			return signal;
		}

		public void setSignal(String signal) {
			this.signal = signal;
		}

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}

	}

	/**
	 * Width, height and weight are kept as strings and are not parsed here; the margins and
	 * fixed_content are ints.
	 */
	public class LayoutParams
	{
		private String width;
		private String height;
		private String weight;
		/**
		 * An int flag that is 0 by default.
		 */
		private int fixed_content;
		/**
		 * The four margins have getters but no setters in this class, so they keep the values
		 * given at construction, all 0 with the no-argument constructor.
		 */
		private int margin_left;
		private int margin_right;
		private int margin_top;
		private int margin_bottom;

		public LayoutParams() {
			width = "";
			height = "";
			weight = "";
			fixed_content = 0;
			margin_left = 0;
			margin_right = 0;
			margin_top = 0;
			margin_bottom = 0;
		}

		/**
		 * Margin arguments come in the order left, right, top, bottom, which is easy to mix up
		 * with left, top, right, bottom when calling this.
		 */
		public LayoutParams(String width, String height, String weight,
				int fixed_content, int m_left, int m_right, int m_top,
				int m_bottom) {
			this.width = width;
			this.height = height;
			this.weight = weight;
			this.fixed_content = fixed_content;
			this.margin_left = m_left;
			this.margin_right = m_right;
			this.margin_top = m_top;
			this.margin_bottom = m_bottom;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public int getFixed_content() {
			return fixed_content;
		}

		public void setFixed_content(int fixed_content) {
			this.fixed_content = fixed_content;
		}

		public int getMargin_left() {
			return margin_left;
		}

		public int getMargin_right() {
			return margin_right;
		}

		public int getMargin_top() {
			return margin_top;
		}

		public int getMargin_bottom() {
			return margin_bottom;
		}

	}

	/**
	 * The no-argument constructor assigns nothing, so provider and args both start as null.
	 */
	public class Caching {
		private String provider;
		private Args args;

		public Caching() {
		}

		public Caching(String provider, Args args) {
			this.provider = provider;
			this.args = args;
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public Args getArgs() {
			return args;
		}

		public void setArgs(Args args) {
			this.args = args;
		}

	}

	public class Api {
		private String end_point;
		private String method;
		private String policy;
		private HashMap<String, String> args;

		/**
		 * The three strings start empty, but args is not assigned and stays null, so getArgs on a
		 * default Api needs a null check.
		 */
		public Api() {
			end_point = "";
			method = "";
			policy = "";
		}

		public Api(String end_point, String method, String policy,
				HashMap<String, String> args) {
			this.end_point = end_point;
			this.method = method;
			this.policy = policy;
			this.args = args;
		}

		public String getPolicy() {
			return policy;
		}

		public void setPolicy(String policy) {
			this.policy = policy;
		}

		public String getEnd_point() {
			return end_point;
		}

		public void setEnd_point(String end_point) {
			this.end_point = end_point;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public HashMap<String, String> getArgs() {
			return args;
		}

		public void setArgs(HashMap<String, String> args) {
			this.args = args;
		}

	}

	/**
	 * Most fields start as "" or as an empty array, list or map. bindings, static_data, api,
	 * styles, caching, layout_params, columns_count, show_ui and value are left null, so their
	 * getters need null checks on a default Args.
	 */
	public class Args {
		private String userid;
		/**
		 * Gson's SerializedName maps the key "class" onto _class, because class is a reserved word
		 * in Java and cannot be a field name.
		 */
		@SerializedName("class")
		private String _class;

		private String parent_id;
		private String back_button_title;
		private String localize_title;
		private String lat;
		private String lng;
		private String type;
		private String target;
		private String params_format;
		private String segue;
		private String template;
		private String direction;
		private BinderModel[] bindings;
		private DataModel static_data;
		private String view_model_id;
		private String field;
		private String text;
		private Api api;
		/**
		 * This is separate from ComponentWrapper's styles field; it is reached through
		 * getStyles_component and setStyles_component and is null by default.
		 */
		private HashMap<String, Object>[] styles;
		private HashMap<String, Object> build_args;
		private String controller_class;
		private String[] allowed_query_items;
		private boolean apply_filtering;
		private HashMap[] base_components;
		private HashMap[] base_styles;
		private HashMap<String, Object> base_layout;
		private HashMap<String, Object> target_container;
		private ArrayList<HashMap<String, Object>> controller_sequence;
		private LayoutParams layout_params;
		private HashMap[] next_node_components;
		private HashMap[] routes;
		private HashMap[] right_buttons;
		private HashMap[] sorting_options;
		private HashMap<String, Object> action;
		private HashMap<String, Object> data;
		private HashMap<String, Object> default_filters;
		private HashMap<String, Object> options;
		private HashMap<String, Object> view_model_data;
		private HashMap<String, Object> storage;
		private Caching caching;
		private String storage_path;
		private String path;
		private String[] languages;
		/**
		 * datasource_uid, data_source_id and data_source_uid are merged by getDatasource_uid,
		 * which picks the first non-empty one in that order.
		 */
		private String datasource_uid;
		private String data_source_uid;
		private String data_source_id;
		private String datasource_component_id;
		private String datasource_filter_param_name;
		private String navigation_bar_component_id;
		private HashMap<String, Object> location;
		private String title;
		private String navbar_component_id;
		private String navbar_button_id;
		private String bundle_name_page;
		private String bundle_format_page;
		private String search_id;
		private String notes_id;
		private String list_component_id;
		private int divider_size;
		private String title_button;
		private String nib;
		private String message;
		/**
		 * getCtrl_instance_id falls back to controller_instance when this one is null or empty.
		 */
		private String ctrl_instance_id;
		private HashMap<String, Object> inline_model_conf;
		private String behaviour;
		private String action_type;
		private String search_param;
		/**
		 * Boxed so that "never set" (null) differs from an explicit value; getColumns_count turns
		 * null into 1.
		 */
		private Integer columns_count;
		private String context_url;
		private String label1_text;
		private String label2_text;
		private String end_point;
		private String method;
		private String handler;
		private String form_component_id;
		private String form_serialization_policy;
		private String confirm_button_text;
		private String confirm_button_id;
		private String location_binding;
		private String annotation_binding;
		private String title_image;
		/**
		 * Boxed like columns_count; getShow_ui turns null into 1.
		 */
		private Integer show_ui;
		private String controller_instance;
		private String list_view_id;
		private String navigation_bar_button_id;
		private String no_result_view_id;
		private String no_data_glyph;
		private String no_data_message;
		private String pager_component_id;
		private String search_component_id;
		private String no_result_director_id;
		private String see_all_param;
		private String[] filters_on_targets;
		private String[] filters_on_fields;
		private String ui_view_identifier;
		private String ui_view_name;
		private HashMap<String, Object> ui_view_properties;
		private int show_user_location;
		private String detail_segue_id;
		private int inter_line_spacing;
		private int inter_item_spacing;
		/**
		 * Always four ints; the no-argument constructor sets all four to 0.
		 */
		private int[] edge_insets;
		private int paging_enable;
		private int hide_button;
		private int allow_multiple_selection;
		private String model_provider_class;
		private String setting_image;
		private String key;
		private Object value;
		private String offline_cache_channel;
		private String context_key;
		private String navigation_bar_id;
		private String output_filter_name;
		private String drawer_icon_glyph;
		private String drawer_start_position;
		private String comparison_key;
		private String background_container;
		private String foreground_container;
		private int autoclean;

		/**
		 * Empty defaults let most callers use strings and collections without null checks.
		 * Collections set through the setters are stored by reference, not copied.
		 */
		public Args() {
			userid = "";
			parent_id = "";
			back_button_title = "";
			localize_title = "";
			type = "";
			target = "";
			lat = "";
			lng = "";
			direction = "";
			params_format = "";
			segue = "";
			template = "";
			title_button = "";
			ctrl_instance_id = "";
			nib = "";
			end_point = "";
			method = "";
			title_image = "";
			handler = "";
			title = "";
			message = "";
			_class = "";
			divider_size = 0;
			build_args = new HashMap<String, Object>();
			controller_class = "";
			action = new HashMap<String, Object>();
			controller_sequence = new ArrayList<HashMap<String, Object>>();
			// Zero-length arrays, not null, so loops over these run zero times on a default Args.
			routes = new HashMap[0];
			base_components = new HashMap[0];
			base_styles = new HashMap[0];
			right_buttons = new HashMap[0];
			sorting_options = new HashMap[0];
			base_layout = new HashMap<String, Object>(0);
			data = new HashMap<String, Object>(0);
			inline_model_conf = new HashMap<String, Object>(0);
			target_container = new HashMap<String, Object>(0);
			next_node_components = new HashMap[0];
			layout_params = null;
			static_data = null;
			view_model_id = "";
			field = "";
			text = "";
			form_component_id = "";
			form_serialization_policy = "";
			confirm_button_id = "";
			datasource_filter_param_name = "";
			data_source_uid = "";
			data_source_id = "";
			datasource_uid = "";
			list_component_id = "";
            no_result_director_id = "";
			list_view_id = "";
			storage_path = "";
			navbar_button_id = "";
			bundle_name_page = "";
			bundle_format_page = "";
			navbar_component_id = "";
			datasource_component_id = "";
			behaviour = "";
			action_type = "";
			search_param = "";
			context_url = "";
			label1_text = "";
			label2_text = "";
			controller_instance = "";
			// Left null on purpose so the getters can supply their default of 1.
			columns_count = null;
			show_ui = null;
			confirm_button_text = "";
			location_binding = "";
			annotation_binding = "";
			navigation_bar_id = "";
			navigation_bar_button_id = "";
			no_result_view_id = "";
            pager_component_id = "";
            search_component_id = "";
			no_data_glyph = "";
			no_data_message = "";
			search_id = "";
			notes_id = "";
			navigation_bar_component_id = "";
			storage = new HashMap<String, Object>();
			location = new HashMap<String, Object>();
			default_filters = new HashMap<String, Object>();
			options = new HashMap<String, Object>();
			view_model_data = new HashMap<String, Object>();
			allowed_query_items = new String[0];
			path = "";
			languages = new String[0];
			offline_cache_channel = "";
			context_key = "";
			apply_filtering = false;
			filters_on_targets = new String[0];
			filters_on_fields = new String[0];
			ui_view_identifier = "";
			ui_view_name = "";
			ui_view_properties = new HashMap<String, Object>();
			show_user_location = 0;
			detail_segue_id = "";
			inter_line_spacing = 0;
			inter_item_spacing = 0;
			edge_insets = ((new int[] {0,0,0,0}));
			paging_enable = 0;
			model_provider_class = "";
			setting_image = "";
			key = "";
			value = null;
			output_filter_name="";
            see_all_param="";
			// The only string field given a fixed non-empty default instead of "".
			drawer_icon_glyph = "f036";
			drawer_start_position = "";
			background_container= "";
			foreground_container = "";
			hide_button = 0;
			allow_multiple_selection = 0;
			comparison_key = "";
			autoclean = 0;
		}

		/**
		 * There is no setter for this field; after the no-argument constructor it reads 0.
		 */
		public int getAutoclean() {
			return autoclean;
		}

		public String getComparison_key() {
			return comparison_key;
		}

		public int getAllow_multiple_selection() {
			return allow_multiple_selection;
		}

		public int getHide_button() {
			return hide_button;
		}

		public void setBackground_container(String background_container) {
			this.background_container = background_container;
		}

		public String getBackground_container() {
			return background_container;
		}

		public void setForeground_container(String foreground_container) {
			this.foreground_container = foreground_container;
		}

		public String getForeground_container() {
			return foreground_container;
		}

		public String getDrawer_start_position() {
			return drawer_start_position;
		}

		public String getDrawer_icon_glyph() {
			return drawer_icon_glyph;
		}

		public String getSee_all_param() {
			return see_all_param;
		}

		public String getOutput_filter_name() {
			return output_filter_name;
		}

		public String getKey() {
			return key;
		}

		public String getSetting_image() {
			return setting_image;
		}

		public void setModel_provider_class(String model_provider_class) {
			this.model_provider_class = model_provider_class;
		}

		public String getModel_provider_class() {
			return model_provider_class;
		}

		public String getOffline_cache_channel() {
			return offline_cache_channel;
		}

		public void setOffline_cache_channel(String offline_cache_channel) {
			this.offline_cache_channel = offline_cache_channel;
		}

		public String getContext_key() {
			return context_key;
		}

		public void setContext_key(String context_key) {
			this.context_key = context_key;
		}

		public Caching getCaching() {
			return caching;
		}

		public void setCaching(Caching caching) {
			this.caching = caching;
		}

		public String getPager_component_id() {
			return pager_component_id;
		}

		public void setPager_component_id(String pager_component_id) {
			this.pager_component_id = pager_component_id;
		}

		public String getSearch_component_id() {
			return search_component_id;
		}

		public void setSearch_component_id(String search_component_id) {
			this.search_component_id = search_component_id;
		}
		
		public String getSearch_id() {
			return search_id;
		}

		public void setSearch_id(String search_id) {
			this.search_id = search_id;
		}

		public String getNotes_id() {
			return notes_id;
		}

		public void setNotes_id(String notes_id) {
			this.notes_id = notes_id;
		}

		public String getNo_result_view_id() {
			return no_result_view_id;
		}

		public void setNo_result_view_id(String no_result_view_id) {
			this.no_result_view_id = no_result_view_id;
		}

		public HashMap<String, Object> getView_model_data() {
			return view_model_data;
		}
		
		public void setView_model_data(HashMap<String, Object> view_model_data) {
			this.view_model_data = view_model_data;
		}

		public String getNavigation_bar_id() {
			return navigation_bar_id;
		}

		public void setNavigation_bar_id(String navigation_bar_id) {
			this.navigation_bar_id = navigation_bar_id;
		}

		public String getNavigation_bar_button_id() {
			return navigation_bar_button_id;
		}

		public void setNavigation_bar_button_id(String navigation_bar_button_id) {
			this.navigation_bar_button_id = navigation_bar_button_id;
		}

		public String getAnnotation_binding() {
			return annotation_binding;
		}

		public String getNo_result_director_id() {
			return no_result_director_id;
		}

		public void setNo_result_director_id(String no_result_director_id) {
			this.no_result_director_id = no_result_director_id;
		}

		public void setAnnotation_binding(String annotation_binding) {
			this.annotation_binding = annotation_binding;
		}

		public String getLocation_binding() {
			return location_binding;
		}

		public void setLocation_binding(String location_binding) {
			this.location_binding = location_binding;
		}

		public String getTitle_image() {
			return title_image;
		}

		public void setTitle_image(String title_image) {
			this.title_image = title_image;
		}

		public String getConfirm_button_text() {
			return confirm_button_text;
		}

		public void setConfirm_button_text(String confirm_button_text) {
			this.confirm_button_text = confirm_button_text;
		}

		public String getLabel1_text() {
			return label1_text;
		}

		public void setLabel1_text(String label1_text) {
			this.label1_text = label1_text;
		}

		public String getLabel2_text() {
			return label2_text;
		}

		public void setLabel2_text(String label2_text) {
			this.label2_text = label2_text;
		}

		public String getEnd_point() {
			return end_point;
		}

		public void setEnd_point(String end_point) {
			this.end_point = end_point;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getHandler() {
			return handler;
		}

		public void setHandler(String handler) {
			this.handler = handler;
		}

		public String getForm_component_id() {
			return form_component_id;
		}

		public void setForm_component_id(String form_component_id) {
			this.form_component_id = form_component_id;
		}

		public String getForm_serialization_policy() {
			return form_serialization_policy;
		}

		public void setForm_serialization_policy(String form_serialization_policy) {
			this.form_serialization_policy = form_serialization_policy;
		}

		public HashMap<String, Object> getLocation() {
			return location;
		}

		public void setLocation(HashMap<String, Object> location) {
			this.location = location;
		}

		public String getContext_url() {
			return context_url;
		}

		public void setContext_url(String context_url) {
			this.context_url = context_url;
		}

		public String getConfirm_button_id() {
			return confirm_button_id;
		}

		public void setConfirm_button_id(String confirm_button_id) {
			this.confirm_button_id = confirm_button_id;
		}

		public String getAction_type() {
			return action_type;
		}

		public void setAction_type(String action_type) {
			this.action_type = action_type;
		}

		public String getSearch_param() {
			return search_param;
		}

		public void setSearch_param(String search_param) {
			this.search_param = search_param;
		}

		public int getColumns_count() {
			// Worked case: unset (null) returns 1, and after setColumn_count(3) it returns 3. The
			// setter's name is setColumn_count, not setColumns_count.
			return columns_count == null ? 1 : columns_count;
		}

		public void setColumn_count(int column_count) {
			this.columns_count = column_count;
		}

		public String getBehaviour() {
			return behaviour;
		}

		public void setBehaviour(String behaviour) {
			this.behaviour = behaviour;
		}

		public String getDatasource_component_id() {
			return datasource_component_id;
		}

		public void setDatasource_component_id(String datasource_component_id) {
			this.datasource_component_id = datasource_component_id;
		}

		public String getNavbar_component_id() {
			return navbar_component_id;
		}

		public void setNavbar_component_id(String navbar_component_id) {
			this.navbar_component_id = navbar_component_id;
		}

		public String getNavbar_button_id() {
			return navbar_button_id;
		}

		public void setNavbar_button_id(String navbar_button_id) {
			this.navbar_button_id = navbar_button_id;
		}

		public HashMap[] getSorting_options() {
			return sorting_options;
		}

		public void setSorting_options(HashMap[] sorting_options) {
			this.sorting_options = sorting_options;
		}

		public String getBundle_name_page() {
			return bundle_name_page;
		}

		public void setBundle_name_page(String bundle_name_page) {
			this.bundle_name_page = bundle_name_page;
		}

		public String getBundle_format_page() {
			return bundle_format_page;
		}

		public void setBundle_format_page(String bundle_format_page) {
			this.bundle_format_page = bundle_format_page;
		}

		public String getList_view_id() {
			return list_view_id;
		}

		public HashMap<String, Object> getStorage() {
			return storage;
		}

		public void setStorage(HashMap<String, Object> storage) {
			this.storage = storage;
		}

		public int getShow_ui() {
			// Unset reads as 1, while an explicit 0 stays 0. There is no setter in this class, so
			// after the no-argument constructor this always returns 1.
			return show_ui == null ? 1 : show_ui;
		}

		public String getNavigation_bar_component_id() {
			return navigation_bar_component_id;
		}

		public String getStorage_path() {
			return storage_path;
		}

		public HashMap[] getRight_buttons() {
			return right_buttons;
		}

		public String getList_component_id() {
			return list_component_id;
		}

		public String getDatasource_filter_param_name() {
			return datasource_filter_param_name;
		}

		public HashMap<String, Object> getDefault_filters() {
			return default_filters;
		}

		public String getDatasource_uid() {

			// Precedence is datasource_uid, then data_source_id, then data_source_uid, which is
			// not the declaration order. Worked case: "", "" and "ds9" give "ds9"; "a" and "b"
			// give "a". When all three are null or empty the result is "", never null.
			return datasource_uid != null && datasource_uid.length() > 0 ? datasource_uid
					: data_source_id != null && data_source_id.length() > 0 ? data_source_id
							: data_source_uid != null && data_source_uid.length() > 0 ? data_source_uid
									: "";
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public HashMap<String, Object> getOptions() {
			return options;
		}

		public void setOptions(HashMap<String, Object> options) {
			this.options = options;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getView_model_id() {
			return view_model_id;
		}

		public void setView_model_id(String view_model_id) {
			this.view_model_id = view_model_id;
		}

		public BinderModel[] getBindings() {
			return bindings;
		}

		public void setBindings(BinderModel[] bindings) {
			this.bindings = bindings;
		}

		/**
		 * Returns the inner styles array, which is null until setStyles_component is called.
		 */
		public HashMap<String, Object>[] getStyles_component() {
			return styles;
		}

		public void setStyles_component(HashMap<String, Object>[] styles_component) {
			this.styles = styles_component;
		}

		public String getCtrl_instance_id() {
			// Worked case: ctrl_instance_id "c1" gives "c1"; "" gives controller_instance, which
			// is itself "" by default. Unlike getDatasource_uid, this can return null when
			// ctrl_instance_id is empty and controller_instance was set to null.
			return ctrl_instance_id != null && ctrl_instance_id.length() != 0 ? ctrl_instance_id
					: controller_instance;
		}

		public void setCtrl_instance_id(String ctrl_instance_id) {
			this.ctrl_instance_id = ctrl_instance_id;
		}

		public HashMap<String, Object> getInline_model_conf() {
			return inline_model_conf;
		}

		public void setInline_model_conf(HashMap<String, Object> inline_model_conf) {
			this.inline_model_conf = inline_model_conf;
		}

		/**
		 * The getter and setter names reverse the field's words: target_container is read and
		 * written as Container_target.
		 */
		public HashMap<String, Object> getContainer_target() {
			return target_container;
		}

		public void setContainer_target(HashMap<String, Object> target_container) {
			this.target_container = target_container;
		}

		public HashMap[] getNext_node_components() {
			return next_node_components;
		}

		public void setNext_node_components(HashMap[] next_node_components) {
			this.next_node_components = next_node_components;
		}

		public HashMap[] getBase_components() {
			return base_components;
		}

		public void setBase_components(HashMap[] base_components) {
			this.base_components = base_components;
		}

		public HashMap[] getBase_styles() {
			return base_styles;
		}

		public void setBase_styles(HashMap[] base_styles) {
			this.base_styles = base_styles;
		}

		public HashMap<String, Object> getBase_layout() {
			return base_layout;
		}

		public void setBase_layout(HashMap<String, Object> base_layout) {
			this.base_layout = base_layout;
		}

		public int getDivider_size() {
			return divider_size;
		}

		public void setDivider_size(int divider_size) {
			this.divider_size = divider_size;
		}

		public HashMap<String, Object> getData() {
			return data;
		}

		public void setData(HashMap<String, Object> data) {
			this.data = data;
		}

		public String getNib() {
			// The fallback to _class happens only when nib is null. Because the constructor sets
			// nib to "", a default nib does not fall back: nib "" with _class "ListCell" gives "",
			// while nib null with _class "ListCell" gives "listcell".
			String ret = nib != null ? nib : _class;

			// Any non-empty choice is lowercased; a null or empty choice becomes "", so callers
			// never receive null.
			if (ret != null && ret.length() > 0) {
				ret = ret.toLowerCase();
			} else {
				ret = "";
			}
			return ret;
		}

		public void setNib(String nib) {
			this.nib = nib;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public ArrayList<HashMap<String, Object>> getController_sequence() {
			return controller_sequence;
		}

		public void setController_sequence(
				ArrayList<HashMap<String, Object>> controller_sequence) {
			this.controller_sequence = controller_sequence;
		}

		/**
		 * Backed by title_button; the accessor names reverse the field's words.
		 */
		public String getButton_title() {
			return title_button;
		}

		public void setButton_title(String button_title) {
			this.title_button = button_title;
		}

		public HashMap[] getRoutes() {
			return routes;
		}

		public void setRoutes(HashMap[] routes) {
			this.routes = routes;
		}

		public DataModel getStatic_data() {
			return static_data;
		}

		public void setStatic_data(DataModel static_data) {
			this.static_data = static_data;
		}

		public String getTemplate() {
			return template;
		}

		public String getText() {
			return text;
		}

		public void setTemplate(String template) {
			this.template = template;
		}

		public String getDirection() {
			return direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public HashMap<String, Object> getBuild_args() {
			return build_args;
		}

		public void setBuild_args(HashMap<String, Object> build_args) {
			this.build_args = build_args;
		}

		public String getController_class() {
			return controller_class;
		}

		public void setController_class(String controller_class) {
			this.controller_class = controller_class;
		}

		public LayoutParams getLayout_params() {
			return layout_params;
		}

		public void setLayout_params(LayoutParams layout_params) {
			this.layout_params = layout_params;
		}

		public String getParams_format() {
			return params_format;
		}

		public String getSegue() {
			return segue;
		}

		public void setSegue(String segue) {
			this.segue = segue;
		}

		public void setParams_format(String params_format) {
			this.params_format = params_format;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getParent_id() {
			return parent_id;
		}

		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}

		public String getBack_button_title() {
			return back_button_title;
		}

		public void setBack_button_title(String back_button_title) {
			this.back_button_title = back_button_title;
		}

		public String getLocalize_title() {
			return localize_title;
		}

		public void setLocalize_title(String localize_title) {
			this.localize_title = localize_title;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public Api getApi() {
			return api;
		}

		public void setApi(Api api) {
			this.api = api;
		}

		public void setNo_data_glyph(String no_data_glyph) {
			this.no_data_glyph = no_data_glyph;
		}

		public void setNo_data_message(String no_data_message) {
			this.no_data_message = no_data_message;
		}

		public String getNo_data_glyph() {
			return this.no_data_glyph;
		}

		public String getNo_data_message() {
			return this.no_data_message;
		}

		/**
		 * Same field as getLayout_params and setLayout_params, so either pair sees the other's
		 * writes.
		 */
		public LayoutParams getParams() {
			return layout_params;
		}

		public void setParams(LayoutParams params) {
			layout_params = params;
		}

		public HashMap<String, Object> getAction() {
			return action;
		}

		public void setAction(HashMap<String, Object> action) {
			this.action = action;
		}

		
		public void setAllowed_query_items(String[] allowed_query_items) {
			this.allowed_query_items = allowed_query_items;
		}
		
		public String[] getAllowed_query_items() {
			return allowed_query_items;
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		public String getPath() {
			return this.path;
		}
		
		public void setLanguages(String[] languages) {
			this.languages = languages;
		}
		
		public String[] getLanguages() {
			return this.languages;
		}

		/**
		 * There is no setter here; a default Args reports false.
		 */
		public boolean isApply_filtering() {
			return apply_filtering;
		}
		
		/**
		 * Both filter arrays start with length zero and have no setters in this class.
		 */
		public String[] getFilters_on_fields() {
			return filters_on_fields;
		}
		
		public String[] getFilters_on_targets() {
			return filters_on_targets;
		}
		
		public String getUi_view_identifier() {
			return ui_view_identifier;
		}
		
		public String getUi_view_name() {
			return ui_view_name;
		}
		
		public HashMap<String, Object> getUi_view_properties() {
			return ui_view_properties;
		}
		
		public int getShow_user_location() {
			return show_user_location;
		}
		
		public String getDetail_segue_id() {
			return detail_segue_id;
		}
		
		public int getInter_line_spacing() {
			return inter_line_spacing;
		}
		
		public int getInter_item_spacing() {
			return inter_item_spacing;
		}
		
		/**
		 * Returns the live four-element array, so writing into it changes this Args for every
		 * later reader.
		 */
		public int[] getEdge_insets() {
			return edge_insets;
		}
		
		public int getPaging_enable() {
			return paging_enable;
		}
		
		/**
		 * Typed as Object with no cast, and null after the no-argument constructor; callers must
		 * check its type before using it.
		 */
		public Object getValue() {
			return value;
		}
		
	}
}
