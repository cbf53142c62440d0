/*
 * Converts a component model's layout settings into LinearLayout params. Width and height strings
 * become MATCH_PARENT, WRAP_CONTENT or a dp value scaled by screen density. Each integer margin is
 * scaled by the same density.
 */
package com.zentetix.framework.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.zentetix.framework.components.ComponentWrapper;

/**
 * Static utilities for the class ComponentUtils
 *
 */
public class ComponentUtils {

	/**
	 * Generate the params for a view given the information from a Model
	 *
	 * @param context the activity context needed to get view info
	 * @param model the model with the information to generate the params
	 * @return the params generated using the information from the model
	 */
	public static LinearLayout.LayoutParams getLayoutParamsByComponentModel(Context context, ComponentWrapper.ComponentModel model) {
		String width_str = model.getArgs().getLayout_params().getWidth();
		String height_str = model.getArgs().getLayout_params().getHeight();
		
		int margin_left = model.getArgs().getLayout_params().getMargin_left();
		int margin_right = model.getArgs().getLayout_params().getMargin_right();
		int margin_top = model.getArgs().getLayout_params().getMargin_top();
		int margin_bottom = model.getArgs().getLayout_params().getMargin_bottom();
		
		// These defaults remain when a size string is not a keyword and does not parse as a
		// number.
		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		if(width_str.equalsIgnoreCase("match_parent")) {
			width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if(width_str.equalsIgnoreCase("wrap_content") || width_str.equalsIgnoreCase("0")) {
			// A size of "0" is treated as WRAP_CONTENT rather than as zero pixels.
			width = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {			
			try {
				float tmp = Float.parseFloat(width_str);
				// Converts dp to pixels with truncation, e.g. "3" at density 1.5 gives 4.5, cast
				// to 4.
				width = (int)(tmp*context.getResources().getDisplayMetrics().density);
			} catch (Exception e) {
				// A non-numeric string such as "auto" lands here, and width stays MATCH_PARENT.
				e.printStackTrace();
			}
		}
		
		if(height_str.equalsIgnoreCase("match_parent")) {
			height = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if(height_str.equalsIgnoreCase("wrap_content") || 
				height_str.equalsIgnoreCase("0")) {
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			try {
				float tmp = Float.parseFloat(height_str);
				// Same dp conversion as width; on a parse failure height stays WRAP_CONTENT.
				height = (int)(tmp*context.getResources().getDisplayMetrics().density);
			} catch (Exception e) {
				e.printStackTrace();
			}
					
		}
		
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(width, height);
		// Margins are dp values truncated after scaling, e.g. 5 at density 1.5 gives 7.
		containerLayoutParams.leftMargin = (int)(margin_left*context.getResources().getDisplayMetrics().density);
		containerLayoutParams.rightMargin = (int)(margin_right*context.getResources().getDisplayMetrics().density);
		containerLayoutParams.topMargin = (int)(margin_top*context.getResources().getDisplayMetrics().density);
		containerLayoutParams.bottomMargin = (int)(margin_bottom*context.getResources().getDisplayMetrics().density);
		return containerLayoutParams;
	}

}
