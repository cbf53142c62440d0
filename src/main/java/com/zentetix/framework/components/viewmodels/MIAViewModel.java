/*
 * Default view model for every id other than product_cart: it leaves the view unchanged, returning
 * it from createView and binding nothing, and only logs each call.
 */
package com.zentetix.framework.components.viewmodels;

import android.view.View;

import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public class MIAViewModel extends MIABaseViewModel {

    @Override
    public View createView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels) {

        // Through the factory this always logs false, since the factory returns before reaching
        // here when the view is null.
        Debug.log("# called createView on viewModel. view null ? " + (view == null));

        return view;
    }

    @Override
    public void bindView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels) {

        Debug.log("# called bindView on viewModel.");


    }
}
