/*
 * Adapter that turns each controller map into a dashboard cell: an icon masked and optionally
 * tinted from settings, and a title resolved from string resources, with the settings value as
 * fallback. Each cell is tagged with its item's id under R.id.uniqueid, which the dashboard's
 * click listeners read to start that controller. Styling settings are read again on every getView
 * call.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.utils.StringUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DashBoardGridViewAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read the list as it is at each call.
	 */
	private final List<ConcurrentHashMap<String, String>> mDataSet;
	private final Context mContext;
	private final int mRowLayout;

	private LayoutInflater inflater;

	private static class ViewHolder {
		ImageView icon;
		TextView tvViewName;
		LinearLayout rowContainer;
	}

	public DashBoardGridViewAdapter(Context context, int res, List<ConcurrentHashMap<String, String>> data) {
		mDataSet = data;
		mContext = context;
		mRowLayout = res;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(mRowLayout, parent, false);
		}

		// A fresh holder is built and its views are looked up on every call, recycled or not; it
		// is never stored as a tag.
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.ivToolIcon);
		holder.tvViewName = (TextView) convertView.findViewById(R.id.tvToolTitle);
		holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.llToolRow);
		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

		// Clears any background a recycled cell may still carry.
		holder.rowContainer.setBackgroundColor(0);

		if (IPConstants.app_settings.containsKey("app_std_dashboard_hide_title")) {
			// if yes then hide
			if (IPConstants.getKeySafely("app_std_dashboard_hide_title").equalsIgnoreCase("YES")) {
				holder.tvViewName.setVisibility(View.GONE);
			} else {
				// if no then show
				holder.tvViewName.setVisibility(View.VISIBLE);
			}
		} else {
			// else show
			holder.tvViewName.setVisibility(View.VISIBLE);
		}

		// Font, size and color are applied only to visible titles.
		if (holder.tvViewName.getVisibility() == View.VISIBLE) {
			try {
				// load settings
				if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_android")) {
					Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_dashboard_title_table_font_android"));
					holder.tvViewName.setTypeface(tvTitleTypeface);
				}
				if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_size")) {
					// A size that fails to parse is skipped, and the color below is still applied.
					try {
						holder.tvViewName.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_dashboard_title_table_font_size")));
					} catch (NumberFormatException e2) {
						e2.printStackTrace();
					}
				}
				if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {
					holder.tvViewName.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_dashboard_title_table_font_color")));

				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

			String titleValue;
			try {
				// The settings value for title_key is normalized and looked up as a string
				// resource by name; if no resource matches or anything else fails, the raw
				// settings value is shown.
				String titleKey = IPConstants.getKeySafely(currentItem.get("title_key"));
				titleKey = StringUtils.normalizeForLocalization(titleKey);
				titleValue = mContext
						.getResources()
						.getString(
								mContext.getApplicationContext().getResources()
										.getIdentifier(titleKey, "string", mContext.getPackageName()));

			} catch (Exception e) {
				titleValue = IPConstants.getKeySafely(currentItem.get("title_key"));
			}

			holder.tvViewName.setText(titleValue);
		}

		String iconKey = currentItem.get("icon_key");
		String viewName = currentItem.get("id");

		int colors[] = null;

		// No tint is applied when the setting is empty or clear; otherwise the same color fills
		// both slots of the array passed to the masking call.
		String tintColor = IPConstants.getKeySafely("app_std_root_controller_icon_tint_color1");

		if (tintColor != null && !tintColor.equalsIgnoreCase("clear") && org.apache.commons.lang3.StringUtils.isNotEmpty(tintColor)) {
			// if not clear then only set tint color
			int color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_root_controller_icon_tint_color1"));
			colors = new int[] { color, color };
		}

		Drawable icon = BitmapLoader.getMaskedImage(IPConstants.getKeySafely(iconKey), mContext, colors);

		// With no icon, the cell's image is cleared.
		if (icon != null) {
			holder.icon.setImageDrawable(icon);
		} else {
			holder.icon.setImageDrawable(null);
		}

		convertView.setTag(R.id.uniqueid, viewName);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDataSet != null ? mDataSet.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItem(int position) {
		// Returns the item's url; the modulo wraps positions past the end, e.g. position 5 with 4
		// items reads item 1.
		return mDataSet.get(position % mDataSet.size()).get("url");
	}
}
