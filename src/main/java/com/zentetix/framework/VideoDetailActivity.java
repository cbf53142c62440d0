/*
 * Shows the detail page for one video gallery item. onCreate takes the item id from the intent,
 * hides the scroll view and starts VideoDetailTask. That task loads the item over the network when
 * haveNet is set, or from the local database otherwise, and stores it in the inherited detailMap.
 * It then posts onCreateContentView to the UI thread, which styles the content box from app
 * settings, renders the text, downloads the picture, and wires up the share, favorites and
 * comments views. onDestroy cancels both background tasks, and the Flurry session runs from
 * onStart to onStop.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds on PayPalPaymentActivity and relies on its inherited members, including detailMap,
 * detailView, mScrollView, mDatabaseHelper and comments.
 */
public class VideoDetailActivity extends PayPalPaymentActivity {

    private LinearLayout picLayout;
    /**
     * Kept in a field so onDestroy can cancel a download that is still running.
     */
    private DownloadImagesTaskVideo downloadImageTask;
    /**
     * Stays empty when the intent carries neither id extra, and then no detail request is made.
     */
    private String video_uniqueid = "";

    /**
     * mId, mImage, mTitle and mUrl are filled from detailMap in onCreateContentView. mId is the
     * favorites key, and mUrl is opened when the picture is tapped.
     */
    private String mId;
    private String mImage;
    private String mTitle;
    private String mUrl;

    /**
     * Held so onDestroy can cancel the request.
     */
    private VideoDetailTask mVideoDetailTask;
    private UserCommentsView comments_view;

    public void onCreate(Bundle bndl) {
        super.onCreate(bndl);
        detailView = setContentView(R.layout.video_details_view_layout2, R.id.video_main_scroll_container);

        setScrollView();

        // "uniqueid" is checked after "id", so when the intent has both extras, "uniqueid" wins.
        if (getIntent().hasExtra("id")) {
            video_uniqueid = getIntent().getStringExtra("id");
        }

        if (getIntent().hasExtra("uniqueid")) {
            video_uniqueid = getIntent().getStringExtra("uniqueid");
        }

        // Without an id, nothing here calls onCreateContentView, and the scroll view keeps its
        // default visibility.
        if (Utils.isNotEmpty(video_uniqueid)) {
            showProgressDialog();
            // The scroll view stays hidden until onCreateContentView() shows it again, once the
            // fetched detail has been laid out, or the task has found no detail.
            mScrollView.setVisibility(View.GONE);

            mVideoDetailTask = new VideoDetailTask(video_uniqueid, true);

            // setupRequest can return null, for example when a from_favorite extra is present but
            // is not "yes". Whatever it returns is saved under detail_view_url and passed to run.
            String url = mVideoDetailTask.setupRequest();
            mAppPreference.putString("detail_view_url", url);
            mVideoDetailTask.run(url);
        }

        /* Modifies the theme for this activity */
        if (findViewById(R.id.video_main_scroll_container) != null) {
            // The background colour is applied only when the layout actually contains the scroll
            // container.
            findViewById(R.id.video_main_scroll_container).setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
        }
    }

    @Override
    public void onCreateContentView() {
        // These values are read once from the fetched detailMap. Several are captured by the share
        // listener below, so they must stay effectively final.
        String address = detailMap.get("address");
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
        String link_url_1 = Utils.urlBuilder(detailMap.get("link_url_1"));
        String link_url_2 = Utils.urlBuilder(detailMap.get("link_url_2"));
        String app_link_android = detailMap.get("app_link_android");
        String url = Utils.urlBuilder(detailMap.get("url"));
        String website = Utils.urlBuilder(detailMap.get("website"));

        // The navbar shows the item title as text only when app_navbar_uses_logo is present and
        // equals NO, ignoring case.
        int navTitleColor = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"));
        // Change title of navbar
        if (IPConstants.app_settings.containsKey("app_navbar_uses_logo") && IPConstants.getKeySafely("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0) ableNavText(title, navTitleColor);
        // Assigned before super.onCreateContentView() so that call can read it.
        scrollViewBottomPadResId = R.id.buy_now_view_pad;
        super.onCreateContentView();

        // Integer.parseInt, Float.parseFloat and Float.valueOf on settings can throw
        // NumberFormatException. In that case the dialog is hidden but the scroll view stays GONE,
        // while the comments setup after this block still runs.
        try {
            if (IPConstants.app_settings.containsKey("app_custom_videogalleries_bg")) bgContainer.loadImage(IPConstants.getKeySafely("app_custom_videogalleries_bg"), true, null);

            //LAYOUTS
            mId = detailMap.get("uniqueid");
            mUrl = detailMap.get("videourl");
            mTitle = detailMap.get("name");
            mImage = detailMap.get("image");

            int margin = 10;
            int borderWidth = 2;
            // In full-width mode the margin, border width and corner radius are all forced to 0,
            // so the box spans the screen edge to edge.
            int borderRadius = Integer.parseInt(IPConstants.getKeySafely("app_std_border_radius")); // corner radius of boxes
            if (IPConstants.getKeySafely("app_std_box_full_width").equalsIgnoreCase("yes")) {
                margin = 0;
                borderWidth = 0;
                borderRadius = 0;
            }

            // TITLE COLOR
            int tvTitleColor = 0;

            if (IPConstants.getKeySafely("app_std_title_color").equalsIgnoreCase("clear")) tvTitleColor = Color.TRANSPARENT;
            else tvTitleColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_color"));

            // TEXT COLOR
            int tvTextColor;
            if (IPConstants.getKeySafely("app_std_text_color").equalsIgnoreCase("clear")) tvTextColor = Color.TRANSPARENT;
            else tvTextColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_text_color"));

            // BOX BORDER COLOR
            int borderColor;
            if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")) borderColor = Color.TRANSPARENT;
            else borderColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_border_color"));
            // The border alpha follows the same "clear" check as the border colour: 0 hides the
            // border, 255 draws it fully opaque.
            int borderAlpha;
            if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear")) borderAlpha = 0;  // transparent
            else borderAlpha = 255; //opaque

            // BOX BG COLOR
            int boxBgColor;
            if (IPConstants.getKeySafely("app_std_box_bg_color").equalsIgnoreCase("clear")) boxBgColor = Color.TRANSPARENT;
            else boxBgColor = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_bg_color"));
            // The setting is a fraction from 0 to 1, scaled to a 0–255 alpha. For example, 0.5
            // gives 127.5, which Math.round turns into 128.
            int zcolorHex = Math.round(Float.parseFloat(IPConstants.getKeySafely("app_std_box_bg_alpha")) * 255);  // 0 - 1

            LinearLayout detailContainer = (LinearLayout) detailView.findViewById(R.id.detail_container);
            GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, boxBgColor, borderColor, zcolorHex, borderAlpha, borderWidth, null);
            detailContainer.setBackgroundDrawable(lvBg);

            // TITLE
            TextView tvTitle = (TextView) detailView.findViewById(R.id.name);
            tvTitle.setTextColor(tvTitleColor);

            // TEXT
            MIAWebView mText = (MIAWebView) detailView.findViewById(R.id.text);
            String html;
            // A missing text field becomes an empty string, so the web view never gets null
            // concatenated into its HTML.
            if (detailMap.get("text") == null) html = "";
            else html = detailMap.get("text");

            String htmlFont = "";
            // A font-face style block is prepended only when a text font is configured. The size
            // goes through Float.valueOf, so "14" is written as "14.0px".
            if (IPConstants.app_settings.containsKey("app_std_text_box_font_android")) htmlFont = "<style type='text/css'>@font-face {font-family: MyFont;src: url('file:" + PathManager.getInstance(mContext).getFontsDir() + "/" + IPConstants.getKeySafely("app_std_text_box_font_android") + ".ttf')}body {font-family: MyFont;font-size:" + Float.valueOf(IPConstants.getKeySafely("app_std_text_box_size")) + "px;}</style>";
            mText.loadDataWithBaseURL(null, htmlFont + html, "text/html", "UTF-8", null);

            // The title is set from "name". When uppercase titles are enabled, it is replaced by
            // mTitle, which holds the same field, uppercased; a null name gives an empty title.
            tvTitle.setText(detailMap.get("name"));

            if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase") && IPConstants.getKeySafely("app_std_title_table_uppercase").equalsIgnoreCase("YES")) {
                tvTitle.setText(mTitle != null ? mTitle.toUpperCase() : "");
            }

            if (IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
                Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_title_box_font_android"));
                tvTitle.setTypeface(tvTitleTypeface);
            }
            if (IPConstants.app_settings.containsKey("app_std_title_box_size")) {
                // TextView.setTextSize(float) takes scaled pixels (sp), not raw pixels.
                tvTitle.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_title_box_size")));
            }

            // LAYOUT
            LinearLayout.LayoutParams detailViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            detailViewLayout.setMargins(margin, 5, margin, 5);
            detailContainer.setLayoutParams(detailViewLayout);

            //PROGRESS BAR
            LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);
            // The progress layout is shown only while online, and it is handed to the image
            // download task below.
            if (haveNetConnection()) {
                pLayout.setVisibility(View.VISIBLE);
            } else {
                pLayout.setVisibility(View.GONE);
            }

            picLayout = (LinearLayout) detailView.findViewById(R.id.picContainer);
            widthDevice = getDeviceWidth();
            if (Utils.isNotEmpty(detailMap.get("image"))) {
                // The URL is base_cdn, then the user id, then the device width with a zero height,
                // then the image name. For example, a width of 720 gives base_cdn + userId +
                // "/720x0/" + image.
                String imageUrl = IPConstants.getKeySafely("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + widthDevice + "x0/" + detailMap.get("image");
                downloadImageTask = new DownloadImagesTaskVideo(picLayout, pLayout, widthDevice, getActivity());
                // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                downloadImageTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
            }

            // The click listener is attached even when no image was requested. Tapping opens mUrl,
            // taken from "videourl", with ACTION_VIEW.
            picLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlBuilder(mUrl))));
                }
            });

            LinearLayout shareContainer = (LinearLayout) detailView.findViewById(R.id.share_button);
            ClickableLayout shareBtn = new ClickableLayout(getActivity(), "share");
            shareBtn.setTexts(IPConstants.getKeySafely("icon_share"), R.string.std_link_share);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared link is the first non-null of url, link_url_1, link_url_2 and
                    // website, falling back to app_link_android.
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

                    // The share title is the first non-null of name, title and link_name_1,
                    // otherwise link_name_2.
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

                    // Optional keys are added only when non-null. sectionId and contentId are
                    // always put, and contentId can hold null since HashMap allows null values.
                    HashMap<String,Object> contents = new HashMap<String, Object>();

                    if (uniqueid != null) contents.put("Id", uniqueid);
                    if (urlToShare != null) contents.put("Url", urlToShare);
                    if (shareTitle != null) contents.put("Title", shareTitle);
                    if (address != null) contents.put("Description", address);
                    if (image != null) contents.put("Image", image);
                    if (adMap != null) contents.put("adMap", adMap);

                    contents.put("sectionId", "news");
                    contents.put("contentId", uniqueid);

                    // A new SharePanel is built on each tap and kept in the inherited sharePanel
                    // field.
                    sharePanel = new SharePanel(VideoDetailActivity.this);
                    sharePanel.updateContents(contents);
                    sharePanel.open();
                }
            });
            shareContainer.addView(shareBtn);

            LinearLayout favoritesContainer = (LinearLayout) detailView.findViewById(R.id.add_favorites_button);
            // The add button is left out when the item is already stored as a "news" favorite, or
            // when the screen was opened with a from_favorite value.
            if (mDatabaseHelper.isFavoriteExist(mId, "news") || Utils.hasBundleValue(getIntent(), "from_favorite")){
                favoritesContainer.setVisibility(View.GONE);		//Already in favorite List
            }else{
                addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
                addFavouriteBtn.setTexts(IPConstants.getKeySafely("icon_star"), R.string.std_link_add_favorites);
                addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // addFavorites returning false is treated as the item already being
                        // present.
                        if (mDatabaseHelper.addFavorites(mId, "news")) {
                            addedToFavToast();
                        } else {
                            existedInFavToast();
                        }
                    }
                });
                favoritesContainer.addView(addFavouriteBtn);
            }

            // Reached only when no setting failed to parse, so only then does the filled page
            // become visible.
            hideProgressDialog();
            mScrollView.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hideProgressDialog();
        }
        
        // The comments view is keyed by the intent id video_uniqueid, not by detailMap's uniqueid,
        // under section gallery_videos.
        comments_view = (UserCommentsView) findViewById(R.id.comments);
		comments_view.setActivity(VideoDetailActivity.this);
		comments_view.setContent_id(video_uniqueid);
		comments_view.setSection_id("gallery_videos");
		comments_view.setInstance("0");
	    comments_view.setUser_id(MainApplication.getResourceDescriptor().getUser_id());
	    
	    // init() runs after every setter above, so it sees the activity, ids, instance and user
	    // id.
	    comments_view.init();
	    
		// Both listeners open UserCommentsActivity for the same section and content. The
		// comment-click variant also passes SHOW_KEYBOARD as "true".
		comments_view.setOnViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "gallery_videos");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, video_uniqueid);
				startActivity(inte);
			}
		});
		
		comments_view.setOnCommentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent inte = new Intent(mContext, UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID, "gallery_videos");
				inte.putExtra(UserCommentsActivity.CONTENT_ID, video_uniqueid);
				inte.putExtra(UserCommentsActivity.SHOW_KEYBOARD, "true");
				startActivity(inte);
			}
		});
		
		// comments was filled by getComments in the task before this method was posted to the UI
		// thread.
		comments_view.setComments(comments);

    }


    @Override
    protected void onDestroy() {
        // Each task is cancelled only if it was started, before the superclass tears the activity
        // down.
        if (mVideoDetailTask != null) {
            mVideoDetailTask.cancel(true);
        }
        if (downloadImageTask != null) {
            downloadImageTask.cancel(true);
        }

        super.onDestroy();
    }


    /**
     * Loads one video record and hands it to the activity through detailMap. The showProgressBar
     * argument is not stored, and the base class gets false.
     */
    private class VideoDetailTask extends AsyncTask {

        /**
         * Shadows the activity field of the same name with the id passed at construction.
         */
        private String video_uniqueid = "";

        VideoDetailTask(String uniqueID, boolean showProgressBar) {
            super(VideoDetailActivity.this.getActivity(), false);

            video_uniqueid = uniqueID;
        }

        @Override
        protected Void doInBackground(String... values) {
            Debug.log("# DETAIL URL: " + values[0]);

            // detailMap is reset to an empty map before the check. If parsing yields nothing, the
            // empty-map branch below then reveals the scroll view.
            if (haveNet) {
                String in = queryRESTurl(VideoDetailActivity.this.getActivity(), values[0], offlineBody, loadingDialog);
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> videoData = parseJSONWithMultiProducts(in);
                detailMap = new ConcurrentHashMap<String, String>();

                if (videoData != null && videoData.size() > 0) {
                    detailMap = videoData.get(0);

                    // Comments are parsed before onCreateContentView is posted, so the comments
                    // view has them when it is built.
                    String comments_json = detailMap.get("comments");
                    getComments(comments_json);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            onCreateContentView();
                        }
                    });

                    //save to database
                    mDatabaseHelper.createOrUpdate(videoData, mGalleryImages, "app_videos", "yes");
                }
            } else {
                // lookup by uniqueid within the database
                if (Utils.isNotEmpty(video_uniqueid)) {
                    // Offline, only the first matching row is used, and the cursor is released
                    // through Utils.manageCursor whether or not it had rows.
                    Cursor c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_VIDEO_GALLERIES, video_uniqueid);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> videoData = converter(c);
                            detailMap = new ConcurrentHashMap<String, String>();

                            if (videoData.size() > 0) {
                                detailMap = videoData.get(0);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        onCreateContentView();
                                    }
                                });
                            }
                        }
                        Utils.manageCursor(c);
                    }
                }
            }
            // When no detail was found by either path, the dialog is hidden and the empty scroll
            // view is shown instead of leaving the screen blank.
            if (detailMap == null || detailMap.isEmpty()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgressDialog();
                        mScrollView.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        /**
         * The overrides here add no behaviour; the base class does the work.
         */
        @Override
        protected void onPostExecute(Void unusedresult) {
            super.onPostExecute(unusedresult);
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        }




        @Override
        public String setupRequest() {
            // Without a from_favorite extra, the request includes the intent's Gid. With
            // from_favorite equal to "yes", it omits gid. Any other value, or an empty id, returns
            // null. For example, an id of "abc" gives base +
            // "&uniqid=abc&currency=…&app_version=2".
            if (Utils.isNotEmpty(video_uniqueid)) {
                if (!getIntent().hasExtra("from_favorite")) {
                    return getBaseUrl("getvideos") + "&gid=" + getIntent().getStringExtra("Gid") + "&uniqid=" + video_uniqueid + "&currency=" + getDefCurrency() + "&app_version=2";
                } else if (getIntent().getStringExtra("from_favorite").equalsIgnoreCase("yes")) {
                    return getBaseUrl("getvideos") + "&uniqid=" + video_uniqueid + "&currency=" + getDefCurrency() + "&app_version=2";
                }
            }
            return null;
        }
    }

    @Override
    protected void onStop() {
        // Ends the Flurry session started in onStart, before the superclass stops the activity.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry is registered after super.onStart(), pairing with onEndSession in onStop.
        Utils.registerFlurryAgent(this);
    }
}
