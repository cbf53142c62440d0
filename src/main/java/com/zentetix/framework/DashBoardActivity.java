/*
 * Builds the app's home screen from the controller list supplied by NavigationFactory, picking one
 * of three layouts from settings: a paged view with a circle indicator, a single grid, or one
 * header and fixed-height grid per category inside a scroll view. Every grid tap, and a launch
 * request carried in the starting intent, ends in onClickStartActivity. That method turns a
 * controller name into an Intent, asks for that controller's permissions and hands the Intent to
 * the bound UI service. The latest instance sits in a static field for other code to reach, push
 * registration follows onResume and onPause, and GPS and the Flurry session are stopped in onStop
 * and onDestroy.
 */
package com.zentetix.framework;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class DashBoardActivity extends ZenteTixListActivity implements PackageComponents, ISectionedList {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the destroyed
	 * instance, so it holds the most recently created dashboard until that one is destroyed, then
	 * null.
	 */
	protected static DashBoardActivity dashActivity;

	/**
	 * Intent built by the latest onClickStartActivity call; the permission callback reads this
	 * field when the response arrives, not a copy taken when the request was made.
	 */
	private Intent controller;
	private ScrollView mScrollView;

	private PushNotificationManager pushNotificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dashActivity = this;

		// Created before onCreateContentView, which installs its callback and then asks for the
		// push permission.
		pushNotificationManager = new PushNotificationManager(this, null);

		headerContainer.setVisibility(View.GONE);
		hideProgressDialog();
		setDashBoardBg();
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.main_tab_tools, R.id.gvTools);

		gps = new GPSTracker(getActivity());

		// Records the current app version code under dbversion in preferences on every creation.
		mAppPreference.putInt("dbversion", Utils.getVersionCode(mContext));

		mScrollView = (ScrollView) findViewById(R.id.gvScrollTools);

		// Runs last so that mScrollView and the push manager are already set when the layout is
		// chosen.
		onCreateContentView();
	}

	/**
	 * element list etc
	 */
	@Override
	public void onCreateContentView() {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = NavigationFactory.getInstance().getControllers(this);
		Intent intent = getIntent();

		String sectionId = null;
		String sectionName = null;

		Debug.log("# printing values for dashboard activity onCreateContentView");

		HashMap<String, Object> values = Utils.getBundleValues(intent);

		HashMapUtils.printObjectMap(values);

		// Both keys must be present; a present key with a null value becomes an empty string, so a
		// launch is still attempted. Without both keys the names stay null and the callback
		// launches nothing. Example: c = "news", id = "7" launches the controller named news,
		// marked as coming from a push.
		if (values.containsKey("c") && values.containsKey("id")) {

			sectionName = values.get("c") != null ? values.get("c").toString() : "";
			sectionId = values.get("id") != null ? values.get("id").toString() : "";
		}

		Debug.log("@ PUSH-NOTIFICATIONS: I'M TRYING TO SHOW A NOTIFICATION : sectionName : " + sectionName + ", sectionId : " + sectionId);

		final String sectionNameFinal = sectionName;
		final String sectionIdFinal = sectionId;

		pushNotificationManager.setCallback(new PushNotificationManager.PushNotificationManagerCallback() {

			@Override public void onRequestDone(boolean result) {
				Debug.log("@ PUSH-NOTIFICATIONS: DONE, RESULT IS " + result);
				Debug.log("@ PUSH-NOTIFICATIONS: DONE, LAUNCHING " + sectionNameFinal);

				// The name from c, not the id, is resolved to a controller; the id only decides
				// whether a launch happens.
				if (DashBoardActivity.this != null && sectionIdFinal != null && sectionNameFinal != null)
					onClickStartActivity(sectionNameFinal, true);

			}
		});
		// Called after setCallback so the result can reach the callback above.
		pushNotificationManager.requirePermission();

		GridView gridView = (GridView) findViewById(R.id.gvTool);
		RelativeLayout pagerLayout = (RelativeLayout) findViewById(R.id.pager_dashboard_layout);

		// Paged mode takes precedence; the grouped branch runs only when the dashboard is neither
		// paged nor ungrouped.
		if (NavigationHelper.isPaginatedDashBoard()) {

			pagerLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);

			if (mScrollView != null) {
				mScrollView.setVisibility(View.GONE);
			}

			RelativeLayout pagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);

			pagerContainer.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_pager_view_bg_color")));

			HackyViewPager pager = (HackyViewPager) findViewById(R.id.dash_board_pager);

			pager.setAdapter(new DashBoardPagerAdapter(getActivity(), mContext, mDataSet, getRowLayout()));

			CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.dashboard_indicator);
			mIndicator.setViewPager(pager);

			// Default 4 is kept when the setting is absent, empty or not a number. The value is
			// multiplied by the screen density, so "6" on a density-2 screen gives a radius of 12.
			float radius = 4;

			if (IPConstants.app_settings.containsKey("dashboard_indicator_circle_radius")) {

				String radiusStr = IPConstants.getKeySafely("dashboard_indicator_circle_radius");

				if (StringUtils.isNotEmpty(radiusStr)) {

					try {

						radius = Float.valueOf(radiusStr);

					} catch (NumberFormatException e) {

						e.printStackTrace();
					}
				}
			}

			mIndicator.setRadius(density * radius);

			// Unlike the radius, the stroke width is passed without the density factor, so "2"
			// stays 2 on every screen.
			float strokeWidth = 1f;

			if (IPConstants.app_settings.containsKey("dashboard_indicator_stroke_width")) {

				String strokeWidthStr = IPConstants.getKeySafely("dashboard_indicator_stroke_width");

				if (StringUtils.isNotEmpty(strokeWidthStr)) {

					try {

						strokeWidth = Float.valueOf(strokeWidthStr);

					} catch (NumberFormatException e) {

						e.printStackTrace();
					}
				}
			}

			mIndicator.setStrokeWidth(strokeWidth);

			mIndicator.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_bg_color")));
			mIndicator.setPageColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_page_color")));
			mIndicator.setFillColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_fill_color")));
			mIndicator.setStrokeColor(ColorParser.parseColor(IPConstants.app_settings.get("dashboard_indicator_stroke_color")));

		} else if (!NavigationHelper.isGrouped()) {

			gridView.setVisibility(View.VISIBLE);

			if (mScrollView != null) {
				mScrollView.setVisibility(View.GONE);
			}

			gridView.setFadingEdgeLength(0);
			gridView.setScrollingCacheEnabled(false);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setHorizontalScrollBarEnabled(false);
			DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(getActivity(), getRowLayout(), mDataSet);
			gridView.setAdapter(mDashBoardGridViewAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// The adapter tags each cell with its item's id; a cell with no id does
					// nothing when tapped.
					String controller_id = (String) view.getTag(R.id.uniqueid);

					if (StringUtils.isNotEmpty(controller_id)) {

						onClickStartActivity(controller_id, false);
					}
				}

			});
		} else {

			gridView.setVisibility(View.GONE);

			if (mScrollView != null) {
				mScrollView.setVisibility(View.VISIBLE);
			}

			populateGridView(mDataSet);
		}
	}

	/**
	 * dashboard background
	 */
	public void setDashBoardBg() {
		// check the key
		if (IPConstants.app_settings.containsKey("app_std_dashboard_bg")) {
			if (bgContainer != null) {
				bgContainer.loadImage(IPConstants.getKeySafely("app_std_dashboard_bg"), true, null);
			}
		}

	}

	/**
	 * isFromPush picks the flag added to the Intent: isChild for launches from the intent extras,
	 * isDashboardMain for grid taps.
	 */
	private void onClickStartActivity(String viewName, boolean isFromPush) {
		Debug.log("# on click start activity");

		// Cleared first so a failed lookup leaves null rather than the Intent from an earlier tap.
		controller = null;
		try {
			// If this throws ClassNotFoundException, the controller field stays null and the
			// permission request below still runs with it.
			ConcurrentHashMap<String, String> controllerByName = SettingsManager.getInstance().getControllerByNameFromDB(viewName);
			controller = ClassUtils.getController(controllerByName, this);

			// The whole controller map travels inside the Intent as JSON under
			// CONTROLLER_FOR_PERMISSIONS.
			String encoded = JSONParser.getInstance().encode(controllerByName);

			Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS, encoded, controller); // store whole controller

			if (isFromPush) {
				Utils.copyBundleValue("isChild", true, controller);
			} else {
				Utils.copyBundleValue("isDashboardMain", true, controller);
			}

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		Debug.log("# asking for permissions");
		// permissions
		PermissionManager.getInstance().buildRequest(this, NavigationFactory.getInstance().getPermissionsFromObject(controller), new ResponseCallback() {
			@Override
			public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
				Debug.log("# permissions response");

				// A launch happens when any permission was granted, when granted and denied counts
				// match (including a controller that requests none, 0 == 0), or when the location
				// group was among those requested, even if it was denied; otherwise nothing
				// launches.
				if (granted.size() > 0 || (granted.size() == denied.size()) || groupsRequested.contains(Manifest.permission_group.LOCATION)) {

					if (UIServiceBaseActivity.uiServiceBounded && UIServiceBaseActivity.uiservice != null) {

						// With no Intent, as after a failed controller lookup, the service is
						// asked to show a push from its stack instead.
						if (controller != null)
							UIServiceBaseActivity.uiservice.launchActivity(controller);
						else
							UIServiceBaseActivity.uiservice.showPushFromStack();
					} else {
						Debug.log("# not pushed : controller null ? " + (controller == null) + ", uiServiceBounded ? " + UIServiceBaseActivity.uiServiceBounded
								+ ", uiservice null ? " + (UIServiceBaseActivity.uiservice == null));
					}

				} else {
					Debug.log("# error a");
				}
			}
		});
	}

	/**
	 * Groups items by the value under sectionKey. Each item is reduced to id, title_key, icon_key and
	 * android_controller.
	 */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> getSectionedHeaderGridViewData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet, String sectionKey) {

		ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridDataSet = new ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>>();

		// selecting all distinct categories, sorted by value
		HashMap<String, String> groupItemMap = new HashMap<String, String>();
		// Used as a set of distinct section values: each key equals its value.
		for (ConcurrentHashMap<String, String> map : mDataSet) {
			groupItemMap.put(map.get(sectionKey), map.get(sectionKey));
		}
		Map<String, String> sortedMap = ManipulateDataSets.sortMap(groupItemMap, "byValue");

		for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> oneGridData = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
			String key = entry.getKey();
			// Matching ignores case while the distinct set does not, so values such as Food and
			// food become two keys whose lists each hold the items of both spellings.
			for (Map<String, String> map : mDataSet) {

				if (map.get(sectionKey).equalsIgnoreCase(key)) {
					ConcurrentHashMap<String, String> newmap = new ConcurrentHashMap<String, String>();

					newmap.put("id", map.get("id"));
					newmap.put("title_key", map.get("title_key"));
					newmap.put("icon_key", map.get("icon_key"));
					newmap.put("android_controller", map.get("android_controller"));
					oneGridData.add(newmap);
				}

			}
			gridDataSet.put(key, oneGridData);

		}

		// The returned ConcurrentHashMap iterates in no fixed order, so callers must sort its keys
		// themselves, as populateGridView does with a TreeMap.
		return gridDataSet;

	}

	/**
	 * New dash-board in grouping form. Each grouping will have its own grid view
	 * 
	 * @param dataSet
	 */
	private void populateGridView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		// A null or empty data set adds nothing to the container.
		if (dataSet != null && dataSet.size() > 0) {
			String gravity = "left";

			// Only center, in any case, centers the header; any other value, or an empty setting,
			// gives left-aligned text centered vertically.
			if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_gravity")) {
				gravity = IPConstants.getKeySafely("app_std_dashboard_section_header_gravity");
				if (Utils.isEmpty(gravity)) {
					gravity = "left";
				}
			}
			LinearLayout gridViewContaner = (LinearLayout) findViewById(R.id.gvGroupTools);
			/**
			 * Create the grid view data between headers
			 */
			ConcurrentHashMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> gridData = getSectionedHeaderGridViewData(dataSet, "main_category");

			// The TreeMap orders the categories by their string keys, because the map built above
			// iterates in no fixed order.
			for (Map.Entry<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>> entry : new TreeMap<String, CopyOnWriteArrayList<ConcurrentHashMap<String, String>>>(gridData).entrySet()) {
				// first populate the header
				TextView tvSection = new TextView(mContext);
				// The header height is a fixed 80 pixels, not scaled by density.
				LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80);
				tvSection.setLayoutParams(tvparams);
				gridViewContaner.addView(tvSection);

				tvSection.setText(WordUtils.capitalize((entry.getKey())));
				if (gravity.equalsIgnoreCase("center")) {
					tvSection.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
				} else {
					tvSection.setGravity(Gravity.CENTER_VERTICAL);
				}

				tvSection.setTypeface(null, Typeface.BOLD);

				// An unparsable size is skipped and the header keeps its default text size.
				if (IPConstants.app_settings.containsKey("app_std_dashboard_section_header_text_size")) {
					try {
						tvSection.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_dashboard_section_header_text_size")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {
					tvSection.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_dashboard_title_table_font_color")));
				}
				// Create the grid view of that category
				int columnNumber = 4;
				GridView gridView = new GridView(mContext);
				gridViewContaner.addView(gridView);
				gridView.setNumColumns(columnNumber);
				gridView.setHorizontalSpacing(10);
				gridView.setVerticalSpacing(15);
				gridView.setSelector(R.drawable.main_ae_btn_item);
				gridView.setFadingEdgeLength(0);
				gridView.setScrollingCacheEnabled(false);
				gridView.setCacheColorHint(Color.TRANSPARENT);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setHorizontalScrollBarEnabled(false);
				DashBoardGridViewAdapter mDashBoardGridViewAdapter = new DashBoardGridViewAdapter(mContext, getRowLayout(), entry.getValue());

				gridView.setAdapter(mDashBoardGridViewAdapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

						String controller_id = (String) view.getTag(R.id.uniqueid);

						if (StringUtils.isNotEmpty(controller_id)) {

							onClickStartActivity(controller_id, false);
						}
					}

				});

				// Each grid sits inside the ScrollView and gets an explicit height of 115 per row
				// times density, so all its rows show without its own scrolling. For example, 2
				// rows at density 2 give 460 px. A result of 0 is raised to 1 so the grid still
				// takes one row's height.
				int numRows = NumberUtils.roundToNextInteger(entry.getValue().size(), columnNumber);
				if (numRows == 0) {
					numRows = 1;
				}
				LinearLayout.LayoutParams gvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (numRows * 115 * density));
				gridView.setLayoutParams(gvparams);
				gridView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves every touch to the grid's normal handling.
						return false;
					}
				});

			}

		}
	}

	/**
	 * The list callbacks required by the base class and interfaces do nothing here; all content is
	 * built in onCreateContentView.
	 */
	@Override
	public void offlineListView() { // empty

	}

	@Override
	public int getRowLayout() {
		return R.layout.main_tab_tools_item;
	}

	@Override
	public void resetParams() {

	}

	@Override
	public void setVariablesForDataSets() { // empty

	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	protected void onDestroy() {

		if (gps != null) {
			gps.stopUsingGPS();
		}
		// Stops the GPSTracker service as well as the tracker object, even when gps was never
		// created.
		Intent intentGps = new Intent(this, GPSTracker.class);
		stopService(intentGps);
		if (dashActivity == this) {
			dashActivity = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Balances the register call in onResume on each pause and resume cycle.
		pushNotificationManager.unregister(this);
	}

	@Override
	protected void onResume() {

		super.onResume();

		pushNotificationManager.register(this);

	}

	@Override
	public View getSectionHeaderView(String title) {
		// Returns null because grouped headers are built as TextViews in populateGridView.
		return null;
	}

	@Override
	public int getHeaderRowLayout() {
		return R.layout.section_view;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Call the Flurry Agent Manager to start the session
		Utils.registerFlurryAgent(this);
	}

	@Override
	protected void onStop() {

		// Any exception while shutting down GPS or the Flurry session is printed and swallowed so
		// super.onStop still runs.
		try {

			if (gps != null) {
				gps.setCanGetLocation(false);
				gps.stopUsingGPS();
			}

			SilentGPSOnOff.quitGPS(getApplicationContext());

			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	public static DashBoardActivity getDashBoardActivity() {
		return dashActivity;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
}
