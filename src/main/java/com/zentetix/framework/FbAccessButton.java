package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Facebook connect/disconnect button of the account screen. Its look comes from the layout;
 * AccountActivity sets its text and action by the Facebook login state.
 */
public class FbAccessButton extends Button {

	public FbAccessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
