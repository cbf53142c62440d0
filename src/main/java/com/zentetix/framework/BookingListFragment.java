/*
 * Lists the classes of one venue on one week day and keeps that list current. newInstance stores
 * the venue, title, week day, page position and token as arguments, and every later step reads
 * them from there. On each resume the day is fetched with ClassesLoadTask when online or read from
 * the planner table when offline, and both routes pass their rows to show, which refills classes
 * for ClassAdapter. The static helpers turn planner JSON into rows (flatten), rows into a state
 * and its text, and the login into query parameters; BookingDetailActivity uses them too.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the booking pager: the classes of the venue on one week day (0 = Sunday), from the
 * planner (getplanner, as the user of the booking login or of the given session token), with the
 * places left and the user's own state. They are kept in the planner table and shown from there
 * without a connection. A class opens BookNowActivityNew, where it is booked or queued for.
 */
public class BookingListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Rows shown by ClassAdapter; show clears and refills this list, and onItemClick reads it by
     * list position.
     */
    private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> classes = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    private ClassAdapter adapter;
    private TextView emptyView;
    /**
     * The request in flight, cancelled on the next resume and when the view is destroyed.
     */
    private ClassesLoadTask loadTask;

    /**
     * weekDay runs from 0 for Sunday to 6; position is the pager page, passed on to
     * BookNowActivityNew as dayPosition.
     */
    public static BookingListFragment newInstance(String defaultLocation, String title, int weekDay, int position, String token) {
        BookingListFragment fragment = new BookingListFragment();
        Bundle args = new Bundle();
        args.putString("defaultLocation", defaultLocation);
        args.putString("title", title);
        args.putInt("weekDay", weekDay);
        args.putInt("position", position);
        args.putString(UserData.KEY_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_list_fragment, container, false);
        emptyView = (TextView) view.findViewById(R.id.booking_list_empty);
        ListView list = (ListView) view.findViewById(R.id.booking_list);
        // The adapter must exist before onResume, because show calls notifyDataSetChanged on it.
        adapter = new ClassAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * The day is loaded each time it comes back into view, so a booking made meanwhile shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BaseAppActivity, or this cast throws.
        BaseAppActivity screen = (BaseAppActivity) getActivity();
        if (screen.haveNetConnection()) {
            if (loadTask != null)
                loadTask.cancel(true);
            loadTask = new ClassesLoadTask(screen);
            loadTask.run(loadTask.setupRequest());
        } else {
            // Offline, the stored rows of this venue and week day are read, ordered by the hour
            // column; weekday is compared as text, for example "3".
            Cursor c = screen.mDatabaseHelper.getReadableDatabase().query(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, null,
                    "location_id = ? and weekday = ?", new String[] { getArguments().getString("defaultLocation"),
                            String.valueOf(getArguments().getInt("weekDay")) }, null, null, "hour");
            // converter may yield null or no rows, which show turns into the empty view.
            show(screen.converter(c));
            Utils.manageCursor(c);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the day's request when the view goes; onPostExecute also checks isAdded.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroyView();
    }

    private void show(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows) {
        // The rows are replaced, not merged, so a reload shows only the new rows.
        classes.clear();
        if (rows != null)
            classes.addAll(rows);
        adapter.notifyDataSetChanged();
        // The empty text shows for zero rows, including a failed or empty offline read.
        emptyView.setVisibility(classes.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int weekDay = getArguments().getInt("weekDay");
        Intent intent = new Intent(getActivity(), BookNowActivityNew.class);
        Utils.copyBundleValue("isChild", true, intent);
        // The class is looked up by its position in classes.
        intent.putExtra("uniqueid", classes.get(position).get("uniqueid"));
        intent.putExtra("defaultLocation", getArguments().getString("defaultLocation"));
        intent.putExtra("selectedDay", String.valueOf(weekDay));
        // getWeekdays has Sunday at index 1, so weekDay 0 reads index 1 and 6 reads index 7.
        intent.putExtra("dayOfWeek", Utils.capitalizeFirstLetters(new DateFormatSymbols(Locale.getDefault()).getWeekdays()[weekDay + 1]));
        intent.putExtra("dayPosition", getArguments().getInt("position"));
        intent.putExtra(UserData.KEY_TOKEN, getArguments().getString(UserData.KEY_TOKEN));
        startActivity(intent);
    }

    /**
     * One class of the planner as a flat map: its own keys, then the keys of its booking_options
     * (available, booked, queue, closed, is_bookable, user_status, ...).
     */
    static ConcurrentHashMap<String, String> flatten(JSONObject item) {
        // Example:
        // {"name":"Yoga","available":"2","booking_options":{"available":"3","booked":"5"}} gives
        // name Yoga, available 3, booked 5 and no booking_options, since option keys overwrite
        // top-level keys of the same name.
        ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
        for (Iterator<?> keys = item.keys(); keys.hasNext();) {
            String key = (String) keys.next();
            // optString turns every value into text, so 1 becomes "1" and a nested object becomes
            // its JSON text.
            row.put(key, item.optString(key));
        }
        JSONObject options = item.optJSONObject("booking_options");
        if (options != null) {
            // The nested object's text is dropped only when booking_options is an object; any
            // other value stays as an ordinary key.
            row.remove("booking_options");
            for (Iterator<?> keys = options.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                row.put(key, options.optString(key));
            }
        }
        return row;
    }

    /**
     * The state of a class for the user, by the rules of BookNowActivityNew: "" when it takes no
     * bookings, else "closed", "booked" or "enqueued" (the user's own), "available" while places
     * are left, "full" (only the waiting list) when none are.
     */
    static String state(Map<String, String> item) {
        String bookable = item.get("is_bookable");
        // Only "yes" in any letter case, or "1", counts as bookable; "true" or a missing value
        // gives "".
        if (!("yes".equalsIgnoreCase(bookable) || "1".equals(bookable)))
            return "";
        if ("1".equals(item.get("closed")))
            return "closed";
        String user = item.get("user_status");
        // user_status is lowercased, so "Booked" gives "booked".
        if ("booked".equalsIgnoreCase(user) || "enqueued".equalsIgnoreCase(user))
            return user.toLowerCase(Locale.ROOT);
        // A missing or non-numeric available counts as 0: is_bookable "1", closed "0", no
        // user_status and available "0" give "full".
        return NumberUtils.toInt(item.get("available"), 0) > 0 ? "available" : "full";
    }

    /** The text shown for a state (0 for none). */
    static int stateText(String state) {
        if (state.equals("booked"))
            return R.string.booking_row_booked;
        else if (state.equals("enqueued"))
            return R.string.booking_row_enqueued;
        else if (state.equals("closed"))
            return R.string.booking_row_closed;
        else if (state.equals("full"))
            return R.string.booking_row_full;
        // "available" and "" have no text, so the status line stays blank for them.
        return 0;
    }

    /**
     * Whom the planner answers for, as BookNowActivityNew asks it: the user of the InForYou
     * booking login (anonymous without one), or else the user of the session token.
     */
    static String plannerUser(BaseAppActivity screen, String token) {
        String query;
        if (screen.hasInForYouLogin()) {
            String username = screen.mAppPreference.getString("inforu_username");
            String password = screen.mAppPreference.getString("inforu_passwrod");
            String inForYouToken = screen.mAppPreference.getString("auth_success");
            String customerid = screen.mAppPreference.getString("customerid");
            // All three stored values must be non-empty to send the user; otherwise the planner is
            // asked anonymously.
            if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password) && Utils.isNotEmpty(inForYouToken)) {
                // Only the username and password are URL-encoded; the token is appended as stored.
                query = "&in4u_token=" + inForYouToken + "&usr=" + encode(username) + "&pwd=" + encode(password) + "&app_version=2";
            } else {
                query = "&app_version=2&anonymous=1";
            }
            // customerid is appended in both booking-login cases whenever it is non-null.
            if (customerid != null)
                query += "&customerid=" + customerid;
        } else {
            // Without the booking login, only the session token identifies the user.
            query = "&token=" + token + "&app_version=2";
        }
        return query;
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // value is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Fetches the day, flattens each entry of data into a row, saves the rows for offline use and
     * shows them.
     */
    private class ClassesLoadTask extends AsyncTask {

        private final BaseAppActivity screen;
        private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows;

        ClassesLoadTask(BaseAppActivity screen) {
            super(screen, false);
            this.screen = screen;
        }

        @Override
        protected Void doInBackground(String... urls) {
            Debug.log("# BOOKING LIST URL : " + urls[0].replaceAll("(pwd|token)=[^&]*", "$1=***"));
            // No offline body or dialog is passed here, unlike the request in
            // BookingDetailActivity.
            String result = queryRESTurl(screen, urls[0], null, null);
            try {
                // A missing data array or bad JSON throws before rows is set, so the old list
                // stays on screen.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                for (int i = 0; i < data.length(); i++)
                    rows.add(flatten(data.getJSONObject(i)));
                // rows is already set if saving throws, so the fetched list is still shown.
                screen.mDatabaseHelper.createOrUpdate(rows, null, QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, "YES");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isAdded guards against an answer that arrives after the fragment has left its
            // activity.
            if (rows != null && isAdded())
                show(rows);
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
        }

        /**
         * The planner of the venue on the week day.
         */
        @Override
        public String setupRequest() {
            // Example: venue "12", weekDay 3, no booking login gives
            // &location_id=12&week_day=3&token=…&app_version=2 after the base URL.
            return getBaseUrl("getplanner") + "&location_id=" + getArguments().getString("defaultLocation") + "&week_day="
                    + getArguments().getInt("weekDay") + plannerUser(screen, getArguments().getString(UserData.KEY_TOKEN));
        }
    }

    /**
     * Picture, name, hours and room, places left and the user's state of each class, in the
     * booking rows' colors.
     */
    private class ClassAdapter extends CustomArrayAdapter {

        ClassAdapter() {
            // The adapter is built on the fragment's classes list.
            super(getActivity(), R.layout.booking_list_row, classes, "");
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
            // type indexes bookingRowColors, so it must stay within that array's bounds.
            view.setBackgroundColor(bookingRowColors[type]);
            view.getBackground().setAlpha(bookingRowAlpha);
            ((TextView) view.findViewById(R.id.booking_row_name)).setTextColor(booking_title_color);
            ((TextView) view.findViewById(R.id.booking_row_time)).setTextColor(booking_subtitle_color);
            ((TextView) view.findViewById(R.id.booking_row_availability)).setTextColor(booking_label_color);
            ((TextView) view.findViewById(R.id.booking_row_status)).setTextColor(booking_label_color);
            // Colors are set first, then bindView fills in the text and the picture.
            bindView(view, item);
        }

        @Override
        protected void bindView(View view, Map<String, String> item) {
            ((TextView) view.findViewById(R.id.booking_row_name)).setText(item.get("name"));
            String time = item.get("hour") + " - " + item.get("hour_stop");
            if (Utils.isNotEmpty(item.get("area")))
                time += "  " + Utils.capitalizeFirstLetters(item.get("area"));
            ((TextView) view.findViewById(R.id.booking_row_time)).setText(time);

            String state = state(item);
            TextView availability = (TextView) view.findViewById(R.id.booking_row_availability);
            // Availability shows only for classes that have a state: available "4" reads as 4
            // followed by the available label.
            availability.setText(state.length() > 0 ? item.get("available") + " " + mContext.getString(R.string.text_available_items_number) : "");
            availability.setVisibility(state.length() > 0 ? View.VISIBLE : View.GONE);
            int status = stateText(state);
            ((TextView) view.findViewById(R.id.booking_row_status)).setText(status != 0 ? mContext.getString(status) : "");

            CircularImageView picture = (CircularImageView) view.findViewById(R.id.booking_row_image);
            String image = item.get("image");
            // The picture needs both the host's hasBookingLabelImage flag and a non-empty image
            // value.
            if (((BaseAppActivity) mContext).hasBookingLabelImage && Utils.isNotEmpty(image)) {
                picture.setVisibility(View.VISIBLE);
                // 56 dp in pixels: at density 2.0 this is 112, requested from the CDN as 112 by
                // 112.
                int size = Math.round(56 * mDensity);
                // The URL is placed in the view's tag before LoadImageForBooking runs on that
                // view.
                picture.setTag(UrlsFactory.getCdnUrl(image, size, size));
                // The border width comes from app_std_circular_image_border, 5 when missing or not
                // a number; user_status is passed to the loader too.
                new LoadImageForBooking(mContext, NumberUtils.toInt(IPConstants.getKeySafely("app_std_circular_image_border"), 5),
                        item.get("user_status"), true).execute(picture);
            } else {
                picture.setVisibility(View.GONE);
            }
        }
    }
}
