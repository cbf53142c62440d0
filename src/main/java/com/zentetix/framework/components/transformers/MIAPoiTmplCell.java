/*
 * Shows a POI cell's icon and caption only as a pair: both become visible when both have text, and
 * both are hidden when either is empty. Layouts lacking either view are left as they are.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.Debug;

public class MIAPoiTmplCell extends BaseTransformer {

	@Override
	public void transform(View view) {
		Debug.log("# MIAPoiTmplCell is transforming...");
		
		TextView iconLabel = (TextView)view.findViewById(R.id.iconLabel);
		TextView iconCaption = (TextView)view.findViewById(R.id.iconCaption);
		if (iconLabel != null && iconCaption != null) {
			if (iconLabel.getText().toString().length() == 0 || iconCaption.getText().toString().length() == 0) {
				iconLabel.setVisibility(View.GONE);
				iconCaption.setVisibility(View.GONE);
			} else {
				iconLabel.setVisibility(View.VISIBLE);
				iconCaption.setVisibility(View.VISIBLE);
			}
		}
	}

}
