/*
 * A collapsible section view. A header row inflated from a layout sits above a vertical list of
 * label/value rows, and that list starts hidden. Tapping the header or this view toggles the list
 * between gone and visible, swaps the header icon and tells an optional OnUserInteractionListener.
 * Callers fill the list with addFieldsViews and style the header through the setters, which act on
 * views looked up once in init.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAViewContainer extends LinearLayout {

	protected View divider1, divider2;
	protected RelativeLayout container;
	
	protected ArrayList<HashMap<String, String>> fields = new ArrayList<HashMap<String,String>>();
	
	protected LayoutInflater inflater;
	
	protected LinearLayout fieldsContainer;
	
	protected AwesomeTextView icon;
	protected TextView textHeader;
	
	/**
	 * Optional: both click handlers check it for null first, so leaving it unset just skips the
	 * callbacks.
	 */
	protected OnUserInteractionListener onUserInteractionListener;
	
	public interface OnUserInteractionListener{
		public void onOpened();
		public void onClosed();
	}
	
	public MIAViewContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public MIAViewContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MIAViewContainer(Context context)
	{
		super(context);
		init(context);
	}

	
	/**
	 * Every constructor calls this, so the header views and the hidden rows container exist before
	 * any setter runs.
	 */
	protected void init(Context context) 
	{
		this.setOrientation(LinearLayout.VERTICAL);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The header is inflated without attaching (false) and then added by hand as the first
	    // child, so it stays above fieldsContainer.
	    View v = inflater.inflate(R.layout.mia_view_container_header, this, false);
	    this.addView(v);
	    
	    divider1 = v.findViewById(R.id.divider1);
	    divider2 = v.findViewById(R.id.divider2);
	    icon = (AwesomeTextView) v.findViewById(R.id.icon);
	    textHeader =  (TextView) v.findViewById(R.id.headerText);
	    // This is looked up on this view rather than on v, and it resolves only because the header
	    // was added to this layout just above.
	    container = (RelativeLayout) findViewById(R.id.container);
	    
	    fieldsContainer = new LinearLayout(context);
	    fieldsContainer.setLayoutParams(new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    // Collapsed by default; the click handlers treat GONE versus VISIBLE as the only
	    // open/closed state.
	    fieldsContainer.setVisibility(View.GONE);
	    fieldsContainer.setOrientation(LinearLayout.VERTICAL);
	    this.addView(fieldsContainer);
	    
	    // Set up a click listener
	    container.setClickable(true);
	    // Each tap flips the state: GONE becomes VISIBLE and fires onOpened, anything else becomes
	    // GONE and fires onClosed.
	    container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fieldsContainer.getVisibility() == View.GONE)
				{
					fieldsContainer.setVisibility(View.VISIBLE);
					icon.setIcon("f077");
					if(onUserInteractionListener != null)
						onUserInteractionListener.onOpened();
				}
				else
				{
					fieldsContainer.setVisibility(View.GONE);
					icon.setIcon("f078");
					if(onUserInteractionListener != null)
						onUserInteractionListener.onClosed();
				}
			}
		});
	    
	    // The same toggle is bound to this whole view, so taps that no child consumes also open or
	    // close the list.
	    setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fieldsContainer.getVisibility() == View.GONE)
				{
					fieldsContainer.setVisibility(View.VISIBLE);
					icon.setIcon("f077");
					if(onUserInteractionListener != null)
						onUserInteractionListener.onOpened();
				}
				else
				{
					fieldsContainer.setVisibility(View.GONE);
					icon.setIcon("f078");
					if(onUserInteractionListener != null)
						onUserInteractionListener.onClosed();
				}
			}
		});
	    
	}

	public void setDividersColor(int color)
	{
		divider1.setBackgroundColor(color);
		divider2.setBackgroundColor(color);
	}
	
	public void setHeaderTitle(String title)
	{
		textHeader.setText(title);
		// The header typeface is reapplied every time the title is set.
		Typeface sansLight = FontManager.getInstance(getContext()).getFontByName("MuseoSans-500");
		textHeader.setTypeface(sansLight);
	}
	
	public void setHeaderBackgroundColor(int color)
	{
		container.setBackgroundColor(color);
	}
	
	/**
	 * Appends one row per map after any rows already present, and no rows are ever removed, so
	 * calling twice shows both sets; a null or empty list does nothing.
	 */
	@SuppressWarnings("deprecation")
	public void addFieldsViews(ArrayList<HashMap<String, String>> val)
	{
		
		if(val == null || val.size() == 0)
			return;
		
		int id;
		// Converts 10dp to pixels for the screen density (e.g. 20px at density 2.0) and uses it as
		// padding on all four sides of each row.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		LinearLayout fieldContainer;
		TextView label_;
		TextView value_;
		
		for(int i = 0 ; i < val.size() ; i++)
		{
			fieldContainer = new LinearLayout(getContext());
			fieldContainer.setOrientation(LinearLayout.HORIZONTAL);
			fieldContainer.setPadding(padding, padding, padding, padding);
			// Ids come from fixed formulas per index: for i = 2 the row gets 203, the label 25 and
			// the value 50.
			id = i * 100 + 3;
			fieldContainer.setId(id);
			
			label_ = new TextView(getContext());
			// Width 0 with weight 1 on both label and value splits each row into two equal halves.
			label_.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			label_.setTextColor(ColorParser.parseColor("#666666"));
			id = i * 10 + 5;
			label_.setId(id);
			Typeface sansLight = FontManager.getInstance(getContext()).getFontByName("MuseoSans-300");
			label_.setTypeface(sansLight);
			
			value_ = new TextView(getContext());
			value_.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			value_.setTextColor(ColorParser.parseColor("#333333"));
			value_.setGravity(Gravity.RIGHT);
			id = i * 10 + 30;
			value_.setId(id);
			
			fieldContainer.addView(label_);
			fieldContainer.addView(value_);
			
			String label, value;
			HashMap<String, String> hashMap = val.get(i);
			// Only the keys "label" and "value" are read; a missing key passes null to setText.
			label = hashMap.get("label");
			value = hashMap.get("value");
			label_.setText(label);
			value_.setText(value);
			
			fieldsContainer.addView(fieldContainer);
		}
		
	}

	public OnUserInteractionListener getOnUserInteractionListener() {
		return onUserInteractionListener;
	}

	public void setOnUserInteractionListener(OnUserInteractionListener onUserInteractionListener) {
		this.onUserInteractionListener = onUserInteractionListener;
	}
	
}
