/*
 * Shows the full detail screen for one news item and the actions around it. onCreate reads the
 * item id from the intent and starts NewsDetailRestAsyncTask, which fills the inherited detailMap
 * from the server or, when offline, from the local database. It then runs onCreateContentView on
 * the UI thread, which builds the title, HTML body, labels, action buttons, rating widget,
 * comments block and map from detailMap and the global app settings. Form, location and rating
 * taps lead to switchActivity, LocationDetailRestAsyncTask or screens resolved through
 * NavigationFactory. The layout is only filled once detailMap has been loaded, so the scroll view
 * stays hidden until then.
 */
package com.zentetix.framework;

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
import com.zentetix.miauploader.Uploader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uses fields and helpers it does not declare, such as detailMap, haveNet, mForms, mVideoGallerys,
 * photo, comments and mDatabaseHelper. These come from its superclasses and are shared by the
 * activity and its inner tasks.
 */
public final class NewsDetailActivity extends PayPalPaymentActivity {
    /**
     * Bound and configured near the end of onCreateContentView. It is given the news id, the
     * "news" section and the comments list loaded with the item.
     */
    private UserCommentsView comments_view;
    /**
     * Taken from the "id" or "uniqueid" extra. While it stays empty, onCreate starts no load and
     * the comments view has no content id.
     */
    private String news_uniqueid = "";
    /**
     * Filled from detailMap's location_id when that value is non-empty. linkOpenListener only
     * starts a location lookup when this holds a value.
     */
    private String locationUniqueID = "";    
    /**
     * Kept so onDestroy can cancel the load if the activity goes away while the request is still
     * running.
     */
    private NewsDetailRestAsyncTask newsDetailTask;
    private DownloadImagesTask downloadImageTask;
    /**
     * Replaced on each location tap. Any previous task is cancelled first, so only one location
     * lookup runs at a time.
     */
    private LocationDetailRestAsyncTask mLocationDetailTask;
    /**
     * Set by linkOpenListener when a location lookup starts and cleared in that task's
     * onPostExecute. Taps in between are ignored, so repeated taps cannot open the location screen
     * twice.
     */
    private boolean btnIsClicked = false;
    /**
     * Holds the video gallery pager. An adapter is only attached when none exists; if the content
     * is built again on the same pager, the existing adapter is only told its data changed.
     */
    private HackyViewPager mPager;
    

    boolean isEmbededGalleryExisted = false;

    /**
     * Parsed from the "legacy_args" intent extra on the first content build. The null check keeps
     * it from being parsed again on later builds.
     */
    LinkedTreeMap<String,Object> legacy_args = null;
    /**
     * Only parsed when legacy_args could not be read directly. In that case legacy_args is taken
     * from the "legacy_args" entry nested inside this map.
     */
    LinkedTreeMap<String,Object> controller_args = null;
    /**
     * Sub-map of legacy_args that holds the rating settings. It becomes an empty map when it is
     * absent, so later containsKey calls never meet null.
     */
    LinkedTreeMap<String,Object> detail_context = null;
    /**
     * Per-view style maps, keyed by "#" for the whole rating block or by a view tag such as
     * "ratingControl". They are reused from ObjectStore when the current intent carries none.
     */
    LinkedTreeMap<String,Object> rating_widget_styles = null;
    /**
     * Settings for the rating symbols: font, glyphs, count, size, spacing and message position.
     * Like the styles, the last non-empty set is stored and reused.
     */
    LinkedTreeMap<String,Object> rating_control_build_params = null;
    /**
     * Navigation instance id opened when the user taps the stars to leave a rating. An empty
     * string is used when no setting provides one.
     */
    String rating_container_id = "";
    /**
     * Navigation instance id opened when the user taps the reviews-count block to list existing
     * ratings.
     */
    String rating_listings_container_id = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first, because the content view and scroll view set up below depend on the base
        // activity being created.
        super.onCreate(savedInstanceState);

        //LOAD CONTENT VIEW
        detailView = setContentView(R.layout.news_details_view_layout2,R.id.news_main_scroll_container);
        setScrollView();

        if (getIntent().hasExtra("id")) {
            news_uniqueid = getIntent().getStringExtra("id");
        }
        // Checked after "id", so when an intent carries both extras, "uniqueid" wins.
        if (getIntent().hasExtra("uniqueid")) {
            news_uniqueid = getIntent().getStringExtra("uniqueid");
        }

        Log("news_uniqueid = " + news_uniqueid);

        //UPDATE LOADING
        if (Utils.isNotEmpty(news_uniqueid)) {
            // The progress dialog and the hidden scroll view stay that way until
            // onCreateContentView or showContentAfterLoadFailure runs after the load.
            showProgressDialog();

            mScrollView.setVisibility(View.GONE);

            newsDetailTask = new NewsDetailRestAsyncTask(news_uniqueid, true);
            // setupRequest builds the getnews URL from the task's own copy of the id, so the task
            // has to be constructed before this call.
            String url = newsDetailTask.setupRequest();
            
            Debug.log("# NewsListActivity LOADING url : " + url);
            
            // The request URL is kept in preferences under "detail_view_url", where other code can
            // read the last detail request.
            mAppPreference.putString("detail_view_url", url);        
            // Starts the background load; it alone leads to onCreateContentView being called with
            // a filled detailMap.
            newsDetailTask.run(url);

        }
        // The index printed here is a fixed 0 and only the unique id varies.
        Log("Got indexesID: "+0+" Unique ID: "+news_uniqueid);

        // Applies the configured scroll background to the layout root when the layout contains it.
        // This does not depend on the load.
        if(findViewById(R.id.news_main_scroll_container)!=null){
            findViewById(R.id.news_main_scroll_container).setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
        }
    }

    @Override
    public void onCreateContentView() {

        // Called on the UI thread by the load task once detailMap holds the item's fields. The
        // local copies below are read once and captured by the click listeners further down.
        final String address = detailMap.get("address");
        String alias = detailMap.get("alias");
        String category = detailMap.get("category");
        String categoryId = detailMap.get("category_id");
        String categoryInfo = detailMap.get("category_info");
        String city = detailMap.get("city");
        String color = detailMap.get("color");
        String coverGallery = detailMap.get("cover_gallery");
        String defaultLocation = detailMap.get("default_location");
        String galleryPreview = detailMap.get("gallerypreview");
        String icon = detailMap.get("icon");
        String email1 = detailMap.get("email1");
        String email2 = detailMap.get("email2");
        String image = detailMap.get("image");
        String imageHeight = detailMap.get("image_height");
        String imageWidth = detailMap.get("image_width");
        String lastUpdate = detailMap.get("last_update");
        String lat = detailMap.get("lat");
        String lng = detailMap.get("lng");
        String name = detailMap.get("name");
        String title = detailMap.get("title");
        String phone1 = detailMap.get("phone1");
        String phone2 = detailMap.get("phone2");
        String phone3 = detailMap.get("phone3");
        String rating = detailMap.get("rating");
        
        String socialFeed = detailMap.get("social_feed");
        String suggestions = detailMap.get("suggestions");
        String text = detailMap.get("text");
        String uniqueid = detailMap.get("uniqueid");
        String zip = detailMap.get("zip");
        String link_name_1 = detailMap.get("link_name_1");
        String link_name_2 = detailMap.get("link_name_2");
        // Utils.urlBuilder normalises the link fields here, so the website button, share panel and
        // fallbacks all use the processed URLs.
        String link_url_1 = Utils.urlBuilder(detailMap.get("link_url_1"));
        String link_url_2 = Utils.urlBuilder(detailMap.get("link_url_2"));
        String app_link_android = detailMap.get("app_link_android");
        String url = Utils.urlBuilder(detailMap.get("url"));
        String website = Utils.urlBuilder( detailMap.get("website"));

        // Copies the key fields, then every detailMap entry, into the activity's intent extras, so
        // code that reads the intent sees the loaded item. Later entries overwrite earlier extras
        // with the same key.
        Utils.copyBundleValue("lat",lat,getIntent());
        Utils.copyBundleValue("lng",lng,getIntent());
        Utils.copyBundleValue("name",name,getIntent());
        Utils.copyBundleValue("title",title,getIntent());
        Utils.copyBundleValue("image",image,getIntent());
        Utils.copyBundleValue("address",address,getIntent());
        for( Map.Entry<String,String> entry : detailMap.entrySet() ) {
            Debug.log("# BASEAPPACTIVITY : FROM DETAIL MAP : " + entry.getKey() + ", " + entry.getValue());
            Utils.copyBundleValue(entry.getKey(),entry.getValue(),getIntent());
        }
        // Only logs the merged extras; nothing is changed here.
        for( Map.Entry<String,Object> entry : Utils.getBundleValues(this).entrySet() ) {
            Debug.log("# BASEAPPACTIVITY : FROM INTENT : " + entry.getKey() + ", " + entry.getValue() );
        }

        //get legacy_args
        try {
            // Any parse failure leaves an empty map instead of null. In that case the nested
            // controller_args lookup below is skipped, because legacy_args is no longer null.
            if (legacy_args==null) {
                legacy_args = JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("legacy_args"),LinkedTreeMap.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            legacy_args = new LinkedTreeMap<String, Object>();
        }

        //fix if there is a case when we have legacy_args nested inside controller_args
        try {
            // Only reached when the direct parse gave null without throwing. The arguments are
            // then dug out of controller_args["legacy_args"], and a failure there resets both maps
            // to empty.
            if (legacy_args==null) {
                controller_args = JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"),LinkedTreeMap.class);
                legacy_args = (LinkedTreeMap<String,Object>)controller_args.get("legacy_args");
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller_args = new LinkedTreeMap<String, Object>();
            legacy_args = new LinkedTreeMap<String, Object>();
        }

        try {
            // A missing detail_context makes the next line throw on null. The catch then leaves
            // both maps empty, so ratings get no styles from this intent.
            detail_context = (LinkedTreeMap<String,Object>)legacy_args.get("detail_context");
            rating_widget_styles = (LinkedTreeMap<String,Object>)detail_context.get("rating_widget_styles");
        } catch (Exception e) {
            e.printStackTrace();
            detail_context = new LinkedTreeMap<String, Object>();
            rating_widget_styles = new LinkedTreeMap<String, Object>();
        }

        try {
            // The container ids are looked up in rating_control_build_params first and in
            // detail_context second. For example, rating_container_id is taken from detail_context
            // only when the build params lack it.
            if (detail_context.containsKey("rating_control_build_params")) {
                rating_control_build_params = (LinkedTreeMap<String,Object>) detail_context.get("rating_control_build_params");
            }
            if ( rating_control_build_params!=null && rating_control_build_params.containsKey("rating_container_id")) {
                rating_container_id = (String) rating_control_build_params.get("rating_container_id");
            } else if (detail_context.containsKey("rating_container_id")) {
                rating_container_id = (String) detail_context.get("rating_container_id");
            }
            if ( rating_control_build_params!=null && rating_control_build_params.containsKey("rating_listings_container_id")) {
                rating_listings_container_id = (String) rating_control_build_params.get("rating_listings_container_id");
            } else if (detail_context.containsKey("rating_listings_container_id")) {
                rating_listings_container_id = (String) detail_context.get("rating_listings_container_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            rating_container_id = "";
            rating_listings_container_id = "";
            rating_control_build_params = new LinkedTreeMap<String, Object>();
        }

        // After the try blocks, every args field is forced non-null, so the rating code below can
        // call containsKey and get without guards.
        if (controller_args==null) {controller_args = new LinkedTreeMap<String, Object>();}
        if (legacy_args==null) {legacy_args = new LinkedTreeMap<String, Object>();}
        if (detail_context==null) {detail_context = new LinkedTreeMap<String, Object>();}
        if (rating_widget_styles==null) {rating_widget_styles = new LinkedTreeMap<String, Object>();}
        if (rating_container_id==null) {rating_container_id = "";}
        if (rating_listings_container_id==null) {rating_listings_container_id = "";}
        if (rating_control_build_params==null) {rating_control_build_params = new LinkedTreeMap<String, Object>();}

        ObjectStore objectStore = new ObjectStore(this);
        // Non-empty styles from this intent are saved to ObjectStore. An empty set is replaced by
        // the last saved one, so detail screens opened without styles still look like earlier
        // ones.
        if (rating_widget_styles!=null && rating_widget_styles.size() > 0) {
            objectStore.storeMap("rating_widget_styles", HashMapUtils.linkedTreeMapToHashMap(rating_widget_styles));
        } else if (objectStore.getMap("rating_widget_styles",String.class,Object.class)!=null) {
            rating_widget_styles = HashMapUtils.hashMapToLinkedTreeMap((HashMap<String, Object>)objectStore.getMap("rating_widget_styles",String.class,Object.class));
        }

        // The same store-or-restore rule applies to the rating build params, keyed separately in
        // ObjectStore.
        if (rating_control_build_params!=null && rating_control_build_params.size() > 0) {
            objectStore.storeMap("rating_control_build_params", HashMapUtils.linkedTreeMapToHashMap(rating_control_build_params));
        } else if (objectStore.getMap("rating_control_build_params",String.class,Object.class)!=null) {
            rating_control_build_params = HashMapUtils.hashMapToLinkedTreeMap((HashMap<String, Object>)objectStore.getMap("rating_control_build_params",String.class,Object.class));
        }

        String navTitle = detailMap.get("title");
        int navTitleColor = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"));

        // The title text only goes into the navigation bar when app_navbar_uses_logo is present
        // and equal to "NO", ignoring case. Otherwise the bar is left to the superclass.
        if(IPConstants.app_settings.containsKey("app_navbar_uses_logo") && IPConstants.getKeySafely("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0)
            ableNavText(navTitle,navTitleColor);

        // Assigned before the superclass content setup, which runs next with this id already in
        // place.
        scrollViewBottomPadResId = R.id.buy_now_view_pad;

        super.onCreateContentView();

        if(IPConstants.app_settings.containsKey("app_custom_news_bg")){
            bgContainer.loadImage(IPConstants.getKeySafely("app_custom_news_bg"), true, null);
        }

        // Defaults for the content box: 10 px margin, 2 px border and square corners. The radius
        // may be overridden from settings below.
        int margin = 10; //Todo: pull out margin
        int borderWidth = 2; //Todo: pull out borderWidth
        int borderRadiusT = 0; //Todo: pull out size of rounded rect corner

        try{
            // The radius setting is parsed as a float and truncated, so "6.5" gives 6. A value
            // that does not parse leaves the default of 0.
            borderRadiusT = (int)Float.parseFloat(IPConstants.getKeySafely("app_std_border_radius"));
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Full-width boxes drop margin, border and corner radius together, so the box touches the
        // screen edges.
        if (IPConstants.getKeySafely("app_std_box_full_width").equalsIgnoreCase("YES")){
            margin = 0;
            borderWidth = 0;
            borderRadiusT = 0;
        }

        int titleColor = 0;
        int subTitleColor = 0;
        int boxBorderColor = 0;
        int borderAlpha = 0;
        int boxBgColor = 0;
        int labelColor = 0;

        // A colour setting of "clear" maps to Color.TRANSPARENT; any other value goes through
        // ColorParser. The same pattern repeats for each colour below.
        if (IPConstants.getKeySafely("app_std_title_color").equalsIgnoreCase("clear"))
            titleColor = Color.TRANSPARENT;
        else
            titleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));

        if (IPConstants.getKeySafely("app_std_subtitle_color").equalsIgnoreCase("clear"))
            subTitleColor = Color.TRANSPARENT;
        else
            subTitleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));

        if (!IPConstants.getKeySafely("app_std_text_color").equalsIgnoreCase("clear")){
            ColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
        }

        if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")){
            boxBorderColor = Color.TRANSPARENT;
        }else
            boxBorderColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));

        // Border alpha follows the border colour: 0 when the border is "clear", otherwise fully
        // opaque at 255.
        if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")){
            borderAlpha = Color.TRANSPARENT;
        }else
            borderAlpha = 255;

        if (IPConstants.getKeySafely("app_std_box_bg_color").equalsIgnoreCase("clear")){
            boxBgColor = Color.TRANSPARENT;
        }else
            boxBgColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));

        if (IPConstants.getKeySafely("app_std_label_color").equalsIgnoreCase("clear")){
            labelColor = Color.TRANSPARENT;
        }
        else
            labelColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_label_color"));

        // The setting is a 0–1 fraction scaled to 0–255 and rounded. For example, 0.8 × 255 = 204.
        int alpha = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_box_bg_alpha")) * 255);

        BitmapDrawable dateIco = (BitmapDrawable) BitmapLoader.getImage(
                IPConstants.getKeySafely("app_calendar_svc_ico") ,getActivity());
        BitmapDrawable catIco = (BitmapDrawable) BitmapLoader.getImage(
                IPConstants.getKeySafely("app_category_svc_ico"), getActivity());

        // When offline, a sync bar shows whether this item was ever stored. An empty insertdate
        // means it was never fully synced, which is shown with a warning icon; otherwise the sync
        // date is shown.
        if(!haveNet){
            LinearLayout syncLayout = (LinearLayout)detailView.findViewById(R.id.sync);
            syncLayout.setVisibility(View.VISIBLE);

            syncLayout = CustomSyncLayoutView.setSyncBarLayoutBG(syncLayout, getActivity());
            TextView tvSync = (TextView)syncLayout.findViewById(R.id.tvSync);
            TextView tvSyncDate = (TextView)syncLayout.findViewById(R.id.tvSyncTime);
            tvSync = CustomSyncLayoutView.setCustomSyncBarText(tvSync, getActivity());
            tvSyncDate = CustomSyncLayoutView.setCustomSyncBarTime(tvSyncDate, getActivity());

            String mInsertDate = detailMap.get("insertdate");
            if ( Utils.isEmpty(mInsertDate) ) {
                tvSync.setText(getString(R.string.last_synced_uncompleted));
                tvSyncDate.setVisibility(View.GONE);
                AwesomeTextView tvIcon = (AwesomeTextView)syncLayout.findViewById(R.id.tvAlertIcon);
                tvIcon.setVisibility(View.VISIBLE);
                tvIcon.setIconByKey("icon_warning_sign");
            } else {
                tvSync.setText(getString(R.string.last_synced_completed));
                tvSyncDate.setText(mInsertDate);
            }
        }

        LinearLayout detailContainer = (LinearLayout) detailView.findViewById(R.id.detail_container);

        // The content box background combines the radius, fill colour, border colour, the two
        // alphas and the border width worked out above.
        GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadiusT, boxBgColor, boxBorderColor, alpha, borderAlpha, borderWidth, null);
        detailContainer.setBackgroundDrawable(lvBg);

        TextView tvTitle = (TextView) detailView.findViewById(R.id.name);
        tvTitle.setTextColor(titleColor);

        // With the title overlay option, the overlay colours replace the standard title colour set
        // just above.
        if(IPConstants.app_settings.containsKey("app_detail_title_overlay") && IPConstants.getKeySafely("app_detail_title_overlay").equalsIgnoreCase("YES")){
            int overlayColor = 0;
            int overlayFontColor = 0;
            if (IPConstants.getKeySafely("app_detail_title_overlay_color").equalsIgnoreCase("clear"))
                overlayColor = Color.TRANSPARENT;
            else
                overlayColor = ColorParser.parseColor(IPConstants.getKeySafely("app_detail_title_overlay_color"));
            if (IPConstants.getKeySafely("app_detail_title_overlay_font_color").equalsIgnoreCase("clear"))
                overlayFontColor = Color.TRANSPARENT;
            else
                overlayFontColor = ColorParser.parseColor(IPConstants.getKeySafely("app_detail_title_overlay_font_color"));

            tvTitle.setBackgroundColor(overlayColor);
            tvTitle.setTextColor(overlayFontColor);
        }

        TextView tvSubTitle = (TextView) detailView.findViewById(R.id.subtitle);
        tvSubTitle.setTextColor(subTitleColor);

        String dateString = detailMap.get("date");
        TextView tvDateLabel = (TextView) detailView.findViewById(R.id.date);
        tvDateLabel.setTextColor(labelColor);

        String categoryString = detailMap.get("category");
        TextView tvCategoryLabel = (TextView) detailView.findViewById(R.id.category);
        tvCategoryLabel.setTextColor(labelColor);

        ImageView icon1 = (ImageView) detailView.findViewById(R.id.detail_icon_1);
        ImageView icon2 = (ImageView) detailView.findViewById(R.id.detail_icon_2);

        AwesomeTextView tvIcon1 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_1);
        AwesomeTextView tvIcon2 = (AwesomeTextView) detailView.findViewById(R.id.detail_tvicon_2);

        // Date and category icons are either bitmap images from settings or glyph icons. The glyph
        // variant is coloured with detailViewLabelColor at size 12.
        if (hasLabelImage) {
            icon1.setImageDrawable(dateIco);
            icon2.setImageDrawable(catIco);
            icon1.setVisibility(View.VISIBLE);
            icon2.setVisibility(View.VISIBLE);
            tvIcon1.setVisibility(View.GONE);
            tvIcon2.setVisibility(View.GONE);
        } else {
            icon1.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            tvIcon1.setVisibility(View.VISIBLE);
            tvIcon2.setVisibility(View.VISIBLE);

            tvIcon1.setIcon(IPConstants.getKeySafely("icon_date_calendar"));
            tvIcon2.setIcon(IPConstants.getKeySafely("icon_category"));

            tvIcon1.setIconColor(detailViewLabelColor);
            tvIcon2.setIconColor(detailViewLabelColor);

            tvIcon1.setIconSize(12);
            tvIcon2.setIconSize(12);
        }

        // A missing date hides its label and both icon variants, so no lone icon is left in the
        // row. Category is handled the same way below.
        if( Utils.isEmpty(dateString) ) {
            tvDateLabel.setVisibility(View.GONE);
            icon1.setVisibility(View.GONE);
            tvIcon1.setVisibility(View.GONE);
        } else {
            tvDateLabel.setText(TimeDateUtils.formatDate(dateString));
        }

        if ( Utils.isEmpty(categoryString) ) {
            tvCategoryLabel.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            tvIcon2.setVisibility(View.GONE);
        } else {
            tvCategoryLabel.setText(Utils.capitalizeFirstLetters(categoryString));
        }

        // The body is rendered in a web view, because the item text is HTML.
        MIAWebView mText = ((MIAWebView) detailView.findViewById(R.id.text));

        tvTitle.setText(detailMap.get("title"));
        tvSubTitle.setText(Utils.capitalizeFirstLetter(detailMap.get("subtitle")));

        // the text may be missing, fall back to an empty body
        String html;
        // A null text becomes an empty body, so the web view never gets a null string.
        if (detailMap.get("text") == null)
            html = "";
        else
            html = detailMap.get("text");

        String htmlFont = "";
        // With a custom text font, a style block is prepended to the HTML. It declares a
        // @font-face pointing at the font's .ttf file in the app's fonts directory and sets the
        // body font size in px from app_std_text_box_size.
        if(IPConstants.app_settings.containsKey("app_std_text_box_font_android")){
            htmlFont = "<style type='text/css'>@font-face {font-family: MyFont;src: url('file:" + PathManager.getInstance(mContext).getFontsDir()
                    + "/" + IPConstants.getKeySafely("app_std_text_box_font_android") +".ttf')}body {font-family: MyFont;font-size:"
                    +Float.valueOf(IPConstants.getKeySafely("app_std_text_box_size"))+"px;}</style>";
        }

        // A null base URL is passed; the font is addressed by an absolute file: path in the style
        // block.
        mText.loadDataWithBaseURL(null, htmlFont+html, "text/html", "UTF-8", null);

        if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.getKeySafely("app_std_title_table_uppercase").equalsIgnoreCase("YES")){
            // Runs after the normal setText, so the uppercase version replaces the title set
            // above.
            tvTitle.setText(detailMap.get("title").toUpperCase());
        }

        if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")){
            Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_title_box_font_android"));
            tvTitle.setTypeface(tvTitleTypeface);
        }

        if(IPConstants.app_settings.containsKey("app_std_title_box_size")){
            tvTitle.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_title_box_size")));
        }

        if(IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")){
            Typeface tvSubtitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_subtitle_box_font_android"));
            tvSubTitle.setTypeface(tvSubtitleTypeface);
        }

        if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size")){
            tvSubTitle.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_subtitle_box_size")));
        }

        if(IPConstants.app_settings.containsKey("app_std_label_box_font_android")){
            Typeface tvHeaderTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_label_box_font_android"));
            tvDateLabel.setTypeface(tvHeaderTypeface);
            tvCategoryLabel.setTypeface(tvHeaderTypeface);
        }

        // The margins from the full-width rule are applied on the left and right with 5 px at the
        // bottom. The form buttons' params below use the same values.
        LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        detailViewLayout.setMargins(margin, 0, margin, 5);
        detailContainer.setLayoutParams(detailViewLayout);

        LinearLayout formContainer = (LinearLayout) detailView.findViewById(R.id.form_page_button);
        LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        formLayoutParams.setMargins(margin,0,margin,5);

        // Each entry in mForms gets its own button, labelled with its trimmed button_name or the
        // book_now string. The listener captures that entry's map, so each button opens its own
        // form.
        for(final ConcurrentHashMap<String, String> formMap : mForms){
            String buttonName = Utils.isEmpty(formMap.get("button_name")) ? getString(R.string.book_now)
                    : formMap.get("button_name").trim();
            ClickableLayout formBtn = new ClickableLayout(getActivity(), "form");

            formBtn.setTexts(IPConstants.getKeySafely("icon_list_ul"), buttonName);

            formContainer.addView(formBtn);

            formBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchActivity(formMap);
                }
            });
        }

        try{
            // The video gallery block is only visible when there is at least one video. Exceptions
            // from missing views are caught so the rest of the screen still builds.
            if (mVideoGallerys!=  null){
                if (mVideoGallerys.size()>0){
                    if(findViewById(R.id.bottom_video_gallery_container)!=null) findViewById(R.id.bottom_video_gallery_container).setVisibility(View.VISIBLE);
                    if(findViewById(R.id.pic)!=null) findViewById(R.id.pic).setVisibility(View.VISIBLE);

                    mPager = (HackyViewPager)findViewById(R.id.bottom_galley_view_pager);
                    // CHECK IF MPAGER ADAPTER EXIST && ADD FOR RESUME UPDATE
                    if(mPager != null && mPager.getAdapter() == null) {
                        // An adapter is attached only when the pager has none. A later content
                        // build just refreshes the existing adapter.
                        EmbededVideoGalleryPagerAdapter mAdapter = new EmbededVideoGalleryPagerAdapter(getSupportFragmentManager(), mVideoGallerys);
                        mPager.setAdapter(mAdapter);
                    }
                    else mPager.getAdapter().notifyDataSetChanged();
                }
                else{
                    if(findViewById(R.id.bottom_video_gallery_container)!=null) findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
                }
            }
            else{
                if(findViewById(R.id.bottom_video_gallery_container)!=null) findViewById(R.id.bottom_video_gallery_container).setVisibility(View.GONE);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }


        try {
            // Hides the inline progress bar and loads the header gallery from the item's image.
            // Failures are only logged, so the screen builds without the image.
            LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
            pLayout.setVisibility(View.GONE);
            loadImageGallery(this, image, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout websiteContainer = (LinearLayout) detailView.findViewById(R.id.website_button);

        //WEBSITE BUTTON
        if( Utils.isNotEmpty(url)){
            webBtn = new ClickableLayout(getActivity(), "web");

            webBtn.setTexts(IPConstants.getKeySafely("icon_globe"), R.string.std_link_website);

            webBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(NewsDetailActivity.this, ZenteTixWebViewActivity.class);
                        Utils.copyBundleValue("isChild",true,intent);
                        Utils.copyBundleValue("url", url, intent);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            websiteContainer.addView(webBtn);
        }

        //READ ID OF DETAIL / PROMO / NEWS AND USE IT FOR LINKS
        final String mId = detailMap.get("uniqueid");
        final String titleText = detailMap.get("title");
        final String subtitleText = detailMap.get("subtitle");
        final String mImage = detailMap.get("image");
        Log("mImage DETAIL : " + mImage);

        LinearLayout shareContainer = (LinearLayout) detailView.findViewById(R.id.share_button);

        //SHARE BUTTON
        shareBtn = new ClickableLayout(getActivity(), "share");

        shareBtn.setTexts(IPConstants.getKeySafely("icon_share"), R.string.std_link_share);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The share link is the first non-null of url, link_url_1, link_url_2 and website,
                // with app_link_android as the last fallback. The title is the first non-null of
                // name, title, link_name_1 and link_name_2.
                String urlToShare = url != null ? url : link_url_1 != null ? link_url_1
                        : link_url_2 != null ? link_url_2 : website != null ? website : app_link_android;
                String shareTitle = name != null ? name : title != null ? title
                        : link_name_1 != null ? link_name_1 : link_name_2;

                // Only non-null values are put into the share contents. sectionId is always
                // "news", and contentId is the item's uniqueid.
                HashMap<String, Object> contents = new HashMap<String, Object>();
                if (uniqueid != null) contents.put("Id", uniqueid);
                if (urlToShare != null) contents.put("Url", urlToShare);
                if (shareTitle != null) contents.put("Title",shareTitle);
                if (address != null) contents.put("Description", address);
                if (image != null) contents.put("Image", image);
                if (adMap!=null) contents.put("adMap", adMap);
                contents.put("sectionId", "news");
                contents.put("contentId", uniqueid);

                // A new panel is built on every tap, so it always shows the contents gathered in
                // this tap.
                sharePanel = new SharePanel(NewsDetailActivity.this);
                sharePanel.updateContents(contents);
                sharePanel.open();
            }
        });
        shareContainer.addView(shareBtn);

        //USER PHOTO BUTTON: a photo for this item's user gallery (ugc_images), shown once reloaded
        ClickableLayout photoBtn = new ClickableLayout(getActivity(), "photo");
        photoBtn.setTexts("f030", R.string.add_user_photo);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uploads a user photo for this item in the "news" section. On success the
                // activity is recreated so the item reloads with the new photo; on failure the
                // reason is shown in an error dialog.
                takePhoto(mId, "news", new Uploader.OnUploadListener() {
                    public void onUploadCompleted(String response) {
                        recreate();
                    }

                    public void onUploadFailed(String reason) {
                        showErrorDialog(reason);
                    }
                });
            }
        });
        shareContainer.addView(photoBtn);


        LinearLayout favoritesContainer = (LinearLayout) detailView.findViewById(R.id.add_favorites_button);

        //ADD FAVORITES button
        if (mDatabaseHelper.isFavoriteExist(mId, "news") || Utils.hasBundleValue(getIntent(), "from_favorite")) {
            favoritesContainer.setVisibility(View.GONE);
        } else {
            addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");

            addFavouriteBtn.setTexts(IPConstants.getKeySafely("icon_star"), R.string.std_link_add_favorites);

            addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // addFavorites returns false when the item could not be added. That case shows
                    // the "already in favourites" toast instead of the "added" one.
                    if (mDatabaseHelper.addFavorites(mId, "news")) {
                        addedToFavToast();
                    } else {
                        existedInFavToast();
                    }

                }
            });
            favoritesContainer.addView(addFavouriteBtn);
        }

        // LOCATION ID
        if (detailMap.containsKey("location_id")) {
            String locationid = detailMap.get("location_id");
            if (Utils.isNotEmpty(locationid)) {
                locationUniqueID = locationid;
            }
        }

        // INTERNAL LINKS
        LinearLayout internalLinksContainer = (LinearLayout)(findViewById(R.id.internal_links_button));
        // The internal-links row starts hidden and is only shown when a location link is added to
        // it.
        internalLinksContainer.setVisibility(View.GONE);

        if (Utils.isNotEmpty(detailMap.get("location_id"))) {
            ClickableLayout productsButton = new ClickableLayout(getActivity(), "marker");

            productsButton.setTexts(IPConstants.getKeySafely("icon_marker_location"), detailMap.get("location_name"));

            productsButton.setBackgroundDrawablesLocation();

            productsButton.setOnClickListener(linkOpenListener);
            internalLinksContainer.addView(productsButton);
            internalLinksContainer.setVisibility(View.VISIBLE);
        }

        // An empty or missing subtitle hides its view, so no blank line is left under the title.
        if ( detailMap.get("subtitle")
                == null || detailMap.get("subtitle").length() == 0 ) {
            tvSubTitle.setVisibility(View.GONE);
        }

        if ( detailMap.get("category")
                == null || detailMap.get("category").length() == 0 ) {
            tvCategoryLabel.setVisibility(View.GONE);

            ImageView icon2t = (ImageView)detailView.findViewById(R.id.detail_icon_2);
            icon2t.setVisibility(View.GONE);
        }


        try {
            LinearLayout pLayout = (LinearLayout) findViewById(R.id.id_progressBar);
            pLayout.setVisibility(View.GONE);
            loadImageGallery(this, image, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // The user photo gallery is shown only when the photo array has at least one entry. It
            // is hidden both when the array is null and when it is empty.
            MIAPhotoGallery userPhotoGallery = (MIAPhotoGallery)findViewById(R.id.userPhotoGallery);
            if (photo!=null && photo.length>0){
                ArrayList<UserPhotoModel> models = new ArrayList<UserPhotoModel>(photo.length);
                for(UserPhotoModel model : photo){
                    models.add(model);
                }
                userPhotoGallery.loadPhotos(this,photo,true);
            }
            if (photo==null) {
                userPhotoGallery.setVisibility(View.GONE);
            } else if (photo.length==0) {
                userPhotoGallery.setVisibility(View.GONE);
            } else {
                userPhotoGallery.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("# rating : " + rating);
        // The rating field holds a JSON object that is parsed into a map. The whole rating and
        // comments block is hidden when this gives nothing, an empty map, or when the layout has
        // no such block.
        final LinkedTreeMap<String,Object> rating_map = JSONParser.getInstance().parse(rating,LinkedTreeMap.class);

        Debug.log("# rating_map : " + rating_map);

        LinearLayout ratingCommentsView = (LinearLayout)findViewById(R.id.rating_comments_view);
        if (rating_map!=null && rating_map.size()>0 && ratingCommentsView!=null) {
            LinearLayout ratingView = (LinearLayout)ratingCommentsView.findViewById(R.id.rating_view);
            LinearLayout commentsView = (LinearLayout)ratingCommentsView.findViewById(R.id.comments_view);

            TextView ratingDescriptionLabel = new TextView(this);
            LinearLayout.LayoutParams ratingDescriptionLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingDescriptionLabelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ratingDescriptionLabel.setLayoutParams(ratingDescriptionLabelParams);
            ratingDescriptionLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ratingDescriptionLabel.setSingleLine(true);
            ratingDescriptionLabel.setMaxLines(1);
            ratingDescriptionLabel.setTag("ratingDescriptionLabel");
            // Count and average may arrive as numbers or strings, so they go through toString and
            // a parse. A count of "12.0" becomes 12.
            int ratingCount = 0;
            double ratingAverage = 0;
            DecimalFormat df = new DecimalFormat("0.0");
            if (rating_map.containsKey("count") && rating_map.get("count")!=null) {
                ratingCount = (int)Float.parseFloat(rating_map.get("count").toString());
            }
            if (rating_map.containsKey("average") && rating_map.get("average")!=null) {
                ratingAverage = Double.parseDouble(rating_map.get("average").toString());
            }
            // Formats the average to one decimal. When the locale gives a comma decimal and the
            // digit is zero, ",0" is dropped, so "4,0" shows as "4" while "4.0" keeps its decimal.
            String averageString = "" + df.format(ratingAverage);
            if (averageString.endsWith(",0")) { //possible problem with US locale
                averageString = averageString.replace(",0","");
            }
            // Produces the label text as the rating string, the average, a slash and the count,
            // for example "<rating> 3.7/12".
            String ratingText = getResources().getString(R.string.rating) + " " + averageString + "/" + ratingCount;
            ratingDescriptionLabel.setText(ratingText);

            Typeface ratingControlFont = null;
            String ratingSymbolFullGlyph = "";
            String ratingSymbolHalfGlyph = "";
            String ratingSymbolEmptyGlyph = "";
            // Defaults used when the build params lack a value: five symbols of 20 by 20 with no
            // spacing and empty glyph strings.
            int ratingSymbolsCount = 5;
            int ratingSymbolsSpacing = 0;
            float density = getResources().getDisplayMetrics().density;
            int ratingSymbolWidth = 20;
            int ratingSymbolHeight = 20;
            if (rating_control_build_params.containsKey("rating_symbol_font") && rating_control_build_params.get("rating_symbol_font")!=null) {
                ratingControlFont = FontManager.getInstance(this).getFont(rating_control_build_params.get("rating_symbol_font").toString());
            }
            if (rating_control_build_params.containsKey("rating_symbol_full_glyph") && rating_control_build_params.get("rating_symbol_full_glyph")!=null) {
                ratingSymbolFullGlyph = rating_control_build_params.get("rating_symbol_full_glyph").toString();
            }
            if (rating_control_build_params.containsKey("rating_symbol_half_glyph") && rating_control_build_params.get("rating_symbol_half_glyph")!=null) {
                ratingSymbolHalfGlyph = rating_control_build_params.get("rating_symbol_half_glyph").toString();
            }
            if (rating_control_build_params.containsKey("rating_symbol_empty_glyph") && rating_control_build_params.get("rating_symbol_empty_glyph")!=null) {
                ratingSymbolEmptyGlyph = rating_control_build_params.get("rating_symbol_empty_glyph").toString();
            }
            if (rating_control_build_params.containsKey("rating_symbols_count") && rating_control_build_params.get("rating_symbols_count")!=null) {
                ratingSymbolsCount = (int)Float.parseFloat(rating_control_build_params.get("rating_symbols_count").toString());
            }
            if (rating_control_build_params.containsKey("rating_symbol_spacing") && rating_control_build_params.get("rating_symbol_spacing")!=null) {
                ratingSymbolsSpacing = (int)Float.parseFloat(rating_control_build_params.get("rating_symbol_spacing").toString());
            }
            if (rating_control_build_params.containsKey("rating_symbol_width") && rating_control_build_params.get("rating_symbol_width")!=null) {
                ratingSymbolWidth = (int)Float.parseFloat(rating_control_build_params.get("rating_symbol_width").toString());
            }
            if (rating_control_build_params.containsKey("rating_symbol_height") && rating_control_build_params.get("rating_symbol_height")!=null) {
                ratingSymbolHeight = (int)Float.parseFloat(rating_control_build_params.get("rating_symbol_height").toString());
            }

            LinearLayout ratingControlContainer = new LinearLayout(this);
            LinearLayout.LayoutParams ratingControlContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingControlContainerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ratingControlContainer.setLayoutParams(ratingControlContainerParams);
            ratingControlContainer.setOrientation(LinearLayout.HORIZONTAL);
            ratingControlContainer.setTag("ratingControl");

            TextView[] ratingControl = new TextView[ratingSymbolsCount];
            for (int i=0; i<ratingSymbolsCount; ++i) {
                ratingControl[i] = new TextView(this);
                // Symbol sizes and spacing are given in dp and scaled by screen density. For
                // example, 20 at density 2.0 becomes 40 px.
                LinearLayout.LayoutParams ratingControlParams = new LinearLayout.LayoutParams((int)(ratingSymbolWidth * density), (int)(ratingSymbolHeight * density));
                ratingControlParams.gravity = Gravity.CENTER;
                ratingControlParams.rightMargin = (int)(ratingSymbolsSpacing * density);
                ratingControl[i].setLayoutParams(ratingControlParams);
                ratingControl[i].setGravity(Gravity.CENTER);
                ratingControl[i].setSingleLine(true);
                ratingControl[i].setMaxLines(1);
                ratingControl[i].setTypeface(ratingControlFont);
                ratingControlContainer.addView(ratingControl[i]);
            }

            // A positive rating_message_view_on_top value puts the text label above the symbols;
            // otherwise the label follows them.
            if (rating_control_build_params.containsKey("rating_message_view_on_top") && Float.parseFloat(rating_control_build_params.get("rating_message_view_on_top").toString())>0) {
                ratingView.addView(ratingDescriptionLabel);
                ratingView.addView(ratingControlContainer);
            } else {
                ratingView.addView(ratingControlContainer);
                ratingView.addView(ratingDescriptionLabel);
            }

            // fullStars is the whole part of the average. halfStars is 1 when the fraction is at
            // least .5; for example, 3.7 gives 3 full and 7 − 6 = 1 half, leaving 1 empty of 5,
            // while 3.4 gives 6 − 6 = 0 half.
            int fullStars = (int)(ratingAverage / 1);
            int halfStars = (int)(ratingAverage / 0.5) - (fullStars*2);
            for (int i=0; i<ratingSymbolsCount; ++i) {
                if (i<fullStars) {
                    ratingControl[i].setText(ratingSymbolFullGlyph);
                } else {
                    if (i<fullStars + halfStars) {
                        ratingControl[i].setText(ratingSymbolHalfGlyph);
                    } else {
                        ratingControl[i].setText(ratingSymbolEmptyGlyph);
                    }
                }
            }


            // Style maps are matched by key: "#" styles the whole rating block, and the other keys
            // match the tags set on the created views.
            if (rating_widget_styles.containsKey("#")) {
                MIAStyler.bindStyle(this,ratingCommentsView,Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String,Object>) rating_widget_styles.get("#")));
            }
            if (rating_widget_styles.containsKey("ratingDescriptionLabel")) {
                MIAStyler.bindStyle(this,ratingDescriptionLabel,Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String,Object>) rating_widget_styles.get("ratingDescriptionLabel")));
            }
            if (rating_widget_styles.containsKey("ratingControl")) {
                LinkedTreeMap<String,Object> map = (LinkedTreeMap<String,Object>)rating_widget_styles.get("ratingControl");
                for (int i=0; i<ratingSymbolsCount; ++i) {
                    MIAStyler.bindStyle(this,ratingControl[i],Utils.parseLinkedTreeMapToHashMap(map));
                }
            }
            // The leave-rating style uses its background-color and border-radius to draw a rounded
            // background for the comments area, with 4 dp padding on each side.
            if (rating_widget_styles.containsKey("leaveRatingContainer")) {
                LinkedTreeMap<String,Object> map = (LinkedTreeMap<String,Object>)rating_widget_styles.get("leaveRatingContainer");
                int backgroundColor = ColorParser.parseColor(map.get("background-color").toString());
                float borderRadius = Float.parseFloat(map.get("border-radius").toString());

                LayerDrawable buttonDrawable = Utils.getCustomDrawable(this, backgroundColor, backgroundColor, backgroundColor, 0F, borderRadius, 0F);

                commentsView.setBackgroundDrawable(buttonDrawable);
                commentsView.setPadding( (int)(4*density), (int)(4*density), (int)(4*density), (int)(4*density) );
            }

            TextView reviewsCountLabel = new TextView(this);
            LinearLayout.LayoutParams reviewsCountLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            reviewsCountLabelParams.gravity = Gravity.CENTER;
            reviewsCountLabel.setLayoutParams(reviewsCountLabelParams);
            reviewsCountLabel.setGravity(Gravity.CENTER);
            reviewsCountLabel.setSingleLine(true);
            reviewsCountLabel.setMaxLines(1);
            reviewsCountLabel.setTag("reviewsCountLabel");
            reviewsCountLabel.setText(ratingCount + " " + getResources().getString(R.string.rating_count));

            TextView leaveRatingCTALabel = new TextView(this);
            LinearLayout.LayoutParams leaveRatingCTALabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
                MIAStyler.bindStyle(this,reviewsCountLabel,Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String,Object>) rating_widget_styles.get("reviewsCountLabel")));
            }
            if (rating_widget_styles.containsKey("leaveRatingCTALabel")) {
                MIAStyler.bindStyle(this,leaveRatingCTALabel,Utils.parseLinkedTreeMapToHashMap((LinkedTreeMap<String,Object>) rating_widget_styles.get("leaveRatingCTALabel")));
            }

            boolean userHasRated = false;
            // user_has_rated counts as true when it parses to a number above zero. It is captured
            // as final for the click listener.
            if (rating_map.containsKey("user_has_rated") && rating_map.get("user_has_rated")!=null) {
                userHasRated = (Float.parseFloat(rating_map.get("user_has_rated").toString())>0);
            }
            final boolean userHasRated_f = userHasRated;
            // Tapping the stars shows a dialog if the user already rated, opens the login screen
            // if there is no session token, or else opens the rating form instance with the
            // content, section and type extras.
            ratingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.log("# starting instance with id (rating_container_id) : " + rating_container_id);
                    Debug.log("# user has rated ? " + userHasRated_f);
                    try {
                        String token = SessionProvider.getSessionToken(NewsDetailActivity.this);
                        if (userHasRated_f) {
                            AlertDialog.Builder deniedDialog = new AlertDialog.Builder(NewsDetailActivity.this);
                            deniedDialog.setTitle(getResources().getString(R.string.rating_already_left));
                            deniedDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            deniedDialog.show();
                        } else {
                            if (token==null || token.length()<=0) {
                                Intent intent = new Intent(NewsDetailActivity.this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                                intent.putExtra("isChild", true);
                                startActivity(intent);
                            } else {
                                Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(),rating_container_id);
                                if (rating_map.containsKey("content_id") && rating_map.get("content_id")!=null) {
                                    intent.putExtra("content_id",rating_map.get("content_id").toString());
                                }
                                if (rating_map.containsKey("section") && rating_map.get("section")!=null) {
                                    intent.putExtra("section_id",rating_map.get("section").toString());
                                }
                                if (rating_map.containsKey("content_type") && rating_map.get("content_type")!=null) {
                                    intent.putExtra("content_type",rating_map.get("content_type").toString());
                                }

                                intent.putExtra("isChild", true);
                                // The form URL carries the user id, section, content id, session
                                // token, language code and hide_review setting as query
                                // parameters. Its section and content id come from rating_map.
                                intent.putExtra("url", "https://ratings.backend.example/html/ratings/form.php?userid="+MainApplication.getResourceDescriptor().getUser_id()+"&section=" + rating_map.get("section").toString() + "&contentid=" + rating_map.get("content_id").toString()+"&token="+SessionProvider.getSessionToken(mContext)+"&ccode="+ LocaleUtils.getInstance().getLocale(NewsDetailActivity.this).getLanguage()+"&hide_review="+IPConstants.getKeySafely("hide_review"));
                                NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(),intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialog.Builder deniedDialog = new AlertDialog.Builder(NewsDetailActivity.this);
                        deniedDialog.setTitle(getResources().getString(R.string.std_error_title));
                        deniedDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        deniedDialog.show();
                    }
                }
            });


            // Tapping the reviews area opens the listings instance. It receives the section as
            // "section" and the type as "contenttype", unlike the rating form's "section_id" and
            // "content_type", and its URL carries no session token.
            commentsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Debug.log("# starting instace with id (rating_listings_container_id) : " + rating_listings_container_id);
                    try {
                        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(),rating_listings_container_id);
                        if (rating_map.containsKey("content_id") && rating_map.get("content_id")!=null) {
                            intent.putExtra("content_id",rating_map.get("content_id").toString());
                        }
                        if (rating_map.containsKey("section") && rating_map.get("section")!=null) {
                            intent.putExtra("section",rating_map.get("section").toString());
                        }
                        if (rating_map.containsKey("content_type") && rating_map.get("content_type")!=null) {
                            intent.putExtra("contenttype",rating_map.get("content_type").toString());
                        }
                        intent.putExtra("userid", MainApplication.getResourceDescriptor().getUser_id());
                        intent.putExtra("isChild", true);
                        intent.putExtra("url", "https://ratings.backend.example/html/ratings/list.php?userid="+MainApplication.getResourceDescriptor().getUser_id()+"&section=" + rating_map.get("section").toString() + "&userid="+MainApplication.getResourceDescriptor().getUser_id()+"&contentid=" + rating_map.get("content_id").toString() + "&ccode="+ LocaleUtils.getInstance().getLocale(NewsDetailActivity.this).getLanguage()+"&hide_review="+IPConstants.getKeySafely("hide_review"));
                        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(),intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialog.Builder deniedDialog = new AlertDialog.Builder(NewsDetailActivity.this);
                        deniedDialog.setTitle(getResources().getString(R.string.std_error_title));
                        deniedDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        deniedDialog.show();
                    }
                }
            });



        } else if (ratingCommentsView!=null) {
            ratingCommentsView.setVisibility(View.GONE);
        }



        // The load is done at this point: the progress dialog hidden in onCreate goes away and the
        // filled scroll view is shown.
        hideProgressDialog();

        mScrollView.setVisibility(View.VISIBLE);



        // COMMENTS UC FORM

        comments_view = (UserCommentsView) findViewById(R.id.comments);

        // The comments view needs the activity, content id, section, instance and user id before
        // init is called.
        comments_view.setActivity(this);

        comments_view.setContent_id(news_uniqueid);

        comments_view.setSection_id("news");

        comments_view.setInstance("0");

        comments_view.setUser_id(MainApplication.getResourceDescriptor().getUser_id());

        comments_view.init();

        // Both the view tap and a tap on a single comment open the full comments screen for this
        // news thread, titled with the item's title.
        comments_view.setOnViewClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                Intent inte = new Intent(mContext, UserCommentsActivity.class);

                inte.putExtra(UserCommentsActivity.SECTION_ID, "news");

                inte.putExtra(UserCommentsActivity.CONTENT_ID, news_uniqueid);

                inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));

                Utils.copyBundleValue("isChild",true,inte);

                startActivity(inte);

            }

        });

        comments_view.setOnCommentClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                Intent inte = new Intent(mContext, UserCommentsActivity.class);

                inte.putExtra(UserCommentsActivity.SECTION_ID, "news");

                inte.putExtra(UserCommentsActivity.CONTENT_ID, news_uniqueid);

                inte.putExtra(UserCommentsActivity.THREAD_NAME, detailMap.get("title"));

                Utils.copyBundleValue("isChild",true,inte);

                startActivity(inte);

            }

        });

        // Passes the comments parsed by the load task just before this build ran.
        comments_view.setComments(comments);

        LinearLayout mapContainer = (LinearLayout)findViewById(R.id.map_container);

        boolean latLngEmpty = true;
        // The map is shown unless a coordinate is missing or both use the same zero spelling ("0",
        // "0.0" or "0.00"). For example, lat "0" with lng "0.0" matches none of the pairs, so the
        // map is still shown.
        if ( !Utils.isEmpty(lat) && !Utils.isEmpty(lng) ) {
            if ( (!lat.equals("0") || !lng.equals("0")) && (!lat.equals("0.00") || !lng.equals("0.00")) && (!lat.equals("0.0") || !lng.equals("0.0"))) {
                latLngEmpty = false;
            }
        }
        if ( !latLngEmpty ) {
            try {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

                final View supportView =  mapFragment.getView();
                // When the layout holds a MapScroller, it is handed the map's view so it can tell
                // map gestures apart from page scrolling.
                if(findViewById(R.id.location_main_scroll_container)!=null){
                    MapScroller customMapScrollView= (MapScroller) findViewById(R.id.location_main_scroll_container);
                    customMapScrollView.setMapView(supportView);
                }

                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

                // Without Google Play services the map view is hidden and the library's error
                // dialog is shown with request code 10.
                if (status != ConnectionResult.SUCCESS) {   // Google Play Services are not available
                    try {
                        if(supportView!=null){
                            supportView.setVisibility(View.GONE);
                        }
                        int requestCode = 10;
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
                        dialog.show();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
                else {
                    try {
                        googleMap = mapFragment.getMap();
                        if(supportView!=null
                                && googleMap!=null){
                            // Taps on the transparent image over the map go to onMapClicked with
                            // the item's coordinates.
                            final ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
                            transparentImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onMapClicked(lat, lng);
                                }
                            });
                            adjustBanner(mainScrolId);
                            // The map view stays hidden while the camera, marker and circle are
                            // set up, and is made visible again at the end of this block.
                            supportView.setVisibility(View.GONE);
                            googleMap.getUiSettings().setZoomControlsEnabled(false);
                            String[] coordinates = new String[2];
                            coordinates[0] = lat;
                            coordinates[1] = lng;
                            // The coordinates are parsed here; a value that is not a number throws
                            // NumberFormatException, which the catch below handles, skipping the
                            // rest of the map setup.
                            double latD = Double.parseDouble(coordinates[0]);
                            double lngD = Double.parseDouble(coordinates[1]);
                            LatLng latLng = new LatLng(latD, lngD);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            // Loads a bitmap
                            Bitmap bitmap = ((BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.marker, 0.7f, getActivity() )).getBitmap();
                            // Add the marker with the icon
                            googleMap.addMarker(new MarkerOptions()
                                            .position(latLng)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            );
                            // Create instance of CircleOptions class
                            CircleOptions circleOptions = new CircleOptions().center(latLng).radius(25);
                            // Add a circle at the centre of the map
                            googleMap.addCircle(circleOptions.strokeColor(0xFFCCCCCC)); //Light Grey
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker arg0) {
                                    // Returning null keeps the default window frame and uses
                                    // getInfoContents for the inner view.
                                    return null; // use default frame
                                }

                                @Override
                                public View getInfoContents(Marker marker) {
                                    View v = (View)inflateMarkerView(address, city, null, marker)[0];
                                    return v;
                                }

                            });
                            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    try {
                                        boolean myPositionEmpty = false;
                                        // A device position whose two values are both "0", "0.0"
                                        // or "0.00" counts as unknown; String.valueOf(0.0) gives
                                        // "0.0". The directions link then only has a destination.
                                        // Otherwise the current position is added as the start.
                                        double[] coordinates = getGPS();
                                        String latitude = String.valueOf(coordinates[0]);
                                        String longitude = String.valueOf(coordinates[1]);
                                        if ( Utils.isEmpty(latitude) || Utils.isEmpty((longitude)) ) {
                                            myPositionEmpty = true;
                                        } else {
                                            if ( (latitude.equals("0") && longitude.equals("0")) || (latitude.equals("0.00") && longitude.equals("0.00")) || (latitude.equals("0.0") && longitude.equals("0.0")) ) {
                                                myPositionEmpty = true;
                                            }
                                        }
                                        String url = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                                        if (!myPositionEmpty){
                                            url += ("&saddr=" + latitude + "," + longitude);
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        Utils.copyBundleValue("isChild", true, intent);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            supportView.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether a form needs a login first. The has_internal_login controller setting is
     * read under "NewsListActivity", and only the value "yes", ignoring case, enables the check.
     */
    private void switchActivity(ConcurrentHashMap<String, String> formMap){
        try{
            // Creates the settings singleton on demand, so the controller parameter can be read
            // even if nothing else has set it up.
            if(SettingsManager.getInstance() == null)
                SettingsManager.createInstance(mContext);

            String has_internal_login = SettingsManager.getInstance().getControllerParam("NewsListActivity", "has_internal_login");
            if (Utils.isNotEmpty(has_internal_login)) {
                if(has_internal_login.equalsIgnoreCase("yes")) {

                    loginMap = SessionProvider.sessionManager(this);
                    // A session map with more than one entry counts as logged in. Otherwise the
                    // login screen opens with the request data, so it can continue to the form.
                    if (loginMap.size() > 1) {
                        startFormActivity(formMap);
                    } else {
                        try {
                            String requestType = formMap.get("request_type");
                            String requestSection = formMap.get("request_section");

                            Intent intent = new Intent(this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                            // The internal-link extras are passed on only when the current intent
                            // has both "Id" and "isInternalLink".
                            if (getIntent().hasExtra("Id") && getIntent().hasExtra("isInternalLink")) {
                                intent.putExtra("Id", getIntent().getStringExtra("Id"));
                                intent.putExtra("isInternalLink", getIntent().getBooleanExtra("isInternalLink", false));
                            }
                            intent.putExtra("fromParent", "NO");
                            intent.putExtra("root_activity", "NewsDetailActivity");
                            // Missing request_type and request_section default to "booking_basic"
                            // and "news". The same defaults are used when the form opens directly.
                            intent.putExtra("request_type", Utils.isEmpty(requestType) ? "booking_basic" : requestType.trim());
                            intent.putExtra("request_section", Utils.isEmpty(requestSection) ? "news" : requestSection.trim());
                            intent.putExtra("request_item_id", news_uniqueid);
                            Utils.copyBundleValue("isChild",true,intent);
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
     * Opens the form only when the item id is set, mForms is non-empty and the chosen form map has
     * at least two entries. Otherwise the tap does nothing.
     */
    private void startFormActivity(ConcurrentHashMap<String, String> formMap){
        try{
            if(Utils.isNotEmpty(news_uniqueid)){
                try{
                    Intent intent = new Intent(this,FormViewActivity.class);
                    if(mForms!= null && mForms.size()> 0 && formMap.size()>=2){

                        String requestType = formMap.get("request_type");
                        String requestSection = formMap.get("request_section");

                        intent.putExtra("request_type", Utils.isEmpty(requestType) ? "booking_basic" : requestType.trim());
                        intent.putExtra("request_section", Utils.isEmpty(requestSection) ? "news" : requestSection.trim());
                        intent.putExtra("request_item_id", news_uniqueid);
                        Utils.copyBundleValue("isChild",true,intent);
                        startActivity(intent);
                    }
                }catch(ActivityNotFoundException ex){
                    ex.printStackTrace();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Loads one news item. Online it fetches and parses the server response; offline it reads the
     * cached row. Either way it sets detailMap and posts onCreateContentView to the UI thread.
     */
    private class NewsDetailRestAsyncTask extends AsyncTask {

        private String newsUniqueId = "";

        NewsDetailRestAsyncTask(String news_uniqueid, boolean showProgressBar) {

            // The progress bar flag is passed to the superclass as a fixed false. The activity
            // shows its own dialog in onCreate.
            super(NewsDetailActivity.this.getActivity(), false);

            this.newsUniqueId = news_uniqueid;

        }

        @Override

        protected Void doInBackground(String... urls) {

            Debug.log("# urls[0] = "+ urls[0]);
            Debug.log("# offlineBody = " + offlineBody);
            Debug.log("# loadingDialog = " + loadingDialog);

            if (haveNet) {

                try {

                    // Fetches the response with the shared offline body and loading dialog. Any
                    // exception in this branch shows the scroll view without content.
                    String response = queryRESTurl(getActivity(), urls[0], offlineBody, loadingDialog);

                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newsData = (CopyOnWriteArrayList<ConcurrentHashMap<String, String>>) parseJSONWithMultiProducts(response);

                    detailMap = new ConcurrentHashMap<String, String>();

                    if (newsData != null && newsData.size() > 0) {

                        // Only the first parsed record is used as the detail. The comments JSON
                        // inside it is parsed before the UI build is posted, so the comments are
                        // ready when the build runs.
                        detailMap = newsData.get(0);

                        String comments_json = detailMap.get("comments");

                        getComments(comments_json);

                        runOnUiThread(new Runnable() {

                            public void run() {

                                onCreateContentView();

                            }

                        });

                        // The fetched records are written to the local database after the UI build
                        // is posted, and later offline visits read them from there.
                        mDatabaseHelper.createOrUpdate(newsData, mGalleryImages, "app_news ", "yes");

                    } else {
                        // An empty response still clears the progress dialog and reveals the
                        // scroll view, so the screen is not left blocked.
                        showContentAfterLoadFailure();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    showContentAfterLoadFailure();

                }

            } else {

                // not connected to the internet

                Cursor c = null;

                // With an empty id no query runs and the cursor stays null when it is handed to
                // Utils.manageCursor.
                if (newsUniqueId != null && newsUniqueId.trim().length() != 0) {

                    c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_NEWS, newsUniqueId);

                    if (c.getCount() > 0) {

                        c.moveToFirst();

                        // The cached row is converted into the same list-of-maps shape as the
                        // online parse, so onCreateContentView reads it the same way.
                        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> newsData = converter(c);

                        detailMap = new ConcurrentHashMap<String, String>();

                        if (newsData != null && newsData.size() > 0) {

                            detailMap = newsData.get(0);

                            runOnUiThread(new Runnable() {

                                public void run() {

                                    onCreateContentView();

                                }

                            });

                        }

                    }

                }

                // Releases the cursor once the record has been copied into detailMap.
                Utils.manageCursor(c);

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

        }

        @Override
        public String setupRequest() {

            // The request adds the item id, the default currency and app_version=2 to the base
            // getnews URL.
            return getBaseUrl("getnews")+ "&uniqid="+ newsUniqueId + "&currency=" + getDefCurrency()+"&app_version=2";

        }

    }

    /**
     * Used when loading fails or returns nothing. It runs on the UI thread because the load task
     * calls it from its background thread.
     */
    private void showContentAfterLoadFailure() {
        runOnUiThread(new Runnable() {
            public void run() {
                hideProgressDialog();
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cancels any load still running, so none of them goes on to update this activity after it is
     * gone.
     */
    @Override
    protected void onDestroy(){
        if(newsDetailTask!=null){
            newsDetailTask.cancel(true);
        }
        if(mLocationDetailTask!=null){
            mLocationDetailTask.cancel(true);
        }
        if(downloadImageTask!=null){
            downloadImageTask.cancel(true);
        }
        super.onDestroy();
    }//END OF ON_DESTROY

    /**
     * Looks up a location before opening its detail screen. Online it checks that the server
     * returns the record and caches it; offline it checks for a cached row. It only opens
     * LocationDetailActivity when the record exists and the task was not cancelled.
     */
    private class LocationDetailRestAsyncTask extends AsyncTask {

        private String locationUniqueId = "";

        LocationDetailRestAsyncTask(String uniqueID, boolean showProgressBar) {

            super(NewsDetailActivity.this.getActivity(), false);

            locationUniqueId = uniqueID;

        }

        @Override

        protected Void doInBackground(String... urls) {

            Debug.log("# DETAIL URL: " + urls[0]);

            if (haveNet) {

                String response = queryRESTurl(getActivity(), urls[0], offlineBody, loadingDialog);

                final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> locationData = parseDetailJSON(response);

                if (photo!=null && photo.length>0) {
                    ArrayList<String> p_urls = new ArrayList<String>();
                    for (int i=0; i<photo.length; ++i) {
                        UserPhotoModel photo_i = photo[i];

                        String url = photo_i.getImage();
                        p_urls.add(url);
                    }

                }

                // The cancel check stops a task that was replaced or destroyed from still opening
                // the location screen.
                if (locationData != null && locationData.size() > 0 && !isCancelled()) {

                    runOnUiThread(new Runnable() {

                        public void run() {

                            try{

                                Intent intent = new Intent(NewsDetailActivity.this, LocationDetailActivity.class);
                                intent.putExtra("uniqueid", locationUniqueId);
                                Utils.copyBundleValue("isChild",true,intent);
                                startActivity(intent);

                            } catch (Exception ex) {

                                ex.printStackTrace();

                            }

                        }

                    });

                    // The location records are cached in the database after the screen start is
                    // posted.
                    mDatabaseHelper.createOrUpdate(locationData, mGalleryImages, "app_locations", "yes");

                }

            } else {

                if (Utils.isNotEmpty(locationUniqueId)) {

                    Cursor c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_LOCATIONS, locationUniqueId);

                    if (c != null) {

                        // Offline, the screen only opens when the cached row exists. The cursor is
                        // released right after.
                        if (c.getCount() > 0 && !isCancelled()) {

                            c.moveToFirst();

                            runOnUiThread(new Runnable() {

                                public void run() {

                                    try {

                                        Intent intent = new Intent(NewsDetailActivity.this, LocationDetailActivity.class);

                                        intent.putExtra("uniqueid", locationUniqueId);

                                        Utils.copyBundleValue("isChild",true,intent);

                                        startActivity(intent);

                                    } catch (Exception ex) {

                                        ex.printStackTrace();

                                    }

                                }

                            });

                        }

                        Utils.manageCursor(c);

                    }

                }

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
            // Clears the tap guard, so the location button works again after this lookup ends.
            btnIsClicked = false;
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

        }

        @Override
        public String setupRequest() {

            // The location request is the base getlocations URL with the location id.
            return getBaseUrl("getlocations")+ "&uniqid=" + locationUniqueId;

        }

    }

    /**
     * Handles taps on the location link. It refreshes haveNet from the connection state, ignores
     * taps while a lookup is running, cancels any older task and starts a new one for
     * locationUniqueID.
     */
    private View.OnClickListener linkOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (haveNetConnection()) {
                haveNet = true;
                if (!btnIsClicked) {
                    btnIsClicked = true;
                    if (mLocationDetailTask != null) {
                        mLocationDetailTask.cancel(true);
                        mLocationDetailTask = null;
                    }
                    if (Utils.isNotEmpty(locationUniqueID)) {
                        mLocationDetailTask = new LocationDetailRestAsyncTask(locationUniqueID, true);
                        mLocationDetailTask.run(mLocationDetailTask.setupRequest());
                    }
                }
            } else {
                haveNet = false;
                // Offline taps only show a toast and start no lookup.
                showOfflineToast3();
            }
        }
    };

    @Override
    protected void onStop(){
        // Ends the Flurry session that onStart registered, so each visible period of the screen is
        // one session.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after super.onStart, paired with the session end in onStop.
        Utils.registerFlurryAgent(this);
    }

}
