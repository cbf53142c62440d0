package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of the items of one content section, opened from the menu or from a venue's section
 * buttons (then only the venue's items: extra "location_id", or "id" with "isInternalLink"). The
 * first page comes from the section's end point, the next ones ("next") as the list is scrolled
 * to its end; the rows are kept in the section's table and shown from there without a
 * connection. A tap on a row opens the item's detail page (with the list's controller_args). The subclass sets endPoint,
 * detailClass and table in setVariablesForDataSets.
 */
public abstract class ContentListActivity extends ZenteTixListActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The content end point, e.g. "getevents".
     */
    protected String endPoint;
    protected Class<?> detailClass;
    /**
     * The SQLite table that keeps the rows.
     */
    protected String table;
    /**
     * Whether the request carries the device position, for the rows' distances.
     */
    protected boolean measuresDistance;

    protected AbsListView listView;
    private ListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getListLayout(), R.id.content_list);
        listView = (AbsListView) findViewById(R.id.content_list);
        if (listView instanceof ListView)
            mListView = (ListView) listView;
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        String title = getIntent().getStringExtra("title_internal");
        if (Utils.isEmpty(title) && Utils.isNotEmpty(getIntent().getStringExtra("title_key"))) {
            title = getIntent().getStringExtra("title_key");
            if (Utils.isNotEmpty(IPConstants.getKeySafely(title)))
                title = IPConstants.getKeySafely(title);
        }
        if (Utils.isNotEmpty(title))
            ableNavText(title);

        if (haveNetConnection())
            loadPage(true);
        else
            offlineListView();
    }

    protected int getListLayout() {
        return R.layout.content_list_layout;
    }

    @Override
    public int getRowLayout() {
        return R.layout.content_list_row;
    }

    @Override
    public void resetParams() {
        nextDataUrl = "";
        loadMore = false;
        mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    }

    /**
     * The first page: the section's items, of the venue when one is given, near the device first
     * when the list measures distances.
     */
    protected String firstPageUrl(String baseUrl) {
        StringBuilder url = new StringBuilder(baseUrl);
        // a venue's buttons (isInternalLink) give the venue as "location_id" or "id"; a menu
        // entry's "id" is the controller's
        String venue = getIntent().getStringExtra("location_id");
        if (Utils.isEmpty(venue) && Utils.hasBundleValue(getIntent(), "isInternalLink"))
            venue = getIntent().getStringExtra("id");
        try {
            if (Utils.isNotEmpty(venue))
                url.append("&location_id=").append(URLEncoder.encode(venue, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url.append("&currency=").append(getDefCurrency()).append("&app_version=2");
        if (measuresDistance) {
            GPSTracker tracker = gps != null ? gps : GPSTracker.getInstance(this);
            if (tracker.getLatitude() != 0 || tracker.getLongitude() != 0)
                url.append("&lat=").append(tracker.getLatitude()).append("&lng=").append(tracker.getLongitude());
        }
        return url.toString();
    }

    private void loadPage(final boolean firstPage) {
        dataIsLoading = true;
        RequestTask task = new RequestTask(this, null) {
            @Override
            void onAnswer(String answer) {
                dataIsLoading = false;
                CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = parseJSON(answer);
                if (rows == null || (firstPage && rows.size() == 0)) {
                    handleExceptions(listView, offlineBody, loadingDialog, "nodata");
                    return;
                }
                if (firstPage)
                    mOnlineDataSet.clear();
                mOnlineDataSet.addAll(rows);
                try {
                    mDatabaseHelper.createOrUpdate(rows, null, table, "YES");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                populateListView(mOnlineDataSet);
            }
        };
        task.run(firstPage ? firstPageUrl(task.getBaseUrl(endPoint)) : nextDataUrl);
    }

    /**
     * The rows kept in the section's table.
     */
    @Override
    public void offlineListView() {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = null;
        try {
            Cursor c = mDatabaseHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
            rows = converter(c);
            Utils.manageCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rows == null || rows.size() == 0) {
            handleExceptions(listView, offlineBody, loadingDialog, "nonet");
            return;
        }
        mOfflineDataSet = rows;
        populateListView(rows);
        hideProgressDialog();
    }

    @Override
    public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        if (adapter == null || listView.getAdapter() == null) {
            adapter = createAdapter(dataSet);
            listView.setAdapter(adapter);
        } else {
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
        listView.setVisibility(View.VISIBLE);
        offlineBody.setVisibility(View.GONE);
    }

    protected ListAdapter createAdapter(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        return new RowAdapter(dataSet);
    }

    /**
     * The second line of a row; the item's subtitle by default.
     */
    protected String subtitleOf(Map<String, String> item) {
        for (String key : new String[] { "subtitle", "role", "category", "location_name" }) {
            if (Utils.isNotEmpty(item.get(key)))
                return item.get(key);
        }
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Map))
            return;
        Intent intent = new Intent(this, detailClass);
        Utils.copyBundleValue("isChild", true, intent);
        Utils.copyBundleValue("uniqueid", ((Map<?, ?>) item).get("uniqueid"), intent);
        // the detail reads its legacy_args (rating screens) from the list's controller_args
        Utils.copyBundleValue("controller_args", Utils.getBundleValue(getIntent(), "controller_args"), intent);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
    }

    /**
     * The next page is asked for when the last row comes into view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMore && !dataIsLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
            loadPage(false);
    }

    @Override
    public void onCreateContentView() {
    }

    /**
     * Picture, title and subtitle of each item, in the app's row colors.
     */
    private class RowAdapter extends CustomArrayAdapter {

        RowAdapter(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
            super(ContentListActivity.this, getRowLayout(), dataSet, "");
        }

        @Override
        public void init() {
        }

        @Override
        public Object resolveLayoutItems(Object holder, View layout) {
            return null;
        }

        @Override
        protected void setCustomView(View view, int type, Map<String, String> item) {
            ((TextView) view.findViewById(R.id.name)).setTextColor(title_colors[type]);
            ((TextView) view.findViewById(R.id.subtitle)).setTextColor(subtitle_colors[type]);
            if (rowBackgrounds.size() > 0 && rowBackgrounds.get(type) != null)
                view.setBackgroundDrawable(rowBackgrounds.get(type));
            else
                view.setBackgroundColor(colors[type]);
            ImageView disclosure = (ImageView) view.findViewById(R.id.disclosure_icon);
            if (disclosure != null && disclosureIcons.size() > 0)
                disclosure.setImageDrawable(disclosureIcons.get(type));
            bindView(view, item);
        }

        @Override
        protected void bindView(View view, Map<String, String> item) {
            ((TextView) view.findViewById(R.id.name)).setText(Utils.isNotEmpty(item.get("title")) ? item.get("title") : item.get("name"));
            String subtitle = subtitleOf(item);
            TextView tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(Utils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            ImageView picture = (ImageView) view.findViewById(R.id.smallpic);
            picture.setImageDrawable(null);
            String image = item.get("image");
            if (Utils.isNotEmpty(image)) {
                int size = Math.round(60 * mDensity);
                mImageLoader.displayImage(UrlsFactory.getCdnUrl(image, size, size), picture);
            }
        }
    }
}
