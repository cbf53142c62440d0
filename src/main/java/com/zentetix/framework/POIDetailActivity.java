/*
 * Shows the detail screen for one point of interest. onCreate works out the item id from the
 * launch intent, seeds detailMap from the intent data, and then either fetches the record with
 * POIDetailTask when the device is online or uses the intent data or the local database row when
 * it is not. onCreateContentView reads detailMap and several configuration maps to build the
 * action buttons, the map, the HTML body, the rating widget and the comments view. The click
 * listeners it installs later read fields it fills in, such as the build-param maps and
 * poi_uniqueid. detailMap must be filled before onCreateContentView runs, which happens either in
 * the task's onPostExecute or directly on the offline path.
 */
package com.zentetix.framework;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.LocaleUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail activity for one point of interest. It inherits the screen scaffolding, detailMap, the
 * database helper, the forms list and the gallery state from its parent activity class.
 */
public final class POIDetailActivity extends PayPalPaymentActivity {

	/**
	 * Kept in a field so that onDestroy can cancel a fetch that is still running.
	 */
	private POIDetailTask poiDetailTask;
	/**
	 * Id of the item being shown. Once onCreate has run it may be null, and that null skips both
	 * the network load and the offline load.
	 */
	private String poi_uniqueid = "";

	private LinearLayout showMenuContainer;
	private LinearLayout feedContainer;

	/**
	 * Filled from the "social_feed" JSON of detailMap by getFeeds, on both the online and the
	 * offline path.
	 */
	private HashMap<String, Object> social_feeds;
	/**
	 * Filled from the "rating" JSON of detailMap by getRatings. The rating widget itself parses
	 * the raw "rating" string again in onCreateContentView.
	 */
	private HashMap<String, Object> ratings;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Values carried by the launch intent. They seed detailMap and are the first place the
		// item id is looked for.
		HashMap<String, Object> values = Utils.getBundleValues(getIntent());

		HashMap<String, Object> context_args = new HashMap<String, Object>();

		try {

			// When there is no "context_args" entry, toString on null throws and the catch keeps
			// the empty map. If the parser returns null instead, context_args becomes null, which
			// the id lookup and updateDetailMap both tolerate.
			String context_args_string = values.get("context_args").toString();

			context_args = (HashMap<String, Object>) JSONParser.getInstance()
					.parse(context_args_string, HashMap.class);

			HashMapUtils.printObjectMap(context_args);

		} catch (Exception e) {

			e.printStackTrace();
		}

		try {

			// The id is taken from the first source that has it: intent bundle values, then the
			// raw string extra, then context_args. Any failure leaves it null.
			if (values.containsKey("uniqueid")) {

				poi_uniqueid = values.get("uniqueid").toString();

			} else if (getIntent().hasExtra("uniqueid")) {

				poi_uniqueid = getIntent().getStringExtra("uniqueid");

			} else if (context_args != null
					&& context_args.containsKey("uniqueid")) {

				poi_uniqueid = context_args.get("uniqueid").toString();

			} else {

				poi_uniqueid = null;
			}

		} catch (Exception e) {
			poi_uniqueid = null;
		}

		// This block runs after the lookup chain, so a "uniqueid" inside controller_args overrides
		// whatever was found above. If the extra or the key is missing, toString on null throws,
		// and the earlier value is kept.
		try {

			Object controller_args_obj = Utils.getBundleValue(getActivity()
					.getIntent(), "controller_args");

			String controller_args = controller_args_obj.toString();

			LinkedTreeMap<String, Object> controller_args_map = (LinkedTreeMap<String, Object>) JSONParser
					.getInstance().parse(controller_args, LinkedTreeMap.class);

			poi_uniqueid = controller_args_map.get("uniqueid").toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		Debug.log("# POI_UNIQUEID : " + poi_uniqueid);

		// Cleared so that updateDetailMap starts from a new empty map rather than merging into
		// state left by the parent activity.
		detailMap = null;

		// The order matters: context_args is merged second, so for a key present in both, its
		// value replaces the intent's value.
		updateDetailMap(values);
		updateDetailMap(context_args);

		Debug.log("# SIZE OF DETAIL MAP : " + this.detailMap.size());

		// An optional custom background image for this section is loaded only when the setting key
		// exists.
		if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {

			bgContainer
					.loadImage(IPConstants
							.getKeySafely("app_custom_locations_bg"), true,
							null);
		}

		// The detail layout is inflated with its scroll container. detailView is then used for the
		// findViewById lookups in onCreateContentView.
		detailView = setContentView(R.layout.location_detail_view_layout2,
				R.id.location_main_scroll_container);

		// Sets up mScrollView, which both branches below hide and show.
		setScrollView();

		// Online path: the content stays hidden behind the progress dialog, and
		// onCreateContentView runs later from POIDetailTask.onPostExecute. The request URL is also
		// saved under "detail_view_url" in preferences.
		if (haveNetConnection() && poi_uniqueid != null) {

			Debug.log("# CONNECTED");

			showProgressDialog();

			mScrollView.setVisibility(View.GONE);

			poiDetailTask = new POIDetailTask(poi_uniqueid, true);

			String url = poiDetailTask.setupRequest();

			mAppPreference.putString("detail_view_url", url);

			poiDetailTask.run(url);

		} else {

			Debug.log("# NOT CONNECTED");

			// Offline path. Without an id nothing is loaded and the screen stays as inflated.
			if (poi_uniqueid != null) {

				showProgressDialog();

				mScrollView.setVisibility(View.GONE);

				// More than four entries counts as a complete record passed in by the caller. For
				// example, an intent that carries only "uniqueid" and a few arguments falls
				// through to the database lookup.
				if (detailMap != null && detailMap.size() > 4) {

					String comments_json = detailMap.get("comments");
					getComments(comments_json);

					String ratings_json = detailMap.get("rating");
					String social_feeds_json = detailMap.get("social_feed");

					ratings = getRatings(ratings_json);
					social_feeds = getFeeds(social_feeds_json);

				} else {

					Debug.log("# I HAVE NOT A DETAIL MAP OBJECT");

					// Reads the stored row for this id from the POI table. When there is no row,
					// detailMap keeps what the intent supplied.
					Cursor c = this.mDatabaseHelper
							.getDetailByUniqueId(
									QueryFactory.TABLE_NAME_POI,
									poi_uniqueid);

					if (c.getCount() > 0) {

						c.moveToFirst();

						CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = converter(c);

						// detailMap is replaced only when a row exists. It holds the first
						// converted row, or an empty map if the conversion yields nothing.
						detailMap = new ConcurrentHashMap<String, String>();
						if (staffData != null && staffData.size() > 0) {
							detailMap = staffData.get(0);
						}

					}
					// Hands the cursor to the shared helper once the row has been copied out.
					Utils.manageCursor(c);
				}

				mScrollView.setVisibility(View.VISIBLE);

				// Offline, the content is built right away, because no task will call
				// onCreateContentView.
				onCreateContentView();
			}
		}

		// The scroll container's background comes from the configured color. The null check lets
		// layouts without that id pass.
		if (findViewById(R.id.location_main_scroll_container) != null) {
			findViewById(R.id.location_main_scroll_container)
					.setBackgroundColor(
							ColorParser.parseColor(IPConstants
									.getKeySafely("app_std_detail_scrollview_bg_color")));
		}

	}

	/**
	 * Parsed from the item's "social_feed" JSON. The feed button needs it to be non-empty and
	 * reads its "feed_id" when clicked.
	 */
	HashMap<String, Object> feed_args = null;

	/**
	 * Configuration maps taken from the intent's "legacy_args" or "controller_args" extras.
	 * onCreateContentView replaces any that are null with empty maps, so later code can call
	 * containsKey and size on them.
	 */
	LinkedTreeMap<String, Object> legacy_args = null;
	LinkedTreeMap<String, Object> controller_args = null;
	LinkedTreeMap<String, Object> detail_context = null;
	LinkedTreeMap<String, Object> rating_widget_styles = null;
	LinkedTreeMap<String, Object> rating_control_build_params = null;
	LinkedTreeMap<String, Object> social_feed_build_params = null;
	LinkedTreeMap<String, Object> social_feed_instagram_build_params = null;
	LinkedTreeMap<String, Object> related_products_build_params = null;
	/**
	 * True when "social_feed_build_params" appears either as an intent value or inside
	 * detail_context. It decides whether the feed button is shown.
	 */
	private boolean has_social_feed_build_params;
	/**
	 * Works the same way for "related_products_build_params", and decides whether the
	 * related-contents button is shown.
	 */
	private boolean has_related_products_build_params;
	/**
	 * Navigation instance ids used to open the rating form and the rating listings. They fall back
	 * to "" when not configured.
	 */
	String rating_container_id = "";
	String rating_listings_container_id = "";
	/**
	 * Screen name of the item's Instagram account, taken from the last "instagram" entry of
	 * "social_accounts". An empty value hides the Instagram button.
	 */
	String instagram_account = "";

	@Override
	public void onCreateContentView() {

		// Every value is read from detailMap. A missing key gives null, and each use below checks
		// for null or emptiness on its own terms.
		String address = detailMap.get("address");
		String alias = detailMap.get("alias");
		String category = detailMap.get("category");
		String category_id = detailMap.get("category_id");
		String category_info = detailMap.get("category_info");
		String city = detailMap.get("city");
		String color = detailMap.get("color");
		String cover_gallery = detailMap.get("cover_gallery");
		String default_location = detailMap.get("default_location");
		String gallerypreview = detailMap.get("gallerypreview");
		String icon = detailMap.get("icon");
		String email1 = detailMap.get("email1");
		String email2 = detailMap.get("email2");
		String image = detailMap.get("image");
		String image_height = detailMap.get("image_height");
		String image_width = detailMap.get("image_width");
		String last_update = detailMap.get("last_update");
		String lat = detailMap.get("lat");
		String lng = detailMap.get("lng");
		String name = detailMap.get("name");
		String title = detailMap.get("title");
		String phone1 = detailMap.get("phone1");
		String phone2 = detailMap.get("phone2");
		String phone3 = detailMap.get("phone3");
		String rating = detailMap.get("rating");
		String social_feed = detailMap.get("social_feed");
		String social_accounts = detailMap.get("social_accounts");
		String suggestions = detailMap.get("suggestions");
		String text = detailMap.get("text");
		String uniqueid = detailMap.get("uniqueid");
		String zip = detailMap.get("zip");
		String link_name_1 = detailMap.get("link_name_1");
		String link_name_2 = detailMap.get("link_name_2");
		// The link fields go through Utils.urlBuilder before use. The share button and the web
		// buttons rely on these processed values.
		String link_url_1 = Utils
				.urlBuilder(detailMap.get("link_url_1"));
		String link_url_2 = Utils
				.urlBuilder(detailMap.get("link_url_2"));

		String app_link_android = detailMap.get("app_link_android");

		String url = Utils
				.urlBuilder(detailMap.get("url"));

		String website = Utils
				.urlBuilder(detailMap.get("website"));

		// Copies the main fields back onto the intent, so code that reads the intent later (for
		// example the parent's content setup) sees the values that were actually loaded.
		Utils.copyBundleValue("lat", lat, getIntent());
		Utils.copyBundleValue("lng", lng, getIntent());
		Utils.copyBundleValue("name", name, getIntent());
		Utils.copyBundleValue("title", title, getIntent());
		Utils.copyBundleValue("image", image, getIntent());
		Utils.copyBundleValue("address", address, getIntent());

		// Printing debug infos for bundle keys and values
		for (Map.Entry<String, String> entry : detailMap.entrySet()) {

			Debug.log("# BASEAPPACTIVITY : FROM DETAIL MAP : " + entry.getKey()
					+ ", " + entry.getValue());

			// Every detailMap entry is also written onto the intent, which overwrites older intent
			// values under the same key.
			Utils.copyBundleValue(entry.getKey(), entry.getValue(), getIntent());
		}

		// Logs the resulting intent contents only. Nothing is changed here.
		for (Map.Entry<String, Object> entry : Utils
				.getBundleValues(this).entrySet()) {

			Debug.log("# BASEAPPACTIVITY : FROM INTENT : " + entry.getKey()
					+ ", " + entry.getValue());
		}

		try {

			// legacy_args is parsed once from the "legacy_args" extra. A missing extra or a parse
			// error sets it to an empty map, which also skips the controller_args fallback below.
			if (legacy_args == null)

				legacy_args = (LinkedTreeMap<String, Object>) JSONParser
						.getInstance().parse(
								getActivity().getIntent().getExtras()
										.getString("legacy_args"),
								LinkedTreeMap.class);

		} catch (Exception e) {

			e.printStackTrace();

			legacy_args = new LinkedTreeMap<String, Object>();
		}

		try {

			// Reached with null only when the parser returned null. legacy_args is then taken from
			// the "legacy_args" entry nested inside the "controller_args" extra.
			if (legacy_args == null) {

				controller_args = (LinkedTreeMap<String, Object>) JSONParser
						.getInstance().parse(
								getActivity().getIntent().getExtras()
										.getString("controller_args"),
								LinkedTreeMap.class);

				legacy_args = (LinkedTreeMap<String, Object>) controller_args
						.get("legacy_args");

			}

		} catch (Exception e) {

			e.printStackTrace();

			controller_args = new LinkedTreeMap<String, Object>();

			legacy_args = new LinkedTreeMap<String, Object>();
		}

		try {

			// Both maps are nested under legacy_args. A missing level, or a value that is not a
			// map, lands in the catch and both are reset to empty maps.
			detail_context = (LinkedTreeMap<String, Object>) legacy_args
					.get("detail_context");

			rating_widget_styles = (LinkedTreeMap<String, Object>) detail_context
					.get("rating_widget_styles");

		} catch (Exception e) {

			e.printStackTrace();

			detail_context = new LinkedTreeMap<String, Object>();
			rating_widget_styles = new LinkedTreeMap<String, Object>();
		}

		try {

			// Each flag may come from the intent or from detail_context. Only the detail_context
			// copy supplies the actual parameters that the buttons read.
			has_social_feed_build_params = Utils.hasBundleValue(getIntent(),
					"social_feed_build_params")
					|| detail_context.containsKey("social_feed_build_params");

			has_related_products_build_params = Utils.hasBundleValue(
					getIntent(), "related_products_build_params")
					|| detail_context
							.containsKey("related_products_build_params");

			if (detail_context.containsKey("social_feed_build_params")) {

				Object social_feed_build_params_obj = detail_context
						.get("social_feed_build_params");

				social_feed_build_params = (LinkedTreeMap<String, Object>) social_feed_build_params_obj;
			}

			if (detail_context.containsKey("social_feed_instagram_build_params")) {

				Object social_feed_instagram_build_params_obj = detail_context
						.get("social_feed_instagram_build_params");

				social_feed_instagram_build_params = (LinkedTreeMap<String, Object>) social_feed_instagram_build_params_obj;
			}

			if (detail_context.containsKey("related_products_build_params")) {

				Object related_products_build_params_obj = detail_context
						.get("related_products_build_params");

				related_products_build_params = (LinkedTreeMap<String, Object>) related_products_build_params_obj;
			}

			if (detail_context.containsKey("rating_control_build_params")) {

				Object rating_control_build_params_obj = detail_context
						.get("rating_control_build_params");

				rating_control_build_params = (LinkedTreeMap<String, Object>) rating_control_build_params_obj;
			}

			// For the container ids, the copy inside rating_control_build_params takes precedence
			// over a key directly in detail_context. If neither exists, the field keeps its
			// previous value.
			if (rating_control_build_params != null
					&& rating_control_build_params
							.containsKey("rating_container_id")) {

				Object rating_container_id_obj = rating_control_build_params
						.get("rating_container_id");

				rating_container_id = (String) rating_container_id_obj;

			} else if (detail_context.containsKey("rating_container_id")) {

				Object rating_container_id_obj = detail_context
						.get("rating_container_id");

				rating_container_id = (String) rating_container_id_obj;
			}

			if (rating_control_build_params != null
					&& rating_control_build_params
							.containsKey("rating_listings_container_id")) {

				Object rating_listings_container_id_obj = rating_control_build_params
						.get("rating_listings_container_id");

				rating_listings_container_id = (String) rating_listings_container_id_obj;

			} else if (detail_context.containsKey("rating_listings_container_id")) {

				Object rating_listings_container_id_obj = detail_context
						.get("rating_listings_container_id");

				rating_listings_container_id = (String) rating_listings_container_id_obj;
			}

		} catch (Exception e) {

			// Any cast or lookup failure resets the container ids and all four build-param maps
			// together, so the rating and button code sees a consistent empty configuration.
			e.printStackTrace();

			rating_container_id = "";
			rating_listings_container_id = "";

			rating_control_build_params = new LinkedTreeMap<String, Object>();
			social_feed_build_params = new LinkedTreeMap<String, Object>();
			social_feed_instagram_build_params = new LinkedTreeMap<String, Object>();
			related_products_build_params = new LinkedTreeMap<String, Object>();
		}

		// From here on, none of these fields is null. The button listeners and the rating code
		// call size and containsKey on them without checking.
		if (controller_args == null) {

			controller_args = new LinkedTreeMap<String, Object>();
		}

		if (legacy_args == null) {

			legacy_args = new LinkedTreeMap<String, Object>();
		}

		if (detail_context == null) {

			detail_context = new LinkedTreeMap<String, Object>();
		}

		if (rating_widget_styles == null) {

			rating_widget_styles = new LinkedTreeMap<String, Object>();
		}

		if (rating_container_id == null) {

			rating_container_id = "";
		}

		if (rating_listings_container_id == null) {

			rating_listings_container_id = "";
		}

		if (rating_control_build_params == null) {

			rating_control_build_params = new LinkedTreeMap<String, Object>();
		}

		if (social_feed_build_params == null) {

			social_feed_build_params = new LinkedTreeMap<String, Object>();
		}

		if (social_feed_instagram_build_params == null) {

			social_feed_instagram_build_params = new LinkedTreeMap<String, Object>();
		}

		if (related_products_build_params == null) {

			related_products_build_params = new LinkedTreeMap<String, Object>();
		}

		// ObjectStore acts as a persistent cache for two maps. A non-empty map is saved, and an
		// empty map is replaced by the last saved copy. For example, a screen opened without
		// rating styles reuses the styles stored by an earlier screen that had them.
		ObjectStore objectStore = new ObjectStore(this);

		if (rating_widget_styles != null && rating_widget_styles.size() > 0) {

			objectStore.storeMap("rating_widget_styles",

			HashMapUtils.linkedTreeMapToHashMap(rating_widget_styles));

		} else if (objectStore.getMap("rating_widget_styles", String.class,
				Object.class) != null) {

			rating_widget_styles = HashMapUtils.hashMapToLinkedTreeMap((HashMap<String, Object>) objectStore.getMap("rating_widget_styles", String.class,
					Object.class));
		}

		if (rating_control_build_params != null
				&& rating_control_build_params.size() > 0) {

			objectStore.storeMap("rating_control_build_params",

			HashMapUtils
					.linkedTreeMapToHashMap(rating_control_build_params));

		} else if (objectStore.getMap("rating_control_build_params", String.class,
				Object.class) != null) {

			rating_control_build_params = HashMapUtils.hashMapToLinkedTreeMap((HashMap<String, Object>) objectStore.getMap("rating_control_build_params", String.class,
					Object.class));
		}

		// The item name is shown as navigation text only when "app_navbar_uses_logo" exists and
		// equals "NO", ignoring case.
		int navTitleColor = ColorParser.parseColor(IPConstants
				.getKeySafely("app_navbar_icons_color"));

		if (IPConstants.app_settings.containsKey("app_navbar_uses_logo")
				&& IPConstants.getKeySafely("app_navbar_uses_logo")
						.compareToIgnoreCase("NO") == 0) {

			ableNavText(name, navTitleColor);
		}

		// The bottom pad id has to be set before the parent's onCreateContentView, which reads it.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;
		super.onCreateContentView();

		try {

			// The tracker is created here. getGPS reads from it in the route and info-window
			// handlers.
			gps = new GPSTracker(getActivity());

			// These defaults give a boxed layout. The configured border radius replaces the 5, and
			// the full-width setting "yes" sets margin, border width and radius all to 0.
			int margin = 10;
			int borderWidth = 2;
			int borderRadius = 5;

			// A radius that is not numeric throws. The outer catch then calls handleExceptions
			// with "nodata", and the rest of this block's view setup is skipped.
			borderRadius = Integer.parseInt(IPConstants
					.getKeySafely("app_std_border_radius"));
			if (IPConstants.getKeySafely("app_std_box_full_width")
					.equalsIgnoreCase("yes")) {

				margin = 0;
				borderWidth = 0;
				borderRadius = 0;
			}

			// Each color setting accepts the word "clear" for Color.TRANSPARENT. Any other value
			// goes through ColorParser.
			int titleColor = IPConstants.getKeySafely("app_std_title_color")
					.equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(IPConstants.app_settings
							.get("app_std_title_color"));

			int subTitleColor = IPConstants.getKeySafely(
					"app_std_subtitle_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(IPConstants.app_settings
							.get("app_std_subtitle_color"));

			int textColor = IPConstants.getKeySafely("app_std_text_color")
					.equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(IPConstants.app_settings
							.get("app_std_text_color"));

			int borderColor = IPConstants
					.getKeySafely("app_std_box_border_color").equalsIgnoreCase(
							"clear") ? Color.TRANSPARENT : ColorParser
					.parseColor(IPConstants
							.getKeySafely("app_std_box_border_color"));

			// A "clear" border also gets alpha 0, so the shaped drawable draws no visible stroke.
			int borderAlpha = IPConstants
					.getKeySafely("app_std_box_border_color").equalsIgnoreCase(
							"clear") ? 0 : 255;

			int imgBorderColor = IPConstants
					.getKeySafely("app_std_img_border_color").equalsIgnoreCase(
							"clear") ? Color.TRANSPARENT : ColorParser
					.parseColor(IPConstants
							.getKeySafely("app_std_img_border_color"));

			int backgroundColor = IPConstants
					.getKeySafely("app_std_box_bg_color").equalsIgnoreCase(
							"clear") ? Color.TRANSPARENT : ColorParser
					.parseColor(IPConstants.app_settings
							.get("app_std_box_bg_color"));

			int cityLabelColor = IPConstants.getKeySafely("app_std_label_color")
					.equalsIgnoreCase("clear") ? Color.TRANSPARENT
					: ColorParser.parseColor(IPConstants.app_settings
							.get("app_std_label_color"));

			// The setting is an opacity fraction scaled to 0–255. For example, "0.8" gives
			// Math.round(204.0) = 204, and "1" gives 255.
			int alpha = Math.round((Float.parseFloat(IPConstants
					.getKeySafely("app_std_box_bg_alpha"))) * 255);

			BitmapDrawable markerIco = (BitmapDrawable) BitmapLoader
					.getImage(IPConstants
							.getKeySafely("app_marker_svc_ico"),
							getActivity());

			// The coordinates count as missing when either one is empty, or when both are zero
			// written the same way ("0", "0.0" or "0.00"). Missing coordinates hide both the route
			// button and the map.
			boolean latLngEmpty = false;

			if (Utils.isEmpty(lat)
					|| Utils.isEmpty(lng)
					|| (lat.equals("0") && lng.equals("0"))
					|| (lat.equals("0.00") && lng.equals("0.00"))
					|| (lat.equals("0.0") && lng.equals("0.0"))) {

				latLngEmpty = true;
			}

			// The detail and text boxes get the computed side margins and a 5 px bottom margin,
			// then separate but identical shaped backgrounds.
			RelativeLayout detailContainer = (RelativeLayout) findViewById(R.id.detail_container);
			LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			detailViewLayout.setMargins(margin, 0, margin, 5);
			detailContainer.setLayoutParams(detailViewLayout);

			LinearLayout textContainer = (LinearLayout) findViewById(R.id.text_container);
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewLayout.setMargins(margin, 0, margin, 5);
			textContainer.setLayoutParams(textViewLayout);

			// .. Colors, Border Radius, Border Size
			GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(
					borderRadius, backgroundColor, borderColor, alpha,
					borderAlpha, borderWidth, null);

			GradientDrawable tcBg = CustomGradientDrawable.getShapedDrawable(
					borderRadius, backgroundColor, borderColor, alpha,
					borderAlpha, borderWidth, null);

			detailContainer.setBackgroundDrawable(lvBg);
			textContainer.setBackgroundDrawable(tcBg);

			LinearLayout shareContainer = (LinearLayout) findViewById(R.id.share_button);

			shareContainer.setVisibility(View.VISIBLE);

			// The share button is always added. Its content is worked out when it is tapped, from
			// the values captured above.
			shareBtn = new ClickableLayout(getActivity(),
					"share");
			shareBtn.setTexts(IPConstants
					.getKeySafely("icon_share"),
					R.string.std_link_share);

			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared link is the first non-null of url, link_url_1, link_url_2 and
					// website. If all are null it falls back to app_link_android, which may itself
					// be null.
					String urlToShare;

					if (url != null) {

						urlToShare = url;
					} else if (link_url_1 != null) {

						urlToShare = link_url_1;
					} else if (link_url_2 != null) {

						urlToShare = link_url_2;
					} else if (website != null) {

						urlToShare = website;
					} else {

						urlToShare = app_link_android;
					}

					String shareTitle;

					// The share title is the first non-null of name, title and link_name_1,
					// otherwise link_name_2.
					if (name != null) {

						shareTitle = name;
					} else if (title != null) {

						shareTitle = title;
					} else if (link_name_1 != null) {

						shareTitle = link_name_1;
					} else {

						shareTitle = link_name_2;
					}

					// Only non-null values are put into the panel contents. "sectionId" and
					// "contentId" are always set, and contentId may hold null.
					HashMap<String, Object> contents = new HashMap<String, Object>();

					if (uniqueid != null) {
						contents.put("Id", uniqueid);
					}
					if (urlToShare != null) {
						contents.put("Url", urlToShare);
					}
					
					if (shareTitle != null) {
						contents.put("Title", shareTitle);
					}
					if (address != null) {
						contents.put("Description", address);
					}
					if (image != null) {
						contents.put("Image", image);
					}
					if(adMap!= null){
						contents.put("adMap", adMap);
					}
					
					contents.put("sectionId", "poi");
					contents.put("contentId", uniqueid);
					

					// A new SharePanel is built on each tap and kept in the inherited sharePanel
					// field.
					sharePanel = new SharePanel(POIDetailActivity.this);
					sharePanel.updateContents(contents);
					sharePanel.open();

				}
			});

			shareContainer.addView(shareBtn);

			LinearLayout contactsContainer = (LinearLayout) findViewById(R.id.contacts_button);
			// One contact button is added for each non-empty value: phone1 and phone3 become call
			// buttons, email1 a mail button, website an in-app web view, and phone2 is used as the
			// Skype identifier.
			if (!Utils.isEmpty(phone1)) {

				phoneBtn = new ClickableLayout(getActivity(),
						"call");
				phoneBtn.setTexts(
						IPConstants.getKeySafely("icon_phone_call_square"),
						phone1);

				phoneBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.callPhone(POIDetailActivity.this, phone1);
					}
				});

				contactsContainer.addView(phoneBtn);
			}

			if (!Utils.isEmpty(phone3)) {

				phoneBtn3 = new ClickableLayout(getActivity(),
						"call");
				phoneBtn3.setTexts(
						IPConstants.getKeySafely("icon_phone_call_square"),
						phone3);

				phoneBtn3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.callPhone(POIDetailActivity.this, phone3);
					}
				});

				contactsContainer.addView(phoneBtn3);
			}

			if (!Utils.isEmpty(email1)) {

				emailBtn = new ClickableLayout(getActivity(), "email");
				emailBtn.setTexts(IPConstants.getKeySafely("icon_envelope"),
						getString(R.string.std_link_sendmail));

				emailBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// Opens the mail app with a mailto: address. When no app handles it,
							// ActivityNotFoundException is caught and the tap does nothing.
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									Uri.parse("mailto:" + email1));

							Utils.copyBundleValue("isChild", true, intent);

							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				contactsContainer.addView(emailBtn);
			}

			if (!Utils.isEmpty(website)) {

				webBtn = new ClickableLayout(getActivity(),
						"web");
				webBtn.setTexts(IPConstants.getKeySafely("icon_globe"),
						R.string.std_link_website);

				webBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							Intent intent = new Intent(POIDetailActivity.this,
									ZenteTixWebViewActivity.class);

							Utils.copyBundleValue("isChild", true, intent);
							Utils.copyBundleValue("url", website, intent);

							startActivity(intent);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});

				contactsContainer.addView(webBtn);
			}

			if (!Utils.isEmpty(phone2)) {

				ClickableLayout skypeBtn = new ClickableLayout(getActivity(),
						"skype");
				skypeBtn.setTexts(IPConstants.getKeySafely("icon_skype"),
						R.string.std_link_skype);

				skypeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SkypeHelper.initiateSkypeUri(getActivity(), phone2);
					}
				});

				contactsContainer.addView(skypeBtn);
			}
			ClickableLayout formBtn = null;

			LinearLayout formContainer = (LinearLayout) detailView
					.findViewById(R.id.form_page_button);

			LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			formLayoutParams.setMargins(margin, 0, margin, 5);

			// Each configured form adds one button labelled with its trimmed "button_name", or the
			// "book now" string when that is empty. formBtn ends up as the last button created.
			for (final ConcurrentHashMap<String, String> formMap : mForms) {
				String buttonName = Utils
						.isEmpty(formMap.get("button_name")) ? getString(R.string.book_now)
						: formMap.get("button_name").trim();

				formBtn = new ClickableLayout(getActivity(),
						"form");
				formBtn.setTexts(IPConstants.getKeySafely("icon_list_ul"),
						buttonName);
				formContainer.addView(formBtn);

				formBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchActivity(formMap);
					}
				});

			}
			// The container visibility follows the form count. Only the last created button is
			// toggled, and the others keep their default visibility.
			if (mForms != null && mForms.size() > 0) {
				formContainer.setVisibility(View.VISIBLE);

				if (formBtn != null)
					formBtn.setVisibility(View.VISIBLE);
			} else {
				formContainer.setVisibility(View.GONE);

				if (formBtn != null)
					formBtn.setVisibility(View.GONE);
			}

			LinearLayout addToFavoritesContainer = (LinearLayout) findViewById(R.id.add_to_favorites_button);

			// Offered only when the item is not already a "poi" favorite and the screen was not
			// opened with a "from_favorite" value.
			if (!mDatabaseHelper.isFavoriteExist(uniqueid, "poi") && !Utils.hasBundleValue(getIntent(), "from_favorite")) {

				addFavouriteBtn = new ClickableLayout(getActivity(),
						"favorites");

				addFavouriteBtn.setTexts(
						IPConstants.getKeySafely("icon_star"),
						R.string.std_link_add_favorites);

				addFavouriteBtn
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {

								try {

									// The boolean from addFavorites chooses the toast: true means
									// added, and false shows the "already exists" message.
									if (mDatabaseHelper.addFavorites(uniqueid,
											"poi"))
										addedToFavToast();
									else
										existedInFavToast();

								} catch (Resources.NotFoundException e) {

									e.printStackTrace();
								}
							}
						});

				addToFavoritesContainer.addView(addFavouriteBtn);

			}

			if (link_name_1 != null && link_url_1 != null) {

				ClickableLayout linkNameUrl1Button = new ClickableLayout(
						getActivity(), "favorites");

				String title1 = link_name_1;

				try {

					// link_name_1 is treated as a string resource name, lower-cased and trimmed;
					// for example, " Menu " looks up R.string "menu". When it is not found,
					// getIdentifier returns 0 and getString throws, so the raw name is used as the
					// label.
					title1 = getContext()
							.getResources()
							.getString(
									getContext()
											.getApplicationContext()
											.getResources()
											.getIdentifier(
													link_name_1.toLowerCase()
															.trim(), "string",
													getContext()
															.getPackageName()));

				} catch (Exception e) {

					title1 = link_name_1;
				}

				linkNameUrl1Button.setTexts(
						IPConstants.getKeySafely("icon_globe"),
						title1);

				linkNameUrl1Button
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {

								Intent intent = new Intent(POIDetailActivity.this,
										ZenteTixWebViewActivity.class);

								Utils.copyBundleValue("url", link_url_1, intent);
								Utils.copyBundleValue("isChild", true, intent);

								getContext().startActivity(intent);
							}
						});

				addToFavoritesContainer.addView(linkNameUrl1Button);
			}

			ClickableLayout routeButton = new ClickableLayout(getActivity(),
					"directions");
			routeButton.setTexts(
					IPConstants.getKeySafely("icon_marker_location"),
					R.string.std_link_route);
			routeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// Directions need the location permission group. The callback runs once
						// the permission manager has an answer.
						PermissionManager.getInstance().buildRequest(
								activity,
								new String[] { "android.permission-group.LOCATION" },
								new ResponseCallback() {

									@Override
									public void onResponseReady(
											ArrayList<String> groupsRequested,
											ArrayList<Permission> granted,
											ArrayList<Permission> denied) {

										// The code continues when any permission was granted, or
										// when the granted and denied lists have the same size,
										// which includes both being empty.
										if (granted.size() > 0
												|| granted.size() == denied
														.size()) {

											boolean myPositionEmpty = false;

											// getGPS returns {latitude, longitude}. They are
											// turned into strings so the same "empty or zero" test
											// used for the item coordinates can be applied.
											double[] coordinates = getGPS();

											String latitude = String
													.valueOf(coordinates[0]);
											String longitude = String
													.valueOf(coordinates[1]);

											if (Utils.isEmpty(latitude)
													|| Utils.isEmpty(longitude)
													|| (latitude.equals("0") && longitude
															.equals("0"))
													|| (latitude.equals("0.00") && longitude
															.equals("0.00"))
													|| (latitude.equals("0.0") && longitude
															.equals("0.0"))) {

												myPositionEmpty = true;
											}

											// The destination is always the item's lat,lng. The
											// start point (saddr) is added only when the device
											// position is known. For example, a device at 45.1,9.2
											// gives "...daddr=45.4,9.1&saddr=45.1,9.2".
											String url = "http://maps.google.com/maps?daddr="
													+ lat + "," + lng;

											if (!myPositionEmpty) {
												url += "&saddr=" + latitude
														+ "," + longitude;
											}

											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(url));

											Utils.copyBundleValue("isChild",
													true, intent);

											startActivity(intent);
										}
									}

								});

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The button is always added to its container. The container and the button are then
			// hidden together when the item has no usable coordinates.
			LinearLayout routeContainer = (LinearLayout) findViewById(R.id.route_button);
			routeContainer.addView(routeButton);
			if (!latLngEmpty) {

				routeContainer.setVisibility(View.VISIBLE);

				routeButton.setVisibility(View.VISIBLE);

			} else {

				routeContainer.setVisibility(View.GONE);

				routeButton.setVisibility(View.GONE);
			}

			feedContainer = (LinearLayout) findViewById(R.id.feed);

			// feed_args comes from the item's "social_feed" JSON. Unparseable or missing JSON
			// gives an empty map, which hides the feed section below.
			try {

				feed_args = (HashMap<String, Object>) JSONParser.getInstance()
						.parse(social_feed, HashMap.class);

			} catch (Exception e) {

				e.printStackTrace();

				feed_args = new HashMap<String, Object>();
			}

			/**
			 * Try to get Instagram setting from detailMap["social_accounts"]
			 * JSON array
			 */

			try {

				// Scans the "social_accounts" array for entries whose "channel" is "instagram",
				// ignoring case. A later match overwrites an earlier one, and an element that is
				// not an object ends the scan through the inner catch.
				if (social_accounts != null
						&& Utils.isNotEmpty(social_accounts)) {

					try {

						JSONArray json_array = new JSONArray(social_accounts);

						for (int i = 0; i < json_array.length(); i++) {

							JSONObject obj = json_array.optJSONObject(i);

							String channel = obj.optString("channel");
							String screen_name = obj.optString("screen_name");

							if (channel.equalsIgnoreCase("instagram")) {

								instagram_account = screen_name;
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// The feed button needs both the build-params flag and a non-empty feed_args.
			// Otherwise the whole feed container is hidden, including the Instagram button.
			if (has_social_feed_build_params == true && feed_args != null
					&& feed_args.size() > 0) {

				ClickableLayout feedButton = new ClickableLayout(
						getActivity(), "activities");
				feedButton.setTexts(
						IPConstants.getKeySafely("app_std_last_activities_ico"),
								R.string.std_link_social_feed);
				feedButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String feedString = null;
								String instance = null;

								if (feed_args.containsKey("feed_id")) {

									feedString = feed_args.get("feed_id")
											.toString();
								}

								// The target screen comes from "android_segue_instance", or else
								// "segue_instance". Numeric text is reduced to an integer string,
								// so "12.0" becomes "12". Other text is used as is, and a missing
								// value makes parseFloat throw, which leaves instance null.
								if (social_feed_build_params.size() > 0) {

									String toParse = null;

									if (social_feed_build_params
											.containsKey("android_segue_instance")) {

										toParse = social_feed_build_params
												.get("android_segue_instance")
												.toString();

									} else if (social_feed_build_params
											.containsKey("segue_instance")) {

										toParse = social_feed_build_params.get(
												"segue_instance").toString();
									}

									try {

										float number = Float
												.parseFloat(toParse);

										int integer = (int) number;

										instance = "" + integer;

									} catch (Exception e) {

										e.printStackTrace();

										instance = toParse;
									}
								}

								// Without a feed id or a target instance, the tap hides the feed
								// container instead of navigating.
								if (feedString != null && instance != null) {

									Intent show_feed_intent = NavigationFactory
											.getInstance().getIntentByInstance(
													getContext(), instance);

									Utils.copyBundleValue("feed_id", feedString,
											show_feed_intent);

									show_feed_intent.putExtra("isChild", true);
									// The feed page is addressed by user id, section "poi", this
									// item's id, the current language code and platform flags.
									show_feed_intent
											.putExtra(
													"url",
													"http://portal.example/html/socialfeed/list.php?userid="
															+ MainApplication
																	.getResourceDescriptor()
																	.getUser_id()
															+ "&section=poi&contentid="
															+ poi_uniqueid
															+ "&ccode="
															+ LocaleUtils
																	.getInstance()
																	.getLocale(
																			POIDetailActivity.this)
																	.getLanguage()
															+ "&platform=android"
															+ "&client=web");

									Utils.copyBundleValue("isChild", true,
											show_feed_intent);

									NavigationFactory.getInstance()
											.startActivityAfterPermissionRequests(
													getActivity(),
													show_feed_intent);

								} else {

									feedContainer.setVisibility(View.GONE);
								}
							}
						});

				feedContainer.addView(feedButton);

				/**
				 * Add instagram_account button if exists
				 */

				if (instagram_account != null
						&& Utils.isNotEmpty(instagram_account)) {

					ClickableLayout instagramButton = new ClickableLayout(
							getActivity(), "activities_instagram");
					instagramButton.setTexts(
							IPConstants.getKeySafely("app_std_instagram_ico"),
									R.string.std_link_instagram);
					instagramButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									String instance = null;

									// The instance is resolved the same way as for the feed
									// button. Here the intent is built even when instance stays
									// null.
									if (social_feed_instagram_build_params
											.size() > 0) {

										String toParse = null;

										if (social_feed_instagram_build_params
												.containsKey("android_segue_instance")) {

											toParse = social_feed_instagram_build_params
													.get("android_segue_instance")
													.toString();

										} else if (social_feed_instagram_build_params
												.containsKey("segue_instance")) {

											toParse = social_feed_instagram_build_params
													.get("segue_instance")
													.toString();
										}

										try {

											float number = Float
													.parseFloat(toParse);

											int integer = (int) number;

											instance = "" + integer;

										} catch (Exception e) {

											e.printStackTrace();

											instance = toParse;
										}
									}

									Intent show_instagram_intent = NavigationFactory
											.getInstance().getIntentByInstance(
													getContext(), instance);

									show_instagram_intent.putExtra("isChild",
											true);
									show_instagram_intent
											.putExtra(
													"url",
													"https://instagram.com/"
															+ instagram_account);

									Utils.copyBundleValue("isChild", true,
											show_instagram_intent);

									NavigationFactory.getInstance()
											.startActivityAfterPermissionRequests(
													getActivity(),
													show_instagram_intent);
								}
							});

					feedContainer.addView(instagramButton);
				}

			} else {

				feedContainer.setVisibility(View.GONE);
			}

			showMenuContainer = (LinearLayout) findViewById(R.id.showMenu);

			// Shown only when related-products parameters were flagged. On tap, the item id
			// becomes "relation_id" for the target screen.
			if (has_related_products_build_params == true) {

				ClickableLayout showMenu = new ClickableLayout(
						getActivity(), "related_contents");
				showMenu.setTexts(
						IPConstants.getKeySafely("app_std_correlated_button_icon_char_product_detail_advanced"),
								R.string.std_link_show_menu);
				showMenu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String productId = uniqueid;
						String instance = null;
						String relationType = null;
						String callType = null;

						// The instance uses the same "android_segue_instance"/"segue_instance"
						// lookup and integer normalisation as the feed buttons. "relation_type"
						// and "call_type" are optional.
						if (related_products_build_params.size() > 0) {

							String toParse = null;

							if (related_products_build_params
									.containsKey("android_segue_instance")) {

								toParse = related_products_build_params.get(
										"android_segue_instance").toString();

							} else if (related_products_build_params
									.containsKey("segue_instance")) {

								toParse = related_products_build_params.get(
										"segue_instance").toString();
							}

							try {

								float number = Float.parseFloat(toParse);

								int integer = (int) number;

								instance = "" + integer;

							} catch (Exception e) {

								e.printStackTrace();

								instance = toParse;
							}
						}

						if (related_products_build_params.size() > 0
								&& related_products_build_params
										.containsKey("relation_type")) {

							relationType = related_products_build_params.get(
									"relation_type").toString();
						}

						if (related_products_build_params.size() > 0
								&& related_products_build_params
										.containsKey("call_type")) {

							callType = related_products_build_params.get(
									"call_type").toString();
						}

						// A missing item id or target instance hides the related-contents
						// container on tap instead of navigating.
						if (productId != null && instance != null) {

							Intent show_menu_intent = NavigationFactory
									.getInstance().getIntentByInstance(
											getContext(), instance);

							Utils.copyBundleValue("relation_id", productId,
									show_menu_intent);
							Utils.copyBundleValue("relation_type",
									relationType, show_menu_intent);

							show_menu_intent.putExtra("isChild", true);

							// The web list URL is added unless call_type is "controller", ignoring
							// case. A null call_type also gets the URL, because
							// equalsIgnoreCase(null) returns false.
							if ("controller".equalsIgnoreCase(callType) == false) {

								show_menu_intent
										.putExtra(
												"url",
												"http://portal.example/html/relatedproducts/list.php?userid="
														+ MainApplication
																.getResourceDescriptor()
																.getUser_id()
														+ "&section=poi&contentid="
														+ poi_uniqueid
														+ "&ccode="
														+ LocaleUtils
																.getInstance()
																.getLocale(
																		POIDetailActivity.this)
																.getLanguage()
														+ "&platform=android&client=web");
							}

							Utils.copyBundleValue("isChild", true,
									show_menu_intent);

							NavigationFactory
									.getInstance()
									.startActivityAfterPermissionRequests(
											getActivity(), show_menu_intent);

						} else {

							showMenuContainer.setVisibility(View.GONE);
						}

					}
				});

				showMenuContainer.addView(showMenu);

			} else {

				showMenuContainer.setVisibility(View.GONE);
			}

			LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);

			GradientDrawable mapBg = CustomGradientDrawable.getShapedDrawable(
					borderRadius, backgroundColor, borderColor, alpha,
					borderAlpha, borderWidth, null);

			mapContainer.setBackgroundDrawable(mapBg);

			// The map is set up only for usable coordinates. Otherwise its container is hidden.
			if (!latLngEmpty) {

				try {

					SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.mapView);

					View mapView = fm.getView();

					// Passes the map view to the scroll container, which must be a MapScroller
					// when that id is present, or the cast throws into the catch below.
					if (findViewById(R.id.location_main_scroll_container) != null) {

						((MapScroller) findViewById(R.id.location_main_scroll_container))
								.setMapView(mapView);
					}

					// Without usable Play services, the map view is hidden and the library's error
					// dialog is shown with request code 10.
					int status = GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(getBaseContext());

					if (status != ConnectionResult.SUCCESS) {

						try {

							if (mapView != null) {
								mapView.setVisibility(View.GONE);
							}

							int requestCode = 10;

							GooglePlayServicesUtil.getErrorDialog(status,
									getActivity(), requestCode).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						try {

							// getMap may give null. In that case the map view stays as it was and
							// nothing below is configured.
							googleMap = fm.getMap();

							if (mapView != null && googleMap != null) {

								// A transparent image over the map takes the taps and sends them
								// to onMapClicked with the item's coordinates.
								ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

								transparentImageView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												onMapClicked(lat, lng);
											}
										});

								adjustBanner(mainScrolId);

								// The map view stays hidden while the camera, marker and listeners
								// are set up, and is made visible again at the end of this block.
								mapView.setVisibility(View.GONE);

								googleMap.getUiSettings()
										.setZoomControlsEnabled(false);

								String[] coordinates = { lat, lng };

								// Coordinates that are not numeric throw NumberFormatException,
								// which leaves the map view hidden.
								double latD = Double
										.parseDouble(coordinates[0]);
								double lngD = Double
										.parseDouble(coordinates[1]);

								LatLng latLng = new LatLng(latD, lngD);

								googleMap.moveCamera(CameraUpdateFactory
										.newLatLng(latLng));

								// The marker icon is the bundled marker drawable scaled to 0.7 and
								// converted to a bitmap descriptor.
								Bitmap bitmap = ((BitmapDrawable) BitmapLoader
										.getScaledImageDrawable(
												R.drawable.marker, 0.7f,
												getActivity())).getBitmap();

								googleMap.addMarker(new MarkerOptions()
										.position(latLng)
										.icon(BitmapDescriptorFactory
												.fromBitmap(bitmap)));

								// A light-gray circle with a 25 metre radius is drawn around the
								// position.
								CircleOptions circleOptions = new CircleOptions()
										.center(latLng).radius(25);

								googleMap.addCircle(circleOptions.strokeColor(Color.LTGRAY));

								// Zoom in the Google Map
								googleMap.animateCamera(CameraUpdateFactory
										.zoomTo(15));

								// Returning null from getInfoWindow keeps the default window
								// frame, so only the contents come from inflateMarkerView, whose
								// first element is the view to show.
								googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

									@Override
									public View getInfoWindow(Marker marker) {
										return null;
									}

									@Override
									public View getInfoContents(Marker marker) {

										View view = (View) inflateMarkerView(
												address,
												city,
												null,
												marker)[0];

										return view;
									}
								});

								// Tapping the info window starts the same directions intent as the
								// route button, but without asking for the location permission
								// first.
								googleMap
										.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

											@Override
											public void onInfoWindowClick(
													Marker marker) {

												try {

													boolean myPositionEmpty = false;

													double[] coordinates = getGPS();

													String latitude = String
															.valueOf(coordinates[0]);
													String longitude = String
															.valueOf(coordinates[1]);

													if (Utils.isEmpty(latitude)
															|| Utils.isEmpty(longitude)
															|| (latitude
																	.equals("0") && longitude
																	.equals("0"))
															|| (latitude
																	.equals("0.00") && longitude
																	.equals("0.00"))
															|| (latitude
																	.equals("0.0") && longitude
																	.equals("0.0"))) {

														myPositionEmpty = true;
													}

													String url = "http://maps.google.com/maps?daddr="
															+ lat
															+ ","
															+ lng;

													if (!myPositionEmpty) {

														url += "&saddr="
																+ latitude
																+ ","
																+ longitude;
													}

													Intent intent = new Intent(
															android.content.Intent.ACTION_VIEW,
															Uri.parse(url));

													Utils.copyBundleValue(
															"isChild", true,
															intent);

													startActivity(intent);

												} catch (Exception e) {

													e.printStackTrace();
												}
											}
										});

								mapView.setVisibility(View.VISIBLE);

							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				mapContainer.setVisibility(View.GONE);
			}

			TextView tvTitle = (TextView) detailView.findViewById(R.id.name);

			tvTitle.setTextColor(titleColor);
			TextView tvSubTitle = (TextView) findViewById(R.id.subtitle);
			tvSubTitle.setTextColor(subTitleColor);

			TextView tvCityLabel = (TextView) findViewById(R.id.city);
			tvCityLabel.setTextColor(cityLabelColor);

			ImageView icon1 = (ImageView) detailView
					.findViewById(R.id.detail_icon_1);

			AwesomeTextView tvIcon1 = (AwesomeTextView) detailView
					.findViewById(R.id.detail_tvicon_1);

			// hasLabelImage chooses between the marker bitmap and an icon-font glyph in the label
			// color, sized 12.
			if (hasLabelImage) {

				icon1.setImageDrawable(markerIco);
				
				icon1.setVisibility(View.VISIBLE);

				tvIcon1.setVisibility(View.GONE);

			} else {

				icon1.setVisibility(View.GONE);

				tvIcon1.setVisibility(View.VISIBLE);

				tvIcon1.setIcon(IPConstants
						.getKeySafely("icon_marker_location"));

				
				tvIcon1.setIconColor(detailViewLabelColor);

				tvIcon1.setIconSize(12);
			}

			MIAWebView mText = (MIAWebView) detailView
					.findViewById(R.id.text);

			// A missing "text" becomes "", so the web view always receives a string.
			String html = detailMap.get("text") == null ? "" : detailMap
					.get("text");

			String htmlFont = "";

			if (IPConstants.app_settings
					.containsKey("app_std_text_box_font_android")) {

				// When a text font is configured, a CSS @font-face rule is put before the HTML. It
				// points at "<fontsDir>/<font>.ttf" and uses "app_std_text_box_size" as the body
				// size in px.
				htmlFont = "<style type='text/css'>@font-face {"
						+ "font-family: MyFont;"
						+ "src: url('file:"
						+ PathManager.getInstance(mContext).getFontsDir()
						+ "/"
						+ IPConstants
								.getKeySafely("app_std_text_box_font_android")
						+ ".ttf')" + "}" + "body {"
						+ "font-family: MyFont;" + "font-size:"
						+ Float.valueOf(IPConstants
								.getKeySafely("app_std_text_box_size"))
						+ "px;" + "}" + "</style>";
			}

			mText.loadDataWithBaseURL(
					null,
					htmlFont+html,
					"text/html", "UTF-8", null);

			TextView tvAddressText = (TextView) findViewById(R.id.address);

			tvAddressText.setTextColor(titleColor);

			// Builds "ADDRESS, CITY" in upper case and adds the comma only when both parts are
			// present. For example, "Via Roma 1" and "Milano" give "VIA ROMA 1, MILANO".
			String injectText = "";

			if (address != null && Utils.isNotEmpty(address)) {

				injectText += address.toUpperCase();
			}

			if (city != null && Utils.isNotEmpty(city)) {

				if (injectText.length() > 0) {

					injectText += ", ";
				}

				injectText += city.toUpperCase();
			}

			tvAddressText.setText(injectText);

			tvTitle.setText(name);

			tvSubTitle.setText(address != null ? address.toUpperCase() : "");

			tvCityLabel.setText(city != null ? city.toUpperCase() : "");

			// A city of one character or less hides the city label together with both icon views.
			if (city == null || city.length() <= 1) {

				tvCityLabel.setVisibility(View.GONE);
				tvIcon1.setVisibility(View.GONE);
				icon1.setVisibility(View.GONE);
			}

			// Upper-cases the title only when "app_std_title_table_uppercase" is "yes". A null
			// name becomes "".
			if (IPConstants.app_settings
					.containsKey("app_std_title_table_uppercase")
					&& IPConstants
							.getKeySafely("app_std_title_table_uppercase")
							.equalsIgnoreCase("yes")) {

				tvTitle.setText(name != null ? name.toUpperCase() : "");
			}

			// The title font is also applied to the combined address line.
			if (IPConstants.app_settings
					.containsKey("app_std_title_box_font_android")) {

				Typeface tvTitleTypeface = FontManager.getInstance(mContext)
						.getFont(
								IPConstants
										.getKeySafely("app_std_title_box_font_android"));

				tvTitle.setTypeface(tvTitleTypeface);
				tvAddressText.setTypeface(tvTitleTypeface);
			}

			if (IPConstants.app_settings
					.containsKey("app_std_title_box_size")) {

				tvTitle.setTextSize((Float.valueOf(IPConstants
						.getKeySafely("app_std_title_box_size"))));
			}

			if (IPConstants.app_settings
					.containsKey("app_std_subtitle_box_font_android")) {

				String fontName = IPConstants
						.getKeySafely("app_std_subtitle_box_font_android");

				Typeface tvSubtitleTypeface = FontManager.getInstance(mContext)
						.getFont(fontName);

				tvSubTitle.setTypeface(tvSubtitleTypeface);

			}

			if (IPConstants.app_settings
					.containsKey("app_std_subtitle_box_size")) {

				tvSubTitle.setTextSize((Float.valueOf(IPConstants
						.getKeySafely("app_std_subtitle_box_size"))));
			}

			if (IPConstants.app_settings
					.containsKey("app_std_label_box_font_android")) {

				Typeface tvHeaderTypeface = FontManager.getInstance(mContext)
						.getFont(
								IPConstants
										.getKeySafely("app_std_label_box_font_android"));

				tvCityLabel.setTypeface(tvHeaderTypeface);
			}

			if (IPConstants.app_settings
					.containsKey("app_std_text_box_font_android")) {

				Typeface tvTextTypeface = FontManager.getInstance(mContext)
						.getFont(
								IPConstants
										.getKeySafely("app_std_text_box_font_android"));
			}

			if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {

				tvAddressText.setTextSize((Float.valueOf(IPConstants
						.getKeySafely("app_std_text_box_size"))));
			}

			// The text box is hidden only for an empty string. A null text leaves it visible with
			// an empty web view.
			if (text != null && text.length() == 0) {

				textContainer.setVisibility(View.GONE);
			}
			// Loads the item image into the inherited image gallery.
			loadImageGallery(this, image, "");

		} catch (Exception e) {

			e.printStackTrace();
			// Any failure while building the main views is handed to handleExceptions with the
			// "nodata" state, and processing then continues with the video gallery and rating
			// sections.
			handleExceptions(offlineBody, loadingDialog, "nodata");
		}

		// The progress dialog is closed and the content revealed whether or not the block above
		// succeeded.
		hideProgressDialog();

		mScrollView.setVisibility(View.VISIBLE);

		try {

			// The video gallery section is shown only for a non-empty list. The pager gets its
			// adapter once, and later calls only notify it of data changes.
			if (mVideoGallerys != null) {

				if (mVideoGallerys.size() > 0) {

					if (findViewById(R.id.bottom_video_gallery_container) != null) {

						findViewById(R.id.bottom_video_gallery_container)
								.setVisibility(View.VISIBLE);
					}

					if (findViewById(R.id.pic) != null) {

						findViewById(R.id.pic).setVisibility(View.VISIBLE);
					}

					HackyViewPager mPager = (HackyViewPager) this
							.findViewById(R.id.bottom_galley_view_pager);

					if (mPager != null && mPager.getAdapter() == null) {

						EmbededVideoGalleryPagerAdapter mAdapter = new EmbededVideoGalleryPagerAdapter(
								getSupportFragmentManager(), mVideoGallerys);

						mPager.setAdapter(mAdapter);

					} else {

						mPager.getAdapter().notifyDataSetChanged();
					}

				} else {

					if (findViewById(R.id.bottom_video_gallery_container) != null) {

						findViewById(R.id.bottom_video_gallery_container)
								.setVisibility(View.GONE);
					}
				}

			} else {

				if (findViewById(R.id.bottom_video_gallery_container) != null) {

					findViewById(R.id.bottom_video_gallery_container)
							.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		Debug.log("# rating : " + rating);

		// The "rating" JSON is parsed again here into a map. A null or empty result, or a layout
		// without the rating view, hides the whole rating and comments block.
		final LinkedTreeMap<String, Object> rating_map = (LinkedTreeMap<String, Object>) JSONParser
				.getInstance().parse(rating, LinkedTreeMap.class);

		Debug.log("# rating_map : " + rating_map);

		final LinearLayout ratingCommentsView = (LinearLayout) findViewById(R.id.rating_comments_view);

		if (rating_map != null && rating_map.size() > 0
				&& ratingCommentsView != null) {

			final LinearLayout ratingView = (LinearLayout) ratingCommentsView
					.findViewById(R.id.rating_view);

			final LinearLayout commentsView = (LinearLayout) ratingCommentsView
					.findViewById(R.id.comments_view);

			final TextView ratingDescriptionLabel = new TextView(this);

			LinearLayout.LayoutParams ratingDescriptionLabelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ratingDescriptionLabelParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			ratingDescriptionLabel.setLayoutParams(ratingDescriptionLabelParams);
			ratingDescriptionLabel.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			ratingDescriptionLabel.setSingleLine(true);
			ratingDescriptionLabel.setMaxLines(1);

			ratingDescriptionLabel.setTag("ratingDescriptionLabel");

			int ratingCount = 0;
			double ratingAverage = 0.0;

			DecimalFormat df = new DecimalFormat("0.0");

			if (rating_map.containsKey("count")
					&& rating_map.get("count") != null) {

				// Count and average may come through as decimal text. The count is read as a float
				// and cut to an int, so "12.0" becomes 12.
				ratingCount = (int) (Float.parseFloat(rating_map.get("count")
						.toString()));
			}

			if (rating_map.containsKey("average")
					&& rating_map.get("average") != null) {

				ratingAverage = Double.parseDouble(rating_map.get("average")
						.toString());
			}

			// The pattern "0.0" always gives one decimal. Where the locale uses a comma, a
			// trailing ",0" is dropped: 4.0 shows as "4" and 3.5 as "3,5", giving for example
			// "Rating 4/12".
			String averageString = "" + df.format(ratingAverage);

			if (averageString.endsWith(",0")) {

				averageString = averageString.replace(",0", "");
			}

			String ratingText = getResources().getString(R.string.rating) + " "
					+ averageString + "/" + ratingCount;

			ratingDescriptionLabel.setText(ratingText);

			Typeface ratingControlFont = null;
			String ratingSymbolFullGlyph = "";
			String ratingSymbolHalfGlyph = "";
			String ratingSymbolEmptyGlyph = "";
			// Defaults are five symbols of 20×20 dp with no spacing. Sizes are multiplied by the
			// display density, so on a density of 2 a configured width of 24 becomes 48 px.
			int ratingSymbolsCount = 5;
			int ratingSymbolsSpacing = 0;
			int ratingSymbolWidth = 20;
			int ratingSymbolHeight = 20;

			float density = getResources().getDisplayMetrics().density;

			ratingSymbolWidth = (int) (ratingSymbolWidth * density);
			ratingSymbolHeight = (int) (ratingSymbolHeight * density);

			if (rating_control_build_params
					.containsKey("rating_symbol_font")
					&& rating_control_build_params.get("rating_symbol_font") != null) {

				ratingControlFont = FontManager.getInstance(this).getFont(
						rating_control_build_params.get("rating_symbol_font")
								.toString());
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_full_glyph")
					&& rating_control_build_params
							.get("rating_symbol_full_glyph") != null) {

				ratingSymbolFullGlyph = rating_control_build_params.get(
						"rating_symbol_full_glyph").toString();
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_half_glyph")
					&& rating_control_build_params
							.get("rating_symbol_half_glyph") != null) {

				ratingSymbolHalfGlyph = rating_control_build_params.get(
						"rating_symbol_half_glyph").toString();
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_empty_glyph")
					&& rating_control_build_params
							.get("rating_symbol_empty_glyph") != null) {

				ratingSymbolEmptyGlyph = rating_control_build_params.get(
						"rating_symbol_empty_glyph").toString();
			}

			if (rating_control_build_params
					.containsKey("rating_symbols_count")
					&& rating_control_build_params
							.get("rating_symbols_count") != null) {

				ratingSymbolsCount = (int) (Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbols_count").toString()));
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_spacing")
					&& rating_control_build_params.get("rating_symbol_spacing") != null) {

				ratingSymbolsSpacing = (int) (Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_spacing").toString()));
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_width")
					&& rating_control_build_params.get("rating_symbol_width") != null) {

				ratingSymbolWidth = (int) (Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_width").toString()) * density);
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_height")
					&& rating_control_build_params.get("rating_symbol_height") != null) {

				ratingSymbolHeight = (int) (Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_height").toString()) * density);
			}

			LinearLayout ratingControlContainer = new LinearLayout(this);

			LinearLayout.LayoutParams ratingControlContainerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ratingControlContainerParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			ratingControlContainer.setLayoutParams(ratingControlContainerParams);
			ratingControlContainer.setOrientation(LinearLayout.HORIZONTAL);

			ratingControlContainer.setTag("ratingControl");

			// One TextView per symbol, all in a horizontal row. Each one shows a glyph from the
			// configured font, chosen below.
			final TextView ratingControl[] = new TextView[ratingSymbolsCount];

			for (int i = 0; i < ratingSymbolsCount; i++) {

				ratingControl[i] = new TextView(this);

				LinearLayout.LayoutParams ratingControlParams = new LinearLayout.LayoutParams(
						ratingSymbolWidth,
						ratingSymbolHeight);

				ratingControlParams.gravity = Gravity.CENTER;
				// The spacing is given in dp and applied as each symbol's right margin.
				ratingControlParams.rightMargin = (int) (ratingSymbolsSpacing * density);

				ratingControl[i].setLayoutParams(ratingControlParams);
				ratingControl[i].setGravity(Gravity.CENTER);
				ratingControl[i].setSingleLine(true);
				ratingControl[i].setMaxLines(1);

				ratingControl[i].setTypeface(ratingControlFont);

				ratingControlContainer.addView(ratingControl[i]);
			}

			// A positive "rating_message_view_on_top" puts the text label before the symbols.
			// Otherwise the symbols come first.
			if (rating_control_build_params
					.containsKey("rating_message_view_on_top")
					&& Float.parseFloat(rating_control_build_params.get(
							"rating_message_view_on_top").toString()) > 0) {

				ratingView.addView(ratingDescriptionLabel);
				ratingView.addView(ratingControlContainer);

			} else {

				ratingView.addView(ratingControlContainer);
				ratingView.addView(ratingDescriptionLabel);
			}

			// stars is the whole part of the average, and halfStars is 0 or 1. For 3.7: stars 3,
			// 3.7/0.5 = 7.4 gives 7, and 7 − 6 = 1, so there are 3 full, 1 half and 1 empty of 5.
			// For 3.2, 6.4 gives 6, so there is no half star.
			int stars = (int) (ratingAverage / 1.0);
			int halfStars = (int) (ratingAverage / 0.5) - stars * 2;

			for (int i = 0; i < ratingSymbolsCount; i++) {

				if (i < stars) {

					ratingControl[i].setText(ratingSymbolFullGlyph);

				} else if (i < stars + halfStars) {

					ratingControl[i].setText(ratingSymbolHalfGlyph);

				} else {

					ratingControl[i].setText(ratingSymbolEmptyGlyph);
				}
			}

			// Style keys match the tags set above. "#" styles the whole rating/comments view, and
			// the "ratingControl" style is applied to every symbol.
			if (rating_widget_styles.containsKey("#")) {

				MIAStyler.bindStyle(
						this,
						ratingCommentsView,
						Utils
								.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
										.get("#")));
			}

			if (rating_widget_styles.containsKey("ratingDescriptionLabel")) {

				MIAStyler
						.bindStyle(
								this,
								ratingDescriptionLabel,
								Utils
										.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
												.get("ratingDescriptionLabel")));
			}

			if (rating_widget_styles.containsKey("ratingControl")) {

				LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) rating_widget_styles
						.get("ratingControl");

				for (int i = 0; i < ratingSymbolsCount; i++) {

					MIAStyler.bindStyle(this, ratingControl[i],
							Utils.parseLinkedTreeMapToHashMap(map));

				}
			}

			// The comments box gets a rounded background in the configured color and 4 dp padding
			// on each side. This style entry needs both "background-color" and "border-radius".
			if (rating_widget_styles.containsKey("leaveRatingContainer")) {
				
				LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) rating_widget_styles
						.get("leaveRatingContainer");

				int backgroundColor = ColorParser.parseColor(map.get(
						"background-color").toString());
				
				float borderRadius = Float.parseFloat(map.get("border-radius")
						.toString());

				LayerDrawable buttonDrawable = Utils.getCustomDrawable(this,
						backgroundColor, backgroundColor, backgroundColor,
						0.f, borderRadius, 0.f);
				
				commentsView.setBackgroundDrawable(buttonDrawable);


				commentsView.setPadding((int) ( 4 * density), (int) ( 4 * density), (int) ( 4 * density), (int) ( 4 * density)); 
			}
			
			// The count label and the call-to-action label are built in code and tagged so that
			// the rating_widget_styles entries can style them.
			final TextView reviewsCountLabel = new TextView(this);

			LinearLayout.LayoutParams reviewsCountLabelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			reviewsCountLabelParams.gravity = Gravity.CENTER;
			reviewsCountLabel.setLayoutParams(reviewsCountLabelParams);
			reviewsCountLabel.setGravity(Gravity.CENTER);
			reviewsCountLabel.setSingleLine(true);
			reviewsCountLabel.setMaxLines(1);

			reviewsCountLabel.setTag("reviewsCountLabel");

			reviewsCountLabel.setText(ratingCount
					+ " " + getResources().getString(R.string.rating_count));

			final TextView leaveRatingCTALabel = new TextView(this);

			LinearLayout.LayoutParams leaveRatingCTALabelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			leaveRatingCTALabelParams.gravity = Gravity.CENTER;
			leaveRatingCTALabel.setLayoutParams(leaveRatingCTALabelParams);
			leaveRatingCTALabel.setGravity(Gravity.CENTER);
			leaveRatingCTALabel.setSingleLine(true);
			leaveRatingCTALabel.setMaxLines(1);

			leaveRatingCTALabel.setTag("leaveRatingCTALabel");

			leaveRatingCTALabel.setText(getResources().getString(R.string.leave_your_own));
			
			commentsView.addView(reviewsCountLabel);
			commentsView.addView(leaveRatingCTALabel);
			

			if (rating_widget_styles.containsKey("reviewsCountLabel")) {

				MIAStyler
						.bindStyle(
								this,
								reviewsCountLabel,
								Utils
										.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
												.get("reviewsCountLabel")));
			}

			if (rating_widget_styles.containsKey("leaveRatingCTALabel")) {
				
				MIAStyler
						.bindStyle(
								this,
								leaveRatingCTALabel,
								Utils
										.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
												.get("leaveRatingCTALabel")));
			}

			// True only when "user_has_rated" is present and parses to a number greater than 0.
			final boolean userHasRated = rating_map
					.containsKey("user_has_rated")
					&& rating_map.get("user_has_rated") != null ? Float
					.parseFloat(rating_map.get("user_has_rated").toString()) > 0 ? true
					: false
					: false;

			ratingView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Debug.log("# starting instance with id (rating_container_id) : "
							+ rating_container_id);

					Debug.log("# user has rated ? " + userHasRated);

					try {

						// Order of checks: an existing rating shows an "already left" dialog, a
						// session token opens the rating form screen, and anything else opens the
						// login screen.
						String token = SessionProvider
								.getSessionToken(POIDetailActivity.this);
						
						if (userHasRated) {

							AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
									POIDetailActivity.this);

							deniedDialog.setTitle(getResources().getString(
									R.string.rating_already_left));

							deniedDialog.setPositiveButton(getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									});

							deniedDialog.show();

						} else if (token != null && token.length() > 0) {

							Intent intent = NavigationFactory.getInstance()
									.getIntentByInstance(getContext(),
											rating_container_id);

							// The extras are copied only when present. The form URL below reads
							// "section" and "content_id" directly, and when they are missing the
							// catch shows the error dialog instead.
							if (rating_map.containsKey("content_id")
									&& rating_map.get("content_id") != null) {

								intent.putExtra("content_id", rating_map.get(
										"content_id").toString());
							}

							if (rating_map.containsKey("section")
									&& rating_map.get("section") != null) {

								intent.putExtra("section_id", rating_map.get(
										"section").toString());
							}

							if (rating_map.containsKey("content_type")
									&& rating_map.get("content_type") != null) {

								intent.putExtra("content_type", rating_map.get(
										"content_type").toString());
							}

							intent.putExtra("isChild", true);
							// The form URL carries the user id, section, content id, session
							// token, language and the "hide_review" setting.
							intent.putExtra("url",
									"https://portal.example/html/ratings/form.php?userid="
											+ MainApplication
													.getResourceDescriptor()
													.getUser_id()
											+ "&section="
											+ rating_map.get("section")
													.toString()
											+ "&contentid="
											+ rating_map.get("content_id")
													.toString() + "&token="
											+ SessionProvider
													.getSessionToken(mContext)
											+ "&ccode="
											+ LocaleUtils.getInstance()
													.getLocale(
															POIDetailActivity.this)
													.getLanguage()
											+ "&hide_review="
											+ IPConstants
													.getKeySafely("hide_review"));

							NavigationFactory.getInstance()
									.startActivityAfterPermissionRequests(
											getActivity(), intent);

						} else {

							Intent intent = new Intent(POIDetailActivity.this,
									MIAClassFactory.getInstance()
											.getActivityClass(
													"LoginViewController"));
							intent.putExtra("isChild", true);
							startActivity(intent);
						}

					} catch (Exception e) {

						e.printStackTrace();

						AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
								POIDetailActivity.this);

						deniedDialog.setTitle(getResources().getString(
								R.string.std_error_title));

						deniedDialog.setPositiveButton(getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								});

						deniedDialog.show();
					}
				}
			});

			// Tapping the comments box opens the ratings list screen named by
			// rating_listings_container_id. Any failure shows a generic error dialog.
			commentsView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Debug.log("# starting instace with id (rating_listings_container_id) : "
							+ rating_listings_container_id);

					try {

						Intent intent = NavigationFactory.getInstance()
								.getIntentByInstance(getContext(),
										rating_listings_container_id);

						if (rating_map.containsKey("content_id")
								&& rating_map.get("content_id") != null) {

							intent.putExtra("content_id", rating_map.get(
									"content_id").toString());
						}

						if (rating_map.containsKey("section")
								&& rating_map.get("section") != null) {

							intent.putExtra("section", rating_map.get("section")
									.toString());
						}

						if (rating_map.containsKey("content_type")
								&& rating_map.get("content_type") != null) {

							// This screen's extra keys are "section" and "contenttype", which
							// differ from the form's "section_id" and "content_type".
							intent.putExtra("contenttype", rating_map.get(
									"content_type").toString());
						}

						intent.putExtra("userid", MainApplication
								.getResourceDescriptor().getUser_id());
						intent.putExtra("isChild", true);
						intent.putExtra("url",
								"http://portal.example/html/ratings/list.php?userid="
										+ MainApplication
												.getResourceDescriptor()
												.getUser_id()
										+ "&section="
										+ rating_map.get("section").toString()
										+ "&userid="
										+ MainApplication
												.getResourceDescriptor()
												.getUser_id()
										+ "&contentid="
										+ rating_map.get("content_id")
												.toString()
										+ "&ccode="
										+ LocaleUtils
												.getInstance()
												.getLocale(POIDetailActivity.this)
												.getLanguage()
										+ "&hide_review="
										+ IPConstants
												.getKeySafely("hide_review"));

						NavigationFactory.getInstance()
								.startActivityAfterPermissionRequests(
										getActivity(), intent);

					} catch (Exception e) {

						e.printStackTrace();

						AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
								POIDetailActivity.this);

						deniedDialog.setTitle(getResources().getString(
								R.string.std_error_title));

						deniedDialog.setPositiveButton(getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								});

						deniedDialog.show();
					}
				}
			});

		} else {

			if (ratingCommentsView != null) {

				ratingCommentsView.setVisibility(View.GONE);
			}
		}

		hideProgressDialog();

		// All the setters come before init, so the view is set up with this item's id, section
		// "poi", instance "0" and the current user.
		UserCommentsView comments_view = (UserCommentsView) findViewById(R.id.comments);

		comments_view.setActivity(this);
		comments_view.setContent_id(poi_uniqueid);
		comments_view.setSection_id("poi");
		comments_view.setInstance("0");		
		comments_view.setUser_id(MainApplication.getResourceDescriptor().getUser_id());
		comments_view.init();
		comments_view.setOnViewClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both the view click and the comment click open the full comments screen for this
				// item, using the item's "title" as the thread name.
				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "poi");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, poi_uniqueid);
				inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));
				Utils.copyBundleValue("isChild", true, inte);
				startActivity(inte);
				
			}
		});
		
		comments_view.setOnCommentClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "poi");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, poi_uniqueid);
				inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));
				Utils.copyBundleValue("isChild", true, inte);
				startActivity(inte);
			}
		});
		
		// Hands over the comments held in the inherited comments field.
		comments_view.setComments(comments);

	}

	@Override
	protected void onDestroy() {

		// Stops a fetch that is still running so it does not act on a destroyed activity.
		if (poiDetailTask != null) {

			poiDetailTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Closes the analytics session opened in onStart, so every onStart is matched by an
		// onStop.
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	/**
	 * Merges entries into detailMap and creates the map first if it is null. Later calls overwrite
	 * keys. Null values are stored as "", because ConcurrentHashMap does not accept null values.
	 */
	private void updateDetailMap(HashMap<String, Object> from) {

		if (detailMap == null) {

			detailMap = new ConcurrentHashMap<String, String>();
		}

		if (from != null && from.size() > 0) {

			for (Map.Entry<String, Object> entry : from.entrySet()) {

				if (detailMap.containsKey(entry.getKey())) {

					detailMap.remove(entry.getKey());
				}

				detailMap
						.put(entry.getKey(), entry.getValue() != null ? entry
								.getValue().toString() : "");

				Debug.log("# UPDATED DETAIL-MAP WITH: {" + entry.getKey()
						+ ", " + entry.getValue() + "}");
			}
		}
	}

	/**
	 * Styles a view from a rule map. The "#" key styles the view itself, and any other key styles
	 * the child found by that tag. Entries with a null key or value are skipped, and every value
	 * must be a LinkedTreeMap.
	 */
	private void applyStylesFromLinkedTreeMap(
			LinkedTreeMap<String, Object> rules, String templateName,
			View view) {

		if (rules != null && rules.entrySet() != null
				&& rules.entrySet().size() > 0) {

			Iterator<Map.Entry<String, Object>> iterator = rules.entrySet()
					.iterator();

			while (iterator.hasNext()) {

				Map.Entry<String, Object> next = iterator.next();

				if (next.getKey() == null || next.getValue() == null) {

					continue;
				}

				LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) next
						.getValue();

				if (next.getKey() != null
						&& next.getKey().compareToIgnoreCase("#") == 0) {

					MIAStyler.bindStyle(this, view,
							Utils.parseLinkedTreeMapToHashMap(value));

					continue;
				}

				View view_child = view.findViewWithTag(next.getKey());

				MIAStyler.bindStyle(this, view_child,
						Utils.parseLinkedTreeMapToHashMap(value));
			}
		}
	}

	private void switchActivity(
			final ConcurrentHashMap<String, String> formMap) {
		// Opens the form directly, or the login screen first when internal
		// login is required and there is no session yet

		try {

			// The settings manager is created on demand before the login requirement is read.
			if (SettingsManager.getInstance() == null) {

				SettingsManager.createInstance(mContext);
			}

			// Internal login is configured on the "LocationsPOIsListActivity" controller. Any
			// value other than "yes", or no value, opens the form straight away.
			final String has_internal_login = SettingsManager.getInstance()
					.getControllerParam("LocationsPOIsListActivity",
							"has_internal_login");
			
			if (Utils.isNotEmpty(has_internal_login)) {
				
				if (has_internal_login.equalsIgnoreCase("yes")) {
					
					loginMap = SessionProvider.sessionManager(this);

					// A session map with more than one entry counts as logged in. Otherwise the
					// login screen opens, carrying the request details so that the form can
					// follow.
					if (loginMap.size() > 1) {

						startFormActivity(formMap);
						
					} else {
						
						try {

							final String requestType = formMap.get("request_type");
							final String requestSection = formMap
									.get("request_section");
							
							final Intent intent = new Intent(this,
									MIAClassFactory.getInstance().getActivityClass("LoginViewController"));

							// "Id" and "isInternalLink" are passed on only when the current intent
							// has both.
							if (getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")) {
								
								intent.putExtra("Id", getIntent().getStringExtra("Id"));
								intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
							} 

							intent.putExtra("fromParent", "NO");
							intent.putExtra("root_activity", "POIDetailActivity");
							// Defaults match startFormActivity: "booking_basic" for the request
							// type and "poi" for the section. Both are trimmed.
							intent.putExtra("request_type",
									(Utils.isEmpty(requestType) ? "booking_basic" : requestType
											.trim()));
							intent.putExtra("request_section",
									(Utils.isEmpty(requestSection) ? "poi" : requestSection
											.trim()));
							intent.putExtra("request_item_id", poi_uniqueid);
							startActivity(intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					
					startFormActivity(formMap);
				}
			} else {
				
				startFormActivity(formMap);
			}

		} catch (Exception e) {
			
			e.printStackTrace();		
		}
	}

	/**
	 * Opens the form screen for this item. It needs a non-empty poi_uniqueid, at least one
	 * configured form and a form map with two or more entries; otherwise it does nothing.
	 */
	private void startFormActivity(
			final ConcurrentHashMap<String, String> formMap) {

		try {

			Log("location_uniqid : " + poi_uniqueid);

			if (Utils.isNotEmpty(poi_uniqueid)) {

				try {
					final Intent intent = new Intent(this,
							FormViewActivity.class);

					if (mForms != null && mForms.size() > 0
							&& formMap.size() >= 2) {

						final String requestType = formMap
								.get("request_type");
						final String requestSection = formMap
								.get("request_section");

						intent.putExtra("request_type",
								(Utils.isEmpty(requestType) ? "booking_basic"
										: requestType.trim()));
						intent.putExtra("request_section",
								(Utils.isEmpty(requestSection) ? "poi"
										: requestSection.trim()));
						intent.putExtra("request_item_id", poi_uniqueid);
						startActivity(intent);
					}

				} catch (ActivityNotFoundException e) {

					e.printStackTrace();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fetches the item's record from the server. doInBackground fills detailMap and the related
	 * state, and onPostExecute builds the screen.
	 */
	private class POIDetailTask extends AsyncTask {

		private String locationUniqueId = "";

		POIDetailTask(String poi_uniqueid, boolean showProgressBar) {

			// The showProgressBar argument is not passed on. The progress dialog is handled by the
			// activity itself.
			super(POIDetailActivity.this.getActivity(), false);
			locationUniqueId = poi_uniqueid;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Debug.log("# DETAIL URL: " + urls[0]);
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locationData = null;

			try {

				// Queries the URL built by setupRequest and parses the response into rows. The
				// first row becomes detailMap, and an empty result leaves an empty map.
				locationData = parseJSONWithMultiProducts(queryRESTurl(
						POIDetailActivity.this.getActivity(), urls[0],
						offlineBody, loadingDialog));

				detailMap = new ConcurrentHashMap<String, String>();
				if (locationData != null && locationData.size() > 0) {
					detailMap = locationData.get(0);
				}

			} catch (Exception e) {
				e.printStackTrace();

				// When the fetch or parse fails, detailMap is rebuilt from the intent values
				// alone, so the screen can still show what the caller passed in.
				try {

					// Update detailMap with values from intent
					detailMap = null;
					updateDetailMap(Utils.getBundleValues(getIntent()));

				} catch (Exception ex) {

					ex.printStackTrace();
				}

			}

			try {

				// Comments, ratings and feeds are taken from whichever detailMap was set above.
				// The rows are written to "app_points_of_interest" only when they came from the
				// server.
				String comments_json = detailMap.get("comments");
				getComments(comments_json);

				String ratings_json = detailMap.get("rating");
				String social_feeds_json = detailMap.get("social_feed");
				ratings = getRatings(ratings_json);
				social_feeds = getFeeds(social_feeds_json);

				if (locationData != null) {
					mDatabaseHelper.createOrUpdate(locationData, mGalleryImages,
							"app_points_of_interest", "yes");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure here goes to handleExceptions with the "nodata" state. The task still
				// returns normally, so onPostExecute runs.
				POIDetailActivity.this.handleExceptions(offlineBody,
						loadingDialog, "nodata");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unusedresult) {

			super.onPostExecute(unusedresult);
			// The screen is built only after the fetch finishes, and the scroll view is shown
			// again.
			onCreateContentView();
			mScrollView.setVisibility(View.VISIBLE);
		}

		@Override
		public String setupRequest() {

			// Request URL: the "getpoi" base URL plus the item id, the default currency, the
			// session token and app_version 2.
			return getBaseUrl("getpoi") + "&uniqid=" + locationUniqueId
					+ "&currency=" + getDefCurrency() + "&token="
					+ SessionProvider.getSessionToken(POIDetailActivity.this)
					+

					"&app_version=" + 2;
		}

		/**
		 * Left empty: this task does its work in doInBackground and onPostExecute.
		 */
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}
	}

}
