/*
 * Declares the two-step contract every view model follows: createView prepares or extends a
 * caller-supplied view, and bindView fills that view from the row data passed in.
 */
package com.zentetix.framework.components.viewmodels;

import android.view.View;

import com.zentetix.framework.components.BinderModel;

import java.util.HashMap;

public abstract class MIABaseViewModel {

    public abstract View createView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels);
    public abstract void bindView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels);

}
