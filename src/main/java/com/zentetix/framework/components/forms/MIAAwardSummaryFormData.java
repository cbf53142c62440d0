/*
 * Renders a summary form into parentView: a header row bound from data, followed by label/value
 * rows separated by thin lines. updateView merges the intent extras with the model's loyalty data
 * into one row and binds it to the headertmpl1 header through a single hardcoded binder and
 * MIADataProvider. It then restyles the header and reattaches the reused form container to
 * parentView. Finally it rebuilds every row after the header from a fixed set of loyalty keys,
 * translating keys and values through string resources wherever a matching resource exists.
 */
package com.zentetix.framework.components.forms;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.components.DataModel;
import com.zentetix.framework.components.MIADataProvider;
import com.zentetix.framework.components.MIAStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MIAAwardSummaryFormData extends BaseFormData {

	/**
	 * Vertical container created on the first updateView call and reused afterwards; child 0 is
	 * topCell, and the children after it alternate between entry rows and separators.
	 */
	private LinearLayout form;
	/**
	 * Header inflated from headertmpl1 only once; inflating against parentView with attach set to
	 * false gives it that parent's layout params without adding it there, and it is added to form
	 * instead.
	 */
	private LinearLayout topCell;

	public MIAAwardSummaryFormData(Activity activity,
			LinearLayout parentView, DataModel dataModel) {
		super(activity, parentView, dataModel);
	}

	@Override
	public void updateView() {
		if (form == null) {
			form = new LinearLayout(activity);
			form.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			form.setLayoutParams(params);
			form.setGravity(Gravity.TOP | Gravity.LEFT);
			form.setBackgroundColor(Color.WHITE);
		}

		if (topCell == null) {
			topCell = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.headertmpl1, parentView, false);
			topCell.setPadding(0, 0, 0, 0);
			// The root's padding is cleared and default_margin is applied to bg_view instead, so
			// the background colour set on topCell further down fills the whole header.
			topCell.findViewById(R.id.bg_view).setPadding(
					activity.getResources().getDimensionPixelOffset(
							R.dimen.default_margin),
					activity.getResources().getDimensionPixelOffset(
							R.dimen.default_margin),
					activity.getResources().getDimensionPixelOffset(
							R.dimen.default_margin),
					activity.getResources().getDimensionPixelOffset(
							R.dimen.default_margin));
			form.addView(topCell);
		}

		// Set data to Model
		try {
			// Loyalty values are copied over the intent extras, so a key present in both takes the
			// loyalty value; binder_name ties the row to the headertmpl1 binder. An exception here
			// is only printed, and the model may be left without this row.
			HashMap<String, Object> data = Utils.getBundleValues(activity
					.getIntent());
			HashMap<String, Object> loyalty_data = dataModel.getLoyaltyData();
			for (Map.Entry<String, Object> entry : loyalty_data.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
			data.put("binder_name", "headertmpl1");
			// Replacing the list leaves the model holding exactly this one row, which
			// bindViewHolder reads at position 0.
			dataModel.setData(new ArrayList<HashMap<String, Object>>());
			dataModel.getData().add(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set binders on model; the template is hardcoded
		BinderModel[] binderModels = new BinderModel[1];
		BinderModel binderModel = new BinderModel();
		binderModel.setName("headertmpl1");
		binderModel.setTemplate("headertmpl1");
		// Four descriptors name the header's imageView, label2, label1 and disclosure views; the
		// last has no data key and carries only an args map.
		binderModel.setDescriptor(
								new BinderModel.Descriptor[] {
										new BinderModel.Descriptor("image",
												"imageView", "image_cdn", null,
												null),
										new BinderModel.Descriptor(
												"required_points", "label2",
												"number",
												"loyalty_points_used_format",
												(HashMap<String, Object>) JSONParser
														.getInstance()
														.parse("\"args\": {\"localize\": 1}",
																HashMap.class)),
										new BinderModel.Descriptor("title",
												"label1", "string", null, null),
										new BinderModel.Descriptor(null,
												"disclosure", "string", null,
												(HashMap<String, Object>) JSONParser
														.getInstance().parse("\"args\": {\"default\": \"\uf054\"}",
																HashMap.class))});
		binderModels[0] = binderModel;
		dataModel.setBindings(binderModels);
		// Create Data Provider
		MIADataProvider dataProvider = new MIADataProvider(this.activity, dataModel, dataModel.getBindings(), null, null, null, null, false);
		// The provider uses the bindings just stored on the model and fills topCell from data row
		// 0.
		dataProvider.bindViewHolder(topCell, 0);

		// This styling runs after bindViewHolder, so the background, the bold or italic default
		// font, the 18sp size and the white text are the last values set on these header views.
		topCell.setBackgroundColor(ColorParser.parseColor(
				IPConstants.getKeySafely("loyalty_award_summary_header_bg_color"),
				Color.argb(255, 51, 51, 51)));
		
		((TextView)topCell.findViewById(R.id.label1)).setTypeface(
				FontManager.getInstance(activity).getFont("Default"),
				Typeface.BOLD);
		((TextView)topCell.findViewById(R.id.label2)).setTypeface(
				FontManager.getInstance(activity).getFont("Default"),
				Typeface.ITALIC);
		((TextView)topCell.findViewById(R.id.label3)).setTypeface(
				FontManager.getInstance(activity).getFont("Default"),
				Typeface.ITALIC);
		
		((TextView)topCell.findViewById(R.id.label1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		((TextView)topCell.findViewById(R.id.label2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		((TextView)topCell.findViewById(R.id.label3)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		((TextView)topCell.findViewById(R.id.label1)).setTextColor(Color.WHITE);
		((TextView)topCell.findViewById(R.id.label2)).setTextColor(Color.WHITE);
		((TextView)topCell.findViewById(R.id.label3)).setTextColor(Color.WHITE);
		
		// Hidden even though a descriptor binds it.
		topCell.findViewById(R.id.disclosure).setVisibility(View.GONE);

		try {
			// Removing first moves form to the end of parentView on repeat calls, because adding a
			// view that already has a parent throws; both catches only print failures.
			parentView.removeView(form);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			parentView.addView(form);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Drop rows left by an earlier call, keeping the header at index 0.
		form.removeViews(1, form.getChildCount() - 1);
		// With no matching keys the list is empty, and form keeps only the header.
		ArrayList<Pair> loyalty_data = getDataNeeded(dataModel.getLoyaltyData());
		for (int i = 0; i < loyalty_data.size(); i++) {
			Pair entry = loyalty_data.get(i);

			boolean oneLine = false;
			// Styles start empty for each row; only the status row fills valueStyle, passing a
			// colour string to MIAStyler.bindStyle.
			HashMap<String, Object> keyStyle = new HashMap<>();
			HashMap<String, Object> valueStyle = new HashMap<>();

			if (entry.getKey().equalsIgnoreCase("status")) {
				oneLine = true;
				// The value is parsed as a float, so "1" or "1.0" becomes "redeemable" while null
				// (read as "0") or "2" becomes "not_redeemable". A non-numeric status throws
				// NumberFormatException out of updateView.
				float status = Float.parseFloat(entry.getValue() != null ? entry
						.getValue().toString() : "0");
				entry.setValue(status == 1 ? "redeemable" : "not_redeemable");
				valueStyle.put("color", status == 1 ? "4fcf44" : "9a9a9a");
			} else if (entry.getKey().equalsIgnoreCase("creation_date")) {
				oneLine = true;
			} else if (entry.getKey().equalsIgnoreCase("expiration_date")) {
				oneLine = true;
			}

			// A null value is shown as an empty string; the key and the value both go through a
			// string-resource lookup before display.
			form.addView(buildFormEntry(
					transformKeyToLabelString(entry.getKey()),
					transformValueToLabelString(entry.getValue() != null ? entry
							.getValue().toString() : ""), keyStyle, valueStyle,
					oneLine));
			// Separators go only between rows, so three rows give row, line, row, line, row.
			if (i < loyalty_data.size() - 1) {
				form.addView(buildSeparator());
			}
		}
	}

	/**
	 * With oneLine set, the key and value sit side by side, the key sized to its text and the
	 * value right-aligned in the remaining width. Otherwise the value is stacked under the key at
	 * full width.
	 */
	private View buildFormEntry(String key, String value,
			HashMap<String, Object> keyStyle,
			HashMap<String, Object> valueStyle, boolean oneLine) {
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(oneLine ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setGravity(Gravity.TOP | Gravity.LEFT);
		view.setLayoutParams(viewParams);

		TextView keyText = new TextView(activity);
		// The key is always limited to one line, whichever layout is used.
		LinearLayout.LayoutParams keyTextParams = new LinearLayout.LayoutParams(
				oneLine ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		keyText.setLayoutParams(keyTextParams);
		keyText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		keyText.setSingleLine(true);
		keyText.setMaxLines(1);
		keyText.setPadding(
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin));
		keyText.setTypeface(FontManager.getInstance(activity).getFont(
				"Default"), Typeface.NORMAL);

		keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		keyText.setTextColor(Color.argb(255, 154, 154, 154));

		if (keyStyle != null) {
			MIAStyler.bindStyle(activity, keyText, keyStyle);
		}

		keyText.setText(key);

		TextView valueText = new TextView(activity);
		LinearLayout.LayoutParams valueTextParams = new LinearLayout.LayoutParams(
				oneLine ? 0 : LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// With width 0 and weight 1 in the horizontal case, the value takes whatever width the key
		// leaves.
		valueTextParams.weight = 1;
		valueText.setLayoutParams(valueTextParams);
		valueText
				.setGravity(oneLine ? Gravity.CENTER_VERTICAL | Gravity.RIGHT
						: Gravity.CENTER_VERTICAL | Gravity.LEFT);
		valueText.setSingleLine(oneLine);
		// Stacked values may wrap to five lines; one-line values are kept to a single line.
		valueText.setMaxLines(oneLine ? 1 : 5);
		valueText.setPadding(
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin),
				activity.getResources().getDimensionPixelOffset(
						R.dimen.default_margin));
		valueText.setTypeface(FontManager.getInstance(activity).getFont(
				"Default"), Typeface.NORMAL);

		valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		valueText.setTextColor(Color.argb(255, 51, 51, 51));

		// Style maps run after the defaults, so the status colour replaces the default text
		// colour.
		if (valueStyle != null) {
			MIAStyler.bindStyle(activity, valueText, valueStyle);
		}

		valueText.setText(value);

		view.addView(keyText);
		view.addView(valueText);

		return view;
	}

	/**
	 * Returns a grey line inset by default_margin on both sides, one dp high truncated to whole
	 * pixels; for example, a density of 2.625 gives a height of 2.
	 */
	private View buildSeparator() {
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) activity.getResources().getDisplayMetrics().density);
		viewParams.leftMargin = activity.getResources().getDimensionPixelOffset(
				R.dimen.default_margin);
		viewParams.rightMargin = activity.getResources()
				.getDimensionPixelOffset(R.dimen.default_margin);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.argb(255, 154, 154, 154));

		return view;
	}

	/**
	 * Mutable key/value holder; updateView replaces a status value in place before display.
	 */
	class Pair {
		public Pair(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		private String key;
		private Object value;
	}

	/**
	 * Returns the wanted keys in a fixed order (status, creation_date, expiration_date,
	 * redeem_place, redeem_time, other_infos), skipping any that are absent. A key present with a
	 * null value is still included.
	 */
	private ArrayList<Pair> getDataNeeded(HashMap<String, Object> data) {
		ArrayList<Pair> ret = new ArrayList<>();
		if (data.containsKey("status")) {
			ret.add(new Pair("status", data.get("status")));
		}
		if (data.containsKey("creation_date")) {
			ret.add(new Pair("creation_date", data.get("creation_date")));
		}
		if (data.containsKey("expiration_date")) {
			ret.add(new Pair("expiration_date", data.get("expiration_date")));
		}
		if (data.containsKey("redeem_place")) {
			ret.add(new Pair("redeem_place", data.get("redeem_place")));
		}
		if (data.containsKey("redeem_time")) {
			ret.add(new Pair("redeem_time", data.get("redeem_time")));
		}
		if (data.containsKey("other_infos")) {
			ret.add(new Pair("other_infos", data.get("other_infos")));
		}
		return ret;
	}

	/**
	 * Looks up a string resource named after the lower-cased key, for example creation_date.
	 * getIdentifier returns 0 when no such resource exists, getString(0) then throws, and the
	 * catch returns the key unchanged.
	 */
	private String transformKeyToLabelString(String key) {
		try {
			key = this.activity
					.getResources()
					.getString(
							this.activity
									.getApplicationContext()
									.getResources()
									.getIdentifier(key.toLowerCase(), "string",
											this.activity.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	/**
	 * Works like the key lookup, so "redeemable" shows that resource's text if one exists. An
	 * empty value resolves to identifier 0, and the value is returned as given.
	 */
	private String transformValueToLabelString(String value) {
		try {
			value = this.activity
					.getResources()
					.getString(
							this.activity
									.getApplicationContext()
									.getResources()
									.getIdentifier(value.toLowerCase(),
											"string",
											this.activity.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
