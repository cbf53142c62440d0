/*
 * Replaces a form text field's background with a drawable from the shared Utils helper, built from
 * white and grey colours and the numeric values passed through.
 */
package com.zentetix.framework.components.transformers;

import android.graphics.Color;
import android.view.View;

import com.zentetix.framework.Utils;

public class FormTmplSquareTextField extends BaseTransformer {

	@Override
	public void transform(View view) {
		view.setBackgroundDrawable(Utils.getCustomDrawable(view.getContext(), Color.WHITE, Color.WHITE, 0xffafafaf, 1f, 1f, 0f));
	}
	
}
