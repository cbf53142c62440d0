/*
 * Builds a detail screen in two stages. onCreate hides the scroll view and requests the item by id
 * from the subclass's end point. On a usable answer it keeps the first row in detailMap, loads its
 * comments and calls onCreateContentView. That method fills the texts and the gallery from
 * detailMap, adds contact, venue, subclass, form, share, favourite and comment rows, then shows
 * the scroll view again. A blank section from the subclass leaves out sharing, favourites and
 * comments.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Detail page of a content item of one section (events, services, products, ...), in the layout
 * of the news detail: the item is fetched by its id ("uniqueid", or "id") from the section's end
 * point and shown with its photos, texts, contact and web buttons, its venue, share, favourite,
 * request forms and comments; an item with a payment page gets the buy bar. The subclass names the
 * end point and the section and may add an info line and its own links.
 */
public abstract class ContentDetailActivity extends PayPalPaymentActivity {

    /**
     * Item id from the intent. It stays "" when neither extra is given, and then no request is
     * made.
     */
    protected String uniqueId = "";

    /**
     * The content end point, e.g. "getevents".
     */
    protected abstract String getEndPoint();

    /**
     * The section of the content for comments, sharing, favourites and forms; "" for content
     * that has none of these.
     */
    protected abstract String getSection();

    /**
     * Further request parameters, each starting with "&".
     */
    protected String getRequestParams() {
        return "";
    }

    /**
     * The line under the subtitle (a date, a price); null for none.
     */
    protected String getInfo() {
        return null;
    }

    /**
     * Adds the item's own links to the links box.
     */
    protected void addLinks(LinearLayout links) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailView = setContentView(R.layout.news_details_view_layout2, R.id.news_main_scroll_container);
        setScrollView();

        // When both extras are present, "uniqueid" wins because it is read second.
        if (getIntent().hasExtra("id"))
            uniqueId = getIntent().getStringExtra("id");
        if (getIntent().hasExtra("uniqueid"))
            uniqueId = getIntent().getStringExtra("uniqueid");

        if (Utils.isNotEmpty(uniqueId)) {
            // Hidden until onCreateContentView has filled it, so a half-built page is not shown.
            mScrollView.setVisibility(View.GONE);
            RequestTask task = new RequestTask(this, null) {
                @Override
                void onAnswer(String answer) {
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = parseDetailJSON(answer);
                    // On a null result nothing more is done here.
                    if (rows == null)
                        return;
                    // An empty list, or a first row with an "error" key, gets the no-data handling
                    // instead of the page.
                    if (rows.size() == 0 || rows.get(0).containsKey("error")) {
                        handleExceptions(mScrollView, offlineBody, loadingDialog, "nodata");
                        return;
                    }
                    detailMap = rows.get(0);
                    // A failure while reading comments is only logged, so the rest of the page
                    // still builds.
                    try {
                        getComments(detailMap.get("comments"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onCreateContentView();
                }
            };
            // The subclass parameters go last and must start with "&" to extend this query.
            String url = task.getBaseUrl(getEndPoint()) + "&uniqid=" + uniqueId + "&currency=" + getDefCurrency()
                    + "&app_version=2" + getRequestParams();
            Debug.log("# " + getClass().getSimpleName() + " LOADING url : " + url);
            mAppPreference.putString("detail_view_url", url);
            task.run(url);
        }

        // Runs whether or not a request was made. The one-argument parseColor throws on a missing
        // or unparsable colour.
        mScrollView.setBackgroundColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
    }

    @Override
    public void onCreateContentView() {
        scrollViewBottomPadResId = R.id.buy_now_view_pad;
        super.onCreateContentView();

        // Each value falls back to a second source: uniqueid then the intent id, title then name,
        // url then website.
        final String id = Utils.isNotEmpty(detailMap.get("uniqueid")) ? detailMap.get("uniqueid") : uniqueId;
        final String title = Utils.isNotEmpty(detailMap.get("title")) ? detailMap.get("title") : detailMap.get("name");
        final String image = detailMap.get("image");
        final String url = Utils.urlBuilder(Utils.isNotEmpty(detailMap.get("url")) ? detailMap.get("url") : detailMap.get("website"));
        String section = getSection();

        // The title goes into the nav bar only when the logo setting is "NO", compared without
        // case.
        if (IPConstants.getKeySafely("app_navbar_uses_logo").equalsIgnoreCase("NO"))
            ableNavText(title, ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));

        // These parts of the shared news layout are not used by this page.
        findViewById(R.id.sync).setVisibility(View.GONE);
        findViewById(R.id.map_container).setVisibility(View.GONE);
        findViewById(R.id.rating_comments_view).setVisibility(View.GONE);
        findViewById(R.id.userPhotoGallery).setVisibility(View.GONE);

        TextView tvTitle = (TextView) findViewById(R.id.name);
        tvTitle.setText(title);
        tvTitle.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_color"), tvTitle.getCurrentTextColor()));
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        // The subtitle hides only itself, while info and category hide their parent rows, which
        // also hold their icons.
        showLine(subtitle, subtitle, detailMap.get("subtitle"));
        TextView info = (TextView) findViewById(R.id.date);
        showLine(info, (View) info.getParent(), getInfo());
        ((AwesomeTextView) findViewById(R.id.detail_tvicon_1)).setIconByKey("icon_date_calendar");
        TextView category = (TextView) findViewById(R.id.category);
        showLine(category, (View) category.getParent(), detailMap.get("category"));
        ((AwesomeTextView) findViewById(R.id.detail_tvicon_2)).setIconByKey("icon_category");

        MIAWebView text = (MIAWebView) findViewById(R.id.text);
        // A missing text becomes "", and the web view is then hidden.
        String html = detailMap.get("text") != null ? detailMap.get("text") : "";
        text.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        text.setVisibility(Utils.isEmpty(html) ? View.GONE : View.VISIBLE);

        try {
            // Gallery errors are only logged, so the page still shows without photos.
            loadImageGallery(this, image, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout contacts = (LinearLayout) findViewById(R.id.website_button);
        // Each container is cleared before rows are added, so running this again does not
        // duplicate rows.
        contacts.removeAllViews();
        if (Utils.isNotEmpty(url))
            contacts.addView(webButton(url, getString(R.string.std_link_website)));
        // Phone uses "phone" and then "phone1"; email below follows the same pattern with "email"
        // and "email1".
        final String phone = Utils.isNotEmpty(detailMap.get("phone")) ? detailMap.get("phone") : detailMap.get("phone1");
        if (Utils.isNotEmpty(phone)) {
            phoneBtn = new ClickableLayout(this, "call");
            phoneBtn.setTexts(IPConstants.getKeySafely("icon_phone_call_square"), phone);
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.callPhone(ContentDetailActivity.this, phone);
                }
            });
            contacts.addView(phoneBtn);
        }
        final String email = Utils.isNotEmpty(detailMap.get("email")) ? detailMap.get("email") : detailMap.get("email1");
        if (Utils.isNotEmpty(email)) {
            emailBtn = new ClickableLayout(this, "email");
            emailBtn.setTexts(IPConstants.getKeySafely("icon_envelope"), R.string.std_link_sendmail);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Wrapped so that a device with no app for mailto links only logs the
                        // error.
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            contacts.addView(emailBtn);
        }

        LinearLayout links = (LinearLayout) findViewById(R.id.internal_links_button);
        links.removeAllViews();
        final String locationId = detailMap.get("location_id");
        // A venue row appears only when there is a location_id; tapping it opens
        // LocationDetailActivity as a child screen for that id.
        if (Utils.isNotEmpty(locationId)) {
            ClickableLayout venue = new ClickableLayout(this, "marker");
            venue.setTexts(IPConstants.getKeySafely("icon_marker_location"), detailMap.get("location_name"));
            venue.setBackgroundDrawablesLocation();
            venue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContentDetailActivity.this, LocationDetailActivity.class);
                    Utils.copyBundleValue("isChild", true, intent);
                    Utils.copyBundleValue("uniqueid", locationId, intent);
                    startActivity(intent);
                }
            });
            links.addView(venue);
        }
        // Subclass links go into the same container, after the venue row.
        addLinks(links);

        LinearLayout forms = (LinearLayout) findViewById(R.id.form_page_button);
        forms.removeAllViews();
        // One button per entry of mForms; a blank button_name shows the book-now label.
        for (final ConcurrentHashMap<String, String> formMap : mForms) {
            ClickableLayout formBtn = new ClickableLayout(this, "form");
            formBtn.setTexts(IPConstants.getKeySafely("icon_list_ul"), Utils.isEmpty(formMap.get("button_name"))
                    ? getString(R.string.book_now) : formMap.get("button_name").trim());
            formBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContentDetailActivity.this, FormViewActivity.class);
                    String requestType = formMap.get("request_type");
                    String requestSection = formMap.get("request_section");
                    // Defaults are request type "booking_basic" and the section from getSection();
                    // the request is tied to this item's id.
                    intent.putExtra("request_type", Utils.isEmpty(requestType) ? "booking_basic" : requestType.trim());
                    intent.putExtra("request_section", Utils.isEmpty(requestSection) ? getSection() : requestSection.trim());
                    intent.putExtra("request_item_id", id);
                    Utils.copyBundleValue("isChild", true, intent);
                    startActivity(intent);
                }
            });
            forms.addView(formBtn);
        }

        LinearLayout shareContainer = (LinearLayout) findViewById(R.id.share_button);
        LinearLayout favoritesContainer = (LinearLayout) findViewById(R.id.add_favorites_button);
        UserCommentsView commentsView = (UserCommentsView) findViewById(R.id.comments);
        shareContainer.removeAllViews();
        favoritesContainer.removeAllViews();
        // With a blank section the comments are hidden, and neither a share row nor a favourite
        // row is added.
        if (Utils.isEmpty(section)) {
            commentsView.setVisibility(View.GONE);
        } else {
            shareContainer.addView(shareButton(id, title, url, image));
            // The favourites row is hidden when the item is already saved for this section or the
            // page was opened from favourites, though its button is still added.
            favoritesContainer.setVisibility(mDatabaseHelper.isFavoriteExist(id, section)
                    || Utils.hasBundleValue(getIntent(), "from_favorite") ? View.GONE : View.VISIBLE);
            favoritesContainer.addView(favouriteButton(id));
            showComments(commentsView, id, title);
        }

        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the value in the view; the row (the view or its line) is hidden when it is empty.
     */
    private static void showLine(TextView view, View row, String value) {
        // The text is set either way; only the visibility depends on Utils.isEmpty.
        view.setText(value);
        row.setVisibility(Utils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    protected ClickableLayout webButton(final String url, String label) {
        ClickableLayout button = new ClickableLayout(this, "web");
        button.setTexts(IPConstants.getKeySafely("icon_globe"), label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentDetailActivity.this, ZenteTixWebViewActivity.class);
                Utils.copyBundleValue("isChild", true, intent);
                Utils.copyBundleValue("url", url, intent);
                startActivity(intent);
            }
        });
        return button;
    }

    /**
     * The share content is built at tap time, so the subtitle is read from detailMap as it is
     * then. Null values are left out, while Id, adMap, sectionId and contentId are always put.
     */
    private ClickableLayout shareButton(final String id, final String title, final String url, final String image) {
        shareBtn = new ClickableLayout(this, "share");
        shareBtn.setTexts(IPConstants.getKeySafely("icon_share"), R.string.std_link_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> contents = new HashMap<String, Object>();
                contents.put("Id", id);
                if (url != null)
                    contents.put("Url", url);
                if (title != null)
                    contents.put("Title", title);
                if (detailMap.get("subtitle") != null)
                    contents.put("Description", detailMap.get("subtitle"));
                if (image != null)
                    contents.put("Image", image);
                contents.put("adMap", adMap);
                contents.put("sectionId", getSection());
                contents.put("contentId", id);
                sharePanel = new SharePanel(ContentDetailActivity.this);
                sharePanel.updateContents(contents);
                sharePanel.open();
            }
        });
        return shareBtn;
    }

    private ClickableLayout favouriteButton(final String id) {
        addFavouriteBtn = new ClickableLayout(this, "favorites");
        addFavouriteBtn.setTexts(IPConstants.getKeySafely("icon_star"), R.string.std_link_add_favorites);
        addFavouriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of addFavorites picks the toast: added, or already present.
                if (mDatabaseHelper.addFavorites(id, getSection()))
                    addedToFavToast();
                else
                    existedInFavToast();
            }
        });
        return addFavouriteBtn;
    }

    private void showComments(UserCommentsView commentsView, final String id, final String title) {
        commentsView.setVisibility(View.VISIBLE);
        commentsView.setActivity(this);
        commentsView.setContent_id(id);
        commentsView.setSection_id(getSection());
        commentsView.setInstance("0");
        commentsView.setUser_id(MainApplication.getResourceDescriptor().getUser_id());
        commentsView.init();
        View.OnClickListener openComments = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentDetailActivity.this, UserCommentsActivity.class);
                intent.putExtra(UserCommentsActivity.SECTION_ID, getSection());
                intent.putExtra(UserCommentsActivity.CONTENT_ID, id);
                intent.putExtra(UserCommentsActivity.THREAD_NAME, title);
                Utils.copyBundleValue("isChild", true, intent);
                startActivity(intent);
            }
        };
        // The same listener serves taps on the block and on a single comment, and both open the
        // full comment thread for this item.
        commentsView.setOnViewClickListener(openComments);
        commentsView.setOnCommentClickListener(openComments);
        commentsView.setComments(comments);
    }
}
