/*
 * Serves as the abstract base activity that app screens extend: onCreate shows a progress dialog,
 * sets up the left drawer menu and caches context, preferences, image loader, display metrics, GPS
 * tracker, database helper and a few flags from IPConstants.app_settings. parseJSON and
 * parseDetailJSON turn server JSON into lists of string maps, and along the way fill shared fields
 * (adMap, mDeleteSet, mGalleryImages, mForms, comments, photo, nextDataUrl, loadMore) that later
 * calls such as setAd and loadImageGallery read. A side-menu pick is stored by onSectionSelected
 * and only acted on in onMenuClosed, which the drawer listener calls once the drawer has closed.
 * Back presses go first to the share panel, then to the drawer, then to the fragment back stack,
 * and finally finish the activity. A single reusable progress dialog hides itself ten seconds
 * after it is shown.
 */
package com.zentetix.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;
import com.zentetix.miauploader.MIAMediaConf;
import com.zentetix.miauploader.MIAMediaPicker;
import com.zentetix.miauploader.MIAPhotoPickerConf;
import com.zentetix.miauploader.OnActivityListener;
import com.zentetix.miauploader.Uploader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must implement onCreateContentView. The class also acts as the ad SDK listener and as
 * the menu container's OnMenuListener, so ad and menu callbacks arrive on this instance.
 */
public abstract class BaseAppActivity extends UIServiceBaseActivity implements
		OnFragmentActivityListener, IAppView, AdListener,PackageComponents,
		IErrorView, MIABaseMenuSlidingContainer.OnMenuListener {
    /**
     * These static fields are shared by every instance, and each onCreate overwrites activity, so
     * it points at the most recently created screen rather than necessarily at this one.
     */
    public static BitmapLruCache mCache;
    public static Activity activity;
    public static RelativeLayout mRootLayout;

    public SQLiteHelper mDatabaseHelper;
    public Context mContext;
    public AppPreference mAppPreference;
    public LayoutInflater mLayoutInflater;
    public AssetManager mAsset;
    protected Typeface webFont;
    public ImageView mPic;
    public LinearLayout mView;
    public LinearLayout headerContainer;

    /**
     * Rows are stored as lists of string maps, the same shape that parseJSON and converter return.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet;
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet;
    public ListView mListView;
    public ScrollView mScrollView;

    public GPSTracker gps;
    public GoogleMap googleMap;

    public ImageLoader imageLoader;

    /**
     * Cached by haveNetConnection, which onCreate calls once; later reads see the last value
     * checked, not the live state.
     */
    public boolean haveNet;

    /**
     * Filled in onCreate from the default display in pixels; loadImageGallery refreshes
     * widthDevice before it builds image URLs.
     */
    public int widthDevice,heightDevice;
    
    public float density;

    public ErrorView offlineBody;

    public ImageView ivAlert;
    public Button tvRetry;
    public TextView tvOfflineMsg;

    public TextView footerDate;

    public View detailView;
    /**
     * Full-size layout params that setContentView applies to the scroll view it finds by id.
     */
    public RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    public View header;	
    private InputMethodManager inputManager;
    
    //hook for the scroll compatibility
    protected int mainScrolId;
    
    /**
     * Created and released by setAd, used for interstitials, and released again in onDestroy.
     */
    protected AdManager mManager;

    public int sepColor;
    public int tintColor;
    public TextView textContainer;
    public MemCacheableImageView bgContainer;
    public ImageView logoContainer;
    
    public int headerId = R.id.header_container;
    public int tabId = R.id.tabs_container;

    /**
     * Set from the "next" key by parseJSON and left unchanged when a response has no such key; an
     * empty value or "EOF" means no further page.
     */
    public String nextDataUrl = "";
    /**
     * Holds the row count of the last parseJSON result, which decides whether loadMore is turned
     * on.
     */
    public int sizeLimit;
    
    public boolean genericLoad = false;
    /**
     * Set at the end of parseJSON. Its value from the previous call also decides whether a
     * response's "deleted" list is read.
     */
    public boolean loadMore = false;
    public boolean ptrTriggered = false;
    public boolean dataIsLoading = false;

    public String currency_symbol = "";
    /**
     * Starts as "USD" and is replaced by getDefCurrency.
     */
    public String DEF_CURRENCY = "USD";
    public boolean isNewPrice = false;
    
    //video gallery
    public ArrayList<HashMap<String,String>> mVideoGallerys = new ArrayList<HashMap<String,String>>();
    
    //images
    public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<String>();
    
    //detail map
    public ConcurrentHashMap<String,String> detailMap = new ConcurrentHashMap<String,String>();
    
    //delete set
    public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<String>();
    
    public DynamicTabView dynamicTab;
    public LinearLayout tabIndicatorLayout;
    
    //favourite buttons
    protected ClickableLayout addCalendarBtn;
    protected ClickableLayout addFavouriteBtn;
    protected ClickableLayout shareBtn;
    protected ClickableLayout emailBtn;
    protected ClickableLayout phoneBtn;
    protected ClickableLayout phoneBtn3;
    protected ClickableLayout webBtn;
 
    public CustomNavButton mBackButton;
    public CustomNavButton mMenuButton;
    
    public AwesomeTextView spinner;
    public AwesomeTextView mappa;
    public AwesomeTextView tutorial;
    
    public double currentLat = 0;
    public double currentLng = 0;
    
    /**
     * Each entry appended by parseDetailJSON holds button_name, request_type and request_section;
     * the list is never cleared here, so repeated parses add to it.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mForms = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    /**
     * These settings datasets start empty and hold the same string-map shape as the other
     * datasets.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> tabSettingsDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> detailSettingsDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    protected int detailViewLabelColor = Color.GRAY;
    /**
     * Filled from the "adv_settings" object in parseJSON; missing or empty values are stored as ""
     * so lookups return a string rather than null.
     */
    protected HashMap<String,String> adMap = new HashMap<String, String>();
    protected RelativeLayout adLayout;
    /**
     * Three flags in the same layout getAdBooleans returns: server and banner keys present, banner
     * id set, interstitial id set.
     */
    protected Boolean[] adBools = {false,false,false};
    
    public boolean isDataLoading = false;

    public int mCurrentScrollState;
    
    protected boolean hasLabelImage;
    protected boolean hasBookingLabelImage;
    /**
     * Starts as an empty wrapper; getComments replaces it only when parsing yields a non-null
     * result.
     */
    public UserCommentWrapper comments = new UserCommentWrapper();
    /**
     * Set from the "ugc_images" value in parseDetailJSON through getUserPhoto.
     */
    public UserPhotoModel[] photo;

    //menu
    protected DrawerLayout menu_drawer;
    protected ImageView handle;
    private FragmentManager fragmentManager;
    private LinearLayout leftDrawerContainer;
    private View menuView;
    /**
     * The controller list from NavigationFactory, used to build the side menu in getMenuView.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String,String>> controllers;
    /**
     * Built once by getMenuView; after that only its createView and styleLoginViews are called.
     */
    private MIABaseMenuSlidingContainer menuContainer = null;
    /**
     * Read from the intent extras by getConfiguration; stays "" when the extra is missing.
     */
    private String instance_id = "";
    /**
     * Set to true in onCreate and onResume and false in onPause, and also writable through
     * setVisible.
     */
    public boolean visible = false;
    /**
     * The next four fields hold a pending side-menu choice written by onSectionSelected and
     * consumed by onMenuClosed; position -1 means nothing is pending.
     */
    private String activityName = null;
    private int position = -1;
    private Intent intent = null;
    private String instanceIdForSideMenu = null;

    /**
     * Shared click listener that routes a tap to onBackPressed, so it follows the share-panel and
     * drawer rules there.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseAppActivity.this.onBackPressed();
        }
    };

    /**
     * The dialog is shown before the menu is built, and setLeftMenu runs before the static
     * activity field is set to this instance, so code inside setLeftMenu that reads that field
     * sees the value it had before this call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log("# BASEAPPACTIVITY - ONCREATE - " + Utils.hasBundleValue(getIntent(), "controller_args"));

        // The whole setup sits in one try block, so a failing step is only printed and any field
        // after it keeps its default or null value.
        try {
            visible = true;

            Debug.log("% setting left menu from onCreate()");

            this.showProgressDialog();

            setLeftMenu();

            activity = this;
            this.mContext = this;
            mAppPreference = AppPreference.getInstance(mContext);

            //
            mAsset = getAssets();

            //
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so only the first activity to get here
            // configures it.
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            //
            haveNetConnection();

            widthDevice = getDeviceWidth();
            heightDevice = getDeviceHeight();
            density = getDensity();

            //layoutinflater
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //get webfont
            webFont = FontManager.getInstance(mContext).getFont("webFont.ttf");

            //get gps coordinates
            gps = GPSTracker.getInstance(mContext);

            // A helper that is already set is kept; otherwise the singleton is fetched through
            // getActivity, which by now returns this instance.
            if (this.mDatabaseHelper == null) {
                this.mDatabaseHelper = SQLiteHelper.getInstance(this.getActivity());
            }
            
            // Because && binds tighter than ||, this fires when app_settings is null, or when it
            // is empty and the version code is below 1. The exception is caught at once and only
            // printed. With a null map, the containsKey call below then throws and the outer catch
            // ends setup there.
            final int version_code = Utils.getVersionCode(mContext);
            if (IPConstants.app_settings == null || IPConstants.app_settings.size() == 0 && version_code < 1) {
            	try {
    				throw new Exception("Database version exception");
    			} catch (Exception e) {
    				e.printStackTrace();
    			}	
            }

            // Stores the current version code under "dbversion" in the app preferences on every
            // create.
            mAppPreference.putInt("dbversion", version_code);

            // Each flag is true only when its key exists and its value equals "yes" ignoring case;
            // a missing key leaves it false.
            hasLabelImage = (IPConstants.app_settings.containsKey("app_has_image_icon") == false ? false : IPConstants.getKeySafely("app_has_image_icon").equalsIgnoreCase("yes"));
            hasBookingLabelImage = (IPConstants.app_settings.containsKey("app_booking_has_image_icon") == false ? false : IPConstants.getKeySafely("app_booking_has_image_icon").equalsIgnoreCase("yes"));

            // The gray default label color is replaced only when the setting exists and holds a
            // non-empty value, which ColorParser then converts.
            if (Utils.isNotEmpty("detail_view_label_color") && IPConstants.app_settings.containsKey("detail_view_label_color") && Utils.isNotEmpty(IPConstants.getKeySafely("detail_view_label_color"))) {
                detailViewLabelColor = ColorParser.parseColor(IPConstants.getKeySafely("detail_view_label_color"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * params[0], if given, is the back icon string and params[1] the NavbarActions value; whatever
     * is not passed comes from NavigationHelper. Tab containers are skipped completely. The
     * buttons are looked up once in headerContainer, so headerContainer must be set before the
     * first call.
     */
    public void setNavigationButtons(Object... params) {
        if (!NavigationHelper.isTabContainer(this)) {
            String back_icon = null;
            // A call with no arguments arrives as an empty array, so both values then come from
            // NavigationHelper.
            if (params != null && params.length > 0) {
                back_icon = (String) params[0];
            } else {
                back_icon = NavigationHelper.getLeftIcon(getActivity());
            }
            MIANavBarComponent.NavbarActions leftAction = null;
            if (params != null && params.length > 1) {
                leftAction = (MIANavBarComponent.NavbarActions) params[1];
            } else {
                leftAction = NavigationHelper.getLeftAction(getActivity());
            }

            Debug.log("@ back_icon : " + back_icon);
            Debug.log("@ leftAction : " + leftAction.toString());

            if (mBackButton == null)
                mBackButton = (CustomNavButton) headerContainer.findViewById(R.id.btn_back);
            if (mMenuButton == null)
                mMenuButton = (CustomNavButton) headerContainer.findViewById(R.id.btn_menu);

            // Both buttons take their text color from "app_navbar_icons_color"; the menu button
            // opens the left drawer, so menu_drawer must already be set by setLeftMenu when it is
            // tapped.
            if (mBackButton != null) {
                mBackButton.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseAppActivity.this.onBackPressed();
                    }
                });
            }
            if (mMenuButton != null) {
                mMenuButton.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));
                mMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu_drawer.openDrawer(Gravity.LEFT);
                    }
                });
            }

            // Only the button that matches leftAction is shown; for any other action both stay
            // hidden.
            if (mBackButton != null) {
                if (leftAction == MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK)
                    mBackButton.setVisibility(View.VISIBLE);
                else
                    mBackButton.setVisibility(View.GONE);
            }

            if (mMenuButton != null) {
                if (leftAction == MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_MENU)
                    mMenuButton.setVisibility(View.VISIBLE);
                else
                    mMenuButton.setVisibility(View.GONE);
            }

            if (mBackButton != null)
                mBackButton.setIcon(back_icon);
            if (mMenuButton != null)
                mMenuButton.setIcon("f036");
        }
    }

    /**
     * Shows the back button and hides the menu button whatever the navigation mode is; both
     * buttons must already be found, for example by an earlier setNavigationButtons call.
     */
    public void forceBackButton() {
        String back_icon = "f053";
        if (NavigationHelper.isMenuNavigation())
            back_icon = "f053";

        this.mBackButton.setVisibility(View.VISIBLE);
        this.mBackButton.setIcon(back_icon);
        this.mMenuButton.setVisibility(View.GONE);
    }

    /**
     * Builds one UserPhotoModel per image, each from base_cdn + userid + "/" + width + "x0/" +
     * name. With width 1080 and image "a.jpg" the path ends in "/1080x0/a.jpg".
     * has_detail_image_favorite must be non-null whenever image is non-empty, because it is
     * compared first.
     */
    public void loadImageGallery(FragmentActivity activity, String image,String has_detail_image_favorite) {
        Debug.log("# porcodd. image : " + image);
        widthDevice = getDeviceWidth();

        String imageUrl = IPConstants.getKeySafely("base_cdn") + IPConstants.getKeySafely("userid") + "/" + widthDevice +"x0/" + image;

        MIAPhotoGallery imgGallery = (MIAPhotoGallery) findViewById(R.id.photoGallery);

        // The main image takes slot 0 unless the flag equals "YES" ignoring case. For example,
        // with image "a.jpg", flag "no" and three gallery images, size becomes 1 + 3 = 4: slot 0
        // holds the main image and slots 1 to 3 the gallery.
        int size;

        // the main image counts only when it is not already shown as favorite image
        if(image != null && image.length() > 0 && has_detail_image_favorite.compareToIgnoreCase("YES")!=0){
            size = 1;
        } else {
            size = 0;
        }

        size += (mGalleryImages != null?(mGalleryImages.size() > 0 ?mGalleryImages.size():0): 0);

        UserPhotoModel[] models = new UserPhotoModel[size];

        if(image != null && image.length() > 0 && has_detail_image_favorite.compareToIgnoreCase("YES")!=0){
            if(size > 0){
                models[0] = new UserPhotoModel("", imageUrl, null);
            }
        }

        if(mGalleryImages != null && mGalleryImages.size() > 0){
            int i = 0;
            // Gallery images start right after the main image when it was placed, otherwise at
            // slot 0.
            if(size > 0 && models[0] != null){
                i = 1;
            }

            for(int index = 0; index < mGalleryImages.size(); index++){
                String img = mGalleryImages.get(index);
                String imgUrl = IPConstants.getKeySafely("base_cdn") + IPConstants.getKeySafely("userid") + "/" + widthDevice + "x0/" +img;
                models[i] = new UserPhotoModel("", imgUrl, null);
                i++;
            }
        }

        // The gallery view is hidden when there is nothing to show; R.id.photoGallery must exist
        // in the current layout.
        if(models.length == 0){
            imgGallery.setVisibility(View.GONE);
        } else{
            imgGallery.setVisibility(View.VISIBLE);
            imgGallery.loadPhotos(activity, models, false);
        }
    }
    

    /**
     * Returns the static field, that is the last BaseAppActivity whose onCreate ran, which may not
     * be this instance.
     */
    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The message, lowercased, is tried as a string resource name, so "NO_DATA" looks up the
     * resource "no_data". When none exists getIdentifier gives 0, getString throws, and the
     * exception is caught, so the raw message is shown instead. A null message also fails inside
     * that try and leaves the dialog text null. The dialog is built on the UI thread, so any
     * thread may call this.
     */
    public void showErrorDialog(String message) {
        String from_res = null;
        try {
            from_res = getContext().getResources().getString(
                    getContext().getApplicationContext().getResources().getIdentifier(message.toLowerCase(), "string", getContext().getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = message;

        if (from_res != null)
            s = from_res;

        if (this.mContext == null)
            return;

        final String message_string = s;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.std_error_title);
                builder.setMessage(message_string);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                // Failures from show are only printed, so a dialog that cannot be attached is
                // dropped quietly.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike showErrorDialog, this builds and shows the dialog on the calling thread.
     */
    @Override
    public void showAlertDialog() {
        if (mContext == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.std_error_title);
        builder.setMessage(R.string.std_error_connection_message);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }


    @Override
    public void showAlertDialog2() {
        if (mContext == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.std_error_title2);
        builder.setMessage(R.string.std_error_connection_message2);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * The positive button opens the Wi-Fi settings through the bound UI service only while
     * uiServiceBounded is true; otherwise it just closes the dialog.
     */
    @Override
    public void showAlertBoxForWIFI() {
        if (mContext == null)
            return;
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setTitle(R.string.internet_dialog_title);
        alertbox.setMessage(R.string.internet_dialog_message);

        alertbox.setNegativeButton(R.string.gps_dialog_negative_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertbox.setPositiveButton(R.string.gps_dialog_positive_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (uiServiceBounded) {
                            uiservice.startActivity(new Intent(
                                    Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                });

        alertbox.show();
    }

    /**
     * Uses the default display's size in pixels; getDeviceHeight below works the same way.
     */
    @Override
    public int getDeviceWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }

    @Override
    public int getDeviceHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        return height;
    }
    
    public float getDensity() {
		return getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The offline toasts below share one style: bottom gravity, a 75 pixel offset, the "-ve" mode
     * and the icon from the "icon_warning_sign" setting; they differ only in message.
     */
    @Override
    public void showOfflineToast() {
    	showToast(
				getString(R.string.std_error_connection_message_toast), Toast.LENGTH_SHORT, IPConstants.getKeySafely("icon_warning_sign"),
				Gravity.BOTTOM, 75, "-ve");
    }

    @Override
    public void showOfflineToast3() {
    	showToast(
				getString(R.string.std_error_connection_message3_toast), Toast.LENGTH_SHORT, IPConstants.getKeySafely("icon_warning_sign"),
				Gravity.BOTTOM, 75, "-ve");
    }
    
    public void showOfflineToast4() {
    	showToast(
				getString(R.string.std_error_gps_connection_message_toast), Toast.LENGTH_SHORT, IPConstants.getKeySafely("icon_warning_sign"),
				Gravity.BOTTOM, 75, "-ve");
    }
    
    public void showOfflineToastForDefaultLocation()
    {
    	showToast(
				getString(R.string.std_default_location_not_existed), Toast.LENGTH_SHORT, IPConstants.getKeySafely("icon_warning_sign"),
				Gravity.BOTTOM, 75, "-ve");
    }


    /**
     * Updates the cached haveNet field as well as returning the result.
     */
    @Override
    public boolean haveNetConnection() {
        haveNet = Utils.haveNetConnection(mContext);
        return haveNet;
    }

    //safe guard function
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> converter(Cursor c) {
        return Utils.converter(c);
    }

    /**
     * The first entry is always a synthetic row holding the "all categories" text, and then column
     * 0 of each row is added when it is not empty. Rows "Food", "" and "Bars" give [all
     * categories, Food, Bars]. A null cursor yields an empty list without the synthetic row, and
     * the cursor is not closed here.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> cursorToList(Cursor cursor)
    {
        CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
        if(cursor != null){
            try {
                ConcurrentHashMap<String,String> seeAllMap = new ConcurrentHashMap<String, String>();
                seeAllMap.put("category",this.getString(R.string.all_categories));
                mDataSet.add(seeAllMap);
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    ConcurrentHashMap<String,String> dataMap = new ConcurrentHashMap<String, String>();
                    if(Utils.isNotEmpty(cursor.getString(0)))
                    {
                        dataMap.put("category",cursor.getString(0));
                        mDataSet.add(dataMap);
                    }
                    cursor.moveToNext();

                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return mDataSet;
    }

    /**
     * Walks the top-level keys. "data" gives one map per array object with every value turned into
     * a string by optString; "adv_settings" fills adMap and starts setAd; "next" updates
     * nextDataUrl; "deleted" replaces mDeleteSet. Any failure returns null, while shared fields
     * already changed keep their new values.
     */
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> parseJSON(String jsonString) {
        CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();

        try {
            JSONObject jObject = new JSONObject(jsonString);
            Iterator<?> keys = jObject.keys();

            while( keys.hasNext() ){
                String currentKey = (String)keys.next();

                if(currentKey.equalsIgnoreCase("data")){
                    JSONArray mJSONData = jObject.getJSONArray(currentKey);

                    for(int i=0; i < mJSONData.length(); i++){
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<?> innerKeys = innerJObject.keys();
                        ConcurrentHashMap<String,String> dataMap = new ConcurrentHashMap<String,String>();

                        while( innerKeys.hasNext() ){
                            String currentInnerKey = (String) innerKeys.next();
                            dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                        }

                        mDataSetJSON.add(dataMap);
                    }
                }

                if(currentKey.equalsIgnoreCase("adv_settings")){
                    JSONObject adJsonObj = jObject.getJSONObject(currentKey);
                    Iterator<?> adKeys = adJsonObj.keys();
                    while(adKeys.hasNext()){
                        String currentInnerKey = (String) adKeys.next();
                        String optedString = adJsonObj.optString(currentInnerKey);
                        if(Utils.isEmpty(optedString))
                            adMap.put(currentInnerKey, "");
                        else
                            adMap.put(currentInnerKey, optedString);
                    }

                    // setAd posts its work to the UI thread, so the ad is built after this parse
                    // returns; continue skips the remaining key checks for this key.
                    setAd();
                    continue;
                }

                if(currentKey.equalsIgnoreCase("next")){
                    nextDataUrl = jObject.optString(currentKey);
                }

                // loadMore still holds the previous call's value here, because it is only
                // recomputed after the loop, so a follow-up page keeps the earlier delete set.
                if(!loadMore){
                    if(currentKey.equalsIgnoreCase("deleted")){
                        if(this.mDeleteSet != null)
                            mDeleteSet.clear();

                        JSONArray mJSONDelete = jObject.getJSONArray(currentKey);

                        for(int d=0; d < mJSONDelete.length(); d++){
                            String innerItem = mJSONDelete.optString(d);
                            mDeleteSet.add(innerItem);
                        }
                    }
                }
            }

            //logic for "next" url
            sizeLimit = mDataSetJSON.size();
            // Paging stays on only when more than nine rows came back and a usable next URL
            // exists. Ten rows with next "p2" sets loadMore to true and clears ptrTriggered; nine
            // rows, or a next of "EOF", sets it to false.
            if(sizeLimit > 9 && Utils.isNotEmpty(nextDataUrl)
                    && !nextDataUrl.equalsIgnoreCase("EOF")){
                loadMore = true;
                ptrTriggered = false;
            } else {
                loadMore = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            mDataSetJSON = null;
        }
        return mDataSetJSON;
    }



    /**
     * Returns a one-element list whose map holds every top-level key except "gallerypreview" and
     * "forms" as a string, so "comments" and "ugc_images" are kept raw and also parsed. Gallery
     * names and forms are appended to mGalleryImages and mForms. On failure the "nodata" error
     * view is shown over the list view or, without one, the scroll view, and null is returned.
     */
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String,String>> parseDetailJSON(String jsonString) {
        CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();

        try {
            JSONObject jObject = new JSONObject(jsonString);
            Iterator<?> keys = jObject.keys();

            ConcurrentHashMap<String,String> dataMap = new ConcurrentHashMap<String,String>();
            while( keys.hasNext() ){
                String currentKey = (String)keys.next();

                if(!currentKey.equalsIgnoreCase("gallerypreview") && !currentKey.equalsIgnoreCase("forms")){
                    dataMap.put(currentKey, jObject.optString(currentKey));
                }
                    if(currentKey.equalsIgnoreCase("gallerypreview")){
                        JSONArray mJSONGalleryImages = jObject.getJSONArray(currentKey);

                        for(int i=0; i < mJSONGalleryImages.length(); i++){
                            String innerItem = mJSONGalleryImages.optString(i);
                            mGalleryImages.add(innerItem);
                        }
                    } else {
                        if(currentKey.equalsIgnoreCase("forms")) {
                            JSONArray mJSONForms = jObject.getJSONArray(currentKey);

                            for(int i=0; i < mJSONForms.length(); i++){
                                JSONObject formObj = mJSONForms.getJSONObject(i);
                                ConcurrentHashMap<String,String> formMap = new ConcurrentHashMap<String,String>();

                                // Every form gets the same localized book-now label as its button
                                // name; only the request type and section come from the JSON.
                                formMap.put("button_name",this.getApplicationContext().getResources().getString(R.string.book_now));
                                formMap.put("request_type",formObj.optString("request_type"));
                                formMap.put("request_section",formObj.optString("request_section"));

                                mForms.add(formMap);
                            }
                        } else if(currentKey.equalsIgnoreCase("comments")){
                            // getComments also stores the result in the comments field and keeps
                            // the old value when parsing yields null.
                            String json = jObject.getString("comments");
                            comments = getComments(json);
                        } else {
                            if(currentKey.equalsIgnoreCase("ugc_images")){
                                String json = jObject.getString("ugc_images");
                                photo = getUserPhoto(json);
                            }
                        }
                    }
            }

            mDetailData.add(dataMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            if(mListView != null)
                handleExceptions(mListView,offlineBody, loadingDialog ,"nodata");
            else
                {
                	if(mScrollView != null)
                		handleExceptions(mScrollView,offlineBody, loadingDialog ,"nodata");
                }
            mDetailData = null;
        }
        return mDetailData;
    }

    /**
     * Inflates into the static mRootLayout with attachToRoot true, so the returned view is
     * mRootLayout itself and scrollId is searched across the whole root. The view with scrollId
     * must exist, and its id is kept in mainScrolId for setScrollView.
     */
    @Override
    public View setContentView(int layoutId,int scrollId) {
        mainScrolId = scrollId;
          
        View combinedView = LayoutInflater.from(this).inflate(layoutId, mRootLayout,true);
        View view = combinedView.findViewById(scrollId);
        
        if(params != null)
        	view.setLayoutParams(params);//fullscreen
        
      
        return combinedView;
    }
    
    /**
     * Finds the scroll view inside detailView by the id saved in setContentView; a wrong view type
     * is only printed and leaves mScrollView unchanged.
     */
    public void setScrollView(){
    	if (detailView != null) {

            try {
                mScrollView = ((ScrollView)detailView.findViewById(mainScrolId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The favorite and calendar toasts below are centered with no offset, in "+ve" mode for
     * success, "neutral" when the item already exists and "-ve" for errors.
     */
    public void addedToFavToast() {
        showToast(R.string.add_favorites_is_added_message, Toast.LENGTH_SHORT, "f058", Gravity.CENTER, 0, "+ve");
    }

    // ALREADY_ADDED_FAV
    public void existedInFavToast() {
        showToast(R.string.add_favorites_existed_already_message, Toast.LENGTH_SHORT, "f02e", Gravity.CENTER, 0, "neutral");
    }
    
    public void addedToCalendarToast() {
        showToast(R.string.std_add_calendar_success_message, Toast.LENGTH_SHORT, "f058", Gravity.CENTER, 0, "+ve");
    }
    
    public void existsInCalendarToast() {
        showToast(R.string.std_error_add_calendar_error_exists_message, Toast.LENGTH_SHORT, "f02e", Gravity.CENTER, 0, "neutral");
    }
    
    public void errorToAddCalendarToast() {
        showToast(R.string.std_error_add_calendar_error_message, Toast.LENGTH_SHORT, IPConstants.getKeySafely("icon_warning_sign"), Gravity.CENTER, 0, "-ve");
    }

    /**
     * Resolves the string resource and hands it to the String overload, so both behave the same.
     */
    public Toast showToast(int msgId, int duration,String icon,int position,int yOffset,String mode) {
        return showToast(getString(msgId), duration,icon,position,yOffset,mode);
    }

    /**
     * An empty message shows nothing, and failures from CustomToast are only printed. The toast is
     * shown here and the return value is always null.
     */
    public Toast showToast(String msgId, int duration,String icon,int position,int yOffset,String mode) {
        try {
            if (Utils.isNotEmpty(msgId)) {
            	Toast toast = CustomToast.getToast(getApplicationContext(), mRootLayout, msgId, duration, icon, position, yOffset,mode);
            	toast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void Log(String msg) {

    }


    /**
     * Runs on the UI thread. When the target is an ErrorView, a recognized errorType chooses the
     * image of the same name, and other types leave the image unchanged; the view is then shown
     * and the dialog dismissed. The four-argument overload also hides a list view, knows
     * "notloggedin_in4u" and lacks "noevents".
     */
    @Override
    public void handleExceptions(final View eView,final ProgressDialog pBar,final String errorType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eView != null) {
                    if(eView instanceof ErrorView){
                        ErrorView errorView = (ErrorView)eView;

                        if(errorType.equalsIgnoreCase("nodata")){
                            errorView.setSymbolicImage("nodata");
                        } else if(errorType.equalsIgnoreCase("nonet")){
                            errorView.setSymbolicImage("nonet");
                        } else if(errorType.equalsIgnoreCase("nofavorite")){
                            errorView.setSymbolicImage("nofavorite");
                        } else if(errorType.equalsIgnoreCase("notloggedin")) {
                            errorView.setSymbolicImage("notloggedin");
                        } else if(errorType.equalsIgnoreCase("nolocationdata")){
                            errorView.setSymbolicImage("nolocationdata");
                        } else if(errorType.equalsIgnoreCase("noevents")) {
                            errorView.setSymbolicImage("noevents");
                        } else if(errorType.compareToIgnoreCase("disableduser") == 0){
                            errorView.setSymbolicImage("disableduser");
                        }
                    }
                    eView.setVisibility(View.VISIBLE);
                }
                if (pBar != null)
                    pBar.dismiss();
            }
        });
    }

    /**
     * The media picker and its listener are replaced on each photo pick; activityListener receives
     * this activity's result, pause, resume and destroy events.
     */
    private MIAMediaPicker mmp;
    private OnActivityListener activityListener;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityListener != null)
           activityListener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the upload parameters from the user id, session token, content and section ids and
     * the current time in milliseconds, then offers camera, gallery or cancel. The camera path
     * first asks for the camera permission group and goes on only when at least one permission is
     * granted. Both pick paths show the progress dialog and schedule hideProgressDialog after
     * 10000 ms.
     */
    public void takePhoto(final String uniquieId ,final String sectionId, final Uploader.OnUploadListener onUploadListener) {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("userid", MainApplication.getResourceDescriptor().getUser_id());
        params.put("scope", "usergallery");
        params.put("content_id", uniquieId);
        long timestamp = System.currentTimeMillis();
        String timestamp_s = String.valueOf(timestamp);
        params.put("timestamp", timestamp_s);
        params.put("section", sectionId);
        params.put("token", SessionProvider.getSessionToken(mContext));
        final MIAMediaConf mConf = new MIAMediaConf("https://api.appbuilder.example/v2/storeimage.php", params);


        final MIAPhotoPickerConf conf = new MIAPhotoPickerConf();
        conf.setHideMode(false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(getString(R.string.select_mode));

        dialog.setPositiveButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                try {
                    PermissionManager.getInstance().buildRequest(BaseAppActivity.this,
                            new String[]{Manifest.permission_group.CAMERA},
                            new ResponseCallback() {
                                @Override
                                public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                                    // With no granted permission the callback does nothing and the
                                    // mode dialog stays open.
                                    if (granted.size() > 0) {
                                        mmp = new MIAMediaPicker(BaseAppActivity.this, conf, null, null, mConf, onUploadListener);
                                        activityListener = mmp.getActivityListener();
                                        mmp.take();
                                        dialog.dismiss();
                                        showProgressDialog();
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                            }
                                        }, 10000);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setNeutralButton(getString(R.string.gallery_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mmp = new MIAMediaPicker(BaseAppActivity.this, mConf, onUploadListener);
                activityListener = mmp.getActivityListener();
                mmp.takePhotoFromLocal();
                dialog.dismiss();
                showProgressDialog();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                }, 10000);
            }
        });

        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Same mapping as the three-argument version, plus it hides listView once the error view is
     * shown; a null eView skips both visibility changes but still dismisses the dialog.
     */
    public void handleExceptions(final View listView,final View eView,final Dialog pBar,final String errorType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eView != null) {
                    if(eView instanceof ErrorView){
                        ErrorView errorView = (ErrorView)eView;

                        if(errorType.equalsIgnoreCase("nodata")){
                            errorView.setSymbolicImage("nodata");
                        } else if(errorType.equalsIgnoreCase("nonet")){
                            errorView.setSymbolicImage("nonet");
                        } else if(errorType.equalsIgnoreCase("nofavorite")){
                            errorView.setSymbolicImage("nofavorite");
                        } else if(errorType.equalsIgnoreCase("notloggedin")) {
                            errorView.setSymbolicImage("notloggedin");
                        } else if(errorType.equalsIgnoreCase("notloggedin_in4u")) {
                            errorView.setSymbolicImage("notloggedin_in4u");
                        } else if(errorType.equalsIgnoreCase("nolocationdata")){
                            errorView.setSymbolicImage("nolocationdata");
                        } else if(errorType.compareToIgnoreCase("disableduser") == 0){
                            errorView.setSymbolicImage("disableduser");
                        }


                    }
                    eView.setVisibility(View.VISIBLE);
                    if (listView != null)
                        listView.setVisibility(View.GONE);
                }
                if (pBar != null)
                    pBar.dismiss();
            }
        });
    }

    /**
     * Replaces everything inside R.id.content with a new full-size copy of the layout from
     * getResId(0), so subclasses can choose the layout by overriding getResId.
     */
    protected void inflate() {
        RelativeLayout miaView = (RelativeLayout)getLayoutInflater().inflate(getResId(0),null);
        RelativeLayout.LayoutParams paramLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        miaView.setLayoutParams(paramLayout);
        RelativeLayout content = (RelativeLayout)findViewById(R.id.content);
        content.removeAllViews();
        content.addView(miaView);
    }
    
    /**
     * 0 selects parent_layout and any other value selects drawer_layout; the chosen view must
     * exist or the call throws.
     */
    protected void requestTransparentRegion(int dirLeft)
    {
    	ViewGroup topLayout;
    	
    	if(dirLeft==0)
    	{
    		topLayout =(ViewGroup)findViewById(R.id.parent_layout);
    		topLayout.requestTransparentRegion(topLayout);
    	}
    	else
    	{
    		topLayout =(ViewGroup)findViewById(R.id.drawer_layout);
    	
    		topLayout.requestTransparentRegion(topLayout);
    	}
    }

    /**
     * The base version returns the same layout whatever side is passed.
     */
    protected int getResId(int side) {
            return R.layout.zentetix_custom_view_layout;
    }

    /**
     * hideProgressDialog skips the dismiss while the activity is finishing, which is the usual
     * state here, so the dialog is dismissed again directly. Ads, GPS updates and the GPSTracker
     * service are stopped before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Debug.log("# BASEAPPACTIVITY - ONDESTROY - " + Utils.hasBundleValue(getIntent(), "controller_args"));

        this.hideProgressDialog();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        if(activityListener!=null)
            activityListener.onActivityDestroy();

        if(mManager!=null)
            mManager.release();

        if(mAdView!=null)
            mAdView.release();

        if(gps!= null) {
            gps.stopUsingGPS();
        }

        if( this.mContext != null ) {
            stopService(new Intent(this.mContext, GPSTracker.class));
        }

        super.onDestroy();
    }

    protected AdView mAdView;
    /**
     * Runs on the UI thread. When the R.id.adsdkContent container exists it is shown, any previous
     * AdManager is released and a new one is built from adMap, and then the banner is set up;
     * without the container the ad area is hidden. Only IllegalArgumentException is caught.
     */
    public void setAd() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adLayout = (RelativeLayout)findViewById(R.id.adsdkContent);
                    if(adLayout != null){
                        adLayout.setVisibility(View.VISIBLE);
                        if(adMap != null) {
                            if(mManager != null)
                                mManager.release();
                            mManager = new com.adsdk.sdk.AdManager(getActivity(), adMap.get("adv_srv_url"),adMap.get("banner_pub_id"), true);
                        }

                        onClickShowBanner(mRootLayout);
                    } else {
                        hideAd();
                    }

                } catch(IllegalArgumentException ex){
                    hideAd();
                }

            }
        });
    }

    /**
     * Any existing banner is removed first, so adLayout never holds two. A new AdView is built
     * only when the view's R.id.id tag is empty. This activity is attached as listener to any
     * banner. Any failure hides the ad area.
     */
    public void onClickShowBanner(View view) {
        try {
            if(mAdView != null)
                removeBanner();

            if(view != null && Utils.isEmpty((String)view.getTag(R.id.id))){
                mAdView = new AdView(getActivity(), adMap.get("adv_srv_url"),
                        adMap.get("banner_pub_id"), true, true);
            }
            // When no new banner was built, removeBanner has already set mAdView to null, so
            // nothing is attached or added.
            if(mAdView != null)
                mAdView.setAdListener(this);

            if(adLayout != null && mAdView != null)
                adLayout.addView(mAdView);

        } catch(Exception ex) {
            hideAd();
        }
    }

    /**
     * The banner is detached and dropped only when adLayout is set; otherwise mAdView is kept.
     */
    private void removeBanner() {
        if(mAdView != null && adLayout != null && mAdView != null){
            adLayout.removeView(mAdView);
            mAdView = null;
        }
    }

    /**
     * Falls back to looking the container up when adLayout has not been set yet, for example
     * before the first setAd.
     */
    public void hideAd() {
        if(adLayout != null)
            adLayout.setVisibility(View.GONE);
        else {
            View view = findViewById(R.id.adsdkContent);
            if(view != null)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Only requests the interstitial; adLoadSucceeded shows it once the manager reports it as
     * loaded.
     */
    public void onClickShowVideoInterstitial(View v)
    {
        if (mManager != null && v != null) {
            mManager.requestAd();
        }
    }

    @Override
    public void adClicked() {

    }

    @Override
    public void adClosed(Ad ad, boolean completed) {

    }

    @Override
    public void adLoadSucceeded(Ad ad) {
        if (mManager != null && mManager.isAdLoaded()) {
            mManager.showAd();
        }
    }

    @Override
    public void adShown(Ad ad, boolean succeeded) {

    }

    @Override
    public void noAdFound() {
        hideAd();
    }

    /**
     * Returns [server and banner keys present with a non-empty server URL, banner id non-empty,
     * interstitial id non-empty]. For {adv_srv_url:"u", banner_pub_id:""} the result is [true,
     * false, false]; an empty server URL makes all three false.
     */
    public Boolean[] getAdBooleans(HashMap<String,String> map) {
        Boolean[] booleans = {false,false,false};

        if(map != null && map.size() >= 2 &&
                (map.containsKey("adv_srv_url") && map.containsKey("banner_pub_id")) &&
                Utils.isNotEmpty(map.get("adv_srv_url"))) {
            booleans[0] = true;
            if(Utils.isNotEmpty(map.get("banner_pub_id")))
                booleans[1] = true;
            if(map.containsKey("interstitial_pub_id") && Utils.isNotEmpty(map.get("interstitial_pub_id")))
                booleans[2] = true;
        }

        return booleans;
    }

    // banner adjustment
    public void adjustBanner(int mainScrollId) {

        if (offlineBody != null && offlineBody.getVisibility() != View.VISIBLE){
            adLayout = (RelativeLayout)findViewById(R.id.adsdkContent);

            adLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.BELOW,R.id.header_container);
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adLayout.setLayoutParams(adParams);

            mScrollView = (ScrollView) findViewById(mainScrollId);

            RelativeLayout.LayoutParams scrollViewParasm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            scrollViewParasm.addRule(RelativeLayout.BELOW, R.id.adsdkContent);
            mScrollView.setLayoutParams(scrollViewParasm);

        }
    }

    /**
     * Finishes every non-null popup held in ActivitiesHolder.iPops; the list itself is left as it
     * is. finishBookingViewPagers below does the same for iActivities.
     */
    protected void finishPopups()
    {
        if (ActivitiesHolder.iPops != null && ActivitiesHolder.iPops.size() > 0) {
            for (Activity popup : ActivitiesHolder.iPops) {
                if (popup != null)
                    popup.finish();
            }
        }
    }

    protected void finishBookingViewPagers()
    {
        if (ActivitiesHolder.iActivities != null && ActivitiesHolder.iActivities.size() > 0) {
            for (Activity pagerActivity : ActivitiesHolder.iActivities) {
                if (pagerActivity != null)
                    pagerActivity.finish();
            }
        }
    }

    //get comments
    public UserCommentWrapper getComments(String json) {

        Gson parser = new Gson();
        UserCommentWrapper comments = parser.fromJson(json, UserCommentWrapper.class);
        if(comments != null)
            this.comments = comments;

        return this.comments;
    }

    /**
     * Both this and getFeeds parse into a generic map through JSONParser, and the values keep
     * whatever types that parser produces.
     */
    public HashMap<String,Object> getRatings(String json) {
        return (HashMap<String,Object>) JSONParser.getInstance().parse(json, HashMap.class);
    }

    public HashMap<String,Object> getFeeds(String json) {
        return (HashMap<String,Object>)JSONParser.getInstance().parse(json, HashMap.class);
    }


    /**
     * Starts from an empty array, so a parse error returns zero photos instead of throwing.
     */
    public UserPhotoModel[] getUserPhoto(String json) {

        UserPhotoModel[] ret = new UserPhotoModel[0];
        Gson parser = new Gson();

        try {
            ret = parser.fromJson(json, UserPhotoModel[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the string stored under "auth_success" in this activity's preferences.
     */
    public String getIn4UToken(Context context) {

		return mAppPreference.getString("auth_success");
    }

    /**
     * The OK button closes the dialog and finishes this activity; only a missing resource is
     * caught, and a null context shows nothing.
     */
    public void showOpenGLDialogAndBack(Context context) {
        if(context != null){
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                dialog.setTitle(R.string.opengl_title);
                dialog.setMessage(R.string.opengl_message);

                dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BaseAppActivity.this.finish();
                        }
                });
                dialog.show();
            } catch (Resources.NotFoundException e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * The localized code wins; otherwise a non-empty "default_currency" setting is used, and the
     * current DEF_CURRENCY (initially "USD") is kept when neither applies. A blank code with
     * default_currency "EUR" returns "EUR". currency_symbol is refreshed on every call.
     */
    public String getDefCurrency()
    {
        final String currencyCode = Utils.getCurrencyCode(this);
        this.currency_symbol = Utils.getCurrencySymbol(this);

        if(Utils.isNotEmpty(currencyCode))
            DEF_CURRENCY = currencyCode; //localization / settings currency code
        else if (IPConstants.app_settings.containsKey("default_currency")) {
        	if(Utils.isNotEmpty(IPConstants.getKeySafely("default_currency")))
        		DEF_CURRENCY = IPConstants.getKeySafely("default_currency"); //app_settings >default_currency
        	if(TextUtils.isEmpty(DEF_CURRENCY)){
        		DEF_CURRENCY = "USD"; //default
        	}
        }

        return DEF_CURRENCY;
    }

    public boolean hasInForYouLogin()
    {
    	return InforYouLoginHelper.hasInForYouLogin();
    }

    /**
     * GPS is stopped and the tracker dropped on pause, so onResume builds a new one; code that
     * reads gps between these two calls must handle null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if(activityListener!=null)
        	activityListener.onActivityPause();

        visible = false;
        if(gps!= null) {
            gps.stopUsingGPS();
            gps.stopSelf();
            gps = null;
        }
        
    }

    /**
     * A screen opened without loaded app settings is sent back to the splash screen first, then
     * the menu is refreshed. A new GPSTracker is built here with its constructor, while onCreate
     * uses getInstance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if(activityListener!=null)
        	activityListener.onAtivityResume();

        checkSettingsStatus();
        visible = true;

        updateLeftMenuUI();

        //Enable the gps
        if(gps==null){
            if(this.mContext!=null)
                gps = new GPSTracker(this.mContext);
        }
        
    }

    /**
     * setLeftMenu already restyles the login views when the menu view exists, so on that path they
     * are styled twice.
     */
    public void updateLeftMenuUI() {
        Debug.log("% setting left menu from updateLeftMenuUI()");
        this.setLeftMenu();
        if(menuContainer != null)
            menuContainer.styleLoginViews();
    }
    
    /**
     * The splash screen is recognized by comparing simple class names ignoring case, so it never
     * redirects to itself.
     */
    private void checkSettingsStatus(){
    	if((IPConstants.app_settings == null || IPConstants.app_settings.size() == 0) && getClass().getSimpleName().compareToIgnoreCase(AppSplashActivity.class.getSimpleName()) != 0){
            Intent inte = new Intent(this, AppSplashActivity.class);
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, inte);
    		return;
    	}
    }

    /**
     * Always returns false after closing the drawer, so a caller cannot tell whether it was open.
     */
    public boolean collaspeSlidingMenu() {
        this.menu_drawer.closeDrawer(Gravity.LEFT);
        return false;
    }

    public void expandSlidingMenu() {
        this.menu_drawer.openDrawer(Gravity.LEFT);
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Collects the distinct values of sectionKey, orders them with ManipulateDataSets.sortMap
     * "byValue", and for each value adds every row whose sectionKey matches it ignoring case. Each
     * item keeps only title_key, icon_key and android_controller plus its group value. Every row
     * must hold sectionKey, because its value is compared directly.
     */
    public  CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSet, String sectionKey)
    {
        CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();

        HashMap<String,String> groupItemMap = new HashMap<String,String>();
        for (Map<String,String> map : mDataSet)
        {
            groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
        }

        Map<String,String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");

        for (Map.Entry<String, String> entry : sortedMap.entrySet())
        {
            String key = entry.getKey();
            for (Map<String,String> map : mDataSet)
            {
                if(map.get(sectionKey).equalsIgnoreCase(key))
                {
                    Map<String,String> newmap = new HashMap<String,String>();

                    newmap.put("title_key",map.get("title_key"));
                    newmap.put("icon_key",map.get("icon_key"));
                    newmap.put("android_controller",map.get("android_controller"));

                    Debug.log("### BaseAppActivity : " + map.get("title_key") + ", " + map.get("icon_key") + ", " + map.get("android_controller") + " added to newmap.");

                    SectionListItem item = new SectionListItem(newmap, key);
                    listData.add(item);
                }
            }
        }


        return listData;
    }

    /**
     * An open share panel takes the back press first; onBackButton runs only when there is no
     * panel or it is closed.
     */
    @Override
    public void onBackPressed() {
    	if(sharePanel!= null && sharePanel.isOpened())
    		sharePanel.close();
        else if(sharePanel == null || sharePanel.isClosed())
            onBackButton();
    }

    /**
     * A parse failure gives an empty wrapper instead of an exception.
     */
    private ComponentWrapper parseJSONDefault(String json_s) {
        ComponentWrapper json;
        JSONParser parser = JSONParser.getInstance();
        try {
            json = parser.parse(json_s, ComponentWrapper.class);
        } catch (Exception e) {
            json = new ComponentWrapper();
        }
        return json;

    }

    /**
     * When the asset "module_components.json" cannot be opened, the stream stays null and goes to
     * the parser as is; the stream is closed in finally whether or not parsing succeeds.
     */
    private ComponentWrapper parseJSONFromRes() {
        InputStream is = null;
        try {
            is = this.getAssets().open("module_components.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        ComponentWrapper json;
        JSONParser parser = JSONParser.getInstance();
        try {
            json = parser.parse(is, ComponentWrapper.class);
        } finally {
            IoUtils.closeStream(is);
        }

        return json;
    }

    private ComponentWrapper componentWrapper;
    /**
     * Parses once and caches the result. Intent extras are read as side effects, so instance_id is
     * updated here and missing extras are only printed. Non-empty controller_args are parsed from
     * the intent, otherwise the asset file is used, and if that path throws the asset is tried
     * again and finally an empty wrapper is used.
     */
    private ComponentWrapper getConfiguration() {

        if(componentWrapper != null)
            return componentWrapper;

        String ret = "";
        try {
            instance_id = getIntent().getExtras().getString("instance_id");
        } catch(Exception e) {
            e.printStackTrace();
        }

        try{
            ret= getIntent().getExtras().getString("controller_args");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("% from baseappactivity, intent instance_id : " + instance_id);
        Debug.log("% from baseappactivity, intent controller_args : " + ret);

        try {
            if(ret != null && ret.length() > 0) {
                Debug.log("% calling parseJSON(intent_json)");
                componentWrapper = parseJSONDefault(ret);
            } else {
                Debug.log("% calling parseJSONFromRes");
                componentWrapper = parseJSONFromRes();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("% calling parseJSONFromRes");
            try {
                componentWrapper = parseJSONFromRes();
            } catch (Exception e2) {
                e2.printStackTrace();
                Debug.log("% creating empty ComponentWrapper");
                componentWrapper = new ComponentWrapper();
            }
        }

        Debug.log("% ret : " + ret);

        return componentWrapper;
    }

    /**
     * getConfiguration is called for its side effects on instance_id and the cached wrapper. The
     * container is created once with the last menu position saved by onSectionSelected under
     * "menu_last_pos", and createView is called on every use.
     */
    private View getMenuView() {
        getConfiguration();
        controllers = NavigationFactory.getInstance().getControllers(this);

        int val = AppPreference.getInstance(activity).getInt("menu_last_pos");

        if (menuContainer == null)
            menuContainer = MIAMenuContainerFactory.getContent(controllers, this, this, val);
        return menuContainer.createView();
    }

    /**
     * Finds the drawer and attaches the listener only once. A missing drawer throws inside the try
     * and is only printed, leaving menu_drawer null. The menu view is added only in menu
     * navigation outside child containers, otherwise the drawer is locked closed; once the view
     * exists later calls only restyle the login views.
     */
    public void setLeftMenu() {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        if(menu_drawer == null) {
            try {
                menu_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                menu_drawer.addDrawerListener(drawerListener);

                // Returning false lets every touch pass on to the drawer's normal handling.
                menu_drawer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(menu_drawer != null) {
            if (leftDrawerContainer == null)
                leftDrawerContainer = (LinearLayout) findViewById(R.id.left_drawer);

            if (menuView == null) {
                if (NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(activity)) {
                    Debug.log("% adding menu view ...");
                    leftDrawerContainer.removeAllViews();
                    menuView = getMenuView();
                    leftDrawerContainer.addView(menuView);
                } else {
                    Debug.log("% locking menu view !");
                    menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            } else {
                if(menuContainer != null) {
                    Debug.log("% styling menu login views");
                    menuContainer.styleLoginViews();
                }
            }
        }
    }

    /**
     * Navigation is deferred: this stores the choice, saves the position for the next menu build
     * and closes the drawer, and onDrawerClosed then calls onMenuClosed to act on it.
     */
    @Override
    public void onSectionSelected(String instance_id, String activityName, int position, Intent intent) {
        this.instanceIdForSideMenu = instance_id;
        this.activityName = activityName;
        this.position = position;
        this.intent = intent;

        AppPreference.getInstance(activity).putInt("menu_last_pos", position);
        onCloseMenu();
    }

    @Override
    public void onCloseMenu() {
        menu_drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Runs on every drawer close; with no pending choice it does nothing. "cc_instance_id" picks
     * open the screen for the stored instance id. Other picks finish any screen waiting behind the
     * login screen, start the chosen intent without history, and show the login screen on top when
     * the controller's "has_login" is "YES" and the session token has at most one character.
     */
    @Override
    public void onMenuClosed() {
        if (this.instanceIdForSideMenu != null && activityName != null && activityName.equalsIgnoreCase("cc_instance_id")) {
            Debug.log("# ENTERING TO 'cc_instance_id' SIDEMENU IMPLEMENTATION");

            final Intent intent = NavigationFactory.getInstance()
                    .getIntentByInstance(this, this.instanceIdForSideMenu);

            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);

            this.instanceIdForSideMenu = null;
            this.activityName = null;
        } else {
            if (activityName != null && position != -1 && intent != null) {
                if (UIService.activityUnderLogin != null) {
                    UIService.activityUnderLogin.finish();
                    UIService.activityUnderLogin = null;
                }

                // Flags are added to the stored intent object itself, so the caller's intent is
                // changed too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent);

                final ConcurrentHashMap<String, String> controller = SQLiteHelper.getInstance(this).getControllerByInstanceId(this.instanceIdForSideMenu);

                if (uiServiceBounded && uiservice != null && controller != null && controller.containsKey("has_login") &&
                        controller.get("has_login") != null && controller.get("has_login").toString().equalsIgnoreCase("YES") &&
                        SessionProvider.getSessionToken(this).length() <= 1) {
                    // This Intent is local to the login block, so the reset lines below clear the
                    // field, not this value.
                    Intent intent = new Intent(this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
                    Utils.copyBundleValue("isNotChild", "YES", intent);
                    Utils.copyBundleValue("closePreviousActivityOnBackPressed", "true", intent);
                    startActivity(intent);
                    UIService.activityUnderLogin = this;
                }

                activityName = null;
                position = -1;
                intent = null;
            }
        }
    }

    /**
     * The "backDisabled" extra blocks back, except on the two registration screens. A "true"
     * closePreviousActivityOnBackPressed extra stores "finish" in preferences. Then an open drawer
     * is closed, else one fragment is popped, else the activity finishes. menu_drawer and
     * fragmentManager must have been set by setLeftMenu.
     */
    private void onBackButton() {
        if (Utils.hasBundleValue(getIntent(), "backDisabled") &&
                !(this instanceof FacebookRegistrationActivity) &&
                !(this instanceof RegistrationViewActivity)) {
            return;
        }

        if (Utils.hasBundleValue(getIntent(), "closePreviousActivityOnBackPressed") &&
                Utils.getBundleValue(getIntent(), "closePreviousActivityOnBackPressed").toString().equalsIgnoreCase("true")){
            AppPreference.getInstance(this).putString("finish", "finish");
        }

        if (menu_drawer.isDrawerOpen(Gravity.LEFT))
            menu_drawer.closeDrawer(Gravity.LEFT);
        else {
            int fragmentsCounts = fragmentManager.getBackStackEntryCount();
            if (fragmentsCounts == 0)
                finish();
            else {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    /**
     * Applies the same share-panel rule as onBackPressed for back taps from the nav bar.
     */
    @Override
    public void onBackButtonPressed() {

        if (sharePanel != null && sharePanel.isOpened()) 
        	sharePanel.close();
        else if (sharePanel == null || sharePanel.isClosed())
            onBackButton();
    }

    /**
     * Replaces the content of parent_layout. commit is asynchronous, so the new fragment is not
     * attached when this returns.
     */
    @Override
    public void onReplaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.parent_layout, fragment);

        if (addToBackStack)
            ft.addToBackStack(null);

        ft.commit();
    }

    @Override
    public void onStartActivity(Intent intent) {
        // Starts the activity through the bound UI service without checking uiServiceBounded, so
        // the service must be connected by then.
        uiservice.startActivity(intent);
    }



    /**
     * Any action other than back opens the left drawer, including the default branch.
     */
    @Override
    public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions action) {
        switch (action) {
            case LEFT_BUTTON_ACTION_BACK:
                onBackButtonPressed();
                break;
            case LEFT_BUTTON_ACTION_MENU:
                menu_drawer.openDrawer(Gravity.LEFT);
                break;
            default:
                menu_drawer.openDrawer(Gravity.LEFT);
                break;
        }
    }

    @Override
    public void onRightButtonClickListener(MIANavBarComponent.NavbarActions action) {

    }

    @Override
    public abstract void onCreateContentView();

    /**
     * The base returns null, and callers that use the configuration must handle that.
     */
    @Override
    public ComponentWrapper onGetConfiguration() {
        return null;
    }

    @Override
    public void onReplace() {

    }

    /**
     * One dialog is reused for the activity's lifetime; handler and runnable are created on first
     * use and shared by every show and hide, so removing callbacks clears the pending auto-hide.
     */
    public ProgressDialog loadingDialog;
    Handler handler;
    Runnable runnable;

    /**
     * Guards against repeated shows until hideProgressDialog resets it; titleToUse and
     * messageToUse are filled only during showProgressDialogWithArgs.
     */
    private boolean firstTimeCalled = false;
    private String titleToUse = null;
    private String messageToUse = null;

    /**
     * The title and message apply only during this call and are cleared afterwards. If a dialog is
     * already shown and not yet hidden, the guard in showProgressDialog skips it and the new text
     * is ignored.
     */
    public void showProgressDialogWithArgs(String title, String message) {
        this.titleToUse = title;
        this.messageToUse = message;
        this.showProgressDialog();
        this.titleToUse = null;
        this.messageToUse = null;
    }

    /**
     * Only the first call after a hide does anything. The dialog cannot be cancelled by the user,
     * its title is null unless arguments were given, and its message defaults to the loading
     * string. A failure to create or show it resets loadingDialog so the next call builds a new
     * one.
     */
    public void showProgressDialog() {
        if(!firstTimeCalled) {
            firstTimeCalled = true;

            try {
                if (!isFinishing()) {
                    if (loadingDialog == null) {
						loadingDialog = new ProgressDialog(this, R.style.MaterialDialog);
						loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setIndeterminate(true);

						loadingDialog.setOwnerActivity(this);
                    }

                    loadingDialog.setTitle(titleToUse);

                    if (messageToUse != null) {
						loadingDialog.setMessage(messageToUse);
                    } else {
						loadingDialog.setMessage(getString(R.string.loading));
                    }
                    
                    loadingDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog = null;
            }
            
            try {
                if (handler == null)
                    handler = new Handler(Looper.getMainLooper());
                
                if (runnable == null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    };
                }
                
                // dismiss the dialog automatically after ten seconds
                handler.postDelayed(runnable, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the guard first, so a later show works even if this call fails. While finishing, the
     * dismiss is skipped. When no dialog exists it returns before removing the pending callback,
     * so the timer still fires and calls this method again.
     */
    public void hideProgressDialog() {
        firstTimeCalled = false;

        try {
            if (!isFinishing()) {
                if (loadingDialog == null)
                    return;
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
        }

        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setLeftMenu when the drawer opens with an empty container, so a menu that was not
     * built during onCreate is built on first open. It also hides the soft keyboard, and closing
     * the drawer triggers any pending menu choice through onMenuClosed.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The build step runs only when the container has no child view; a container that
            // already holds the menu is left alone.
            View child = leftDrawerContainer.getChildAt(0);
            if (child == null) {
                if (menuView == null) {
                    if (NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(activity)) {
                        Debug.log("% adding menu view ...");
                        leftDrawerContainer.removeAllViews();
                        menuView = getMenuView();
                        leftDrawerContainer.addView(menuView);
                    } else {
                        Debug.log("% locking menu view !");
                        menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                } else {
                    if (menuContainer != null) {
                        Debug.log("% styling menu login views");
                        menuContainer.styleLoginViews();
                    }
                }
            }

            // hide keyboard
            View view = getCurrentFocus();
            // The input method manager is fetched once and kept; with no focused view there is no
            // keyboard to hide.
            if (view != null) {
                if (inputManager == null)
                    inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            onMenuClosed();
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
}
