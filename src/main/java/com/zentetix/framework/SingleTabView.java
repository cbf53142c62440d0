/*
 * A bold, single-line, centred tab label that scrolls over-long text as a marquee, coloured from a
 * style map with one colour while pressed and another otherwise. Every constructor stores the
 * context before calling init, and the map constructor assigns mStyleMap before init because init
 * reads the colour keys from it.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.HashMap;

public final class SingleTabView extends MarqueeTextView implements IWidget, IStyleKey {
	
	/**
	 * Stays empty for the two XML constructors, so the colour lookups in init then get null.
	 */
	private HashMap<String,String> mStyleMap = new HashMap<String, String>();
	protected final Context mContext;


	public SingleTabView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	
	}
	
	public SingleTabView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	
	}	
	

	public SingleTabView(final Context context, final HashMap<String,String> mStyleMap) {
		super(context);
		this.mContext = context;
		this.mStyleMap = mStyleMap;
		init();
	}
	
	public void init() {
		// An exception from any setter, such as colour parsing, is printed, and the setters after
		// it are not applied.
		try {
			setTextAppearance(mContext, R.style.main_tabs);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT); 
			setLayoutParams(params);					
			setTextSize(14f);
			setSingleLine(true);
			setTypeface(null, Typeface.BOLD);
			setNullBg();
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// -1 repeats the marquee indefinitely.
			setMarqueeRepeatLimit(-1);
			setFadingEdgeLength(1);
			setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL); 
			// State specs are matched in order: pressed first, then the empty spec matches every
			// other state, giving the normal colour.
			setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{ColorParser.parseColor(mStyleMap.get("tabbar_onpress_text_color")),ColorParser.parseColor(mStyleMap.get("tabbar_text_color"))}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	private void setNullBg() {
		setBackgroundDrawable(null);
	}
	
	public String getTabName() {
		return getText().toString();
	}

}
