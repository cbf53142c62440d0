/*
 * Adjusts a bound collection cell, in order, on each call. It sizes the cell from the screen
 * width, makes the image fill it, and hides label boxes whose text is empty. For one configured
 * user id it also lays the text box out as a horizontal row. Visibility follows the label text
 * present when transform runs.
 */
package com.zentetix.framework.components.transformers;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.MIAImageView;
import com.zentetix.framework.MainApplication;
import com.zentetix.framework.R;

public class CollectionTmplV8 extends BaseTransformer {
	
	@Override
	public void transform(View view) {
		// phase 0: modify custom layout params if needed

		float real_width = view.getResources().getDisplayMetrics().widthPixels;
		int page_width = (int)real_width;

		// Height is 75% of the full display width, not the parent's width. For example, a display
		// 1080 px wide gives an 810 px tall cell.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (page_width * 0.75f));
		view.setLayoutParams(params);
		
		// phase 1: generate custom representation

		if (view.findViewById(R.id.image0) != null) {
			MIAImageView image0 = (MIAImageView)view.findViewById(R.id.image0);
			
			image0.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// RelativeLayout params expect image0 to sit in a RelativeLayout; MATCH_PARENT in both
			// directions lets CENTER_CROP fill the cell and trim the overflow.
			image0.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		TextView dd_label = (TextView)view.findViewById(R.id.dd_label);
		TextView mm_label = (TextView)view.findViewById(R.id.mm_label);
		View label2Box = view.findViewById(R.id.label2Box);
		// The day/month box is shown only when both labels have text; either one being empty hides
		// it.
		if (dd_label != null && mm_label != null) {
			if (dd_label.getText().toString().length() == 0 || mm_label.getText().toString().length() == 0) {
				label2Box.setVisibility(View.GONE);
			} else {
				label2Box.setVisibility(View.VISIBLE);
			}
		}
		
		TextView label0 = (TextView)view.findViewById(R.id.label0);
		TextView label1 = (TextView)view.findViewById(R.id.label1);
		TextView label3 = (TextView)view.findViewById(R.id.label3);
		View boxView = view.findViewById(R.id.boxView);

		// The text box is hidden only when all three labels are empty; this branch never sets it
		// back to VISIBLE.
		if (label0 != null && label1 != null && label3 != null) {
			if (label0.getText().toString().length() == 0 && label1.getText().toString().length() == 0 && label3.getText().toString().length() == 0) {
				boxView.setVisibility(View.GONE);
			}
		}
		
		// Applies only to one configured user id, compared ignoring case, and casts boxView to
		// LinearLayout.
		if (MainApplication.getResourceDescriptor().getUser_id().equalsIgnoreCase("564dd54cbb671")) {
			if (boxView != null) {
				LinearLayout llayout = ((LinearLayout) boxView);
				llayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				// The same default_margin dimension pads all four sides.
				llayout.setPadding(
				 llayout.getResources().getDimensionPixelOffset(R.dimen.default_margin), 
				 llayout.getResources().getDimensionPixelOffset(R.dimen.default_margin), 
				 llayout.getResources().getDimensionPixelOffset(R.dimen.default_margin), 
				 llayout.getResources().getDimensionPixelOffset(R.dimen.default_margin)
				);
				
				// layout the label1
				if (label1 != null) {
					// Zero width with weight 1 lets label1 take the horizontal space its siblings
					// leave in the row; the cast expects label1 to sit in a LinearLayout.
					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)label1.getLayoutParams();
					params2.width = 0;
					params2.weight = 1.0f;
					label1.setLayoutParams(params2);
				}
			}
		}
	}

}
