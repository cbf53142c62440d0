/*
 * Shows one class and the single action the user's state allows in it. onCreate takes the class id
 * and a token (from the intent, else the session) and may start the booking login. onResume then
 * calls load, which fetches the class with DetailTask when online or reads the stored planner row
 * when offline; both paths fill bookingMap and end in onCreateContentView. The state from
 * BookingListFragment.state picks the button: cancel runs CancelBookingTask, whose success reloads
 * through load, while book opens BookNowActivityNew. The static detailActivity holds the live
 * instance from onCreate until onDestroy.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.utils.Debug;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * A booking: one class of the planner ("uniqueid", or "id" from a push) with the user's state in
 * it and its places, opened from a push, from the user's bookings, or by BookNowActivityNew after
 * a booking. Here the user gives up a place or a waiting-list entry (bookingprovider task
 * "cancelbooking"), or books a class they hold nothing in with BookNowActivityNew, which closes
 * this screen (getDetailActivity) and opens it again once booked. With the InForYou booking login,
 * a user who has neither logged in nor skipped the login from here gets it first.
 */
public class BookingDetailActivity extends ZenteTixActivity {

    /**
     * Set in onCreate and handed out by getDetailActivity so another screen can finish this one;
     * onDestroy clears it.
     */
    private static BookingDetailActivity detailActivity;

    /**
     * Class id sent as uniqid to the planner and as booking_id with the cancel, and used to read
     * the stored row; while it is empty, load does nothing.
     */
    private String uniqueId = "";
    /**
     * Token sent to the planner when there is no booking login, and with the cancel; it stays null
     * when neither the intent nor the session supplies one.
     */
    private String tokenId;
    /**
     * The class as one flat map, from BookingListFragment.flatten or from the planner table;
     * onCreateContentView and the book click read it, so it must be set before either runs.
     */
    private ConcurrentHashMap<String, String> bookingMap;
    /**
     * Kept so a reload or onDestroy can cancel a request that is still running.
     */
    private DetailTask detailTask;
    private CancelBookingTask cancelTask;

    public static Activity getDetailActivity() {
        return detailActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailActivity = this;
        setContentView(R.layout.booking_detail_layout, R.id.booking_detail_scroll);

        // Either extra name is accepted; "uniqueid" wins when both are present.
        uniqueId = getIntent().hasExtra("uniqueid") ? getIntent().getStringExtra("uniqueid") : getIntent().getStringExtra("id");
        tokenId = getIntent().getStringExtra(UserData.KEY_TOKEN);
        // The session's token is used only when the session map holds more than one entry.
        if (Utils.isEmpty(tokenId)) {
            HashMap<String, String> session = SessionProvider.sessionManager(this);
            if (session.size() > 1)
                tokenId = session.get(UserData.KEY_TOKEN);
        }

        // The login opens on top unless the booking login has already succeeded or the user
        // skipped it from this screen; onResume runs load again when the user comes back.
        if (hasInForYouLogin() && Utils.isEmpty(mAppPreference.getString("auth_success"))
                && !"yes".equals(mAppPreference.getString("skipped_from_detail"))) {
            Intent login = new Intent(this, new LoginRouter().getLoginClass());
            login.putExtra("fromBookingDetail", true);
            login.putExtra("needOnlyToken", true);
            startActivity(login);
        }
    }

    /**
     * The booking is loaded each time the screen comes back, after a login as after a cancel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        if (Utils.isEmpty(uniqueId))
            return;
        // Online, a request still running is cancelled first; the progress dialog then stays up
        // until DetailTask.onPostExecute hides it.
        if (haveNetConnection()) {
            if (detailTask != null)
                detailTask.cancel(true);
            showProgressDialog();
            detailTask = new DetailTask();
            detailTask.run(detailTask.setupRequest());
        } else {
            // Offline, the row saved earlier by a detail or list load is read back by its
            // uniqueid; with no row, nothing on screen is rebuilt.
            Cursor c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, uniqueId);
            CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = converter(c);
            // The rows are converted before the cursor is passed to manageCursor.
            Utils.manageCursor(c);
            if (rows != null && rows.size() > 0) {
                bookingMap = rows.get(0);
                onCreateContentView();
            }
        }
    }

    /**
     * The class, its day and hours, the user's state, the places, and the action the state allows.
     */
    @Override
    public void onCreateContentView() {
        // Example: weekday "1" shows as Monday (in English) followed by the date.
        String weekDay = weekDayName(bookingMap.get("weekday"));
        ((TextView) findViewById(R.id.booking_detail_name)).setText(bookingMap.get("name"));
        ((TextView) findViewById(R.id.booking_detail_day)).setText(weekDay + " " + bookingMap.get("date"));
        String time = bookingMap.get("hour") + " - " + bookingMap.get("hour_stop");
        // The room is appended after two spaces only when it is non-empty.
        if (Utils.isNotEmpty(bookingMap.get("area")))
            time += "  " + Utils.capitalizeFirstLetters(bookingMap.get("area"));
        ((TextView) findViewById(R.id.booking_detail_time)).setText(time);

        // state is "" for classes that take no bookings, so the status text and all three counts
        // stay hidden.
        final String state = BookingListFragment.state(bookingMap);
        int status = BookingListFragment.stateText(state);
        ((TextView) findViewById(R.id.booking_detail_status)).setText(status != 0 ? getString(status) : "");
        showCount(R.id.booking_detail_booked, state, "booked", R.string.text_booked_items_number);
        showCount(R.id.booking_detail_queue, state, "queue", R.string.text_enqueued_items_number);
        showCount(R.id.booking_detail_available, state, "available", R.string.text_available_items_number);

        // Booked or enqueued gives cancel, available or full gives book; closed and "" leave style
        // null, which hides the button.
        CustomButton action = (CustomButton) findViewById(R.id.booking_detail_action);
        String style = null;
        if (state.equals("booked") || state.equals("enqueued")) {
            style = "cancelbooking";
            action.setText(R.string.booking_btn_cancel);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the cancel is refused with a toast before any task is created.
                    if (!haveNetConnection()) {
                        showOfflineToast3();
                        return;
                    }
                    cancelTask = new CancelBookingTask();
                    cancelTask.run(cancelTask.setupRequest());
                }
            });
        } else if (state.equals("available") || state.equals("full")) {
            style = "reserve";
            action.setText(R.string.book_now);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BookNowActivityNew gets the same extras a list page sends, with dayPosition
                    // passed on from this screen's own intent (0 when absent).
                    Intent intent = new Intent(BookingDetailActivity.this, BookNowActivityNew.class);
                    Utils.copyBundleValue("isChild", true, intent);
                    intent.putExtra("uniqueid", uniqueId);
                    intent.putExtra("defaultLocation", bookingMap.get("location_id"));
                    intent.putExtra("selectedDay", bookingMap.get("weekday"));
                    intent.putExtra("dayOfWeek", weekDayName(bookingMap.get("weekday")));
                    intent.putExtra("dayPosition", getIntent().getIntExtra("dayPosition", 0));
                    intent.putExtra(UserData.KEY_TOKEN, tokenId);
                    startActivity(intent);
                }
            });
        }
        if (style != null) {
            // The style also names the config key for the text color: booked gives
            // app_std_btn_text_color_cancelbooking, falling back to white.
            action.setBackgroundStateColors(style, true, false);
            action.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_btn_text_color_" + style), Color.WHITE));
        }
        action.setVisibility(style != null ? View.VISIBLE : View.GONE);
        // The scroll view is made visible only after the content is bound.
        findViewById(R.id.booking_detail_scroll).setVisibility(View.VISIBLE);
    }

    /**
     * The text is set even when the row stays hidden; the row shows only when the class has a
     * state and the map holds a value for key.
     */
    private void showCount(int viewId, String state, String key, int label) {
        TextView count = (TextView) findViewById(viewId);
        count.setText(bookingMap.get(key) + " " + getString(label));
        count.setVisibility(state.length() > 0 && Utils.isNotEmpty(bookingMap.get(key)) ? View.VISIBLE : View.GONE);
    }

    /**
     * The name of a planner week day (0 = Sunday); "" for none.
     */
    private static String weekDayName(String weekDay) {
        // Example: "3" reads getWeekdays()[4], Wednesday in English, as that array has Sunday at
        // index 1; "7", "-1" or a non-number give "".
        int day = NumberUtils.toInt(weekDay, -1);
        if (day < 0 || day > 6)
            return "";
        return Utils.capitalizeFirstLetters(new DateFormatSymbols(Locale.getDefault()).getWeekdays()[day + 1]);
    }

    /**
     * Both error and success messages use this one-button dialog.
     */
    private void alert(int title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.ok, null).show();
    }

    @Override
    protected void onDestroy() {
        if (detailTask != null)
            detailTask.cancel(true);
        if (cancelTask != null)
            cancelTask.cancel(true);
        // When a newer instance has already registered itself, the older one's destroy leaves it
        // in place.
        if (detailActivity == this)
            detailActivity = null;
        super.onDestroy();
    }

    /**
     * Fetches the class by uniqid, saves it in the planner table for offline loads, and hands it
     * to the screen.
     */
    private class DetailTask extends AsyncTask {

        private ConcurrentHashMap<String, String> result;

        DetailTask() {
            super(BookingDetailActivity.this, false);
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The logged URL masks token and pwd values: "&in4u_token=abc&pwd=x" is logged as
            // "&in4u_token=***&pwd=***".
            Debug.log("# BOOKING DETAIL URL : " + urls[0].replaceAll("(pwd|token)=[^&]*", "$1=***"));
            String json = queryRESTurl(BookingDetailActivity.this, urls[0], offlineBody, loadingDialog);
            try {
                JSONObject item = new JSONObject(json);
                // An answer with an error key, or one that fails to parse, leaves result null.
                if (!item.has("error")) {
                    result = BookingListFragment.flatten(item);
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
                    rows.add(result);
                    // Saving the row is what lets the offline branch of load find this class
                    // later.
                    mDatabaseHelper.createOrUpdate(rows, null, QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, "YES");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            hideProgressDialog();
            // On failure the previous bookingMap and screen are kept and an error dialog shows.
            if (result != null) {
                bookingMap = result;
                onCreateContentView();
            } else {
                alert(R.string.error, getString(R.string.error));
            }
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list) {
        }

        @Override
        public String setupRequest() {
            // Example: uniqid 42 with a session token and no booking login ends the query in
            // &uniqid=42&token=…&app_version=2.
            return getBaseUrl("getplanner") + "&uniqid=" + uniqueId + BookingListFragment.plannerUser(BookingDetailActivity.this, tokenId);
        }
    }

    /**
     * Gives up the user's place or waiting-list entry, as BookNowActivityNew books: the same
     * booking provider and user fields.
     */
    private class CancelBookingTask extends AsyncTask {

        /**
         * Null after the request means success; otherwise it holds the text for the error dialog.
         */
        private String error;

        CancelBookingTask() {
            super(BookingDetailActivity.this, true, R.string.data_sending_text);
        }

        @Override
        protected Void doInBackground(String... urls) {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("userid", MainApplication.getResourceDescriptor().getUser_id());
            dataMap.put("task", "cancelbooking");
            dataMap.put("booking_id", uniqueId);
            // Authentication follows the login in use: the booking login's stored token, otherwise
            // the session token.
            if (hasInForYouLogin())
                dataMap.put("in4u_token", mAppPreference.getString("auth_success"));
            else
                dataMap.put("token", tokenId);
            String customerid = mAppPreference.getString("customerid");
            // customerid is sent only when the preference returns non-null.
            if (customerid != null)
                dataMap.put("customerid", customerid);
            String json = queryRESTurlPost(BookingDetailActivity.this, urls[0], dataMap, offlineBody, loadingDialog);
            try {
                JSONObject answer = new JSONObject(json);
                // Any status other than success (in any letter case) is a failure; its message
                // comes from error.message when an error object exists, else from the top-level
                // message, and is "" when neither has one, which still counts as failure.
                if (!"success".equalsIgnoreCase(answer.optString("status"))) {
                    JSONObject envelope = answer.optJSONObject("error");
                    error = envelope != null ? envelope.optString("message") : answer.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An answer that cannot be parsed falls back to the generic error text.
                error = getString(R.string.error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            if (error != null) {
                alert(R.string.error, error);
            } else {
                alert(R.string.booking_success_title, getString(R.string.booking_cancelled));
                // After a successful cancel the class is fetched again, so the button turns from
                // cancel into book.
                load();
            }
        }

        @Override
        public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list) {
        }

        @Override
        public String setupRequest() {
            // Posts to the booking provider; the fields travel in the body built in
            // doInBackground.
            return getBaseUrl("bookingprovider.php?");
        }
    }
}
