/*
 * Chooses a view model by id and runs its create and bind steps on a view. One instance is cached
 * in a field and reused while the id keeps mapping to the same class; switching ids replaces it.
 * The view returned by createView is the one then bound and returned.
 */
package com.zentetix.framework.components.viewmodels;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.BinderModel;

import java.util.HashMap;

public class MIAViewModelFactory {

    private MIABaseViewModel miaBaseViewModel;

    public View updateViewModel(Context context, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, View view, String viewModelId, HashMap<String, Object>[] customStyles, BinderModel[] binderModels, boolean createView, boolean bindView) {

        // A null id hands the view back untouched, while a null view yields null.
        if (viewModelId == null)
            return view;

        if (view == null)
            return null;

        if (viewModelId.equalsIgnoreCase("product_cart")) {

            // Exact class comparison, so a cached instance of the other view model is replaced
            // rather than reused.
            if (miaBaseViewModel == null || miaBaseViewModel.getClass() != MIAProductCartViewModel.class)
                miaBaseViewModel = new MIAProductCartViewModel();

            if (createView)
                view = miaBaseViewModel.createView(view, viewModelOptions, data, customStyles, binderModels);

            if (bindView)
                miaBaseViewModel.bindView(view, viewModelOptions, data, customStyles, binderModels);

        } else {

            if (miaBaseViewModel == null || miaBaseViewModel.getClass() != MIAViewModel.class)
                miaBaseViewModel = new MIAViewModel();

            if (createView)
                view = miaBaseViewModel.createView(view, viewModelOptions, data, customStyles, binderModels);

            if (bindView)
                miaBaseViewModel.bindView(view, viewModelOptions, data, customStyles, binderModels);

        }

        return view;
    }

}
