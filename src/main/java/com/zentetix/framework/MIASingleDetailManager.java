/*
 * Decides, from the locations available for the category context in the list screen's intent,
 * whether to skip the list and open the detail screen directly. run() queries the local SQLite
 * store, converts the rows to string maps and hands them to manageInitialData. That method starts
 * the detail activity when exactly one location exists and reports to the listener either way. A
 * network path produces the same row shape: setupRequest builds a query URL from the same extras
 * plus the device position, PreTask fetches it off the UI thread, and parseJSON parses the reply
 * while filling the ad settings, delete list and next-page URL. Those side results live in fields
 * and travel with the rows when the detail screen opens.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zentetix.framework.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MIASingleDetailManager {
    private SQLiteHelper sqLiteHelper;
    private LocationsListActivity listActivity;
    private Intent listIntent;
    private boolean haveNetConnection;
    /**
     * Filled by parseJSON from the adv_settings object. Entries are overwritten key by key but the
     * map is never cleared, so keys from earlier replies remain.
     */
    private HashMap<String, String> adMap = new HashMap<String, String>();
    /**
     * Ids from the reply's deleted array; parseJSON replaces the contents whenever a reply has
     * that key.
     */
    private CopyOnWriteArrayList<String> deleteSet = new CopyOnWriteArrayList<String>();
    private String nextDataUrl = null;
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    private SingleDetailManagerListener singleDetailManagerListener;
    /**
     * Routes results finished by a PreTask into the same decision path that run() uses for
     * database rows.
     */
    private PreTaskListener preTaskListener = new PreTaskListener() {
        @Override
        public void onDataLoaded(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            manageInitialData(result);
        }
    };

    /**
     * Replaces the stored rows with result, which may be null after a failed parse; null counts as
     * zero rows. One row opens the detail screen for its uniqueid with all rows attached. Zero,
     * two or more rows only call onDataManaged(false).
     */
    private void manageInitialData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        data = result;

        int sizeOfData = (data != null) ? data.size() : 0;
        Debug.log("#################### MIASingleDetailManager : manageInitialData: " + sizeOfData);

        if (sizeOfData == 1) {
            ConcurrentHashMap<String, String> map = data.get(0);
            Intent intent = new Intent(MainApplication.getInstance(), LocationDetailActivity.class);
            // Started from the application context rather than an activity, and Android requires
            // such a start to carry the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uniqueid", map.get("uniqueid"));
            intent.putExtra("data", data);
            intent.putExtra("adMap", adMap);
            intent.putExtra("deleteSet", deleteSet);
            intent.putExtra("nextDataUrl", nextDataUrl);
            // The listener hears true before startActivity is called.
            if (singleDetailManagerListener != null) {
                singleDetailManagerListener.onDataManaged(true);
            }
            MainApplication.getInstance().startActivity(intent);
        } else {
            if (singleDetailManagerListener != null) {
                singleDetailManagerListener.onDataManaged(false);
            }
        }
    }

    public MIASingleDetailManager(SQLiteHelper sqLiteHelper, LocationsListActivity listActivity, Intent listIntent, boolean haveNetConnection, SingleDetailManagerListener singleDetailManagerListener)
    {
        this.sqLiteHelper = sqLiteHelper;
        this.listActivity = listActivity;
        this.listIntent = listIntent;
        this.haveNetConnection = haveNetConnection;
        this.singleDetailManagerListener = singleDetailManagerListener;

        Debug.log("#################### MIASingleDetailManager : created");
    }

    public void run() {
        Debug.log("#################### MIASingleDetailManager : run called");

        // ******************************* DATABASE APPROACH *******************************
        boolean isCategorised = false;
        boolean isOneTier = false;
        // This local list shadows the field; the field changes only inside manageInitialData.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        String categoryName = "";
        String category_id = "";
        Cursor c = null;

        Debug.log("#################### MIASingleDetailManager : going with database");

        // Any category-related extra marks the list as filtered. If category_type is also present,
        // the one-tier engine is used, which filters by category name instead of id.
        if (listIntent.hasExtra("category") || listIntent.hasExtra("category_id") || listIntent.hasExtra("parent_id")) {
            isCategorised = true;
        }
        if (isCategorised && listIntent.hasExtra("category_type")) {
            isOneTier = true;
        }
        if (listIntent.hasExtra("category")) {
            categoryName = listIntent.getStringExtra("category");
        }
        if (listIntent.hasExtra("category_id")) {
            category_id = listIntent.getStringExtra("category_id");
        }
        // The one-tier name filter takes precedence over the id filter. With neither a usable name
        // nor an id, every location is queried.
        if (isOneTier && Utils.isNotEmpty(categoryName)) {
            // using one-tier engine
            if (categoryName.equalsIgnoreCase(listActivity.getString(R.string.all_categories))) {
                // The localized "all categories" label is replaced by an empty name before the
                // name query runs.
                categoryName = "";
            }
            c = sqLiteHelper.getLocationsFilteredByCategoryName(categoryName);
        } else if (Utils.isNotEmpty(category_id)) {
            // using multi-tier engine
            c = sqLiteHelper.getLocationsFilteredByCategoryId(category_id);
        } else {
            c = sqLiteHelper.getLocations();
        }
        // An empty cursor leaves data as the empty list, which manageInitialData treats as zero
        // rows; the cursor is closed in both cases.
        if (c.getCount() > 0) {
            data = Utils.converter(c);
        }
        c.close();
        manageInitialData(data);
        // ******************************* DATABASE APPROACH (END) *******************************
    }

    /**
     * Builds the getlocations query from the intent extras, with URL-encoded lat and lng pairs,
     * and returns the literal EMPTY if UTF-8 encoding is refused. Multi-tier mode uses category_id
     * first, then childrens_of when break_tree is yes (any case) and parent_id is set, and
     * otherwise adds no filter. One-tier mode sends the category name. Example: category_id 12
     * without category_type gives the base URL plus &category_id=12, then the lat and lng pairs.
     */
    private String setupRequest() {
        try {
            GPSTracker gps = new GPSTracker(listActivity);

            String lati = gps.getLatitudeString();
            String lngi = gps.getLongitudeString();
            // Appending an empty string turns a null coordinate into the text null before
            // encoding.
            String URL_EXT = "&lat=" + URLEncoder.encode(lati + "", "UTF-8") + "&lng=" + URLEncoder.encode(lngi + "", "UTF-8");
            boolean isCategorised = false;

            if (listIntent.hasExtra("category") || listIntent.hasExtra("category_id") || listIntent.hasExtra("parent_id")) {
                isCategorised = true;
            }

            boolean isOneTier = false;
            if (isCategorised == true && listIntent.hasExtra("category_type")) {
                isOneTier = true;
            }

            String category_id = "";
            if (listIntent.hasExtra("category_id")) {
                category_id = listIntent.getStringExtra("category_id");
            }

            String categoryName = "";
            if (listIntent.hasExtra("category")) {
                categoryName = listIntent.getStringExtra("category");
            }

            String break_tree = "";
            if (listIntent.hasExtra("break_tree")) {
                break_tree = listIntent.getStringExtra("break_tree");
            }

            String parent_id = "";
            if (listIntent.hasExtra("parent_id")) {
                parent_id = listIntent.getStringExtra("parent_id");
            }

            String s = "";
            if (!isOneTier) {
                if (Utils.isNotEmpty(category_id)) {
                    String categoryIdUTF = "";
                    categoryIdUTF = URLEncoder.encode(category_id, "UTF-8");
                    s = getBaseUrl("getlocations") + "&category_id=" + categoryIdUTF + URL_EXT;
                } else if (Utils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") && Utils.isNotEmpty(parent_id)) {
                    String parentId = "";
                    try {
                        parentId = URLEncoder.encode(parent_id, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    s = getBaseUrl("getlocations") + "&childrens_of=" + parentId + URL_EXT;
                } else {
                    s = getBaseUrl("getlocations") + URL_EXT;
                }
            } else {
                if (categoryName.equalsIgnoreCase(listActivity.getString(R.string.all_categories))) {
                    categoryName = "";
                }
                // In one-tier mode the category pair comes after the position pairs.
                URL_EXT = URL_EXT + "&category=" + URLEncoder.encode(categoryName, "UTF-8");
                s = getBaseUrl("getlocations") + URL_EXT;
            }
            return s;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "EMPTY";
    }

    /**
     * Walks the top-level keys, matching names regardless of case. Elements of data become the
     * returned rows, while adv_settings, next and deleted are stored in fields. Each data element
     * becomes a map from every key to its optString text. Any exception, including malformed JSON
     * or an empty reply, makes the method return null, but fields already updated keep their new
     * values.
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String dataFromServer) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

        JSONObject mJSONObject;
        JSONArray mJSONData;
        JSONArray mJSONDelete;

        try {

            mJSONObject = new JSONObject(dataFromServer);
            Iterator<String> keys = mJSONObject.keys();

            String currentKey = "";
            while (keys.hasNext()) {
                currentKey = keys.next();
                if (currentKey.equalsIgnoreCase("data")) {
                    mJSONData = mJSONObject.getJSONArray(currentKey);
                    for (int i = 0; i < mJSONData.length(); i++) {
                        // dig into array elements and get values
                        JSONObject innerJObject = mJSONData.getJSONObject(i);
                        Iterator<String> innerKeys = innerJObject.keys();
                        String currentInnerKey = "";

                        ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

                        while (innerKeys.hasNext()) {
                            currentInnerKey = innerKeys.next();
                            dataMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                        }
                        mDataSetJSON.add(dataMap);
                    }
                }

                if (currentKey.equalsIgnoreCase("adv_settings")) {
                    JSONObject adJsonObj = mJSONObject.getJSONObject(currentKey);
                    Iterator<String> adKeys = adJsonObj.keys();
                    String currentInnerKey = "";

                    while (adKeys.hasNext()) {
                        currentInnerKey = adKeys.next();
                        String optedString = adJsonObj.optString(currentInnerKey);
                        // Values that Utils.isEmpty treats as empty are stored as an empty string,
                        // so each key from the reply is still present.
                        if (Utils.isEmpty(optedString)) {
                            adMap.put(currentInnerKey, "");
                        } else {
                            adMap.put(currentInnerKey, optedString);
                        }

                    }
                    continue;
                }

                if (currentKey.equalsIgnoreCase("next")) {
                    nextDataUrl = mJSONObject.optString(currentKey);
                    continue;
                }
                if (currentKey.equalsIgnoreCase("deleted")) {
                    if(deleteSet != null) {
                        // Clearing first makes deleteSet hold only the latest reply's ids.
                        deleteSet.clear();
                    }
                    mJSONDelete = mJSONObject.getJSONArray(currentKey);
                    for (int d = 0; d < mJSONDelete.length(); d++) {
                        String innerItem = mJSONDelete.optString(d);
                        deleteSet.add(innerItem);
                    }
                    continue;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            mDataSetJSON = null;
        }
        return mDataSetJSON;
    }

    /**
     * Returns the reply body, or an empty string when the url is empty, there is no connection,
     * the url is not a php endpoint on the hard-coded API host, or the request or body read fails.
     * parseJSON turns that empty result into null.
     */
    private String queryRESTurl(Activity activity, String url) {
        String result = "";
        if (Utils.isNotEmpty(url)) {
            if (Utils.haveNetConnection(activity) == true) {

                if ((url.contains("http://api.make-it-app.com/v2/")
                        || url.contains("http://api.make-it-app.com/"))
                        && url.contains("php")) {
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpParams httpParams = httpclient.getParams();
                    // Connection timeout of 30000 ms, that is 30 seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response;
                    try {
                        response = httpclient.execute(httpget);
                        if (response != null) {
                            HttpEntity entity = response.getEntity();
                            if (entity != null) {
                                try {
                                    result = EntityUtils.toString(entity, "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private String getBaseUrl(String phpClass) {
        // The owner's user id from the resource descriptor is the first query parameter, so the
        // pairs added by setupRequest begin with an ampersand.
        return "http://api.make-it-app.com/v2/" + phpClass + ".php?userid=" + MainApplication.getResourceDescriptor().getUser_id();
    }

    /**
     * Fetches and parses off the UI thread, then onPostExecute hands the rows, or null, to the
     * listener on the UI thread. Only the first execute argument, the URL, is read.
     */
    class PreTask extends AsyncTask<String, Integer, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> {
        private Activity activity;
        private PreTaskListener preTaskListener = null;

        public PreTask(Activity activity, PreTaskListener preTaskListener) {
            this.activity = activity;
            this.preTaskListener = preTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> doInBackground(String... arg0) {
            return parseJSON(queryRESTurl(activity, arg0[0]));
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            super.onPostExecute(result);
            if (preTaskListener != null) {
                preTaskListener.onDataLoaded(result);
            }
        }
    }

    private interface PreTaskListener {
        public void onDataLoaded(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result);
    }

    public interface SingleDetailManagerListener {
        public void onDataManaged(boolean opened);
    }
}
