/*
 * Transformer that leaves each bound cell of its template exactly as bound, since transform has an
 * empty body.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

public class CollectionTmplV0 extends BaseTransformer {

	@Override
	public void transform(View view) {
	}

}
