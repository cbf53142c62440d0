/*
 * Hides empty property pairs in a table cell. Each of the two pairs is an icon label and a caption
 * label, shown together only when both have text and hidden together otherwise. A pair with either
 * view missing from the layout is left untouched. Visibility is set both ways on every call, so a
 * reused cell follows its current text.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.Debug;

public class MIABasicTableViewCell extends BaseTransformer {

	@Override
	public void transform(View view) {
		Debug.log("# MIABasicTableViewCell is transforming...");
		
		TextView firstPropertyIconLabel = (TextView)view.findViewById(R.id.firstPropertyIconLabel);
		TextView firstPropertyCaptionLabel = (TextView)view.findViewById(R.id.firstPropertyCaptionLabel);
		if (firstPropertyIconLabel != null && firstPropertyCaptionLabel != null) {
			// Hiding both keeps an icon from showing without its caption or the reverse. For
			// example, icon "3" with an empty caption hides both.
			if (firstPropertyIconLabel.getText().toString().length() == 0 || firstPropertyCaptionLabel.getText().toString().length() == 0) {
				firstPropertyIconLabel.setVisibility(View.GONE);
				firstPropertyCaptionLabel.setVisibility(View.GONE);
			} else {
				firstPropertyIconLabel.setVisibility(View.VISIBLE);
				firstPropertyCaptionLabel.setVisibility(View.VISIBLE);
			}
		}
		
		TextView secondPropertyIconLabel = (TextView)view.findViewById(R.id.secondPropertyIconLabel);
		TextView secondPropertyCaptionLabel = (TextView)view.findViewById(R.id.secondPropertyCaptionLabel);
		// Same rule as the first pair, applied on its own, so one pair can show while the other is
		// hidden.
		if (secondPropertyIconLabel != null && secondPropertyCaptionLabel != null) {
			if (secondPropertyIconLabel.getText().toString().length() == 0 || secondPropertyCaptionLabel.getText().toString().length() == 0) {
				secondPropertyIconLabel.setVisibility(View.GONE);
				secondPropertyCaptionLabel.setVisibility(View.GONE);
			} else {
				secondPropertyIconLabel.setVisibility(View.VISIBLE);
				secondPropertyCaptionLabel.setVisibility(View.VISIBLE);
			}
		}
	}

}
