package com.zentetix.framework;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Tab icon whose layers are tinted with the setting "app_tabbar_selected_text_color" while the
 * tab is selected or pressed, like the tab title; otherwise they are drawn as they are.
 */
public class StateDrawable extends LayerDrawable {

	public StateDrawable(Drawable[] layers) {
		super(layers);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean highlighted = false;
		for (int state : states) {
			if (state == android.R.attr.state_selected || state == android.R.attr.state_pressed) {
				highlighted = true;
			}
		}
		int tint = ColorParser.parseColor(IPConstants.getKeySafely("app_tabbar_selected_text_color"), 0);
		if (highlighted && tint != 0) {
			setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		return true;
	}
}
