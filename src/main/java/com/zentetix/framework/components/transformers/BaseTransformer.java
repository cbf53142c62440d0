package com.zentetix.framework.components.transformers;

import android.view.View;

/**
 * Post-processing of a cell inflated from a template: OptimusPrime picks one per template name and
 * applies it after the data has been bound.
 */
public abstract class BaseTransformer {

	public abstract void transform(View view);

}
