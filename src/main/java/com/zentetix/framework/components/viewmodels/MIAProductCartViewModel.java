/*
 * Adds a price row to a list item's view and fills it with one row's original price and discount.
 * createView inflates the price layout into the view's existing prices container. bindView finds
 * the row by position in the DataModel, writes two formatted labels and shows the container, or
 * hides the container when the row has no original_price. bindView looks the labels up from the
 * same view that createView extended.
 */
package com.zentetix.framework.components.viewmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.components.DataModel;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;

public class MIAProductCartViewModel extends MIABaseViewModel {

    @Override
    public View createView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels) {

        final Context ctx = view.getContext();

        // inflate the price view and add it to the caller's prices container
        final View priceView = LayoutInflater.from(ctx).inflate(R.layout.product_cart_view_model_view, (LinearLayout) view.findViewById(R.id.prices_container), false);
        try {
            ((LinearLayout)view.findViewById(R.id.prices_container)).addView(priceView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the same view it was given, now holding the price row.
        return view;
    }

    @Override
    public void bindView(View view, HashMap<String, Object> viewModelOptions, HashMap<String, Object> data, HashMap<String, Object>[] customStyles, BinderModel[] binderModels) {

        DataModel dataModel = (DataModel)data.get("data");
        // position arrives as an Object and is parsed from its string form, so an Integer 3 and a
        // String "3" both give 3.
        int pos = Integer.parseInt(data.get("position").toString());
        HashMap<String, Object> row = (HashMap) dataModel.getData().get(pos);

        if (row != null && row.containsKey("original_price")) {
            try {
                // original_price is expected as a list of Gson-built maps; only the first entry is
                // shown.
                ArrayList<LinkedTreeMap<String, Object>> prices = (ArrayList)row.get("original_price");
                LinkedTreeMap<String, Object> priceData = prices.get(0);
                // Builds e.g. " 19.99 € " from value 19.99 and currency "eur": codes match
                // case-insensitively, and a code outside the listed ones gives no symbol, leaving
                // two spaces before the end.
                String priceLabel1 = " " + priceData.get("value").toString() + " " +
                        (priceData.get("currency").toString().equalsIgnoreCase("EUR") ? "€" :
                        (priceData.get("currency").toString().equalsIgnoreCase("USD") ? "$" :
                        (priceData.get("currency").toString().equalsIgnoreCase("GBP") ? "£" :
                        (priceData.get("currency").toString().equalsIgnoreCase("NOK") ? "kr" :
                        (priceData.get("currency").toString().equalsIgnoreCase("RON") ? "L" :
                        (priceData.get("currency").toString().equalsIgnoreCase("WON") ? "₩" :
                        (priceData.get("currency").toString().equalsIgnoreCase("CHF") ? "Fr." : ""))))))) + " ";
                // The percentage is parsed as a float and cast to int, truncating toward zero, so
                // "15.7" becomes "- 15 %".
                String priceLabel2 = "- " + (int)Float.parseFloat(priceData.get("percentage").toString()) + " %";

                ((TextView)view.findViewById(R.id.priceLabel1)).setText(priceLabel1);
                ((TextView)view.findViewById(R.id.priceLabel2)).setText(priceLabel2);
                // Set explicitly because the else branch may have hidden this container on an
                // earlier bind of the same view.
                view.findViewById(R.id.prices_container).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Debug.log("# NO BIND");
            try {
                // Rows without original_price collapse the whole price container so it takes no
                // space.
                view.findViewById(R.id.prices_container).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Debug.log("# MIAProductCartViewModel: bind finish.");
    }
}
