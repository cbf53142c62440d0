/*
 * Shows a booking confirmation screen for one course session and sends a book or enqueue request
 * for it. onCreate reads the course id, location, day and token from the intent or the session,
 * then runs CourseDetailLoadTask. That task fetches the planner JSON, or reads the local
 * activities-planning table when offline, stores the first parsed map in bookingMap and posts
 * onCreateContentView to the UI thread. onCreateContentView derives a system status from the
 * availability counts and configures the action button. The button's click listener starts
 * ConfirmBookingTask, whose parsed reply goes into responseMap and triggers onCreateContentView
 * again, which now reads the counts from the reply. A recorded booking prepares backIntent, which
 * onBackPressed uses to reopen BookingDetailActivity.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.LocaleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BookNowActivityNew extends ZenteTixActivity {

	/**
	 * Unique id of the course session from the "uniqueid" extra; it is sent as uniqid in the
	 * planner request and as booking_id in the booking POST.
	 */
	private String course_uniqueId = "";
	private String location_id = "";
	/**
	 * Weekday index taken from the intent, sent as week_day and also turned into a localized
	 * weekday name when a booking is recorded.
	 */
	private String selectedDay = "";
	/**
	 * Course data from the detail load, either parsed JSON or a database row; onCreateContentView
	 * reads it without a null check, so it must be set before that method runs.
	 */
	private ConcurrentHashMap<String, String> bookingMap;
	/**
	 * Filled by parseDetailJSON from the "trainers" and "activities" arrays, one map per array
	 * element.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mTrainers;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mSchedules;
	private ConfirmBookingTask mConfirmBookingTask;
	private CourseDetailLoadTask mBookDetailTask;
	private LoadImageForBooking mLoadImageTask;
	private LinearLayout confirmBookingLayout, bookingLayout;
	private RelativeLayout courseImageContainer;
	private CircularImageView course_image;
	private TextView tvUserAction, tvCourseName, tvLocationHeld,tvDayOfMonth,tvMonth,tvHourRange,tvRoomHeld,tvHeaderAvailability;
	private TextView tv_booked_number, tv_booked_status, tv_available_number, tv_available_status, tv_queue_number, tv_queue_status;
	private CustomButton actionButton;
	private View bar1, bar2, bar3, bar4, bar5, bar6, bar7, bar8;
	private String tokenId;
	private View bookNowView;
	protected String week_day = "";
	private int dayPosition;
	/**
	 * Parsed booking reply; it stays empty until ConfirmBookingTask stores one, and whether it is
	 * empty decides where onCreateContentView reads its counts from.
	 */
	private ConcurrentHashMap<String, String> responseMap = new ConcurrentHashMap<String, String>();
	/**
	 * isButtonClicked blocks repeated taps until ConfirmBookingTask ends; isBookingDone together
	 * with backIntent drives back navigation; userBookedCorrectlyAlt is set when the POST reply
	 * has status "success" and handleActionButton consumes it once.
	 */
	private boolean isButtonClicked = false, isBookingDone = false, userBookedCorrectlyAlt = false;
	/**
	 * Intent for BookingDetailActivity, built once a booking is recorded and launched from
	 * onBackPressed.
	 */
	private Intent backIntent;

	/**
	 * Reads the course data from the intent and starts loading the course detail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log("# onCreate() " + this.getClass().getSimpleName());
		this.bookNowView = super.setContentView(R.layout.booking_confirmation_layout, R.id.body_container);
		// Without a "uniqueid" extra nothing is loaded and the screen keeps its bare layout.
		if ((this.getIntent() != null) && this.getIntent().hasExtra("uniqueid")) {
			this.course_uniqueId = this.getIntent().getStringExtra("uniqueid");
			this.location_id = this.getIntent().getStringExtra("defaultLocation");
			this.selectedDay = this.getIntent().getStringExtra("selectedDay");
			this.dayPosition = this.getIntent().getIntExtra("dayPosition", 0);
			this.week_day = this.getIntent().getStringExtra("dayOfWeek");
			// A non-empty token in the intent wins; otherwise the session map is used only when it
			// holds more than one entry.
			if (this.getIntent().hasExtra(UserData.KEY_TOKEN) && Utils.isNotEmpty(this.getIntent().getStringExtra(UserData.KEY_TOKEN))) {
				this.tokenId = this.getIntent().getStringExtra(UserData.KEY_TOKEN);
			} else {
				final HashMap<String, String> loginMap = SessionProvider.sessionManager(this);
				if (loginMap.size() > 1) {
					this.tokenId = loginMap.get(UserData.KEY_TOKEN);
				}
			}
			if (Utils.isNotEmpty(this.course_uniqueId)) {
				// The progress dialog shown here is hidden at the end of onCreateContentView.
				this.showProgressDialog();
				this.mBookDetailTask = new CourseDetailLoadTask(this.course_uniqueId, true);
				// The task receives the URL built by setupRequest; its result reaches the UI
				// through runOnUiThread.
				this.mBookDetailTask.run(this.mBookDetailTask.setupRequest());
			}

		}

	}

	/**
	 * Fills the booking screen with the course data and the booking response.
	 */
	@Override
	public void onCreateContentView() {
		// The rest of the method sits in the finally block, so it runs even if this first lookup
		// throws; the views are resolved again there.
		try {
			resolveLayoutElements(this.bookNowView);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {

			this.bookNowView = resolveLayoutElements(this.bookNowView);

			// These values come from bookingMap, filled either from the planner JSON or from the
			// database row.
			final String course_name = this.bookingMap.get("name");
			final String hour_start = this.bookingMap.get("hour");
			final String hour_stop = this.bookingMap.get("hour_stop");
			final String room_held = this.bookingMap.get("area");
			final String image = this.bookingMap.get("image");
			final String dateString = this.bookingMap.get("date");
			this.tvUserAction.setText(getString(R.string.booking_user_action));
			this.tvHeaderAvailability.setText(getString(R.string.course_availability_text));

			try {
				// splitDate must return "day" and "month" entries; any failure is only logged and
				// the two date fields keep their layout text.
				HashMap<String, String> splitedDate = TimeDateUtils.splitDate(this.getActivity(), dateString);
				Debug.log("# PRINTINT DATE MAP.");
				HashMapUtils.printStringMap(splitedDate);
				this.tvDayOfMonth.setText(splitedDate.get("day"));
				this.tvMonth.setText(splitedDate.get("month"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.tvHourRange.setText(hour_start.concat(" - ").concat(hour_stop));
			this.tvRoomHeld.setText(Utils.capitalizeFirstLetters(room_held));
			String booked_ietm = "";
			String enqueued_ietm = "";
			String available_ietm = "";
			String isBookAble = "";
			String isClosed = "";
			String user_status = "";
			String system_status = "";

			// A non-empty responseMap means a booking reply has arrived; an empty one means this
			// is the first display built from course data.
			if ((this.responseMap != null) && (this.responseMap.size() > 0)) {
				// code and message appear here only when the reply's "error" or "data" object
				// carried them; codes 110, 108 and 120 get their own strings and any other code
				// gets a generic error, each in a dialog whose OK button leaves the screen.
				if (this.responseMap.containsKey("code") && this.responseMap.containsKey("message")) {
					if ((this.responseMap.get("code") != null) && (this.responseMap.get("message") != null)) {
						if (this.responseMap.get("code").equals("110")) {
							final String msg = this.responseMap.get("message");
							this.onBookingAlert(R.string.text_title_for_error_110, R.string.text_message_for_error_110, null, "-ve");
						} else if (this.responseMap.get("code").equals("108")) {
							final String msg = this.responseMap.get("message");
							this.onBookingAlert(R.string.text_title_for_error_108, R.string.text_message_for_error_108, null, "-ve");
						} else if (this.responseMap.get("code").equals("120")) {
							final String msg = this.responseMap.get("message");
							this.onBookingAlert(R.string.text_title_for_error_120, R.string.text_message_for_error_120, null, "-ve");
						} else {
							final String msg = this.responseMap.get("message");
							this.onBookingAlert(R.string.booking_success_title, R.string.error, null, "-ve");
						}
					}
				} else {
					// Success branch: the counts come from the reply's data keys, and isClosed is
					// forced to "0", so getSystemStatus cannot return closed_system here.
					booked_ietm = this.responseMap.get("reservation_count");
					enqueued_ietm = this.responseMap.get("queue_count");
					available_ietm = this.responseMap.get("available_units");
					isBookAble = this.responseMap.get("is_bookable");
					isClosed = "0";
					// The button tag sent with the request decides the status: "enqueueitem" gives
					// "enqueued" and anything else, such as "bookitem", gives "booked"; only
					// "booked" records the booking and builds backIntent.
					user_status = (this.mConfirmBookingTask != null && "enqueueitem".equals(this.mConfirmBookingTask.task)) ? "enqueued" : "booked";
					if (this.responseMap.get("published").equals("1")) {
					}
					if (user_status.equalsIgnoreCase("booked")) {
						this.isBookingDone = true;
						if (this.isBookingDone) {
							// Closes the open detail screen, so that backIntent opens a fresh one.
							if (BookingDetailActivity.getDetailActivity() != null) {
								BookingDetailActivity.getDetailActivity().finish();
							}
							final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
							final String[] weekDays = dateFormatSymbols.getWeekdays();
							// getWeekdays() leaves index 0 empty and starts at Sunday in index 1,
							// so a selectedDay of "0" gives index 1 (Sunday) and "6" gives index 7
							// (Saturday).
							final String weekDay = Utils.capitalizeFirstLetters(weekDays[Integer.valueOf(this.selectedDay) + 1]);
							// The extras mirror the ones onCreate reads, plus full_detail and
							// actionDone.
							this.backIntent = new Intent(this, BookingDetailActivity.class);
							this.backIntent.putExtra("uniqueid", this.course_uniqueId);
							this.backIntent.putExtra("full_detail", true);
							this.backIntent.putExtra("dayOfWeek", weekDay);
							this.backIntent.putExtra("selectedDay", this.selectedDay);
							this.backIntent.putExtra("dayPosition", this.dayPosition);
							this.backIntent.putExtra("defaultLocation", this.location_id);
							this.backIntent.putExtra(UserData.KEY_TOKEN, this.tokenId);
							this.backIntent.putExtra("actionDone", "yes");

						}
					}
				}
			} else {
				// First display: is_bookable is "yes" when the JSON had booking_options and "NO"
				// when its is_bookable was not "1"; closed may be absent, and the status step
				// below then requires it to be present.
				booked_ietm = this.bookingMap.get("booked");
				enqueued_ietm = this.bookingMap.get("queue");
				available_ietm = this.bookingMap.get("available");
				isBookAble = this.bookingMap.get("is_bookable");
				isClosed = this.bookingMap.get("closed");
				user_status = this.bookingMap.get("user_status");
				this.isBookingDone = false;
			}

			int queued_number;
			int available_number;
			try {
				// A status is computed only when both counts are non-empty digit strings and
				// isBookAble and isClosed are both non-empty; otherwise system_status stays "".
				// Example: available "3", queue "0", is_bookable "yes", closed "0" gives
				// available_system. isNumeric rejects "-1", so negative counts never reach
				// getSystemStatus.
				if (Utils.isNotEmpty(enqueued_ietm) && Utils.isNotEmpty(available_ietm) && StringUtils.isNumeric(enqueued_ietm) && StringUtils.isNumeric(available_ietm)) {
					queued_number = Integer.valueOf(enqueued_ietm);
					available_number = Integer.valueOf(available_ietm);
					if (!(Utils.isNotEmpty(isBookAble) && Utils.isNotEmpty(isClosed)) || !((available_number + queued_number) > -1)) {

					} else {
						system_status = getSystemStatus(isBookAble, isClosed, available_number, queued_number);
					}
				}
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}

			Debug.log("# USER STATUS: " + user_status + " SYSTEM STATUS: " + system_status);

			if (StringUtils.isEmpty(system_status)) {
				this.bookingLayout.setVisibility(View.GONE);
			}
			// An empty status matches neither value, so only available_system or queued_system
			// shows the booking section and the button.
			if (!(system_status.equalsIgnoreCase("available_system") || system_status.equalsIgnoreCase("queued_system"))) {

				this.bookingLayout.setVisibility(View.GONE);

			} else {
				this.bookingLayout.setVisibility(View.VISIBLE);
				int boarder;

				if (Utils.isNotEmpty(image)) {
					this.courseImageContainer.setVisibility(View.VISIBLE);
					// The default size is "90x90c"; otherwise each configured dimension is
					// multiplied by the screen density and rounded, so 60 at density 2.0 gives
					// "120x120c". If either parse fails, the whole expression is skipped and the
					// default stays.
					String image_size = "90x90c";
					try {
						image_size = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * this.density)) + "x"
								+ String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * this.density)) + "c";
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// URL layout: CDN base, then user id, then "/", the size string, "/" and the
					// image name.
					final String imageUrl = IPConstants.getKeySafely("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + image_size + "/" + image;
					// The border defaults to 5 and is replaced only when the setting parses as an
					// integer.
					boarder = 5;
					if (IPConstants.app_settings.containsKey("app_std_circular_image_border") && (IPConstants.getKeySafely("app_std_circular_image_border") != null)) {
						try {
							boarder = Integer.parseInt(IPConstants.app_settings.get("app_std_circular_image_border"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// onCreateContentView runs again after a booking reply, so an image load from
					// the earlier pass is cancelled first.
					if (this.mLoadImageTask != null) {
						this.mLoadImageTask.cancel(true);
					}
					this.mLoadImageTask = new LoadImageForBooking(this.getActivity(), boarder, user_status, true);
					// The image view carries the URL in its tag before it is handed to the task.
					this.course_image.setTag(imageUrl);
					this.mLoadImageTask.execute(this.course_image);
				} else {
					this.courseImageContainer.setVisibility(View.GONE);

				}

				this.tvCourseName.setText(course_name != null ? course_name.toUpperCase() : "");
				// The location name comes from the first column of the first row; an empty cursor
				// leaves the subtitle unchanged.
				if ((this.location_id != null) && (!this.location_id.equals(""))) {
					final Cursor cLocation = this.mDatabaseHelper.getLocationNameById(this.location_id);
					cLocation.moveToFirst();
					if (cLocation.getCount() > 0) {
						this.tvLocationHeld.setText(Utils.capitalizeFirstLetters(cLocation.getString(0)));
					}
					Utils.manageCursor(cLocation);
				}
				this.tv_booked_number.setText(booked_ietm);
				this.tv_queue_number.setText(enqueued_ietm);
				this.tv_available_number.setText(available_ietm);
				this.tv_queue_status.setText(getString(R.string.text_enqueued_items_number));
				this.tv_booked_status.setText(getString(R.string.text_booked_items_number));
				this.tv_available_status.setText(getString(R.string.text_available_items_number));
				// Singular labels are used for counts of 0 or 1, and only under an Italian locale;
				// a non-numeric count such as "" throws, is caught, and the plural labels stay.
				try {
					final int int_booked_items = Integer.valueOf(booked_ietm);
					final int int_available_items = Integer.valueOf(available_ietm);
					if (int_booked_items > -1 && int_booked_items < 2) {
						// The locale is compared with both Locale.ITALY (it_IT) and Locale.ITALIAN
						// (it), so either form matches.
						if (LocaleUtils.getInstance().getLocale(this.mContext).equals(Locale.ITALY) || LocaleUtils.getInstance().getLocale(this.mContext).equals(Locale.ITALIAN)) {
							this.tv_booked_status.setText(getString(R.string.text_booked_items_number_singular));
						}

					}
					if (int_available_items > -1 && int_available_items < 2) {
						if (LocaleUtils.getInstance().getLocale(this.mContext).equals(Locale.ITALY) || LocaleUtils.getInstance().getLocale(this.mContext).equals(Locale.ITALIAN)) {
							this.tv_available_status.setText(getString(R.string.booking_status_available_singular));
						}
					}
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}

				// Setting fonts for the text fields on the booking screen.

				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal"))

				{
					// Each font group is applied only when its own setting key exists; fields
					// without a configured font keep the layout's typeface.
					final String font_name = IPConstants.getKeySafely("app_std_booking_texts_font_normal");
					final Typeface font = FontManager.getInstance(this.mContext).getFont(font_name);
					this.tvUserAction.setTypeface(font);
					this.tvDayOfMonth.setTypeface(font);
					this.tvMonth.setTypeface(font);
					this.tvHeaderAvailability.setTypeface(font);
					this.tv_booked_number.setTypeface(font);
					this.tv_queue_number.setTypeface(font);
					this.tv_available_number.setTypeface(font);
					this.tv_booked_status.setTypeface(font);
					this.tv_queue_status.setTypeface(font);
					this.tv_available_status.setTypeface(font);
				}

				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold"))

				{
					final String fontName = IPConstants.getKeySafely("app_std_booking_texts_font_bold");
					final Typeface font = FontManager.getInstance(this.mContext).getFont(fontName);
					this.tvCourseName.setTypeface(font);
					this.tvHourRange.setTypeface(font);
				}

				if (IPConstants.app_settings.containsKey("app_std_booking_texts_font_italic"))

				{
					final String fontName = IPConstants.getKeySafely("app_std_booking_texts_font_italic");
					final Typeface font = FontManager.getInstance(this.mContext).getFont(fontName);
					this.tvLocationHeld.setTypeface(font);
					this.tvRoomHeld.setTypeface(font);
				}

				// Gray defaults to Color.GRAY and is overridden only when the setting key exists
				// with a non-null value.
				int gray_color = Color.GRAY;
				if (IPConstants.app_settings.containsKey("app_std_booking_texts_color_gray") && (IPConstants.getKeySafely("app_std_booking_texts_color_gray") != null)) {
					gray_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_texts_color_gray"));
				}

				this.tvDayOfMonth.setTextColor(gray_color);
				this.tvMonth.setTextColor(gray_color);
				this.tvHourRange.setTextColor(gray_color);
				this.tvRoomHeld.setTextColor(gray_color);

				// Background and line colors are changed only when configured; otherwise the
				// layout's colors stay.
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_bg_color") && (IPConstants.getKeySafely("app_std_booking_layout_bg_color") != null)) {
					final int global_bg_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_bg_color"));
					this.confirmBookingLayout.setBackgroundColor(global_bg_color);
				}

				if (IPConstants.app_settings.containsKey("app_std_booking_layout_booknow_bg_color") && (IPConstants.getKeySafely("app_std_booking_layout_booknow_bg_color") != null)) {
					final int loacl_bg_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_booknow_bg_color"));
					this.bookingLayout.setBackgroundColor(loacl_bg_color);
				}
				if (IPConstants.app_settings.containsKey("app_std_booking_layout_line_color") && (IPConstants.getKeySafely("app_std_booking_layout_line_color") != null)) {
					final int bar_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_layout_line_color"));
					this.bar1.setBackgroundColor(bar_color);
					this.bar2.setBackgroundColor(bar_color);
					this.bar3.setBackgroundColor(bar_color);
					this.bar4.setBackgroundColor(bar_color);
					this.bar5.setBackgroundColor(bar_color);
					this.bar6.setBackgroundColor(bar_color);
					this.bar7.setBackgroundColor(bar_color);
					this.bar8.setBackgroundColor(bar_color);

				}

				// Each count column uses one color for its number text and for its rounded status
				// label; the defaults are gray, yellow and green.
				int booked_color = Color.GRAY;
				if (IPConstants.app_settings.containsKey("app_std_booking_booked_item_color") && (IPConstants.getKeySafely("app_std_booking_booked_item_color") != null)) {
					booked_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_booked_item_color"));
				}
				this.tv_booked_number.setTextColor(booked_color);
				Utils.drawRoundedView(this.tv_booked_status, 16, booked_color, booked_color, 2);

				int queue_color = Color.YELLOW;
				if (IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && (IPConstants.getKeySafely("app_std_booking_queue_item_color") != null)) {
					queue_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
				}
				this.tv_queue_number.setTextColor(queue_color);
				Utils.drawRoundedView(this.tv_queue_status, 16, queue_color, queue_color, 2);

				int available_color = Color.GREEN;
				if (IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && (IPConstants.getKeySafely("app_std_booking_available_item_color") != null)) {
					available_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
				}
				this.tv_available_number.setTextColor(available_color);
				Utils.drawRoundedView(this.tv_available_status, 16, available_color, available_color, 2);

				// handleActionButton may set the button's label, tag and listener or hide it; the
				// tag it sets becomes the task name sent to the server.
				if (this.actionButton != null && system_status != null && user_status != null) {
					Debug.log("# ENTRO IN HANDLE");
					this.actionButton = handleActionButton(this.actionButton, system_status, user_status, this.haveNet);
				} else {
					Debug.log("# NON ENTRO IN HANDLE");
				}
			}

		}
		// This runs whether or not the booking section is shown: bars 5 and 8 become visible, the
		// progress dialog closes and the body appears.
		this.findViewById(R.id.bar5).setVisibility(View.VISIBLE);
		this.findViewById(R.id.bar8).setVisibility(View.VISIBLE);
		this.hideProgressDialog();
		this.confirmBookingLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Method to read the InForYou token contained in the shared preferences.
	 * 
	 * @return The InForYou token contained in the shared preferences.
	 */
	private String getIn4UToken() {
		// Returns the value stored under "auth_success", which is sent as in4u_token in both
		// requests.
		return this.mAppPreference.getString("auth_success");
	}

	/**
	 * URL-encodes a value used as a query parameter.
	 */
	private static String encodeParam(String value) {
		// UTF-8 is a charset every Java platform must support, so the raw-value fallback is not
		// expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The parser for the booking detail JSON.
	 * 
	 * @param json
	 *            The JSON returned by the server.
	 * @return A list holding the map of the course data, or null if the parsing fails.
	 */
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String json) {
		// Flattens the top-level keys into one map; the result always holds exactly that one map,
		// or is null when any exception occurs, such as invalid JSON or a listed key of the wrong
		// JSON type.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(json);
			final Iterator<?> keys = jObject.keys();
			final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				// loop to get the dynamic key
				final String currentKey = (String) keys.next();
				// These four keys are expanded specially and are not copied into the map as raw
				// strings.
				if (currentKey.equalsIgnoreCase("trainers") || currentKey.equalsIgnoreCase("activities") || currentKey.equalsIgnoreCase("gallerypreview") || currentKey.equalsIgnoreCase("booking_options")) {
					if (currentKey.equalsIgnoreCase("booking_options")) {
						JSONObject bookObj = jObject.getJSONObject(currentKey);
						final Iterator<?> bookKeys = bookObj.keys();

						while (bookKeys.hasNext()) {
							String curBookKey = (String) bookKeys.next();
							// Each booking_options entry is copied into the top-level map and sets
							// is_bookable to "yes", so an empty booking_options object leaves
							// is_bookable unset.
							dataMap.put(curBookKey, bookObj.optString(curBookKey));
							dataMap.put("is_bookable", "yes");
						}
					} else if (currentKey.equalsIgnoreCase("trainers")) {
						this.mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						final JSONArray mJSONTrainers = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONTrainers.length(); i++) {

							final JSONObject innerJObject = mJSONTrainers.getJSONObject(i);
							final Iterator<?> innerKeys = innerJObject.keys();
							final ConcurrentHashMap<String, String> trainerMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								final String currentInnerKey = (String) innerKeys.next();
								trainerMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
								trainerMap.put("course_uniqueid", dataMap.get("uniqueid"));

							}
							this.mTrainers.add(trainerMap);
						}
					} else if (currentKey.equalsIgnoreCase("activities")) {
						// Each call replaces the schedule list, so only the latest parsed detail
						// is kept.
						this.mSchedules = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
						final JSONArray mJSONSchedules = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONSchedules.length(); i++) {
							final JSONObject innerJObject = mJSONSchedules.getJSONObject(i);
							final Iterator<?> innerKeys = innerJObject.keys();
							final ConcurrentHashMap<String, String> scheduleMap = new ConcurrentHashMap<String, String>();
							while (innerKeys.hasNext()) {
								final String currentInnerKey = (String) innerKeys.next();
								scheduleMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							}
							this.mSchedules.add(scheduleMap);
						}
					} else if (currentKey.equalsIgnoreCase("gallerypreview")) {
						final JSONArray mJSONGalleryImages = jObject.getJSONArray(currentKey);
						for (int i = 0; i < mJSONGalleryImages.length(); i++) {
							final String innerItem = mJSONGalleryImages.optString(i);
							// Gallery entries are appended as strings and earlier entries are not
							// cleared.
							this.mGalleryImages.add(innerItem);
						}
					}
				} else if (currentKey.equalsIgnoreCase("is_bookable")) {
					// A value other than "1" marks the session "NO" and blanks the booking fields;
					// "1" stores nothing, so a bookable session with no booking_options has no
					// is_bookable entry, and onCreateContentView then hides the booking section.
					if (currentKey.equalsIgnoreCase("is_bookable") && !(jObject.optString(currentKey).equals("1"))) {
						dataMap.put("is_bookable", "NO");
						dataMap.put("available", "");
						dataMap.put("booked", "");
						dataMap.put("queue", "");
						dataMap.put("booking_id", "");
						dataMap.put("user_status", "");
						dataMap.put("checked_in", "");
						dataMap.put("user_can_checkin", "");
					}
				} else {
					// Any other key is copied as a string through optString.
					dataMap.put(currentKey, jObject.optString(currentKey));
				}
			}
			mDetailData.add(dataMap);
		} catch (final Exception ex) {
			ex.printStackTrace();
			mDetailData = null;
		}
		return mDetailData;
	}

	/**
	 * Merges the keys of the reply's "error" and "data" objects into one map. The top-level code
	 * and message are not stored; when both are non-empty they raise an alert on the UI thread.
	 * Returns a one-map list, or null on any parsing exception.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseResponseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDetailData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		JSONObject jObject;
		try {
			String code = "", message = "";
			jObject = new JSONObject(json);
			final Iterator<?> keys = jObject.keys();
			final ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
			while (keys.hasNext()) {
				// loop to get the dynamic key
				final String currentKey = (String) keys.next();
				if (currentKey.equalsIgnoreCase("error")) {
					// A JSON null under "error" is skipped.
					if (!jObject.isNull(currentKey)) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						final Iterator<?> errorKey = dataObj.keys();
						while (errorKey.hasNext()) {
							String curDataKey = (String) errorKey.next();
							dataMap.put(curDataKey, dataObj.optString(curDataKey));
						}
					}
				} else if (currentKey.equalsIgnoreCase("data")) {
					// "data" is merged only when it is a JSON object; an array or a plain value is
					// ignored.
					if (!jObject.isNull(currentKey) && (jObject.get(currentKey) instanceof JSONObject)) {
						JSONObject dataObj = jObject.getJSONObject(currentKey);
						final Iterator<?> bookKeys = dataObj.keys();
						while (bookKeys.hasNext()) {
							String curDataKey = (String) bookKeys.next();
							dataMap.put(curDataKey, dataObj.optString(curDataKey));
						}
					}
				} else if (currentKey.equalsIgnoreCase("code")) {
					code = jObject.optString(currentKey);
				} else if (currentKey.equalsIgnoreCase("message")) {
					message = jObject.optString(currentKey);
				}
			}

			// The caller runs on a background thread, hence runOnUiThread; the non-empty message
			// string overrides the resource id 0.
			if (!TextUtils.isEmpty(code)) {
				if (!TextUtils.isEmpty(message)) {
					final String alertMessage = message;
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BookNowActivityNew.this.onBookingAlert(R.string.booking_success_title, 0, alertMessage, "-ve");
						}
					});
				}
			}
			mDetailData.add(dataMap);
		} catch (final Exception ex) {
			ex.printStackTrace();
			mDetailData = null;
		}
		return mDetailData;
	}

	/**
	 * Refreshes the view with the course data read from the database.
	 * 
	 * @param refreshedText
	 *            The unique id of the course.
	 */
	private void onRefreshContentView(String refreshedText) {
		// Reloads the course row from the local planning table and redraws; the body stays hidden
		// until onCreateContentView shows it again.
		this.showProgressDialog();
		this.confirmBookingLayout.setVisibility(View.GONE);
		Cursor c = null;
		this.mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		if ((refreshedText != null) && (refreshedText.trim().length() != 0)) {
			c = this.mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, refreshedText);
			c.moveToFirst();
			if (c.getCount() > 0) {
				// Only the first converted row is used as bookingMap.
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = this.converter(c);
				this.bookingMap = new ConcurrentHashMap<String, String>();
				if ((bookingData != null) && (bookingData.size() > 0)) {
					this.bookingMap = bookingData.get(0);
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BookNowActivityNew.this.onCreateContentView();
						}
					});
				}
			}
		}
		Utils.manageCursor(c);
	}

	/**
	 * Method to change the button state according to booking state.
	 * 
	 * @param bookBtnObj
	 *            The booking action button.
	 * @param systemStatus
	 *            The status of the workshop from the server point of view.
	 * @param userStatus
	 *            The status of the user in the context of that particular workshop in its specific date.
	 * @return The updated {@link CustomButton}.
	 */
	private CustomButton handleActionButton(CustomButton bookBtnObj, String systemStatus, String userStatus, boolean haveInternet) {

		Debug.log("# RESPONSE MAP 2 : " + this.userBookedCorrectlyAlt);
		if (bookBtnObj != null) {

			if ((systemStatus != null) && (userStatus != null)) {
				// After a successful POST an "available" user becomes booked or enqueued,
				// depending on the system status; the flag is then cleared so this happens only
				// once per reply.
				if (this.userBookedCorrectlyAlt) {
					if (systemStatus.equalsIgnoreCase("available_system") && userStatus.equalsIgnoreCase("available")) {
						userStatus = "booked";
						this.isBookingDone = true;
					} else if (systemStatus.equalsIgnoreCase("queued_system") && userStatus.equalsIgnoreCase("available")) {
						userStatus = "enqueued";
						this.isBookingDone = true;
					}
					this.userBookedCorrectlyAlt = false;
				}
				// With the "justLogin" extra an already-booked session hides the button and
				// prepares backIntent without showing a dialog.
				if (userStatus.equalsIgnoreCase("booked") && this.getIntent().hasExtra("justLogin")) {
					bookBtnObj.setVisibility(View.GONE);
					this.tvUserAction.setText(getString(R.string.text_message_of_booking_status1));
					this.isBookingDone = true;
					if (this.isBookingDone) {
						if (BookingDetailActivity.getDetailActivity() != null) {
							BookingDetailActivity.getDetailActivity().finish();
						}
						final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
						final String[] weekDays = dateFormatSymbols.getWeekdays();
						final String weekDay = Utils.capitalizeFirstLetters(weekDays[Integer.valueOf(this.selectedDay) + 1]);
						this.backIntent = new Intent(this, BookingDetailActivity.class);
						this.backIntent.putExtra("uniqueid", this.course_uniqueId);
						this.backIntent.putExtra("full_detail", true);
						this.backIntent.putExtra("dayOfWeek", weekDay);
						this.backIntent.putExtra("selectedDay", this.selectedDay);
						this.backIntent.putExtra("dayPosition", this.dayPosition);
						this.backIntent.putExtra("defaultLocation", this.location_id);
						this.backIntent.putExtra(UserData.KEY_TOKEN, this.tokenId);
						this.backIntent.putExtra("actionDone", "yes");

					}
				} else {

					// The tags "bookitem" and "enqueueitem" set here are read back by
					// positiveListener as the task parameter.
					if (systemStatus.equalsIgnoreCase("available_system") && userStatus.equalsIgnoreCase("available")) {
						bookBtnObj.setText(this.getString(R.string.btn_confirm_booking));
						bookBtnObj.setTextColor(Color.WHITE);
						bookBtnObj.setTag("bookitem");
						bookBtnObj.setOnClickListener(this.positiveListener);
						bookBtnObj.setBackgroundStateColors("reserve", true, false);
					}

					else if (systemStatus.equalsIgnoreCase("queued_system") && userStatus.equalsIgnoreCase("available")) {
						bookBtnObj.setText(this.getString(R.string.btn_confirm_to_enqueue));
						bookBtnObj.setTextColor(Color.BLACK);
						bookBtnObj.setTag("enqueueitem");
						bookBtnObj.setOnClickListener(this.positiveListener);
						bookBtnObj.setBackgroundStateColors("enqueue", true, false);
					} else if (userStatus.equalsIgnoreCase("booked")) {

						// Booked and enqueued states hide the button and show a success dialog
						// whose OK button leaves the screen; any other combination leaves the
						// button as the layout defines it.
						bookBtnObj.setVisibility(View.GONE);
						this.tvUserAction.setText(this.getString(R.string.text_message_of_confirmation1));
						this.onBookingAlert(R.string.booking_success_title, R.string.text_message_of_confirmation1, "", "+ve");
					} else if (userStatus.equalsIgnoreCase("enqueued")) {
						bookBtnObj.setVisibility(View.GONE);
						this.tvUserAction.setText(this.getString(R.string.text_message_of_confirmation2));
						this.onBookingAlert(R.string.booking_success_title, R.string.text_message_of_confirmation2, "", "+ve");
					}
				}

				// Clickability follows haveNet, which positiveListener updates on each tap.
				bookBtnObj.setClickable(haveInternet);
				bookBtnObj.setEnabled(haveInternet);
			} else {
				bookBtnObj.setVisibility(View.GONE);
			}

		}
		return bookBtnObj;
	}

	// Reads the button color of the given component from the app settings.
	protected int getActionBtnColor(String componentName) {
		// The key is the prefix plus the component name, so "reserve" reads
		// "app_std_btn_color_reserve"; the color stays light gray when that key is unset.
		int color = Color.LTGRAY;
		final String key = "app_std_btn_color_".concat(componentName);
		if (IPConstants.app_settings.containsKey(key) && IPConstants.getKeySafely(key) != null) {
			color = ColorParser.parseColor(IPConstants.getKeySafely(key));
		}
		return color;
	}

	/**
	 * Little method that return the system status according to isBookable, isClosed status.
	 * 
	 * @param isBookAble
	 * @param isClosed
	 * @return
	 */
	private String getSystemStatus(String isBookAble, String isClosed, int available, int queue) {
		String status = "";
		// Outcomes: ("NO", any) gives free_system; ("yes", "1") gives closed_system; ("yes", "0",
		// 0 available, 2 queued) gives queued_system; ("1", "0", 4, 0) gives available_system; a
		// negative available count gives other_system. An empty isClosed counts as "0".
		if (!Utils.isNotEmpty(isBookAble) || !(isBookAble.equalsIgnoreCase("yes") || isBookAble.equals("1"))) {
			status = "free_system";
		} else {
			if ((!TextUtils.isEmpty(isClosed) ? isClosed : "0").equals("1")) {
				status = "closed_system";
			} else {
				if ((available == 0) && (queue >= 0)) {
					status = "queued_system";
				} else if (available > 0) {
					status = "available_system";
				} else {
					status = "other_system";
				}
			}
		}
		return status;
	}

	/**
	 * Small method to resolve the references of the layout XMLs.
	 */
	private View resolveLayoutElements(View swipeView) {

		// A null view is returned unchanged and no field is touched; a failed lookup or cast is
		// only logged, and fields assigned before the failure keep their new values.
		if (swipeView != null) {
			try {

				// body_container is also the container id that onCreate passes to setContentView.
				this.confirmBookingLayout = (LinearLayout) swipeView.findViewById(R.id.body_container);
				this.bookingLayout = (LinearLayout) swipeView.findViewById(R.id.layout_book_now);

				this.courseImageContainer = (RelativeLayout) swipeView.findViewById(R.id.course_image_container);
				this.course_image = (CircularImageView) swipeView.findViewById(R.id.course_image);
				this.tvUserAction = (TextView) swipeView.findViewById(R.id.title_book_now);
				this.tvCourseName = (TextView) swipeView.findViewById(R.id.course_title);
				this.tvLocationHeld = (TextView) swipeView.findViewById(R.id.course_subtitle);
				this.tvDayOfMonth = (TextView) swipeView.findViewById(R.id.tvDayOfMonth);
				this.tvMonth = (TextView) swipeView.findViewById(R.id.tvMonth);
				this.tvHourRange = (TextView) swipeView.findViewById(R.id.tvHourRange);
				this.tvRoomHeld = (TextView) swipeView.findViewById(R.id.tvRoomHeld);
				this.tvHeaderAvailability = (TextView) swipeView.findViewById(R.id.tvHeaderAvailability);

				this.tv_booked_number = (TextView) swipeView.findViewById(R.id.booked_number);
				this.tv_booked_status = (TextView) swipeView.findViewById(R.id.booked_status);
				this.tv_queue_number = (TextView) swipeView.findViewById(R.id.queue_number);
				this.tv_queue_status = (TextView) swipeView.findViewById(R.id.queue_status);
				this.tv_available_number = (TextView) swipeView.findViewById(R.id.available_number);
				this.tv_available_status = (TextView) swipeView.findViewById(R.id.available_status);
				
				
				this.bar1 = swipeView.findViewById(R.id.bar1);
				this.bar2 = swipeView.findViewById(R.id.bar2);
				this.bar3 = swipeView.findViewById(R.id.bar3);
				this.bar4 = swipeView.findViewById(R.id.bar4);
				this.bar5 = swipeView.findViewById(R.id.bar5);
				this.bar6 = swipeView.findViewById(R.id.bar6);
				this.bar7 = swipeView.findViewById(R.id.bar7);
				this.bar8 = swipeView.findViewById(R.id.bar8);

				this.actionButton = (CustomButton) swipeView.findViewById(R.id.booking_action_btn);
				
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return swipeView;
	}

	/**
	 * Little method to create the dialog after booking process.
	 */
	private void onBookingAlert(final int title, final int message, String messageString, final String response) {
		// A non-empty messageString wins over the message resource id. "+ve" adds the success
		// icon, "-ve" the alert icon, and any other value adds no icon. The OK button cancels the
		// dialog and calls onBackPressed, so every alert from this method ends the screen.
		try {
			final AlertDialog.Builder customdialog = new AlertDialog.Builder(this);
			customdialog.setTitle(title);
			if (Utils.isEmpty(messageString)) {
				customdialog.setMessage(message);
			} else {
				customdialog.setMessage(messageString);
			}

			if (response.equalsIgnoreCase("+ve")) {
				customdialog.setIcon(R.drawable.icon_success);
			} else if (response.equalsIgnoreCase("-ve")) {
				customdialog.setIcon(R.drawable.icon_alert);
			}
			customdialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					BookNowActivityNew.this.onBackPressed();
				}

			});
			customdialog.show();
		} catch (final Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the booking detail again when a booking was done.
	 */
	@Override
	public void onBackPressed() {
		// With a recorded booking, backIntent is started with "isChild" set and the activity then
		// closes; otherwise back works as usual.
		if (this.isBookingDone && (this.backIntent != null)) {
			Debug.log("# CALLING BACK INTENT");
			this.backIntent.putExtra("isChild", true);
			
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this,backIntent); 
			super.onBackPressed();
		} else {
			Debug.log("# CALLING SUPER ON BACK PRESSED");
			super.onBackPressed();
		}
	}

	/**
	 * Cancels the running tasks.
	 */
	@Override
	protected void onDestroy() {
		// All three tasks are cancelled, and the null checks cover tasks that were never created.
		if (this.mBookDetailTask != null) {
			this.mBookDetailTask.cancel(true);
		}
		if (this.mConfirmBookingTask != null) {
			this.mConfirmBookingTask.cancel(true);
		}
		if (this.mLoadImageTask != null) {
			this.mLoadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Needed by Flurry to track the various session.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * Needed by Flurry to register the various session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

	/**
	 * Loads the course detail in the background; the showDialog argument is not passed on, and the
	 * base class always receives false.
	 */
	private class CourseDetailLoadTask extends AsyncTask {

		private String courseUniqueId = "";

		/**
		 * The constructor for CourseDetailLoadTask. The task runs without a dialog.
		 */
		CourseDetailLoadTask(String uniqueID, boolean showDialog) {
			super(BookNowActivityNew.this.getActivity(), false);
			this.courseUniqueId = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Debug.log("# COURSE DETAIL LOAD TASK DO IN BACKGROUND");
			// The logged URL has the pwd and token values masked, so "pwd=abc&x" is logged as
			// "pwd=***&x".
			Debug.log("# URL : " + (urls[0] != null ? urls[0].replaceAll("(pwd|token)=[^&]*", "$1=***") : null));
			// Online, the planner JSON is fetched and parsed; offline, the local planning row is
			// read. In both cases a redraw is posted only when a course map was produced.
			if (BookNowActivityNew.this.haveNetConnection()) {
				final String result = queryRESTurl(BookNowActivityNew.this.getActivity(), urls[0], BookNowActivityNew.this.offlineBody, BookNowActivityNew.this.loadingDialog);
				Debug.log("# RESULT : " + result);
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = BookNowActivityNew.this.parseDetailJSON(result);
				// bookingMap is replaced on this background thread before the redraw is posted to
				// the UI thread.
				BookNowActivityNew.this.bookingMap = new ConcurrentHashMap<String, String>();
				if ((bookingData != null) && (bookingData.size() > 0)) {
					BookNowActivityNew.this.bookingMap = bookingData.get(0);
					BookNowActivityNew.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BookNowActivityNew.this.onCreateContentView();
						}
					});
				}
			} else {
				Cursor c = null;
				// Offline, the trainer list is reset because no JSON is parsed to fill it.
				BookNowActivityNew.this.mTrainers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
				if (StringUtils.isNotEmpty(this.courseUniqueId)) {
					c = BookNowActivityNew.this.mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_ACTIVITIES_PLANNING, this.courseUniqueId);
					c.moveToFirst();

					if (c.getCount() > 0) {
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> bookingData = BookNowActivityNew.this.converter(c);
						BookNowActivityNew.this.bookingMap = new ConcurrentHashMap<String, String>();
						if ((bookingData != null) && (bookingData.size() > 0)) {
							BookNowActivityNew.this.bookingMap = bookingData.get(0);
							BookNowActivityNew.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BookNowActivityNew.this.onCreateContentView();
								}
							});
						}
					}
				}
				Utils.manageCursor(c);
			}
			return null;
		}

		/**
		 * POST execute method for CourseDetailLoadTask.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {

		}

		/**
		 * It returns the JSON url to load, according to specific parameters.
		 * 
		 * @return The request url.
		 */
		@Override
		public String setupRequest() {
			String url;
			// Three URL forms: a login with username, password and token sends credentials and
			// in4u_token; a login missing any of them sends anonymous=1; no such login sends
			// token=tokenId.
			if (BookNowActivityNew.this.hasInForYouLogin()) {
				final String username = BookNowActivityNew.this.mAppPreference.getString("inforu_username");
				final String password = BookNowActivityNew.this.mAppPreference.getString("inforu_passwrod");
				final String inforYouToken = BookNowActivityNew.this.getIn4UToken();
				final String customerid = BookNowActivityNew.this.mAppPreference.getString("customerid");
				if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(inforYouToken)) {
					url = this.getBaseUrl("getplanner") + "&location_id=" + BookNowActivityNew.this.location_id + "&week_day=" + BookNowActivityNew.this.selectedDay + "&uniqid=" + BookNowActivityNew.this.course_uniqueId + "&in4u_token="
							+ inforYouToken + "&usr=" + encodeParam(username) + "&pwd=" + encodeParam(password) + "&app_version=2";

				} else {
					url = this.getBaseUrl("getplanner") + "&location_id=" + BookNowActivityNew.this.location_id + "&week_day=" + BookNowActivityNew.this.selectedDay + "&uniqid=" + BookNowActivityNew.this.course_uniqueId + "&app_version=2"
							+ "&anonymous=1";
				}
				// Both login URLs end in a parameter and not "?", so "&customerid=..." is
				// appended.
				if (customerid != null) {
					if (!url.endsWith("?")) {
						url += "&";
					}
					url = url + "customerid=" + customerid;
				}
			} else {
				url = this.getBaseUrl("getplanner") + "&location_id=" + BookNowActivityNew.this.location_id + "&week_day=" + BookNowActivityNew.this.selectedDay + "&uniqid=" + BookNowActivityNew.this.course_uniqueId + "&token="
						+ BookNowActivityNew.this.tokenId + "&app_version=2";
			}
			return url;
		}

	}

	/**
	 * Posts the booking or enqueue request; task holds the button tag, which onCreateContentView
	 * also reads to tell booked from enqueued.
	 */
	private class ConfirmBookingTask extends AsyncTask {

		private String courseUniqueId = "";
		private String task;

		/**
		 * The constructor for ConfirmBookingTask.
		 * 
		 * @param showDialog
		 *            Specifies whether the sending process must be accompanied by the dialog or not.
		 */
		ConfirmBookingTask(String uniqueID, String task, boolean showDialog) {
			super(BookNowActivityNew.this.getActivity(), showDialog, R.string.data_sending_text);
			this.courseUniqueId = uniqueID;
			this.task = task;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Debug.log("# CONFIRM BOOKING TASK DO IN BACKGROUND");
			Debug.log("# URL : " + urls[0]);
			// POST fields: userid, task, booking_id (the course unique id), either in4u_token or
			// token, and customerid when one is stored.
			final HashMap<String, String> dataMap = new HashMap<String, String>(4);
			dataMap.put("userid", MainApplication.getResourceDescriptor().getUser_id());
			dataMap.put("task", this.task);
			dataMap.put("booking_id", BookNowActivityNew.this.course_uniqueId);
			if (BookNowActivityNew.this.hasInForYouLogin()) {
				dataMap.put("in4u_token", BookNowActivityNew.this.getIn4UToken());
			} else {
				dataMap.put("token", BookNowActivityNew.this.tokenId);
			}
			String customerid = null;
			try {
				customerid = BookNowActivityNew.this.mAppPreference.getString("customerid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (customerid != null) {
				dataMap.put("customerid", customerid);
			}
			for (final Map.Entry<String, String> entry : dataMap.entrySet()) {
				// Any key containing "token" is logged as "***".
				final String loggedValue = entry.getKey().contains("token") ? "***" : entry.getValue();
				Debug.log("# BOOK NOW ACTIVITY CONFIRM CALL PARAM {" + entry.getKey() + ", " + loggedValue + "}");
			}
			// Offline, no request is sent and responseMap is unchanged, but isButtonClicked is
			// still cleared below.
			if (BookNowActivityNew.this.haveNetConnection()) {
				final String result = queryRESTurlPost(BookNowActivityNew.this.getActivity(), urls[0], dataMap, BookNowActivityNew.this.offlineBody, BookNowActivityNew.this.loadingDialog);
				try {
					final JSONObject jObject = new JSONObject(result);
					// The flag is set before the reply is parsed and the redraw is posted, so
					// handleActionButton sees it on that redraw; a reply that is not JSON leaves
					// it false.
					if (jObject.has("status") && (jObject.optString("status") != null) && jObject.optString("status").equalsIgnoreCase("success")) {
						BookNowActivityNew.this.userBookedCorrectlyAlt = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Debug.log("# RESULT : " + result);
				final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data = BookNowActivityNew.this.parseResponseJSON(result);
				if ((data != null) && (data.size() > 0)) {
					// responseMap is replaced here and the redraw then runs on the UI thread.
					BookNowActivityNew.this.responseMap = data.get(0);
					BookNowActivityNew.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BookNowActivityNew.this.onCreateContentView();
						}
					});
				}
			}

			Debug.log("# RESPONSE MAP 1 : " + BookNowActivityNew.this.responseMap.toString());

			// Called directly at the end of the work, which clears isButtonClicked so the button
			// accepts taps again.
			onPrePostExecute(null);
			return null;
		}

		/**
		 * POST execute method for ConfirmBookingTask.
		 */
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> noresult) {
			BookNowActivityNew.this.isButtonClicked = false;
		}

		/**
		 * It returns the url of the booking provider.
		 * 
		 * @return The request url.
		 */
		@Override
		public String setupRequest() {
			// The booking endpoint comes from the same base-URL builder as the planner request.
			return this.getBaseUrl("bookingprovider.php?");
		}

	}

	private View.OnClickListener positiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap is ignored while an earlier booking request is still marked as running.
			if (!BookNowActivityNew.this.isButtonClicked) {
				BookNowActivityNew.this.isButtonClicked = true;
				if (BookNowActivityNew.this.haveNetConnection()) {
					BookNowActivityNew.this.haveNet = true;
					try {
						// Both tasks store state and post onCreateContentView, so the detail load
						// is cancelled before the booking starts.
						if (BookNowActivityNew.this.mBookDetailTask != null) {
							BookNowActivityNew.this.mBookDetailTask.cancel(true);
						}
						// The button's tag, such as "bookitem" or "enqueueitem", becomes the task
						// sent to the server.
						BookNowActivityNew.this.mConfirmBookingTask = new ConfirmBookingTask(BookNowActivityNew.this.course_uniqueId, (String) v.getTag(), true);
						BookNowActivityNew.this.mConfirmBookingTask.run(BookNowActivityNew.this.mConfirmBookingTask.setupRequest());
					} catch (final Exception e) {
						e.printStackTrace();
					}
				} else {
					BookNowActivityNew.this.haveNet = false;
					BookNowActivityNew.this.showOfflineToast3();
				}
			}

		}
	};
}
