/*
 * Shows the detail screen for one staff record. onCreate merges intent extras and the parsed
 * context_args JSON into detailMap. When a unique id is found, it starts StaffDetailRestAsyncTask,
 * which either queries the REST endpoint or, with no network, reads the local staff table. The
 * task replaces detailMap with the first row and posts onCreateContentView to the UI thread.
 * onCreateContentView styles the screen from the app-wide IPConstants settings and fills the text,
 * galleries, map, share, contact, rating, comments and favorites widgets. Rating configuration
 * comes from nested intent JSON and is cached in an ObjectStore, so a later screen without it
 * reuses the last stored values.
 */
package com.zentetix.framework;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.LocaleUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity for a single staff entry; detailMap, photo, comments, haveNet and the dialog helpers it
 * uses are inherited from the payment activity chain, so the background task and the UI build
 * share those fields.
 */
public final class StaffDetailActivity extends PayPalPaymentActivity {

	/**
	 * Resolved in onCreate from the bundle values, the raw string extra or context_args, in that
	 * order; it stays null when none has it or reading it throws, and a null or empty id means no
	 * request is sent.
	 */
	private String staff_uniqueid = null;

	/**
	 * Kept so onDestroy can cancel a request that is still running when the screen closes.
	 */
	private StaffDetailRestAsyncTask mStaffDetailTask;
	private DownloadImagesTask downloadImageTask;

	private Marker mMarker;
	/**
	 * Bound to the R.id.comments view in onCreateContentView and given the staff id, the section
	 * "staff" and the current user before init() is called.
	 */
	private UserCommentsView comments_view;
	private TextView tvAddressText;

	/**
	 * Parsed from the "legacy_args" extra on the first content build, or taken from the
	 * "legacy_args" entry of controller_args; set to an empty map when parsing fails, so later get
	 * calls never see a null map.
	 */
	LinkedTreeMap<String, Object> legacy_args = null;
	/**
	 * Parsed from the "controller_args" extra only when legacy_args could not be read directly;
	 * left as an empty map otherwise.
	 */
	LinkedTreeMap<String, Object> controller_args = null;
	/**
	 * Nested map under legacy_args that carries the rating settings, read as a second source for
	 * the container ids when rating_control_build_params lacks them.
	 */
	LinkedTreeMap<String, Object> detail_context = null;
	/**
	 * Style maps keyed by view tag: "#" for the whole rating block, and "ratingDescriptionLabel",
	 * "ratingControl", "leaveRatingContainer", "reviewsCountLabel" and "leaveRatingCTALabel" for
	 * single views, each passed to MIAStyler.
	 */
	LinkedTreeMap<String, Object> rating_widget_styles = null;
	/**
	 * Settings for the symbol rating control: font, full, half and empty glyphs, symbol count,
	 * size and spacing, label position and the two container ids. A non-empty map is written to
	 * the ObjectStore, and an empty one is replaced from it.
	 */
	LinkedTreeMap<String, Object> rating_control_build_params = null;
	/**
	 * Navigation instance id opened when the rating row is tapped; kept as an empty string rather
	 * than null when nothing supplies it.
	 */
	String rating_container_id = "";
	/**
	 * Navigation instance id opened when the comments row is tapped; empty string when unset.
	 */
	String rating_listings_container_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both maps start empty, so the uniqueid lookups and the updateDetailMap calls below still
		// work when the bundle cannot be read or the context_args JSON is missing or invalid.
		HashMap<String, Object> values = new HashMap<String, Object>();
		HashMap<String, Object> context_args = new HashMap<String, Object>();
		try {
			values = Utils.getBundleValues(getIntent());
			// When the bundle has no "context_args" key, toString on the null value throws. The
			// catch below then leaves context_args as the empty map, while values keeps whatever
			// was read before the throw.
			String context_args_string = values.get("context_args")
					.toString();
			// The shared JSONParser turns the JSON text into a HashMap; the dump that follows only
			// goes to the debug log.
			context_args = (HashMap<String, Object>) JSONParser.getInstance()
					.parse(context_args_string, HashMap.class);
			HashMapUtils.printObjectMap(context_args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inflates the staff layout and keeps the returned root in detailView; every later lookup
		// of text, sync bar and contact views goes through it, so it must be set before
		// onCreateContentView runs.
		detailView = setContentView(R.layout.staff_details_view_layout2,
				R.id.staff_main_scroll_container);
		setScrollView();

		// The first source that holds "uniqueid" wins. For example, with no bundle key but a
		// string extra "s1", the id is "s1" and context_args is not consulted; any exception
		// during the lookup leaves the id null.
		try {
			if (values.containsKey("uniqueid")) {
				staff_uniqueid = values.get("uniqueid").toString();
			} else if (getIntent().hasExtra("uniqueid")) {
				staff_uniqueid = getIntent().getStringExtra("uniqueid");
			} else if (context_args != null
					&& context_args.containsKey("uniqueid")) {
				staff_uniqueid = context_args.get("uniqueid").toString();
			} else {
				staff_uniqueid = null;
			}
		} catch (Exception e) {
			staff_uniqueid = null;
		}

		// detailMap is cleared so updateDetailMap builds a fresh map. Values are merged first and
		// context_args second, so on a duplicate key the context_args value is the one kept.
		detailMap = null;
		updateDetailMap(values);
		updateDetailMap(context_args);

		// Only a real id triggers loading; the scroll view is hidden and the progress dialog shown
		// until onCreateContentView or the task's onPostExecute shows them again.
		if (Utils.isNotEmpty(staff_uniqueid)) {
			showProgressDialog();
			mScrollView.setVisibility(View.GONE);

			mStaffDetailTask = new StaffDetailRestAsyncTask(
					staff_uniqueid, true);
			// setupRequest builds the request URL from the staff id; the same URL is saved under
			// "detail_view_url" in the app preferences before the task starts.
			String url = mStaffDetailTask.setupRequest();
			Debug.log("# STAFF DETAIL URL : " + url);
			mAppPreference.putString("detail_view_url", url);
			// The URL becomes the task's single parameter, read as urls[0] in doInBackground.
			mStaffDetailTask.run(url);
		}

		// The scroll container gets the background colour from the
		// app_std_detail_scrollview_bg_color setting; the lookup is repeated because the first
		// call only tests that the view exists.
		if (findViewById(R.id.staff_main_scroll_container) != null)
			findViewById(R.id.staff_main_scroll_container).setBackgroundColor(
					ColorParser
							.parseColor(IPConstants
									.getKeySafely("app_std_detail_scrollview_bg_color")));
	}

	@Override
	public void onCreateContentView() {
		super.onCreateContentView();
		// Every field is a plain read of detailMap, so a missing key gives null. The link, url and
		// website values go through Utils.urlBuilder first. These locals are captured by the click
		// listeners below, so they must not be reassigned.
		String address = detailMap.get("address"), alias = detailMap
				.get("alias"), category = detailMap.get("category"), category_id = detailMap
				.get("category_id"), category_info = detailMap
				.get("category_info"), city = detailMap.get("city"), color = detailMap
				.get("color"), cover_gallery = detailMap.get("cover_gallery"), default_location = detailMap
				.get("default_location"), gallerypreview = detailMap
				.get("gallerypreview"), icon = detailMap.get("icon"), email = detailMap
				.get("email"), email1 = detailMap.get("email1"), email2 = detailMap
				.get("email2"), image = detailMap.get("image"), image_height = detailMap
				.get("image_height"), image_width = detailMap
				.get("image_width"), last_update = detailMap.get("last_update"), lat = detailMap
				.get("lat"), lng = detailMap.get("lng"), name = detailMap
				.get("name"), title = detailMap.get("title"), phone = detailMap
				.get("phone"), phone1 = detailMap.get("phone1"), phone2 = detailMap
				.get("phone2"), phone3 = detailMap.get("phone3"), rating = detailMap
				.get("rating"), social_feed = detailMap.get("social_feed"), suggestions = detailMap
				.get("suggestions"), text = detailMap.get("text"), uniqueid = detailMap
				.get("uniqueid"), zip = detailMap.get("zip"), link_name_1 = detailMap
				.get("link_name_1"), link_name_2 = detailMap.get("link_name_2"), link_url_1 = Utils.urlBuilder(detailMap
				.get("link_url_1")), link_url_2 = Utils.urlBuilder(detailMap
				.get("link_url_2")), app_link_android = detailMap
				.get("app_link_android"), url = Utils.urlBuilder(detailMap.get("url")), website = Utils.urlBuilder(detailMap
				.get("website"));

		// The key display fields are copied back into this activity's intent first, then every
		// detailMap entry, so later code that reads the intent sees the fetched data; the
		// following loop over the bundle only logs.
		Utils.copyBundleValue("lat", lat, getIntent());
		Utils.copyBundleValue("lng", lng, getIntent());
		Utils.copyBundleValue("name", name, getIntent());
		Utils.copyBundleValue("title", title, getIntent());
		Utils.copyBundleValue("image", image, getIntent());
		Utils.copyBundleValue("address", address, getIntent());

		for (Map.Entry<String, String> entry : detailMap.entrySet()) {
			Debug.log("# BASEAPPACTIVITY : FROM DETAIL MAP : " + entry.getKey()
					+ ", " + entry.getValue());
			Utils.copyBundleValue(entry.getKey(), entry.getValue(), getIntent());
		}
		for (Map.Entry<String, Object> entry : Utils.getBundleValues(this)
				.entrySet()) {
			Debug.log("# BASEAPPACTIVITY : FROM INTENT : " + entry.getKey()
					+ ", " + entry.getValue());
		}

		// legacy_args is parsed only while it is still null, so when onCreateContentView runs
		// again after the request the maps from the first build are kept. Missing extras make
		// getExtras or the parse throw, which falls back to an empty map.
		try {
			if (legacy_args == null) {
				legacy_args = (LinkedTreeMap<String, Object>) JSONParser
						.getInstance().parse(
								getActivity().getIntent().getExtras()
										.getString("legacy_args"),
								LinkedTreeMap.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			legacy_args = new LinkedTreeMap<String, Object>();
		}

		// This branch runs only when the direct parse produced null; legacy_args is then taken
		// from the "legacy_args" entry of controller_args, and any failure resets both maps to
		// empty.
		try {
			if (legacy_args == null) {
				controller_args = (LinkedTreeMap<String, Object>) JSONParser
						.getInstance().parse(
								getActivity().getIntent().getExtras()
										.getString("controller_args"),
								LinkedTreeMap.class);
				legacy_args = ((LinkedTreeMap<String, Object>) controller_args
						.get("legacy_args"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			controller_args = new LinkedTreeMap<String, Object>();
			legacy_args = new LinkedTreeMap<String, Object>();
		}

		// When legacy_args has no detail_context, the second get is made on null and throws, so
		// the catch gives both maps an empty value; a missing rating_widget_styles alone stays
		// null until the null checks further down.
		try {
			detail_context = ((LinkedTreeMap<String, Object>) legacy_args
					.get("detail_context"));
			rating_widget_styles = ((LinkedTreeMap<String, Object>) detail_context
					.get("rating_widget_styles"));
		} catch (Exception e) {
			e.printStackTrace();
			detail_context = new LinkedTreeMap<String, Object>();
			rating_widget_styles = new LinkedTreeMap<String, Object>();
		}

		try {

			// The container ids prefer rating_control_build_params and fall back to
			// detail_context. For example, params {rating_container_id: "a"} with detail_context
			// {rating_container_id: "b"} gives "a". A value that is not a String makes the cast
			// throw, which resets both ids and the params.
			if (detail_context.containsKey("rating_control_build_params")) {
				Object rating_control_build_params_obj = detail_context
						.get("rating_control_build_params");
				rating_control_build_params_obj = (LinkedTreeMap<String, Object>) rating_control_build_params_obj;
				rating_control_build_params = (LinkedTreeMap<String, Object>) rating_control_build_params_obj;
			}
			if (rating_control_build_params != null
					&& rating_control_build_params
							.containsKey("rating_container_id")) {
				Object rating_container_id_obj = rating_control_build_params
						.get("rating_container_id");
				rating_container_id_obj = (String) rating_container_id_obj;
				rating_container_id = (String) rating_container_id_obj;
			} else if (detail_context.containsKey("rating_container_id")) {
				Object rating_container_id_obj = (String) detail_context
						.get("rating_container_id");
				rating_container_id = (String) rating_container_id_obj;
			}

			if (rating_control_build_params != null
					&& rating_control_build_params
							.containsKey("rating_listings_container_id")) {
				Object rating_listings_container_id_obj = rating_control_build_params
						.get("rating_listings_container_id");
				rating_listings_container_id_obj = (String) rating_listings_container_id_obj;
				rating_listings_container_id = (String) rating_listings_container_id_obj;
			} else if (detail_context.containsKey("rating_listings_container_id")) {
				Object rating_listings_container_id_obj = (String) detail_context
						.get("rating_listings_container_id");
				rating_listings_container_id = (String) rating_listings_container_id_obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			rating_container_id = "";
			rating_listings_container_id = "";
			rating_control_build_params = new LinkedTreeMap<String, Object>();
		}

		// Every rating field is forced to a non-null value here, so the rating block below can
		// call containsKey and get on them without further null checks.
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

		// A non-empty map from this screen overwrites the stored copy, and an empty one is
		// replaced by the last stored copy. So a staff screen opened without rating styles or
		// build params reuses those from the last screen that had them.
		ObjectStore objectStore = new ObjectStore(this);
		if (rating_widget_styles != null && rating_widget_styles.size() > 0) {
			objectStore.storeMap("rating_widget_styles",
					HashMapUtils.linkedTreeMapToHashMap(rating_widget_styles));
		} else if (objectStore.getMap("rating_widget_styles", String.class,
				Object.class) != null) {
			rating_widget_styles = HashMapUtils
					.hashMapToLinkedTreeMap((HashMap<String, Object>) objectStore
							.getMap("rating_widget_styles", String.class,
									Object.class));
		}
		if (rating_control_build_params != null
				&& rating_control_build_params.size() > 0) {
			objectStore.storeMap("rating_control_build_params", HashMapUtils
					.linkedTreeMapToHashMap(rating_control_build_params));
		} else if (objectStore.getMap("rating_control_build_params",
				String.class, Object.class) != null) {
			rating_control_build_params = HashMapUtils
					.hashMapToLinkedTreeMap((HashMap<String, Object>) objectStore
							.getMap("rating_control_build_params",
									String.class, Object.class));
		}

		// The staff name is shown as navigation bar text only when app_navbar_uses_logo exists and
		// equals "NO", ignoring case; otherwise the bar keeps its logo.
		String navTitle = detailMap.get("name");

		int navTitleColor = ColorParser
				.parseColor(IPConstants
						.getKeySafely("app_navbar_icons_color"));

		if (IPConstants.app_settings.containsKey("app_navbar_uses_logo")
				&& IPConstants.getKeySafely("app_navbar_uses_logo")
						.compareToIgnoreCase("NO") == 0) {
			ableNavText(navTitle, navTitleColor);
		}

		// Records, in the inherited field, which view of this layout serves as the bottom pad of
		// the scroll view.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;

		// A custom background image is loaded only when app_custom_staff_bg is configured.
		if (IPConstants.app_settings.containsKey("app_custom_staff_bg"))
			bgContainer.loadImage(IPConstants.getKeySafely("app_custom_staff_bg"), true, null);

		// Default box geometry is a 10 margin and 2 border, with the corner radius read from
		// app_std_border_radius, which must hold an integer string since parseInt is not guarded
		// here; app_std_box_full_width "yes" sets all three to 0.
		int margin = 10, borderWidth = 2, borderRadiusI = Integer
				.parseInt(IPConstants.getKeySafely("app_std_border_radius"));

		if (IPConstants.getKeySafely("app_std_box_full_width").equalsIgnoreCase(
				"yes")) {
			margin = 0;
			borderWidth = 0;
			borderRadiusI = 0;
		}

		// Each colour setting follows one rule: the word "clear", in any case, gives
		// Color.TRANSPARENT, and anything else goes through ColorParser.
		int titleColor = IPConstants.getKeySafely("app_std_title_color")
				.equalsIgnoreCase("clear") ? Color.TRANSPARENT
				: ColorParser.parseColor(IPConstants
						.getKeySafely("app_std_title_color"));

		int subTitleColor = IPConstants.getKeySafely(
				"app_std_subtitle_color").equalsIgnoreCase("clear") ? Color.TRANSPARENT
				: ColorParser.parseColor(IPConstants
						.getKeySafely("app_std_subtitle_color"));

		int textColor = IPConstants
				.getKeySafely("app_std_text_color")
				.equalsIgnoreCase("clear") ? Color.TRANSPARENT
				: ColorParser.parseColor(IPConstants
						.getKeySafely("app_std_text_color"));

		int boxBorderColor = IPConstants
				.getKeySafely("app_std_box_border_color").equalsIgnoreCase(
						"clear") ? Color.TRANSPARENT : ColorParser
				.parseColor(IPConstants
						.getKeySafely("app_std_box_border_color"));

		// Border opacity is tracked apart from the colour: 255 normally, and 0 when the border
		// colour setting is "clear".
		int alphaBorder = 255;

		if (IPConstants.getKeySafely("app_std_box_border_color")
				.equalsIgnoreCase("clear")) {
			alphaBorder = 0;
		}

		int boxBgColor = IPConstants.getKeySafely("app_std_box_bg_color")
				.equalsIgnoreCase("clear") ? Color.TRANSPARENT
				: ColorParser.parseColor(IPConstants
						.getKeySafely("app_std_box_bg_color"));

		// The background alpha setting is a fraction scaled to 0-255 and rounded; for example,
		// "0.8" gives Math.round(204.0) = 204.
		int alpha = Math.round(Float.parseFloat(IPConstants
				.getKeySafely("app_std_box_bg_alpha")) * 255f);

		// With no network the sync bar is shown. A missing insertdate shows the "uncompleted"
		// text, hides the time and shows the warning icon; otherwise the stored insert date is
		// shown as the last sync time.
		if (!haveNet) {
			LinearLayout syncLayout = (LinearLayout) detailView
					.findViewById(R.id.sync);
			syncLayout.setVisibility(View.VISIBLE);
			syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout,
					getActivity());

			TextView tvSync = (TextView) syncLayout.findViewById(R.id.tvSync);
			TextView tvSyncDate = (TextView) syncLayout
					.findViewById(R.id.tvSyncTime);

			tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync,
					getActivity());
			tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate,
					getActivity());

			String mInsertDate = detailMap.get("insertdate");
			if (Utils.isEmpty(mInsertDate)) {
				tvSync.setText(getString(R.string.last_synced_uncompleted));
				tvSyncDate.setVisibility(View.GONE);
				AwesomeTextView tvIcon = (AwesomeTextView) syncLayout
						.findViewById(R.id.tvAlertIcon);
				tvIcon.setVisibility(View.VISIBLE);
				tvIcon.setIconByKey("icon_warning_sign");
			} else {
				tvSync.setText(getString(R.string.last_synced_completed));
				tvSyncDate.setText(mInsertDate);
			}

		}

		LinearLayout detailContainer = (LinearLayout) detailView
				.findViewById(R.id.detail_container);
		LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		detailViewLayout.setMargins(margin, 0, margin, 5);
		// The detail box gets a fixed inner padding of 10 on every side, whatever the full-width
		// setting says.
		detailContainer.setPadding(10, 10, 10, 10);

		MIAWebView mText = (MIAWebView) detailView.findViewById(R.id.text);

		// The staff text is HTML; a missing value becomes an empty string, which also hides the
		// web view below.
		String html = detailMap.get("text") == null ? "" : detailMap
				.get("text");
		String htmlFont = "";

		// When a text font is configured, a CSS block is put in front of the HTML that loads the
		// .ttf file from the app fonts directory and sets the body size in px. For example, size
		// "14" becomes "font-size:14.0px", because the value passes through Float.
		if (IPConstants.app_settings.containsKey("app_std_text_box_font_android"))
		{
			htmlFont = "<style type='text/css'>@font-face {font-family: MyFont;"
					+ "src: url('file:"
					+ PathManager.getInstance(mContext).getFontsDir()
					+ "/"
					+ IPConstants.getKeySafely("app_std_text_box_font_android")
					+ ".ttf')" + "}body {font-family: MyFont;font-size:"
					+ Float.valueOf((IPConstants
							.getKeySafely("app_std_text_box_size"))) + "px;"
					+ "}</style>";
		}

		// A null base URL with text/html and UTF-8 renders the combined style block and staff
		// HTML.
		mText.loadDataWithBaseURL(null, htmlFont + html, "text/html", "UTF-8",
				null);

		if (Utils.isEmpty(html))
			mText.setVisibility(View.GONE);

		// The rounded box background is built from the radius, colours, both alphas and the border
		// width computed above.
		GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(
				borderRadiusI, boxBgColor, boxBorderColor, alpha, alphaBorder,
				borderWidth, null);
		detailContainer.setBackgroundDrawable(lvBg);

		CustomGradientDrawable.getShapedDrawable(borderRadiusI, boxBgColor,
				boxBorderColor, alpha, alphaBorder, borderWidth, null);

		TextView tvTitle = (TextView) detailView.findViewById(R.id.name);
		tvTitle.setTextColor(titleColor);
		TextView tvSubTitle = (TextView) detailView.findViewById(R.id.subtitle);
		tvSubTitle.setTextColor(subTitleColor);

		// The title is the staff name and the subtitle is the role with first letters capitalised;
		// app_std_title_table_uppercase "YES" then replaces the title with the upper-cased name.
		tvTitle.setText(detailMap.get("name"));
		tvSubTitle.setText(Utils.capitalizeFirstLetters(detailMap.get("role")));

		if (IPConstants.app_settings
				.containsKey("app_std_title_table_uppercase")) {
			if (IPConstants.getKeySafely("app_std_title_table_uppercase")
					.equalsIgnoreCase("YES")) {
				tvTitle.setText(detailMap.get("name").toUpperCase());
			}
		}

		// Title and subtitle fonts and sizes are applied only for settings that exist; sizes go
		// through Float.valueOf, so a non-numeric value throws here.
		if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) 
		{
			Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(
					IPConstants.getKeySafely("app_std_title_box_font_android"));
			tvTitle.setTypeface(tvTitleTypeface);
		}

		if (IPConstants.app_settings.containsKey("app_std_title_box_size")) 
		{
			tvTitle.setTextSize(Float.valueOf((IPConstants
					.getKeySafely("app_std_title_box_size"))));
		}

		if (IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android"))
		{
			Typeface tvSubtitleTypeface = FontManager.getInstance(mContext)
					.getFont(
							IPConstants.getKeySafely("app_std_subtitle_box_font_android"));
			tvSubTitle.setTypeface(tvSubtitleTypeface);
		}

		if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) 
		{
			tvSubTitle.setTextSize(Float.valueOf((IPConstants
					.getKeySafely("app_std_subtitle_box_size"))));
		}

		try {
			// ------------ Staff Image ------------ //
			LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
			pLayout.setVisibility(View.GONE);

			loadImageGallery(this, image, "");

		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			// The gallery is made visible whenever the inherited photo array is non-null, but
			// loadPhotos runs only for a non-empty array; an empty array therefore leaves an
			// empty, visible gallery.
			MIAPhotoGallery userPhotoGallery = (MIAPhotoGallery) findViewById(R.id.userPhotoGallery);
			if (photo != null && photo.length > 0) {
				ArrayList<String> photo_urls = new ArrayList<String>(
						photo.length);

				for (UserPhotoModel model : photo) {
					photo_urls.add(model.getImage());
				}

				userPhotoGallery.loadPhotos(this, photo, true);
			}

			if (photo == null) {
				userPhotoGallery.setVisibility(View.GONE);
			} else {
				userPhotoGallery.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Loading UI is cleared here so the screen shows even if the map or later widgets throw.
		hideProgressDialog();
		mScrollView.setVisibility(View.VISIBLE);

		// ------------ map -----------------//

		LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);
		// The location counts as absent when either coordinate is empty, or when both are "0",
		// "0.0" or "0.00". For example, lat "0.00" with lng "0.00" hides the whole map container.
		boolean latLngEmpty = false;

		if (Utils.isEmpty(lat) || Utils.isEmpty(lng)
				|| (lat.equals("0") && lng.equals("0"))
				|| (lat.equals("0.00") && lng.equals("0.00"))
				|| (lat.equals("0.0") && lng.equals("0.0"))) {
			latLngEmpty = true;
		}

		if (!latLngEmpty) {
			try {
				// The map view is handed to the scroll container when it exists as a MapScroller,
				// so that container knows which child is the map.
				SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.mapView);

				View mapView = fm.getView();

				if (findViewById(R.id.location_main_scroll_container) != null) {
					((MapScroller) findViewById(R.id.location_main_scroll_container))
							.setMapView(mapView);
				}

				// When Play Services is not available, the map view is hidden and the library's
				// own error dialog is shown instead of configuring the map.
				final int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getBaseContext());

				if (status != ConnectionResult.SUCCESS) {

					try {
						if (mapView != null)
							mapView.setVisibility(View.GONE);

						int requestCode = 10;
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
								status, getActivity(), requestCode);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					try {
						// fm.getMap() can return null, so the map is set up only when both the map
						// and its view exist.
						googleMap = fm.getMap();

						if (mapView != null && googleMap != null) {

							// A transparent image over the map takes taps and forwards the staff
							// coordinates to onMapClicked.
							ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

							transparentImageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											onMapClicked(lat, lng);
										}
									});

							adjustBanner(mainScrolId);
							// The map stays hidden while it is set up and is shown again at the
							// end of this block. If a coordinate is not numeric, parseDouble
							// throws, the catch below runs and the map remains hidden.
							mapView.setVisibility(View.GONE);
							googleMap.getUiSettings().setZoomControlsEnabled(
									false);

							String[] coordinates = new String[2];
							coordinates[0] = lat;
							coordinates[1] = lng;

							double latD = Double.parseDouble(coordinates[0]);
							double lngD = Double.parseDouble(coordinates[1]);

							LatLng latLng = new LatLng(latD, lngD);

							googleMap.moveCamera(CameraUpdateFactory
									.newLatLng(latLng));

							// The marker icon is the marker drawable scaled to 0.7 of its size. A
							// 25-metre grey circle is drawn around the point, and the camera zooms
							// to level 15.
							Bitmap bitmap = ((BitmapDrawable) BitmapLoader
									.getScaledImageDrawable(R.drawable.marker,
											0.7f, getActivity())).getBitmap();

							googleMap.addMarker(new MarkerOptions()
									.position(latLng).icon(
											BitmapDescriptorFactory
													.fromBitmap(bitmap)));

							CircleOptions circleOptions = new CircleOptions()
									.center(latLng).radius(25.0);

							googleMap.addCircle(circleOptions
									.strokeColor(Color.LTGRAY));

							googleMap.animateCamera(CameraUpdateFactory
									.zoomTo(15.0f));

							googleMap
									.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

										// returning null makes the map fall back to getInfoContents
										@Override
										public View getInfoWindow(Marker marker) {
											return null;
										}

										@Override
										public View getInfoContents(Marker marker) {
											// The info window body is the first element returned
											// by inflateMarkerView, built from the staff address
											// and city.
											return ((View) inflateMarkerView(
													address, city, null, marker)[0]);
										}
									});

							googleMap
									.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

										@Override
										public void onInfoWindowClick(
												Marker marker) {

											// Builds a directions URL with daddr set to the staff
											// location. saddr is added only when getGPS gives a
											// non-zero position. String.valueOf(0.0) is "0.0", so
											// an unknown device position drops saddr and leaves
											// only the destination.
											boolean myPositionEmpty = false;

											try {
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
														+ lat + "," + lng;

												if (!myPositionEmpty) {
													url += "&saddr="
															+ latitude + ","
															+ longitude;
												}

												Intent intent = new Intent(
														android.content.Intent.ACTION_VIEW,
														Uri.parse(url));

												// The directions intent carries isChild = true, like
												// the other screens opened from here.
												Utils.copyBundleValue(
														"isChild", true, intent);

												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							mapView.setVisibility(View.VISIBLE);

						}

					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			mapContainer.setVisibility(View.GONE);
		}

		try {

			// The share button is always shown; a failure while building it is only printed.
			LinearLayout shareContainer = (LinearLayout) findViewById(R.id.share_button);

			shareContainer.setVisibility(View.VISIBLE);

			shareBtn = new ClickableLayout(getActivity(), "share");
			shareBtn.setTexts(IPConstants.getKeySafely("icon_share"),
					R.string.std_link_share);

			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The URL to share is the first non-null of url, link_url_1, link_url_2 and
					// website; app_link_android is used otherwise.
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

					// The share title is the first non-null of name, title and link_name_1;
					// otherwise link_name_2 is used, even if it is null.
					String shareTitle;

					if (name != null) {
						shareTitle = name;
					} else if (title != null) {
						shareTitle = title;
					} else if (link_name_1 != null) {
						shareTitle = link_name_1;
					} else {
						shareTitle = link_name_2;
					}

					// Only non-null fields go into the share contents, but sectionId "staff" and
					// contentId are always set. A new SharePanel is created and opened on every
					// tap.
					HashMap<String, Object> contents = new HashMap<String, Object>();
					if (uniqueid != null)
						contents.put("Id", uniqueid);
					if (urlToShare != null)
						contents.put("Url", urlToShare);
					if (shareTitle != null)
						contents.put("Title", shareTitle);
					if (address != null)
						contents.put("Description", address);
					if (image != null)
						contents.put("Image", image);
					if (adMap != null)
						contents.put("adMap", adMap);

					contents.put("sectionId", "staff");
					contents.put("contentId", uniqueid);

					sharePanel = new SharePanel(StaffDetailActivity.this);
					sharePanel.updateContents(contents);
					sharePanel.open();
				}
			});

			shareContainer.addView(shareBtn);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Contact buttons are added below only for a non-empty phone, email or url. These
		// additions assume the contacts container exists in the layout.
		LinearLayout contactsContainer = (LinearLayout) detailView
				.findViewById(R.id.contacts_button);
		// validate IDNULL with findViewById
		if (contactsContainer != null) {
			contactsContainer.setVisibility(View.VISIBLE);
		}

		if (!Utils.isEmpty(phone)) {

			phoneBtn = new ClickableLayout(getActivity(), "call");
			phoneBtn.setTexts(IPConstants.getKeySafely("icon_phone_call_square"),
					phone);

			phoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Utils.callPhone receives the raw phone string from detailMap.
					Utils.callPhone(StaffDetailActivity.this, phone);

				}
			});
			contactsContainer.addView(phoneBtn);
		}

		if (!Utils.isEmpty(email)) {
			emailBtn = new ClickableLayout(getActivity(), "email");
			emailBtn.setTexts(IPConstants.getKeySafely("icon_envelope"),
					getString(R.string.std_link_sendmail));
			emailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// Opens the mail app with a mailto address; when no app handles it,
						// startActivity throws and the catch only prints.
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("mailto:" + email));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			contactsContainer.addView(emailBtn);

		}

		if (!Utils.isEmpty(url)) {
			webBtn = new ClickableLayout(getActivity(), "web");
			webBtn.setTexts(IPConstants.getKeySafely("icon_globe"),
					getString(R.string.std_link_website));
			webBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// The staff website opens in the in-app web view activity, with the built
						// URL and isChild passed as extras.
						Intent intent = new Intent(StaffDetailActivity.this,
								ZenteTixWebViewActivity.class);
						Utils.copyBundleValue("isChild", true, intent);
						Utils.copyBundleValue("url", url, intent);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			contactsContainer.addView(webBtn);

		}

		// The rating field is JSON. The rating block is built only when it parses to a non-empty
		// map and the layout has the rating view; otherwise that view is hidden.
		Debug.log("# rating : " + rating);
		LinkedTreeMap<String, Object> rating_map = (LinkedTreeMap<String, Object>) JSONParser
				.getInstance().parse(rating, LinkedTreeMap.class);
		Debug.log("# rating_map : " + rating_map);

		final LinearLayout ratingCommentsView = (LinearLayout) findViewById(R.id.rating_comments_view);
		if (rating_map != null && rating_map.size() > 0
				&& ratingCommentsView != null) {

			LinearLayout ratingView = (LinearLayout) ratingCommentsView
					.findViewById(R.id.rating_view);
			LinearLayout commentsView = (LinearLayout) ratingCommentsView
					.findViewById(R.id.comments_view);

			TextView ratingDescriptionLabel = new TextView(this);
			LinearLayout.LayoutParams ratingDescriptionLabelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ratingDescriptionLabelParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			ratingDescriptionLabel.setLayoutParams(ratingDescriptionLabelParams);
			ratingDescriptionLabel.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			ratingDescriptionLabel.setSingleLine(true);
			ratingDescriptionLabel.setMaxLines(1);
			ratingDescriptionLabel.setTag("ratingDescriptionLabel");

			int ratingCount = 0;
			double ratingAverage = 0;
			DecimalFormat df = new DecimalFormat("0.0");
			if (rating_map.containsKey("count")
					&& rating_map.get("count") != null) {
				// The count is parsed as a float and truncated, because JSON numbers arrive as
				// doubles: "12.0" gives 12.
				ratingCount = (int) Float.parseFloat(rating_map.get("count")
						.toString());
			}
			if (rating_map.containsKey("average")
					&& rating_map.get("average") != null) {
				ratingAverage = Double.parseDouble(rating_map.get("average")
						.toString());
			}
			// DecimalFormat("0.0") uses the default locale separator, and only a trailing ",0" is
			// removed. For example, 4.0 in a comma locale becomes "4", while 3.5 stays "3,5"; in a
			// dot locale "4.0" keeps its decimal.
			String averageString = "" + df.format(ratingAverage);
			if (averageString.endsWith(",0")) {
				averageString = averageString.replace(",0", "");
			}

			// The label reads the rating word, the average, a slash and the count; for example,
			// average 3.5 with 12 votes gives "<rating> 3,5/12" in a comma locale.
			String ratingText = getResources().getString(R.string.rating) + " "
					+ averageString + "/" + ratingCount;
			ratingDescriptionLabel.setText(ratingText);

			// Defaults when the build params lack a key: 5 symbols, spacing 0, 20x20 symbol size,
			// empty glyph strings and a null typeface. Each numeric param is parsed as a float and
			// truncated.
			Typeface ratingControlFont = null;
			String ratingSymbolFullGlyph = "", ratingSymbolHalfGlyph = "", ratingSymbolEmptyGlyph = "";
			int ratingSymbolsCount = 5;
			int ratingSymbolsSpacing = 0;
			float density = getResources().getDisplayMetrics().density;
			int ratingSymbolWidth = 20, ratingSymbolHeight = 20;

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
					&& rating_control_build_params.get("rating_symbols_count") != null) {
				ratingSymbolsCount = (int) Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbols_count").toString());
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_spacing")
					&& rating_control_build_params.get("rating_symbol_spacing") != null) {
				ratingSymbolsSpacing = (int) Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_spacing").toString());
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_width")
					&& rating_control_build_params.get("rating_symbol_width") != null) {
				ratingSymbolWidth = (int) Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_width").toString());
			}

			if (rating_control_build_params
					.containsKey("rating_symbol_height")
					&& rating_control_build_params.get("rating_symbol_height") != null) {
				ratingSymbolHeight = (int) Float
						.parseFloat(rating_control_build_params.get(
								"rating_symbol_height").toString());
			}

			LinearLayout ratingControlContainer = new LinearLayout(this);
			LinearLayout.LayoutParams ratingControlContainerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ratingControlContainerParams.gravity = Gravity.LEFT
					| Gravity.CENTER_VERTICAL;
			ratingControlContainer
					.setLayoutParams(ratingControlContainerParams);
			ratingControlContainer.setOrientation(LinearLayout.HORIZONTAL);
			ratingControlContainer.setTag("ratingControl");

			// Symbol size and spacing are in dp, multiplied by the screen density; for example,
			// width 20 at density 2.0 gives 40 px. The spacing becomes each symbol's right margin.
			TextView[] ratingControl = new TextView[ratingSymbolsCount];
			for (int i = 0; i < ratingSymbolsCount; i++) {
				ratingControl[i] = new TextView(this);
				LinearLayout.LayoutParams ratingControlParams = new LinearLayout.LayoutParams(
						(int) (ratingSymbolWidth * density),
						(int) (ratingSymbolHeight * density));
				ratingControlParams.gravity = Gravity.CENTER;
				ratingControlParams.rightMargin = (int) (ratingSymbolsSpacing * density);
				ratingControl[i].setLayoutParams(ratingControlParams);
				ratingControl[i].setGravity(Gravity.CENTER);
				ratingControl[i].setSingleLine(true);
				ratingControl[i].setMaxLines(1);
				ratingControl[i].setTypeface(ratingControlFont);
				ratingControlContainer.addView(ratingControl[i]);
			}

			// The text label goes above the symbols when rating_message_view_on_top parses to a
			// value above 0; otherwise the symbols come first.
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

			// Full symbols are the whole part of the average, and a half symbol is added when the
			// fraction is at least 0.5. For 3.7: full = 3, half = (int)7.4 - 6 = 1, so 3 full, 1
			// half and 1 empty of 5. For 3.4 the half count is 6 - 6 = 0.
			int fullStars = (int) (ratingAverage / 1.0);
			int halfStars = (int) (ratingAverage / 0.5) - (fullStars * 2);

			for (int i = 0; i < ratingSymbolsCount; i++) {
				if (i < fullStars) {
					ratingControl[i].setText(ratingSymbolFullGlyph);
				} else if (i < fullStars + halfStars) {
					ratingControl[i].setText(ratingSymbolHalfGlyph);
				} else {
					ratingControl[i].setText(ratingSymbolEmptyGlyph);
				}
			}

			// Each style map is applied only when its tag key exists; "#" styles the whole rating
			// and comments block.
			if (rating_widget_styles.containsKey("#")) {
				MIAStyler.bindStyle(this, ratingCommentsView,
						Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
								.get("#")));
			}

			if (rating_widget_styles.containsKey("ratingDescriptionLabel")) {
				MIAStyler.bindStyle(this, ratingDescriptionLabel, Utils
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
			// The leaveRatingContainer style must contain both background-color and border-radius,
			// because they are read with toString without checks. It gives the comments row a
			// rounded one-colour background with 4 dp of padding.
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
				commentsView.setPadding((int) (4.0f * density),
						(int) (4.0f * density), (int) (4.0f * density),
						(int) (4.0f * density));
			}

			TextView reviewsCountLabel = new TextView(this);
			LinearLayout.LayoutParams reviewsCountLabelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			reviewsCountLabelParams.gravity = Gravity.CENTER;
			reviewsCountLabel.setLayoutParams(reviewsCountLabelParams);
			reviewsCountLabel.setGravity(Gravity.CENTER);
			reviewsCountLabel.setSingleLine(true);
			reviewsCountLabel.setMaxLines(1);
			reviewsCountLabel.setTag("reviewsCountLabel");
			// The count label shows the truncated vote count followed by the rating_count string;
			// the call-to-action label below uses leave_your_own.
			reviewsCountLabel.setText(ratingCount
					+ " "
					+ getResources().getString(
							R.string.rating_count));

			TextView leaveRatingCTALabel = new TextView(this);
			LinearLayout.LayoutParams leaveRatingCTALabelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			leaveRatingCTALabelParams.gravity = Gravity.CENTER;
			leaveRatingCTALabel.setLayoutParams(leaveRatingCTALabelParams);
			leaveRatingCTALabel.setGravity(Gravity.CENTER);
			leaveRatingCTALabel.setSingleLine(true);
			leaveRatingCTALabel.setMaxLines(1);
			leaveRatingCTALabel.setTag("leaveRatingCTALabel");
			leaveRatingCTALabel
					.setText(getResources().getString(R.string.leave_your_own));

			commentsView.addView(reviewsCountLabel);
			commentsView.addView(leaveRatingCTALabel);

			if (rating_widget_styles.containsKey("reviewsCountLabel")) {
				MIAStyler.bindStyle(this, reviewsCountLabel,
						Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
								.get("reviewsCountLabel")));
			}
			if (rating_widget_styles.containsKey("leaveRatingCTALabel")) {
				MIAStyler.bindStyle(this, leaveRatingCTALabel,
						Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles
								.get("leaveRatingCTALabel")));
			}

			// The rated flag comes from user_has_rated being above 0 and is final so the click
			// listener can capture it.
			final boolean alreadyRated;
			if (rating_map.containsKey("user_has_rated")
					&& rating_map.get("user_has_rated") != null) {
				alreadyRated = Float.parseFloat(rating_map.get(
						"user_has_rated").toString()) > 0;
			} else {
				alreadyRated = false;
			}

			// A user who already rated gets a dialog and nothing opens. A signed-in user, meaning
			// a non-empty session token, opens the rating_container_id instance with the form URL.
			// Otherwise the login screen opens. Any exception, for example a rating map without
			// section or content_id used in the URL, shows the generic error dialog.
			ratingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.log("# starting instance with id (rating_container_id) : "
							+ rating_container_id);
					Debug.log("# user has rated ? " + alreadyRated);

					try {
						String token = SessionProvider
								.getSessionToken(StaffDetailActivity.this);
						if (alreadyRated) {
							AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
									StaffDetailActivity.this);
							deniedDialog.setTitle(getResources().getString(
									R.string.rating_already_left));
							deniedDialog.setPositiveButton(getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							deniedDialog.show();
							return;
						}
						if (token != null && token.length() > 0) {
							Intent intent = NavigationFactory
									.getInstance()
									.getIntentByInstance(
											StaffDetailActivity.this
													.getContext(),
											rating_container_id);
							// The extras here are named content_id, section_id and content_type,
							// while the listings handler uses section and contenttype, so renaming
							// either must match the screen that reads them.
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
							intent.putExtra(
									"url",
									"https://ratings-host.example/html/ratings/form.php?userid="
											+ MainApplication
													.getResourceDescriptor()
													.getUser_id()
											+ "&section="
											+ rating_map.get("section")
													.toString()
											+ "&contentid="
											+ rating_map.get("content_id")
													.toString()
											+ "&token="
											+ SessionProvider
													.getSessionToken(mContext)
											+ "&ccode="
											+ LocaleUtils
													.getInstance()
													.getLocale(
															StaffDetailActivity.this)
													.getLanguage()
											+ "&hide_review="
											+ IPConstants
													.getKeySafely("hide_review"));
							NavigationFactory
									.getInstance()
									.startActivityAfterPermissionRequests(
											StaffDetailActivity.this
													.getActivity(), intent);
						} else {
							Intent intent = new Intent(
									StaffDetailActivity.this,
									MIAClassFactory.getInstance()
											.getActivityClass(
													"LoginViewController"));
							intent.putExtra("isChild", true);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
								StaffDetailActivity.this);
						deniedDialog.setTitle(getResources().getString(
								R.string.std_error_title));
						deniedDialog.setPositiveButton(getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						deniedDialog.show();
					}
				}
			});

			// Opening the ratings list needs no session check; the URL and extras are built from
			// the same rating map and the current user id, and it opens the
			// rating_listings_container_id instance.
			commentsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Debug.log("# starting instace with id (rating_listings_container_id) : "
							+ rating_listings_container_id);

					try {
						Intent intent = NavigationFactory
								.getInstance()
								.getIntentByInstance(
										StaffDetailActivity.this.getContext(),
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
							intent.putExtra("contenttype", rating_map.get(
									"content_type").toString());
						}
						intent.putExtra("userid", MainApplication
								.getResourceDescriptor().getUser_id());
						intent.putExtra("isChild", true);
						intent.putExtra(
								"url",
								"http://ratings-host.example/html/ratings/list.php?userid="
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
												.getLocale(
														StaffDetailActivity.this)
												.getLanguage()
										+ "&hide_review="
										+ IPConstants
												.getKeySafely("hide_review"));
						NavigationFactory
								.getInstance()
								.startActivityAfterPermissionRequests(
										StaffDetailActivity.this.getActivity(),
										intent);
					} catch (Exception e) {
						e.printStackTrace();
						AlertDialog.Builder deniedDialog = new AlertDialog.Builder(
								StaffDetailActivity.this);
						deniedDialog.setTitle(getResources().getString(
								R.string.std_error_title));
						deniedDialog.setPositiveButton(getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						deniedDialog.show();
					}
				}
			});
		} else if (ratingCommentsView != null) {
			ratingCommentsView.setVisibility(View.GONE);
		}

		hideProgressDialog();

		// The comments widget needs the activity, content id, section "staff", instance "0" and
		// user id before init(). Both of its listeners open UserCommentsActivity with the staff
		// title as thread name.
		comments_view = (UserCommentsView) findViewById(R.id.comments);
		comments_view.setActivity(this);
		comments_view.setContent_id(uniqueid);
		comments_view.setSection_id("staff");
		comments_view.setInstance("0");
		comments_view.setUser_id(MainApplication.getResourceDescriptor()
				.getUser_id());
		comments_view.init();
		comments_view.setOnViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "staff");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, uniqueid);
				inte.putExtra(UserCommentsActivity.THREAD_NAME,
						detailMap.get("title"));
				Utils.copyBundleValue("isChild", true, inte);
				startActivity(inte);

			}
		});

		comments_view.setOnCommentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "staff");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, uniqueid);
				inte.putExtra(UserCommentsActivity.THREAD_NAME,
						detailMap.get("title"));
				Utils.copyBundleValue("isChild", true, inte);
				startActivity(inte);

			}
		});
		// The inherited comments are passed in; when offline, doInBackground fills them from the
		// stored comments JSON before this build runs.
		comments_view.setComments(comments);

		/** favourites staff **/
		try {

			LinearLayout addToFavoritesContainer = (LinearLayout) findViewById(R.id.add_favorites_button);

			// Old children are removed first, so a second content build does not add a second
			// favorites button.
			addToFavoritesContainer.removeAllViews();

			// The button is hidden when the staff is already a favorite or the intent has a
			// from_favorite value. A from_favorite extra equal to "yes" also hides it, and only
			// when neither applies is the add button created.
			if (mDatabaseHelper.isFavoriteExist(uniqueid, "staff")
					|| Utils.hasBundleValue(getIntent(), "from_favorite"))
				addToFavoritesContainer.setVisibility(View.GONE);
			else if (getIntent().hasExtra("from_favorite")) {
				if (getIntent().getStringExtra("from_favorite")
						.equalsIgnoreCase("yes")) {
					addToFavoritesContainer.setVisibility(View.GONE);
				}
			} else {
				addFavouriteBtn = new ClickableLayout(getActivity(),
						"favorites");

				addFavouriteBtn.setTexts(
						IPConstants.getKeySafely("icon_star"),
						R.string.std_link_add_favorites);
				addFavouriteBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {

									// addFavorites returns true when it inserts the entry and
									// false when it already exists, which picks between the two
									// toasts.
									if (mDatabaseHelper.addFavorites(uniqueid,
											"staff")) {
										addedToFavToast();
									} else {
										existedInFavToast();
									}
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}

							}
						});

				addToFavoritesContainer.addView(addFavouriteBtn);
				addToFavoritesContainer.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Both background tasks are cancelled before the activity is torn down.
		if (mStaffDetailTask != null)
			mStaffDetailTask.cancel(true);
		if (downloadImageTask != null) // cancel image loading
			downloadImageTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Ends the analytics session started in onStart, so each start and stop pair forms one
		// session.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	/**
	 * Loads the staff record either from the REST endpoint or from the local staff table. It
	 * stores the first row into the activity's detailMap and asks the UI thread to rebuild the
	 * content.
	 */
	private class StaffDetailRestAsyncTask extends
			AsyncTask<String, Void, Void> {

		/**
		 * Staff ID used in the request
		 */
		private String staffId = "";

		StaffDetailRestAsyncTask(String uniqueID,
				boolean showProgressBar) {
			// The staff id is kept for setupRequest and for the offline table lookup.
			super(getActivity(), false);
			staffId = uniqueID;
		}

		@Override
		protected Void doInBackground(
				String... urls) {
			try {
				// Online, the response is parsed into rows, and detailMap becomes the first row or
				// stays an empty map when there are none. The UI rebuild is posted before the rows
				// and gallery images are written to the app_staff table.
				if (haveNet) {
					CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = parseJSONWithMultiProducts(queryRESTurl(
							getActivity(), urls[0], offlineBody, loadingDialog));

					detailMap = new ConcurrentHashMap<String, String>();
					if (staffData != null && staffData.size() > 0) {
						detailMap = staffData.get(0);

						runOnUiThread(new Runnable() {
							public void run() {
								onCreateContentView();
							}
						});

						// Store to db
						mDatabaseHelper.createOrUpdate(
								staffData,
								mGalleryImages, "app_staff",
								"YES");

					}
				} else {

					// Offline, the staff table is read by unique id, and the first row's stored
					// comments JSON is parsed before the rebuild is posted, so the comments view
					// receives them. The cursor is released whether or not a row was found.
					Cursor c = null;

					if (staffId != null && staffId.trim().length() != 0) {
						c = mDatabaseHelper.getDetailByUniqueId(
								QueryFactory.TABLE_NAME_STAFF, staffId);

						if (c.getCount() > 0) {
							c.moveToFirst();
							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = converter(c);

							detailMap = new ConcurrentHashMap<String, String>();
							if (staffData != null && staffData.size() > 0) {
								detailMap = staffData.get(0);
								String comments_json = detailMap
										.get("comments");
								getComments(comments_json);
								runOnUiThread(new Runnable() {
									public void run() {
										onCreateContentView();
									}
								});
							}
						}
					}
					Utils.manageCursor(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Callback when data content is set
		 */
		@Override
		protected void onPostExecute(Void unusedresult) {
			// Runs even when no row was loaded, so the dialog always closes and the scroll view
			// always becomes visible.
			super.onPostExecute(unusedresult);
			hideProgressDialog();
			mScrollView.setVisibility(View.VISIBLE);
		}

		/**
		 * Setup optional request parameters for the current Asynch Task. Append
		 * theredefined query parameters to current request sub-class has to
		 * override this method if there is a optional parameter not included by
		 * default @param void @return void
		 */
		@Override
		public String setupRequest() {

			// The request URL is the "getstaff" base URL followed by uniqid, the default currency
			// and app_version; for example, id "s1" adds "&uniqid=s1&currency=...&app_version=2".
			return getBaseUrl("getstaff") + "&uniqid=" + staffId + "&currency="
					+ getDefCurrency() + "&app_version=2";
		}

		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			// Left empty, so the parsed result receives no handling at this step.
			return;
		}
	}

	/**
	 * Merges a map into detailMap as strings and creates detailMap when it is null. A null value
	 * is stored as "", because ConcurrentHashMap rejects null values. A later call overrides
	 * earlier keys: merging {name: null} after {name: "Ann"} leaves name as "".
	 */
	private void updateDetailMap(HashMap<String, Object> from) {
		if (detailMap == null)
			detailMap = new ConcurrentHashMap<String, String>();

		if (from != null && from.size() > 0) {
			for (Map.Entry<String, Object> entry : from.entrySet()) {
				if (detailMap.containsKey(entry.getKey()))
					detailMap.remove(entry.getKey());
				detailMap
						.put(entry.getKey(),
								entry.getValue() != null ? entry.getValue()
										.toString() : "");
				Debug.log("# UPDATED DETAIL-MAP WITH: {" + entry.getKey() + ", "
						+ entry.getValue() + "}");
			}
		}
	}
}
