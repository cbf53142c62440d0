/*
 * Shows the detail screen for one location, loading its record and then building the whole view
 * from it. onCreate takes the location id from the intent (extra "id", then "uniqueid", then
 * "uniqueid" inside the controller_args JSON, each later source winning) and starts
 * LocationDetailRestAsyncTask with it. The task fills the inherited detailMap either from the REST
 * response or, when offline, from the local locations table. Its onPostExecute then calls
 * onCreateContentView, which reads detailMap and builds the styled boxes, link, contact, form,
 * favourite and route buttons, the map, the HTML text, the rating widget and the comments block.
 * Because the UI code reads only what the task stored, detailMap must be filled before
 * onCreateContentView runs.
 */
package com.zentetix.framework;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location detail screen built on PayPalPaymentActivity. Fields it uses but does not declare, such
 * as detailMap, detailView, mScrollView, haveNet, mForms and mDatabaseHelper, are therefore
 * inherited from that class chain. The background task writes some of them and onCreateContentView
 * reads them.
 */
public final class LocationDetailActivity extends PayPalPaymentActivity {

    /**
     * Unique id of the displayed location. It stays empty when no intent source supplies one, and
     * then no fetch is started. The same value is forwarded to the internal-link screens, to the
     * forms and to the comments view.
     */
    private String location_uniqid = "";

    // ---------------------------------------------------------------
    // PRIVATE VARIABLES
    // ---------------------------------------------------------------
    private String bookingTitle, coursesTitle, eventsTitle,
            newsTitle, productTitle, servicesTitle, staffTitle;
    /**
     * Address line under the map. It is looked up twice in onCreateContentView: first to give it a
     * bordered background, then to set its text, colour, typeface and size.
     */
    private TextView tvAddressText;
    private boolean isLatLngEmpty;
    private String fullAddress = "";
    /**
     * Kept so onDestroy can cancel the running fetch when the activity goes away before the
     * response arrives.
     */
    private LocationDetailRestAsyncTask mLocationDetailTask;

    /**
     * Ratings map parsed by the background task from the record's "rating" JSON. The rating
     * widget, however, parses the raw "rating" string again by itself.
     */
    private HashMap<String, Object> ratings;
    /**
     * Social feed data parsed by the background task from the record's "social_feed" JSON.
     */
    private HashMap<String, Object> social_feeds;

    /**
     * Configuration maps parsed from intent extras in onCreateContentView. After its setup
     * section, each of them is guaranteed non-null, falling back to an empty map, so the rating
     * code can call containsKey on them without null checks.
     */
    LinkedTreeMap<String, Object> legacy_args = null;
    LinkedTreeMap<String, Object> controller_args = null;
    LinkedTreeMap<String, Object> detail_context = null;
    LinkedTreeMap<String, Object> rating_widget_styles = null;
    LinkedTreeMap<String, Object> rating_control_build_params = null;
    /**
     * Instance id passed to NavigationFactory when the rating stars are tapped. It is an empty
     * string when no configuration names one.
     */
    String rating_container_id = "";
    /**
     * Instance id passed to NavigationFactory when the reviews box is tapped. Like
     * rating_container_id, it defaults to an empty string.
     */
    String rating_listings_container_id = "";

    // ---------------------------------------------------------------
    // METHODS OVERRIDE
    // ---------------------------------------------------------------
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must be initialised before setContentView and the inherited helpers are
        // used.
        super.onCreate(savedInstanceState);

        // Inflates the location layout into the scroll container identified by the second id. The
        // returned root is kept in detailView, and later lookups such as the name, text and form
        // views search it.
        detailView = setContentView(R.layout.location_detail_view_layout2, R.id.location_main_scroll_container);
        setScrollView();

        //get gps
        gps = new GPSTracker(getActivity());

        Utils.getBundleValues(getIntent());

        // When both extras exist, "uniqueid" overwrites "id" because it is read second.
        if (getIntent().hasExtra("id")) {
            location_uniqid = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("uniqueid")) {
            location_uniqid = getIntent().getStringExtra("uniqueid");
        }

        // controller_args, if present, has the last word on the id. The toString call deliberately
        // throws on a missing value, so control jumps to the catch and the id taken from the plain
        // extras survives.
        try {
            Object controller_args_obj = Utils.getBundleValue(getActivity().getIntent(), "controller_args");
            // throws when controller_args is missing
            controller_args_obj.toString();
            // Parses the controller_args extra as JSON into a LinkedTreeMap. If it parses but has
            // no "uniqueid" key, the get returns null, toString throws, and the earlier id is
            // kept. For {"uniqueid":"L42"} the id becomes "L42" whatever "id" or "uniqueid" said.
            LinkedTreeMap<String, Object> parsed_controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            
            location_uniqid = parsed_controller_args.get("uniqueid").toString();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        // Without an id nothing is fetched, so onPostExecute never runs and onCreateContentView is
        // not reached from this path.
        if (Utils.isNotEmpty(location_uniqid)) {

            //init task
            showProgressDialog();
            // The scroll content stays hidden while the record loads. onCreateContentView and
            // onPostExecute make it visible again, so a half-built screen is never shown.
            mScrollView.setVisibility(View.GONE);
            mLocationDetailTask = new LocationDetailRestAsyncTask(location_uniqid, true);
            // Builds the request URL once and stores it in app preferences under "detail_view_url"
            // before passing the same URL to the task.
            String url = mLocationDetailTask.setupRequest();
            mAppPreference.putString("detail_view_url", url);
            mLocationDetailTask.run(url);
        }

        // The container may be absent from the layout, so the colour from
        // app_std_detail_scrollview_bg_color is applied only after the view is confirmed to exist.
        if ( findViewById(R.id.location_main_scroll_container) != null ) {
            findViewById(R.id.location_main_scroll_container).setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
        }
    }//end onCreate

    /**
     * on create content view
     */
    @Override
    public void onCreateContentView() {



        //read detail values
        final String address = detailMap.get("address");
        // Every value here comes from detailMap as filled by the background task.
        // ConcurrentHashMap.get returns null for a missing key, which is why the code below keeps
        // testing these strings for null or emptiness before using them.
        final String alias = detailMap.get("alias");
        final String category = detailMap.get("category");
        final String categoryId = detailMap.get("category_id");
        final String categoryInfo = detailMap.get("category_info");
        final String city = detailMap.get("city");
        final String color = detailMap.get("color");
        final String coverGallery = detailMap.get("cover_gallery");
        final String defaultLocation = detailMap.get("default_location");
        final String gallerypreview = detailMap.get("gallerypreview");
        final String icon = detailMap.get("icon");
        final String email1 = detailMap.get("email1");
        final String email2 = detailMap.get("email2");
        final String image = detailMap.get("image");
        final String imageHeight = detailMap.get("image_height");
        final String imageWidth = detailMap.get("image_width");
        final String lastUpdate = detailMap.get("last_update");
        final String lat = detailMap.get("lat");
        final String lng = detailMap.get("lng");
        final String name = detailMap.get("name");
        final String title = detailMap.get("title");
        final String phone1 = detailMap.get("phone1");
        final String phone2 = detailMap.get("phone2");
        final String phone3 = detailMap.get("phone3");
        final String rating = detailMap.get("rating");
        final String socialFeed = detailMap.get("social_feed");
        final String suggestions = detailMap.get("suggestions");
        final String text = detailMap.get("text");
        final String uniqueid = detailMap.get("uniqueid");
        final String zip = detailMap.get("zip");

        final String has_internal_links = detailMap.get("has_internal_links");
        final String link_name_1 = detailMap.get("link_name_1");
        final String link_name_2 = detailMap.get("link_name_2");
        // The link URLs, the generic url and the website go through Utils.urlBuilder here. The
        // share and web buttons therefore use these processed forms, not the raw record values.
        final String link_url_1 = Utils.urlBuilder(detailMap.get("link_url_1"));
        final String link_url_2 = Utils.urlBuilder(detailMap.get("link_url_2"));
        final String app_link_android = detailMap.get("app_link_android");
        final String url = Utils.urlBuilder(detailMap.get("url"));
        final String website = Utils.urlBuilder(detailMap.get("website"));

        // Writes the key display fields back into this activity's intent. Anything reading the
        // intent later sees the loaded record, not the original launch extras.
        Utils.copyBundleValue("lat", lat, getIntent());
        Utils.copyBundleValue("lng", lng, getIntent());

        Utils.copyBundleValue("name", name, getIntent());
        Utils.copyBundleValue("title", title, getIntent());
        Utils.copyBundleValue("image", image, getIntent());
        Utils.copyBundleValue("address", address, getIntent());
        
        // Copies every record field into the intent extras, which repeats the six explicit copies
        // above. Each pair is also logged.
        for (Map.Entry<String, String> entry : detailMap.entrySet()) {
            Debug.log("# BASEAPPACTIVITY : FROM DETAIL MAP : " + entry.getKey() + ", " + entry.getValue());
            Utils.copyBundleValue(entry.getKey(), entry.getValue(), getIntent());
        }

        // Debug output only: lists every extra now held by the intent, including those copied in
        // just above.
        for (Map.Entry<String, Object> entry : Utils.getBundleValues(this).entrySet()) {
            Debug.log("# BASEAPPACTIVITY : FROM INTENT : " + entry.getKey() + ", " + entry.getValue());
        }
        
        // Parses the legacy_args extra as JSON. Any failure, such as a missing extra or bad JSON,
        // replaces it with an empty map, so the later lookups still have a map to call get on.
        try {
            if ( legacy_args == null ) {
                legacy_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("legacy_args"), LinkedTreeMap.class);
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            legacy_args = new LinkedTreeMap<String, Object>();
        }
        
        // Runs only when the step above left legacy_args null without throwing, that is, when
        // parsing returned null. In that case the nested "legacy_args" map inside controller_args
        // is used. On failure both maps become empty.
        try {
            if ( legacy_args == null ) {
                controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
                legacy_args = (LinkedTreeMap<String, Object>) controller_args.get("legacy_args");
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            controller_args = new LinkedTreeMap<String, Object>();
            legacy_args = new LinkedTreeMap<String, Object>();
        }

        // Takes detail_context from legacy_args and rating_widget_styles from detail_context. A
        // missing level makes the chained get throw or the cast fail, and then both are reset to
        // empty maps.
        try {
            detail_context = (LinkedTreeMap<String, Object>) legacy_args.get("detail_context");
            rating_widget_styles = (LinkedTreeMap<String, Object>) detail_context.get("rating_widget_styles");
        }
        catch ( Exception e ) {
            e.printStackTrace();

            detail_context = new LinkedTreeMap<String, Object>();
            rating_widget_styles = new LinkedTreeMap<String, Object>();
        }

        // The two container ids are taken from rating_control_build_params when it has the key,
        // otherwise from detail_context. For example, build params {"rating_container_id":"A"}
        // plus context {"rating_container_id":"B"} gives "A".
        try {
            if ( detail_context.containsKey("rating_control_build_params") ) {
                Object rating_control_build_params_obj = detail_context.get("rating_control_build_params");
                rating_control_build_params = (LinkedTreeMap<String, Object>) rating_control_build_params_obj;
            }

            if ( rating_control_build_params != null && rating_control_build_params.containsKey("rating_container_id") ) {
                Object rating_container_id_obj = rating_control_build_params.get("rating_container_id");
                rating_container_id = (String) rating_container_id_obj;
            }
            else if ( detail_context.containsKey("rating_container_id") ) {
                Object rating_container_id_obj = detail_context.get("rating_container_id");
                rating_container_id = (String) rating_container_id_obj;
            }

            if ( rating_control_build_params != null && rating_control_build_params.containsKey("rating_listings_container_id") ) {
                Object rating_listings_container_id_obj = rating_control_build_params.get("rating_listings_container_id");
                rating_listings_container_id = (String) rating_listings_container_id_obj;
            }
            else if ( detail_context.containsKey("rating_listings_container_id") ) {
                Object rating_listings_container_id_obj = detail_context.get("rating_listings_container_id");
                rating_listings_container_id = (String) rating_listings_container_id_obj;
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();

            rating_container_id = "";
            rating_listings_container_id = "";

            rating_control_build_params = new LinkedTreeMap<String, Object>();
        }

        // Final guard so that every configuration field used by the rating widget is non-null from
        // here on, whatever path the parsing took.
        if ( controller_args == null ) controller_args = new LinkedTreeMap<String, Object>();
        if ( legacy_args == null ) legacy_args = new LinkedTreeMap<String, Object>();
        if ( detail_context == null ) detail_context = new LinkedTreeMap<String, Object>();
        if ( rating_widget_styles == null ) rating_widget_styles = new LinkedTreeMap<String, Object>();
        if ( rating_container_id == null ) rating_container_id = "";
        if ( rating_listings_container_id == null ) rating_listings_container_id = "";
        if ( rating_control_build_params == null ) rating_control_build_params = new LinkedTreeMap<String, Object>();

        int navTitleColor = 0;
        // Colour for the navigation text, used just below only when the bar shows text instead of
        // a logo.
        navTitleColor = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"));

        // The record name becomes the navigation title only when app_navbar_uses_logo exists and
        // equals "NO", ignoring case. With the key absent, nothing is changed here.
        if ( IPConstants.app_settings.containsKey("app_navbar_uses_logo") ) {
            if ( IPConstants.getKeySafely("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0 ) {
                ableNavText(name, navTitleColor);
            }
        }

        // Set before the super call, so the base onCreateContentView runs with this padding view
        // id in place.
        scrollViewBottomPadResId = R.id.buy_now_view_pad;
        super.onCreateContentView();

        // This block catches only NumberFormatException and Resources.NotFoundException. A bad
        // number, such as a non-numeric border radius, skips everything down to the video gallery,
        // while other exceptions propagate out of the method.
        try {
            if (IPConstants.app_settings.containsKey("app_custom_locations_bg")) {
                bgContainer.loadImage(IPConstants.getKeySafely("app_custom_locations_bg"), true, null);
            }

            // Default box margin and border sizes. The full-width setting sets margin, border size
            // and corner radius all to zero, so boxes reach the screen edges.
            int margin = 10;

            int borderSize = 2;
            // Corner radius comes from settings as an integer string. A non-numeric value throws
            // and ends this whole block, as described above.
            int borderRadius = Integer.parseInt(IPConstants.getKeySafely("app_std_border_radius"));
            if (IPConstants.getKeySafely("app_std_box_full_width").equalsIgnoreCase("yes")) {
                margin = 0;
                borderSize = 0;
                borderRadius = 0;
            }

            int titleColor = 0;
            // The value "clear", ignoring case, means transparent. Any other value is parsed as a
            // colour. The same pattern repeats for the subtitle, border, background and label
            // colours below.
            if (IPConstants.getKeySafely("app_std_title_color").equalsIgnoreCase("clear")) {
                titleColor = Color.TRANSPARENT;
            } else {
                titleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
            }

            int subTitleColor = 0;
            if (IPConstants.getKeySafely("app_std_subtitle_color").equalsIgnoreCase("clear")) {
                subTitleColor = Color.TRANSPARENT;
            } else {
                subTitleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
            }

            if (!IPConstants.getKeySafely("app_std_text_color").equalsIgnoreCase("clear")) {
                ColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
            }

            int borderColor = 0;
            if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")) {
                borderColor = Color.TRANSPARENT;
            } else {
                borderColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_border_color"));
            }

            // Border alpha goes with the border colour: fully transparent (0) when the border is
            // "clear", otherwise opaque (255).
            int borderColorAlpha = 0;
            if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")) {
                borderColorAlpha = 0;
            } else {
                borderColorAlpha = 255;
            }

            if (!IPConstants.getKeySafely("app_std_img_border_color").equalsIgnoreCase("clear")) {
                ColorParser.parseColor(IPConstants.getKeySafely("app_std_img_border_color"));
            }

            int bg_color = 0;
            if (IPConstants.getKeySafely("app_std_box_bg_color").equalsIgnoreCase("clear")) {
                bg_color = Color.TRANSPARENT;
            } else {
                bg_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
            }

            int labelColor = 0;
            if (IPConstants.getKeySafely("app_std_label_color").equalsIgnoreCase("clear")) {
                labelColor = Color.TRANSPARENT;
            } else {
                labelColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));
            }

            // Box alpha is configured as a fraction and scaled to 0-255. For example, "0.8" gives
            // Math.round(0.8 * 255) = 204.
            Float box_alpha = Float.parseFloat(IPConstants.getKeySafely("app_std_box_bg_alpha"));
            int convertedAlpha = Math.round(box_alpha * 255);

            // The bundled marker resource is scaled for the map pin. markerIco, loaded from the
            // app_marker_svc_ico setting, is used only for the city label icon.
            int def_marker_res_id = R.drawable.marker;
            BitmapDrawable markerIco = (BitmapDrawable)BitmapLoader.getImage(IPConstants.getKeySafely("app_marker_svc_ico"), getActivity());

            //init map
            boolean boolLatLngIsEmpty = true;

            // Coordinates count as empty when either one is missing, or when both are zero written
            // as "0", "0.0" or "0.00". For example, lat "0" with lng "12.5" is not empty. This
            // flag controls both the route button and the map.
            if (Utils.isEmpty(lat) || Utils.isEmpty(lng) || (lat.equals("0") && lng.equals("0")) || (lat.equals("0.00") && lng.equals("0.00")) || (lat.equals("0.0") && lng.equals("0.0"))) {
                boolLatLngIsEmpty = true;
            } else {
                boolLatLngIsEmpty = false;
            }

            // Offline, the sync bar is shown. With no stored insertdate it shows the "uncompleted"
            // text and a warning icon; otherwise it shows the "completed" text together with that
            // date.
            if (!haveNet) {

                LinearLayout syncLayout = (LinearLayout) detailView.findViewById(R.id.sync);
                syncLayout.setVisibility(View.VISIBLE);

                syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());

                TextView mTVSync = (TextView) syncLayout.findViewById(R.id.tvSync);
                TextView mTVSyncTime = (TextView) syncLayout.findViewById(R.id.tvSyncTime);

                mTVSync = CustomSyncLayoutView.setCustomSyncBarText(mTVSync, getActivity());
                mTVSyncTime = CustomSyncLayoutView.setCustomSyncBarTime(mTVSyncTime, getActivity());

                String mInsertDate = detailMap.get("insertdate");
                if (Utils.isEmpty(mInsertDate)) {
                    mTVSync.setText(getString(R.string.last_synced_uncompleted));
                    mTVSyncTime.setVisibility(View.GONE);

                    AwesomeTextView tvIcon = (AwesomeTextView) syncLayout.findViewById(R.id.tvAlertIcon);
                    tvIcon.setVisibility(View.VISIBLE);
                    tvIcon.setIconByKey("icon_warning_sign");
                } else {
                    mTVSync.setText(getString(R.string.last_synced_completed));
                    mTVSyncTime.setText(mInsertDate);
                }

            }

            //details view
            RelativeLayout detailContainer = (RelativeLayout) findViewById(R.id.detail_container);
            // The detail box gets the side margins computed above and a 5 px bottom gap. The text
            // box below is given the same values.
            LayoutParams detailViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            detailViewLayout.setMargins(margin, 0, margin, 5);
            detailContainer.setLayoutParams(detailViewLayout);

            //text view
            LinearLayout textContainer = (LinearLayout) findViewById(R.id.text_container);
            LayoutParams textViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textViewLayout.setMargins(margin, 0, margin, 5);
            textContainer.setLayoutParams(textViewLayout);
            textContainer.setPadding(10, 10, 10, 10);


            /*External border*/
            final int alphato = convertedAlpha;
            final int alphabo = borderColorAlpha;

            // The main detail box and the text box use the same radius, colours, alphas and border
            // size, so they look alike.
            final GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, bg_color, borderColor, alphato, alphabo, borderSize, null);

            detailContainer.setBackgroundDrawable(lvBg);

            final GradientDrawable tcBg = CustomGradientDrawable.getShapedDrawable(borderRadius, bg_color, borderColor, alphato, alphabo, borderSize, null);
            textContainer.setBackgroundDrawable(tcBg);

            // The available_internal_links setting is a bracketed, comma-separated list. The
            // brackets are removed and the rest is split on commas, so quotes stay on each token,
            // which is why the checks below look for quoted names. Tokens are not trimmed: a space
            // after a comma stays part of the next token.
            String available_internal_links_string = IPConstants.getKeySafely("available_internal_links");
            available_internal_links_string = available_internal_links_string.replace("[", "");
            available_internal_links_string = available_internal_links_string.replace("]", "");

            Debug.log("# available_internal_links : " + available_internal_links_string);

            StringTokenizer available_internal_links_tokenizer = new StringTokenizer(available_internal_links_string, ",");
            ArrayList<String> available_internal_links = new ArrayList<String>();

            while ( available_internal_links_tokenizer.hasMoreTokens() ) {
                available_internal_links.add(available_internal_links_tokenizer.nextToken());
                Debug.log("# available_internal_link : " + available_internal_links.get(available_internal_links.size() - 1));
            }

            // The internal links box appears only when the record's has_internal_links equals "1"
            // and the setting produced at least one token. Each known quoted name then adds one
            // button.
            if ( has_internal_links != null && has_internal_links.toString().equalsIgnoreCase("1") && available_internal_links != null && available_internal_links.size() > 0 ) {
                LinearLayout internalLinksContainer = (LinearLayout) findViewById(R.id.internal_links_button);
                internalLinksContainer.setVisibility(View.VISIBLE);

                boolean courseSelectionExist = available_internal_links.contains("\"courses\"");
                boolean scheduleExist = available_internal_links.contains("\"booking\"");
                boolean newsExist = available_internal_links.contains("\"news\"");
                boolean eventExist = available_internal_links.contains("\"events\"");
                boolean productExist = available_internal_links.contains("\"products\"");
                boolean servicesExist = available_internal_links.contains("\"services\"");
                boolean staffExist = available_internal_links.contains("\"staff\"");

                // SettingsManager is created on demand before the section titles are resolved.
                if ( SettingsManager.getInstance() == null ) SettingsManager.createInstance(mContext);

                // Each title starts as a settings value. The value is normalized and looked up as
                // a string resource; if the lookup fails, the exception is printed and the raw
                // settings value stays as the title. The same happens for the other six titles.
                newsTitle = IPConstants.getKeySafely("app_std_news_view_title");

                try {
                    newsTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(newsTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                coursesTitle = IPConstants.getKeySafely("app_std_courses_view_title");

                try {
                    coursesTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(coursesTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                bookingTitle = IPConstants.getKeySafely("app_std_booking_day_selector_view_title");

                try {
                    bookingTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(bookingTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                eventsTitle = IPConstants.getKeySafely("app_std_events_view_title");

                try {
                    eventsTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(eventsTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                productTitle = IPConstants.getKeySafely("app_std_product_view_title");

                try {
                    productTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(productTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                servicesTitle = IPConstants.getKeySafely("app_std_services_view_title");

                try {
                    servicesTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(servicesTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                staffTitle = IPConstants.getKeySafely("app_std_staff_view_title");

                try {
                    staffTitle = getResources().getString(getResources().getIdentifier(StringUtils.normalizeForLocalization(staffTitle), "string", getPackageName()));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                if ( SettingsManager.getInstance() == null ) SettingsManager.createInstance(mContext);

                // Each internal link opens its list screen as a child with the location id.
                // Courses, booking, services and staff receive it as "id", while news, events and
                // products receive it as "location_id". Courses pass the title as "title_key", the
                // others as "title_internal".
                if ( courseSelectionExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "courses");
                    button.setTexts(IPConstants.getKeySafely("courses"), coursesTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, CoursesListActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_key", coursesTitle, intent);
                                Utils.copyBundleValue("id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }

                // The "booking" token produces a button labelled from the "schedule" settings key.
                // It opens the booking day selection screen.
                if ( scheduleExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "schedule");
                    button.setTexts(IPConstants.getKeySafely("schedule"), bookingTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, BookingDaySelectionActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", bookingTitle, intent);
                                Utils.copyBundleValue("id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }

                if ( newsExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "news");
                    button.setTexts(IPConstants.getKeySafely("news"), newsTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, NewsListActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", newsTitle, intent);
                                Utils.copyBundleValue("location_id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }

                if ( eventExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "events");
                    button.setTexts(IPConstants.getKeySafely("events"),eventsTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, EventsListActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", eventsTitle, intent);
                                Utils.copyBundleValue("location_id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }
                if ( productExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "products");
                    button.setTexts(IPConstants.getKeySafely("products"), productTitle);

                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, ProductsGridViewActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", productTitle, intent);
                                Utils.copyBundleValue("location_id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }
                if ( servicesExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "services");
                    button.setTexts(IPConstants.getKeySafely("services"), servicesTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, ServicesListActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", servicesTitle, intent);
                                Utils.copyBundleValue("id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }

                if ( staffExist ) {
                    ClickableLayout button = new ClickableLayout(getActivity(), "staff");
                    button.setTexts(IPConstants.getKeySafely("staff"), staffTitle);

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                Intent intent = new Intent(LocationDetailActivity.this, StaffsListActivity.class);
                                Utils.copyBundleValue("isInternalLink", true, intent);
                                Utils.copyBundleValue("isChild", true, intent);
                                Utils.copyBundleValue("title_internal", staffTitle, intent);
                                Utils.copyBundleValue("id", location_uniqid, intent);

                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    internalLinksContainer.addView(button);
                }
            }

            //share button
            try {
                // The share panel is rebuilt from the record on every tap. Any failure while
                // building the share button is only printed, so the rest of the screen is still
                // built.
                LinearLayout shareContainer = (LinearLayout) findViewById(R.id.share_button);
                shareContainer.setVisibility(View.VISIBLE);

                shareBtn = new ClickableLayout(getActivity(), "share");
                shareBtn.setTexts(IPConstants.getKeySafely("icon_share"), R.string.std_link_share);

                shareBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String urlToShare = null;
                        String shareTitle = null;

                        // The first non-null value wins, in the order url, link_url_1, link_url_2,
                        // website, app_link_android. For example, with url null and link_url_1
                        // set, link_url_1 is shared.
                        if ( url != null ) urlToShare = url;
                        else if ( link_url_1 != null ) urlToShare = link_url_1;
                        else if ( link_url_2 != null ) urlToShare = link_url_2;
                        else if ( website != null ) urlToShare = website;
                        else urlToShare = app_link_android;

                        // The share title follows the same rule: name, then title, then
                        // link_name_1, then link_name_2.
                        if ( name != null ) shareTitle = name;
                        else if ( title != null ) shareTitle = title;
                        else if ( link_name_1 != null ) shareTitle = link_name_1;
                        else shareTitle = link_name_2;

                        // Only non-null values go into the share payload. sectionId is always
                        // "locations", and contentId is always added, even when it is null.
                        HashMap<String, Object> contents = new HashMap<String, Object>();

                        if ( uniqueid != null ) contents.put("Id", uniqueid);

                        if ( urlToShare != null ) contents.put("Url", urlToShare);
                        if ( shareTitle != null ) contents.put("Title", shareTitle);
                        if ( address != null ) contents.put("Description", address);
                        if ( image != null ) contents.put("Image", image);
                        if ( adMap != null ) contents.put("adMap", adMap);

                        contents.put("sectionId", "locations");
                        contents.put("contentId", uniqueid);

                        sharePanel = new SharePanel(LocationDetailActivity.this);
                        sharePanel.updateContents(contents);
                        sharePanel.open();
                    }
                });

                shareContainer.addView(shareBtn);

            } catch ( Exception e ) {
                e.printStackTrace();
            }

            //contacts
            LinearLayout contactsContainer = (LinearLayout) findViewById(R.id.contacts_button);
            // phone1 and phone3 each add a call button labelled with the number itself. phone2 is
            // not a call button; it is used below as the Skype target.
            if (!Utils.isEmpty(phone1)) {
                phoneBtn = new ClickableLayout(getActivity(), "call");
                phoneBtn.setTexts(IPConstants.getKeySafely("icon_phone_call_square"), phone1);
                phoneBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.callPhone(LocationDetailActivity.this, phone1);
                    }
                });

                contactsContainer.addView(phoneBtn);
            }

            if (!Utils.isEmpty(phone3)) {
                phoneBtn3 = new ClickableLayout(getActivity(), "call");
                phoneBtn3.setTexts(IPConstants.getKeySafely("icon_phone_call_square"), phone3);
                phoneBtn3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	Utils.callPhone(LocationDetailActivity.this, phone3);
                    }
                });

                contactsContainer.addView(phoneBtn3);
            }

            if (!Utils.isEmpty(email1)) {
                emailBtn = new ClickableLayout(getActivity(), "email");
                emailBtn.setTexts(IPConstants.getKeySafely("icon_envelope"), getString(R.string.std_link_sendmail));
                emailBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A mailto URI opens the mail app. When no app can handle it, the
                            // ActivityNotFoundException is only printed.
                            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + email1));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                contactsContainer.addView(emailBtn);
            }

            if (Utils.isNotEmpty(website)) {
                webBtn = new ClickableLayout(getActivity(), "web");
                webBtn.setTexts(IPConstants.getKeySafely("icon_globe"), R.string.std_link_website);
                webBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The website opens inside the app's own web view activity as a child
                            // screen, not in an external browser.
                            Intent intent = new Intent(LocationDetailActivity.this, ZenteTixWebViewActivity.class);
                            Utils.copyBundleValue("isChild", true, intent);
                            Utils.copyBundleValue("url", website, intent);
                            startActivity(intent);
                        }
                        catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                contactsContainer.addView(webBtn);
            }

            if (!Utils.isEmpty(phone2)) {
                ClickableLayout skypeBtn = new ClickableLayout(getActivity(), "skype");
                skypeBtn.setTexts(IPConstants.getKeySafely("icon_skype"), R.string.std_link_skype);
                skypeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkypeHelper.initiateSkypeUri(getActivity(), phone2);
                    }
                });

                contactsContainer.addView(skypeBtn);
            }

            //for (form button)
            final LinearLayout formContainer = (LinearLayout) detailView.findViewById(R.id.form_page_button);
            LayoutParams formLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            formLayoutParams.setMargins(margin, 0, margin, 5);

            // One button per entry in mForms. An empty button_name falls back to the book_now
            // string resource; otherwise the name is trimmed. Each tap passes its own form map to
            // switchActivity.
            for (final ConcurrentHashMap<String, String> formMap : mForms) {
                String buttonName = (Utils.isEmpty(formMap.get("button_name")) ? getString(R.string.book_now) : formMap.get("button_name").trim());

                ClickableLayout formBtn = new ClickableLayout(getActivity(), "form");
                formBtn.setTexts(IPConstants.getKeySafely("icon_list_ul"), buttonName);

                formContainer.addView(formBtn);

                formBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchActivity(formMap);
                    }
                });

            }

            LinearLayout addToFavoritesContainer = (LinearLayout) findViewById(R.id.add_to_favorites_button);

            // The favourites button appears only when this location is not already a favourite and
            // the screen was not opened with a "from_favorite" extra. Otherwise the whole
            // container is hidden.
            if (!mDatabaseHelper.isFavoriteExist(uniqueid, "locations") && !Utils.hasBundleValue(this.getIntent(), "from_favorite")) {
                //add to favorites button
                addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
                addFavouriteBtn.setTexts(IPConstants.getKeySafely("icon_star"), R.string.std_link_add_favorites);
                addFavouriteBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // addFavorites reports whether the row was added. false shows the
                            // "already in favourites" toast instead of the "added" one.
                            boolean addResult = mDatabaseHelper.addFavorites(uniqueid, "locations");

                            if (addResult) {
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
            } else {
                addToFavoritesContainer.setVisibility(View.GONE);
            }

            //add to route
            ClickableLayout routeButton = new ClickableLayout(getActivity(), "directions");
            routeButton.setTexts(IPConstants.getKeySafely("icon_marker_location"), R.string.std_link_route);
            routeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                    	// Asks for the location permission group before opening directions. The
                    	// destination is always this location, and the user's own GPS position is
                    	// added as the start only when it is usable.
                    	PermissionManager.getInstance().buildRequest(activity, new String[] {Manifest.permission_group.LOCATION}, new ResponseCallback() {
							
							@Override
							public void onResponseReady(ArrayList<String> groupsRequested,
									ArrayList<Permission> granted,
									ArrayList<Permission> denied) {
								
								boolean myPositionEmpty = false;
								
								// Proceeds when something was granted, or when granted and denied
								// have the same size, which includes both being empty. For
								// example, one granted and one denied both pass, while zero
								// granted and one denied does not.
								if ( granted.size() > 0 || granted.size() == denied.size() ) {
									double[] coordinates = getGPS();
									String mylat = String.valueOf(coordinates[0]);
				                	String mylng = String.valueOf(coordinates[1]);
				                	
									// The own position is checked with the same emptiness rule
									// used for the location. A 0,0 fix leaves out saddr, so only
									// the destination is sent and the maps app picks the start.
									if (Utils.isEmpty(mylat) || Utils.isEmpty(mylng) || (mylat.equals("0") && mylng.equals("0")) || (mylat.equals("0.00") && mylng.equals("0.00")) || (mylat.equals("0.0") && mylng.equals("0.0"))) {
		                                myPositionEmpty = true;
		                            }
		                        
		                        	String uri = "http://maps.google.com/maps?daddr="+lat+","+lng;
					                if (!myPositionEmpty) {
					                    uri += "&saddr="+mylat+","+mylng;
					                }
					                    	
					                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					                Utils.copyBundleValue("isChild", true, intent);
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

            LinearLayout routeContainer = (LinearLayout) findViewById(R.id.route_button);
            routeContainer.addView(routeButton);

            // Without usable coordinates, the route button and its container are hidden together.
            if (!boolLatLngIsEmpty) {
                routeContainer.setVisibility(View.VISIBLE);
                routeButton.setVisibility(View.VISIBLE);
            } else {
                routeContainer.setVisibility(View.GONE);
                routeButton.setVisibility(View.GONE);
            }

            //address
            tvAddressText = (TextView) findViewById(R.id.address);

            int strkclr = ColorParser.parseColor("e7e7e7");
            GradientDrawable gd = CustomGradientDrawable.getShapedDrawable(0, Color.WHITE, strkclr, 1, null);
            tvAddressText.setBackgroundDrawable(gd);

            //map view
            LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);

            LayoutParams mapViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mapViewLayout.setMargins(margin, 0, margin, 0);
            mapContainer.setLayoutParams(mapViewLayout);
            mapContainer.setPadding(0, 0, 0, 0);

            GradientDrawable mapBg = CustomGradientDrawable.getShapedDrawable(borderRadius, bg_color, borderColor, alphato, alphabo, borderSize, null);
            mapContainer.setBackgroundDrawable(mapBg);

            try {

                // The map is set up only when the location has coordinates; otherwise its whole
                // container is hidden.
                if (!boolLatLngIsEmpty) {

                    final SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

                    final View mapView = fm.getView();
                    if ( findViewById(R.id.location_main_scroll_container) != null ) {
                        ((MapScroller)findViewById(R.id.location_main_scroll_container)).setMapView(mapView);
                    }

                    // When Google Play services is not available, the map view is hidden and the
                    // library's error dialog is shown with request code 10.
                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

                    if (status != ConnectionResult.SUCCESS) {
                        try {
                            if (mapView != null) {
                                mapView.setVisibility(View.GONE);
                            }

                            int requestCode = 10;
                            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // With Play services available, the map is drawn only when online.
                        // Offline, the map view is simply hidden.
                        if (haveNet) {
                            try {
                                googleMap = fm.getMap();

                                if (mapView != null && googleMap != null) {
                                    //map interaction
                                    ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

                                    // Taps on the transparent overlay image open the map action
                                    // for this location's coordinates.
                                    transparentImageView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onMapClicked(lat, lng);
                                        }
                                    });

                                    adjustBanner(mainScrolId);

                                    //finish init map
                                    mapView.setVisibility(View.GONE);

                                    googleMap.getUiSettings().setZoomControlsEnabled(false);

                                    String[] coordinates = {lat, lng};

                                    // The coordinate strings are parsed here. A
                                    // NumberFormatException is caught just after the map block, so
                                    // a malformed coordinate only leaves the map out.
                                    double latD = Double.parseDouble(coordinates[0]);
                                    double lngD = Double.parseDouble(coordinates[1]);
                                    LatLng latLng = new LatLng(latD, lngD);

                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                                    /** Marker **/
                                    Bitmap bitmap = ((BitmapDrawable) BitmapLoader.getScaledImageDrawable(def_marker_res_id, 0.7f, getActivity())).getBitmap();

                                    googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                                    //add circle
                                    CircleOptions circleOptions = new CircleOptions().center(latLng).radius(25);
                                    googleMap.addCircle(circleOptions.strokeColor(Color.LTGRAY));
                                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                                    // Returning null from getInfoWindow keeps the default window
                                    // frame. Only its contents come from inflateMarkerView, which
                                    // is given the city and address.
                                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                        @Override
                                        public View getInfoWindow(Marker marker) {
                                            return null;
                                        }

                                        @Override
                                        public View getInfoContents(Marker marker) {
                                            return (View) inflateMarkerView(city, address, null, marker)[0];
                                        }
                                    });

                                    // Tapping the info window opens directions from the GPS
                                    // tracker's current position to this location, but only when
                                    // both coordinate strings are non-empty.
                                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                        @Override
                                        public void onInfoWindowClick(Marker marker) {
                                            try {
                                                if (Utils.isNotEmpty(lat) && Utils.isNotEmpty(lng)) {

                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                            Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(gps.getLatitude()) + "," + String.valueOf(gps.getLongitude()) + "&daddr=" + lat + "," + lng));
                                                    startActivity(intent);
                                                }
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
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
                        } else {
                            if (mapView != null) {
                                mapView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    mapContainer.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Colours computed from settings are applied to the title, subtitle and city label
            // before their text is set.
            final TextView tvTitle = (TextView) detailView.findViewById(R.id.name);
            tvTitle.setTextColor(titleColor);

            final TextView tvSubTitle = (TextView) findViewById(R.id.subtitle);
            tvSubTitle.setTextColor(subTitleColor);

            final TextView tvCityLabel = (TextView) findViewById(R.id.city);
            tvCityLabel.setTextColor(labelColor);

            final ImageView icon_1 = (ImageView) detailView.findViewById(R.id.detail_icon_1);

            final AwesomeTextView tvIcon1 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_1);

            // hasLabelImage selects the marker image from settings as the city icon; otherwise a
            // font icon is shown at size 12 in the label colour.
            if ( hasLabelImage ) {
                icon_1.setImageDrawable(markerIco);
                icon_1.setVisibility(View.VISIBLE);
                tvIcon1.setVisibility(View.GONE);
            } else {
                icon_1.setVisibility(View.GONE);

                tvIcon1.setVisibility(View.VISIBLE);
                tvIcon1.setIcon(IPConstants.getKeySafely("icon_marker_location"));
                tvIcon1.setIconColor(detailViewLabelColor);
                tvIcon1.setIconSize(12);
            }

            // The record's HTML text is loaded into the web view. A missing text becomes an empty
            // string.
            final MIAWebView mText = (MIAWebView) detailView.findViewById(R.id.text);
            final String html = (detailMap.get("text") == null ? "" : detailMap.get("text"));
            String text_font = "";

            // When a text font is configured, an @font-face style block is prepended. It points at
            // the .ttf file of that name in the fonts directory and sets the body size in px from
            // app_std_text_box_size.
            if ( IPConstants.app_settings.containsKey("app_std_text_box_font_android") ) {
                text_font += "<style type='text/css'>" +
                        "@font-face {" +
                        "font-family: MyFont;" +
                        "src: url('file:" + PathManager.getInstance(mContext).getFontsDir() + "/" + IPConstants.getKeySafely("app_std_text_box_font_android") + ".ttf')" +
                        "}" +
                        "body {" +
                        "font-family: MyFont;" +
                        "font-size:" + Float.valueOf(IPConstants.getKeySafely("app_std_text_box_size")) + "px;" +
                        "}" +
                        "</style>";
            }

            mText.loadDataWithBaseURL(null, text_font + html, "text/html", "UTF-8", null);

            tvAddressText = (TextView) findViewById(R.id.address);
            tvAddressText.setTextColor(titleColor);

            // Builds the address line from the uppercased address and city, joined by ", " only
            // when both are present. For example, "Main St" and "Rome" give "MAIN ST, ROME", and a
            // city alone gives just "ROME".
            String injectText = "";

            if ( address != null && Utils.isNotEmpty(address) ) {
                injectText += address.toUpperCase();
            }

            if ( city != null && Utils.isNotEmpty(city) ) {
                if ( injectText.length() > 0 ) injectText += ", ";
                injectText += city.toUpperCase();
            }

            tvAddressText.setText(injectText);

            tvTitle.setText((name != null ? name : ""));
            tvSubTitle.setText((address != null ? address.toUpperCase() : ""));
            tvCityLabel.setText((city != null ? city.toUpperCase() : ""));

            // if no city then there is no label
            if (city == null || city.length() <= 1) {
                tvCityLabel.setVisibility(View.GONE);
                tvIcon1.setVisibility(View.GONE);
                icon_1.setVisibility(View.GONE);
            }

            // Uppercase titles apply only when the setting exists and equals "yes"; this
            // overwrites the name set just above.
            if ( IPConstants.app_settings.containsKey("app_std_title_table_uppercase") ) {
                if (IPConstants.getKeySafely("app_std_title_table_uppercase").equalsIgnoreCase("yes")) {
                    tvTitle.setText((name != null ? name.toUpperCase() : ""));
                }
            }

            // The title font is also applied to the address line, so both share one typeface.
            if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
                Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_title_box_font_android"));
                tvTitle.setTypeface(tvTitleTypeface);

                tvAddressText.setTypeface(tvTitleTypeface);
            }

            if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
                tvTitle.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_title_box_size")));
            }

            if (IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")) {

                String fontName = IPConstants.getKeySafely("app_std_subtitle_box_font_android");
                Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(fontName);

                tvSubTitle.setTypeface(tvSubtitleTypeface);
            }

            if (IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
                tvSubTitle.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_subtitle_box_size")));
            }

            if (IPConstants.app_settings.containsKey("app_std_label_box_font_android")) {

                Typeface tvHeaderTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_label_box_font_android"));

                tvCityLabel.setTypeface(tvHeaderTypeface);
            }

            if (IPConstants.app_settings.containsKey("app_std_text_box_font_android")) {

                FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_text_box_font_android"));
            }

            if (IPConstants.app_settings.containsKey("app_std_text_box_size")) {

                tvAddressText.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_text_box_size")));
            }
            // The text box is hidden when the record has no text, even though the web view was
            // already loaded.
            if (text == null || text.length() == 0) {
                textContainer.setVisibility(View.GONE);
            }

            // The screen width is stored before the image gallery is loaded.
            widthDevice = getApplication().getResources().getDisplayMetrics().widthPixels;

            loadImageGallery(this, image, "");

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // The video pager is shown only when there are video entries. A pager without an adapter
        // gets a new one; otherwise the existing adapter is told its data changed. Failures are
        // printed only.
        try {
            if (mVideoGallerys != null) {
                if (mVideoGallerys.size() > 0) {

                    if (findViewById(R.id.bottom_video_gallery_container) != null) {
                        findViewById(R.id.bottom_video_gallery_container).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.pic) != null) {
                        findViewById(R.id.pic).setVisibility(View.VISIBLE);
                    }

                    HackyViewPager mPager = (HackyViewPager) findViewById(R.id.bottom_galley_view_pager);
                    if (mPager != null && mPager.getAdapter() == null) {
                        EmbededVideoGalleryPagerAdapter mAdapter = new EmbededVideoGalleryPagerAdapter(getSupportFragmentManager(), mVideoGallerys);
                        mPager.setAdapter(mAdapter);
                    } else {
                        mPager.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    if (findViewById(R.id.bottom_video_gallery_container) != null) {
                        findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
                    }
                }
            } else {
                if (findViewById(R.id.bottom_video_gallery_container) != null) {
                    findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading is finished: the progress dialog goes away and the content becomes visible
        // before the rating widget is built.
        hideProgressDialog();
        mScrollView.setVisibility(View.VISIBLE);

        //display ratings and comments.
        Debug.log("# rating : " + rating);

        // The raw "rating" JSON is parsed again. A missing or empty result, or a layout without
        // the ratings view, hides the ratings section.
        LinkedTreeMap<String, Object> rating_map = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(rating, LinkedTreeMap.class);

        Debug.log("# rating_map : " + rating_map);

        final LinearLayout ratingCommentsView = (LinearLayout) findViewById(R.id.rating_comments_view);

        if ( rating_map == null || rating_map.size() <= 0 || ratingCommentsView == null ) {
            if ( ratingCommentsView != null ) {
                ratingCommentsView.setVisibility(View.GONE);
            }
        }
        else {
            LinearLayout ratingView = (LinearLayout) ratingCommentsView.findViewById(R.id.rating_view);
            LinearLayout commentsView = (LinearLayout) ratingCommentsView.findViewById(R.id.comments_view);

            TextView ratingDescriptionLabel = new TextView(this);
            LayoutParams ratingDescriptionLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ratingDescriptionLabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

            ratingDescriptionLabel.setLayoutParams(ratingDescriptionLabelParams);
            ratingDescriptionLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ratingDescriptionLabel.setSingleLine(true);
            ratingDescriptionLabel.setMaxLines(1);
            ratingDescriptionLabel.setTag("ratingDescriptionLabel");

            int ratingCount = 0;
            double ratingAverage = 0d;
            DecimalFormat df = new DecimalFormat("0.0");

            // The count goes through Float first, so a JSON number such as "12.0" becomes 12. The
            // average is read as a double.
            if ( rating_map.containsKey("count") && rating_map.get("count") != null ) {
                ratingCount = (int) Float.parseFloat(rating_map.get("count").toString());
            }

            if ( rating_map.containsKey("average") && rating_map.get("average") != null ) {
                ratingAverage = Double.parseDouble(rating_map.get("average").toString());
            }

            // The average is formatted with one decimal using the default locale. A whole average
            // written with a comma separator, such as "4,0", is shortened to "4"; with a dot
            // separator, "4.0" stays as it is.
            String averageString = "" + df.format(ratingAverage);

            if ( averageString.endsWith(",0") ) {
                averageString = averageString.replace(",0", "");
            }

            // The label reads as the rating string resource, then the average, a slash and the
            // count, for example "<rating> 4.5/12".
            String ratingText = getResources().getString(R.string.rating) + " " + averageString + "/" + ratingCount;

            ratingDescriptionLabel.setText(ratingText);

            Typeface ratingControlFont = null;
            String ratingSymbolFullGlyph = "";
            String ratingSymbolHalfGlyph = "";
            String ratingSymbolEmptyGlyph = "";
            int ratingSymbolsCount = 5;
            int ratingSymbolsSpacing = 0;
            float density = getResources().getDisplayMetrics().density;
            // The defaults are in dp, like the values from rating_control_build_params that
            // replace them as raw numbers without scaling here.
            int ratingSymbolWidth = 20;
            int ratingSymbolHeight = 20;

            // Each build parameter replaces its default only when present and non-null. The
            // numeric ones are parsed through Float and truncated, so "5.0" gives 5.
            if ( rating_control_build_params.containsKey("rating_symbol_font") && rating_control_build_params.get("rating_symbol_font") != null ) {
                ratingControlFont = FontManager.getInstance(this).getFont(rating_control_build_params.get("rating_symbol_font").toString());
            }

            if ( rating_control_build_params.containsKey("rating_symbol_full_glyph") && rating_control_build_params.get("rating_symbol_full_glyph") != null ) {
                ratingSymbolFullGlyph = rating_control_build_params.get("rating_symbol_full_glyph").toString();
            }

            if ( rating_control_build_params.containsKey("rating_symbol_half_glyph") && rating_control_build_params.get("rating_symbol_half_glyph") != null ) {
                ratingSymbolHalfGlyph = rating_control_build_params.get("rating_symbol_half_glyph").toString();
            }

            if ( rating_control_build_params.containsKey("rating_symbol_empty_glyph") && rating_control_build_params.get("rating_symbol_empty_glyph") != null ) {
                ratingSymbolEmptyGlyph = rating_control_build_params.get("rating_symbol_empty_glyph").toString();
            }

            if ( rating_control_build_params.containsKey("rating_symbols_count") && rating_control_build_params.get("rating_symbols_count") != null ) {
                ratingSymbolsCount = (int) Float.parseFloat(rating_control_build_params.get("rating_symbols_count").toString());
            }

            if ( rating_control_build_params.containsKey("rating_symbol_spacing") && rating_control_build_params.get("rating_symbol_spacing") != null ) {
                ratingSymbolsSpacing = (int) Float.parseFloat(rating_control_build_params.get("rating_symbol_spacing").toString());
            }

            if ( rating_control_build_params.containsKey("rating_symbol_width") && rating_control_build_params.get("rating_symbol_width") != null ) {
                ratingSymbolWidth = (int) Float.parseFloat(rating_control_build_params.get("rating_symbol_width").toString());
            }

            if ( rating_control_build_params.containsKey("rating_symbol_height") && rating_control_build_params.get("rating_symbol_height") != null ) {
                ratingSymbolHeight = (int) Float.parseFloat(rating_control_build_params.get("rating_symbol_height").toString());
            }

            LinearLayout ratingControlContainer = new LinearLayout(this);

            LayoutParams ratingControlContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ratingControlContainerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

            ratingControlContainer.setLayoutParams(ratingControlContainerParams);
            ratingControlContainer.setOrientation(LinearLayout.HORIZONTAL);
            ratingControlContainer.setTag("ratingControl");

            // One TextView per symbol. ratingSymbolsCount sets both the array length and how many
            // views are added to the horizontal container.
            TextView[] ratingControl = new TextView[ratingSymbolsCount];

            for ( int i = 0; i < ratingSymbolsCount; i++ ) {
                ratingControl[i] = new TextView(this);

                // Width, height and spacing are multiplied by density at this point. The
                // default 20 at density 2 becomes 40 px, as does a configured width of 20.
                LayoutParams ratingControlParams = new LayoutParams((int) (ratingSymbolWidth * density), (int) (ratingSymbolHeight * density));
                ratingControlParams.gravity = Gravity.CENTER;

                // Spacing is applied as a right margin after each symbol, scaled by density the
                // same way as width and height.
                ratingControlParams.rightMargin = (int)(ratingSymbolsSpacing * density);

                ratingControl[i].setLayoutParams(ratingControlParams);
                ratingControl[i].setGravity(Gravity.CENTER);
                ratingControl[i].setSingleLine(true);
                ratingControl[i].setMaxLines(1);
                ratingControl[i].setTypeface(ratingControlFont);

                ratingControlContainer.addView(ratingControl[i]);
            }

            // The description label comes before the stars only when rating_message_view_on_top is
            // present and parses to a number above 0; otherwise the stars come first.
            if ( rating_control_build_params.containsKey("rating_message_view_on_top") && (Float.parseFloat(rating_control_build_params.get("rating_message_view_on_top").toString()) > 0) ) {
                ratingView.addView(ratingDescriptionLabel);
                ratingView.addView(ratingControlContainer);
            }
            else {
                ratingView.addView(ratingControlContainer);
                ratingView.addView(ratingDescriptionLabel);
            }

            // Full and half symbols come from the average. For example, 3.7 gives 3 full and
            // (int)(7.4) - 6 = 1 half, so 5 symbols show full, full, full, half, empty.
            int fullStars = (int)(ratingAverage / 1d);
            int halfStars = ((int)(ratingAverage / 0.5d)) - (fullStars * 2);

            for ( int i = 0; i < ratingSymbolsCount; i++ ) {
                if ( i < fullStars ) {
                    ratingControl[i].setText(ratingSymbolFullGlyph);
                }
                else if ( i < fullStars + halfStars ) {
                    ratingControl[i].setText(ratingSymbolHalfGlyph);
                }
                else {
                    ratingControl[i].setText(ratingSymbolEmptyGlyph);
                }
            }

            // Widget styles are bound by key: "#" styles the whole ratings view, and the named
            // keys style the matching label, each star or the reviews box.
            if ( rating_widget_styles.containsKey("#") ) {
                MIAStyler.bindStyle(this, ratingCommentsView, Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles.get("#")));
            }

            if ( rating_widget_styles.containsKey("ratingDescriptionLabel") ) {
                MIAStyler.bindStyle(this, ratingDescriptionLabel, Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles.get("ratingDescriptionLabel")));
            }

            if ( rating_widget_styles.containsKey("ratingControl") ) {
                LinkedTreeMap<String, Object> rating_control_styles = (LinkedTreeMap<String, Object>) rating_widget_styles.get("ratingControl");

                for ( int i = 0; i < ratingSymbolsCount; i++ ) {
                    MIAStyler.bindStyle(this, ratingControl[i], Utils.parseLinkedTreeMapToHashMap(rating_control_styles));
                }
            }

            // The reviews box gets a background in the configured colour with the configured
            // corner radius, plus 4 dp padding on every side. Both keys must be present or the
            // parse throws.
            if ( rating_widget_styles.containsKey("leaveRatingContainer") ) {
                LinkedTreeMap<String, Object> leaveRatingContainer_styles = (LinkedTreeMap<String, Object>) rating_widget_styles.get("leaveRatingContainer");
                int backgroundColor = ColorParser.parseColor(leaveRatingContainer_styles.get("background-color").toString());
                float borderRadius = Float.parseFloat(leaveRatingContainer_styles.get("border-radius").toString());

                LayerDrawable buttonDrawable = Utils.getCustomDrawable(this, backgroundColor, backgroundColor, backgroundColor, 0f, borderRadius, 0f);
                commentsView.setBackgroundDrawable(buttonDrawable);
                commentsView.setPadding((int)(4f * density), (int)(4f * density), (int)(4f * density), (int)(4f * density));
            }

            // The reviews box holds two centred single-line labels: the count followed by the
            // rating_count text, and the "leave your own" prompt.
            TextView reviewsCountLabel = new TextView(this);
            LayoutParams reviewsCountLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            reviewsCountLabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            reviewsCountLabel.setLayoutParams(reviewsCountLabelParams);
            reviewsCountLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            reviewsCountLabel.setSingleLine(true);
            reviewsCountLabel.setMaxLines(1);
            reviewsCountLabel.setTag("reviewsCountLabel");
            reviewsCountLabel.setText(ratingCount + " " + getResources().getString(R.string.rating_count));

            TextView leaveRatingCTALabel = new TextView(this);
            LayoutParams leaveRatingCTALabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leaveRatingCTALabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            leaveRatingCTALabel.setLayoutParams(leaveRatingCTALabelParams);
            leaveRatingCTALabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            leaveRatingCTALabel.setSingleLine(true);
            leaveRatingCTALabel.setMaxLines(1);
            leaveRatingCTALabel.setTag("leaveRatingCTALabel");
            leaveRatingCTALabel.setText(getResources().getString(R.string.leave_your_own));

            commentsView.addView(reviewsCountLabel);
            commentsView.addView(leaveRatingCTALabel);

            if ( rating_widget_styles.containsKey("reviewsCountLabel") ) {
                MIAStyler.bindStyle(this, reviewsCountLabel, Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles.get("reviewsCountLabel")));
            }

            if ( rating_widget_styles.containsKey("leaveRatingCTALabel") ) {
                MIAStyler.bindStyle(this, leaveRatingCTALabel, Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String, Object>) rating_widget_styles.get("leaveRatingCTALabel")));
            }

            // userHasRated is true only when user_has_rated is present, non-null and parses to a
            // number above 0. It is fixed for the lifetime of these listeners.
            final boolean userHasRated = rating_map.containsKey("user_has_rated") && rating_map.get("user_has_rated") != null && Float.parseFloat(rating_map.get("user_has_rated").toString()) > 0 ? true : false;
            final LinkedTreeMap<String, Object> self_rating_map = rating_map;

            // Tapping the stars has three outcomes. If the user has already rated, a dialog says
            // so. If there is a session token, the rating form is opened through
            // rating_container_id. Otherwise the login screen opens. Any exception shows a generic
            // error dialog.
            ratingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.log("# starting instance with id (rating_container_id) : " + rating_container_id);
                    Debug.log("# user has rated ? " + userHasRated);

                    try {
                        final String token = SessionProvider.getSessionToken(LocationDetailActivity.this);

                        if ( userHasRated ) {
                            AlertDialog.Builder denied_dialog = new AlertDialog.Builder(LocationDetailActivity.this);

                            denied_dialog.setTitle(getResources().getString(R.string.rating_already_left));
                            denied_dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            denied_dialog.show();
                        }
                        else if ( token != null && token.length() > 0 ) {
                            // The form intent carries content_id, section_id and content_type when
                            // present. Its url carries the user id, section, content id, the
                            // session token and the language code.
                            Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), rating_container_id);

                            if ( self_rating_map.containsKey("content_id") && self_rating_map.get("content_id") != null ) intent.putExtra("content_id", self_rating_map.get("content_id").toString());
                            if ( self_rating_map.containsKey("section") && self_rating_map.get("section") != null ) intent.putExtra("section_id", self_rating_map.get("section").toString());
                            if ( self_rating_map.containsKey("content_type") && self_rating_map.get("content_type") != null ) intent.putExtra("content_type", self_rating_map.get("content_type").toString());

                            intent.putExtra("isChild", true);
                            intent.putExtra("url", "https://apphost.example/html/ratings/form.php?userid="+MainApplication.getResourceDescriptor().getUser_id()+"&section=" + self_rating_map.get("section").toString()+"&contentid=" + self_rating_map.get("content_id").toString()+"&token=" + SessionProvider.getSessionToken(mContext)+ "&ccode="+LocaleUtils.getInstance().getLocale(LocationDetailActivity.this).getLanguage());

                            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
                        }
                        else {
                            Intent intent = new Intent(LocationDetailActivity.this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                            intent.putExtra("isChild", true);

                            startActivity(intent);
                        }
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();

                        AlertDialog.Builder denied_dialog = new AlertDialog.Builder(LocationDetailActivity.this);

                        denied_dialog.setTitle(getResources().getString(R.string.std_error_title));
                        denied_dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        denied_dialog.show();
                    }
                }
            });

            // Tapping the reviews box opens the rating list through rating_listings_container_id.
            // Section and content type are passed under "section" and "contenttype" here, unlike
            // the form's key names. Failures show the error dialog.
            commentsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.log("# starting instace with id (rating_listings_container_id) : " + rating_listings_container_id);

                    try {
                        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), rating_listings_container_id);

                        if ( self_rating_map.containsKey("content_id") && self_rating_map.get("content_id") != null ) intent.putExtra("content_id", self_rating_map.get("content_id").toString());
                        if ( self_rating_map.containsKey("section") && self_rating_map.get("section") != null ) intent.putExtra("section", self_rating_map.get("section").toString());
                        if ( self_rating_map.containsKey("content_type") && self_rating_map.get("content_type") != null ) intent.putExtra("contenttype", self_rating_map.get("content_type").toString());

                        intent.putExtra("userid", MainApplication.getResourceDescriptor().getUser_id());
                        intent.putExtra("isChild", true);
                        intent.putExtra("url", "https://apphost.example/html/ratings/list.php?userid="+MainApplication.getResourceDescriptor().getUser_id()+"&section="+self_rating_map.get("section").toString()+"&userid="+MainApplication.getResourceDescriptor().getUser_id()+"&contentid="+self_rating_map.get("content_id").toString()+ "&ccode="+LocaleUtils.getInstance().getLocale(LocationDetailActivity.this).getLanguage());

                        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();

                        AlertDialog.Builder denied_dialog = new AlertDialog.Builder(LocationDetailActivity.this);

                        denied_dialog.setTitle(getResources().getString(R.string.std_error_title));
                        denied_dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        denied_dialog.show();
                    }
                }
            });
        }

        //comments
        UserCommentsView comments_view = (UserCommentsView) findViewById(R.id.comments);
        // The comments view must be configured with its activity, content id, section "location",
        // instance and user before init is called.
        comments_view.setActivity(this);
        comments_view.setContent_id(location_uniqid);
        comments_view.setSection_id("location");
        comments_view.setInstance("0");
        comments_view.setUser_id(MainApplication.getResourceDescriptor().getUser_id());
        comments_view.init();

        // Tapping the comments view or an individual comment opens the same full comments screen,
        // using the location title as the thread name.
        comments_view.setOnViewClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(mContext, UserCommentsActivity.class);
                inte.putExtra(UserCommentsActivity.SECTION_ID, "location");
                inte.putExtra(UserCommentsActivity.CONTENT_ID, location_uniqid);
                inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));
                Utils.copyBundleValue("isChild", true, inte);

                startActivity(inte);
            }
        });

        comments_view.setOnCommentClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(mContext, UserCommentsActivity.class);
                inte.putExtra(UserCommentsActivity.SECTION_ID, "location");
                inte.putExtra(UserCommentsActivity.CONTENT_ID, location_uniqid);
                inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));
                Utils.copyBundleValue("isChild", true, inte);

                startActivity(inte);
            }
        });

        comments_view.setComments(comments);
    }


    /**
     * Decides whether a form can open directly. The LocationsListActivity controller parameter
     * has_internal_login set to "yes" requires a session with more than one entry; when it is
     * absent or has any other value, the form opens straight away.
     */
    private void switchActivity(ConcurrentHashMap<String, String> formMap) {
        try {
            if (SettingsManager.getInstance() == null) {
                SettingsManager.createInstance(mContext);
            }

            String has_internal_login = SettingsManager.getInstance().getControllerParam("LocationsListActivity", "has_internal_login");

            if (Utils.isNotEmpty(has_internal_login)) {
                if (has_internal_login.equalsIgnoreCase("yes")) {
                    loginMap = SessionProvider.sessionManager(this);
                    int size = loginMap.size();
                    if (size > 1) {
                        startFormActivity(formMap);
                    }
                    else {
                        try {
                            String requestType = formMap.get("request_type");
                            String requestSection = formMap.get("request_section");

                            // Without a session, the login screen opens with the request type,
                            // section and item id. An empty type defaults to "booking_basic" and
                            // an empty section to "locations".
                            Intent intent = new Intent(this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));

                            // The caller's Id and isInternalLink are forwarded to the login screen
                            // only when both extras exist.
                            if (getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")) {
                                intent.putExtra("Id", getIntent().getStringExtra("Id"));
                                intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
                            }
                            intent.putExtra("fromParent", "NO");
                            intent.putExtra("root_activity", "LocationDetailActivity");
                            intent.putExtra("request_type", (Utils.isEmpty(requestType) ? "booking_basic" : requestType.trim()));
                            intent.putExtra("request_section", (Utils.isEmpty(requestSection) ? "locations" : requestSection.trim()));
                            intent.putExtra("request_item_id", location_uniqid);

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
     * Opens the form screen only when the location id is non-empty, mForms has at least one entry
     * and the given form map has at least two entries. Otherwise nothing happens.
     */
    private void startFormActivity(ConcurrentHashMap<String, String> formMap) {

        try {
            Log("location_uniqid : " + location_uniqid);

            if (Utils.isNotEmpty(location_uniqid)) {
                try {
                    Intent intent = new Intent(this, FormViewActivity.class);
                    if (mForms != null && mForms.size() > 0) {
                        if (formMap.size() >= 2) {
                            String requestType = formMap.get("request_type");
                            String requestSection = formMap.get("request_section");

                            // The same defaults as the login path apply: "booking_basic" for an
                            // empty type and "locations" for an empty section, with trimmed values
                            // otherwise.
                            intent.putExtra("request_type", (Utils.isEmpty(requestType) ? "booking_basic" : requestType.trim()));
                            intent.putExtra("request_section", (Utils.isEmpty(requestSection) ? "locations" : requestSection.trim()));
                            intent.putExtra("request_item_id", location_uniqid);

                            startActivity(intent);
                        }
                    }

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
    	// Cancels a fetch still in progress before the activity is destroyed.
    	if(mLocationDetailTask != null)
    	{
	    	mLocationDetailTask.cancel(true);
    	}
    	
    	super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Ends the Flurry session started in onStart, so the two calls stay paired across each
        // start/stop cycle.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Utils.registerFlurryAgent(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Every resume removes the "ds_data" entry from the ObjectStore.
    	ObjectStore store = new ObjectStore(this);
        store.remove("ds_data");
    }
    
    /**
     * Background fetch of the location record. It writes detailMap, comments, ratings and social
     * feeds, then builds the UI in onPostExecute.
     */
    private class LocationDetailRestAsyncTask extends AsyncTask
    {
    	private String locationUniqueId = "";

        /**
         * Stores the id used both in setupRequest and in the offline database lookup.
         */
        LocationDetailRestAsyncTask (String uniqueID, boolean showProgressBar) {
            super(LocationDetailActivity.this.getActivity(), false);

            locationUniqueId = uniqueID;
        }
    	
    	@Override
        protected Void doInBackground(String... urls) {
    		Debug.log("# DETAIL URL: " + urls[0]);
	        try {
	        	// Online, the response is parsed into rows and the first row becomes detailMap.
	        	// Its comments, ratings and feeds JSON are extracted, and the rows are saved to
	        	// the app_locations table together with the gallery images.
	        	if (haveNet) {
		    		
		    		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locationData = parseJSONWithMultiProducts(queryRESTurl(getActivity(), urls[0], offlineBody, loadingDialog));
		    		// detailMap is reset first, so an empty response leaves an empty map and the
		    		// UI is built from null values rather than from a previous record.
		    		detailMap = new ConcurrentHashMap<String, String>();
			        if( locationData != null && locationData.size() > 0 )
			        {
			        	detailMap = locationData.get(0);
			        	
				    	String comments_json = detailMap.get("comments");
				    	getComments(comments_json);
				    	String ratings_json = detailMap.get("rating");
				    	String social_feeds_json = detailMap.get("social_feed");
				    	ratings = getRatings(ratings_json);
				    	social_feeds = getFeeds(social_feeds_json);
		    		
		    		mDatabaseHelper.createOrUpdate(locationData, mGalleryImages, "app_locations", "yes");
		    		
			        }
	        	} else { 
	        		// Offline, the record is read from the local locations table by unique id. A
	        		// blank id skips the query and leaves the cursor null.
	        		Cursor c = null;        		
	        		if(locationUniqueId != null && locationUniqueId.trim().length() != 0)
	        		{        			
	        			c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_LOCATIONS, locationUniqueId);
			    		if(c.getCount() > 0)
			    		{
			    			c.moveToFirst();
			    			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> staffData = converter(c);
					    	detailMap = new ConcurrentHashMap<String, String>();
					        if( staffData != null && staffData.size() > 0 )
					        {      	
					        	detailMap = staffData.get(0);
					        }
					        
			    		}
	        		}
	        		// The cursor is passed on for handling whether or not the query ran, so it may
	        		// be null here.
	        		Utils.manageCursor(c);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in either path is reported through handleExceptions with the
				// "nodata" key; onPostExecute still builds the screen afterwards.
				handleExceptions(offlineBody, loadingDialog, "nodata");
			}
	        
	        return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void unusedresult) {
    		super.onPostExecute(unusedresult);
    		
			// The UI is built here, after the fetch has filled detailMap. The scroll view is then
			// shown.
			onCreateContentView();
			
    		mScrollView.setVisibility(View.VISIBLE);
    	}
    	
		@Override
		public void onPrePostExecute(
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
		}

        @Override
        public String setupRequest() {
            // The location id, default currency and app_version=2 are appended to the
            // "getlocations" base URL. For example, id "ABC" and currency "EUR" add
            // "&uniqid=ABC&currency=EUR&app_version=2".
            String url = getBaseUrl("getlocations") + "&uniqid=" + locationUniqueId + "&currency=" + getDefCurrency()+"&app_version=2";
            return url;
        }
    }

}//end LocationDetailActivity
