/*
 * Shows the target data source's categories as a list inside a dialog and turns a pick into a
 * filtered reload. setComponent and setOnDataSourceListener must be called before the view is
 * created, since onCreateView reads both. onCreateDialog creates params, then onCreateView wires
 * the click handler and asks the listener for data, and onDataChanged fills the list from the
 * reply. A pick replaces params with the chosen category, requests data again and closes the
 * dialog.
 */
package com.zentetix.framework.components;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnDataSourceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A dialog listing the categories found in the target data source. Picking one stores a single
 * "category" param and requests the data again; the listener reads it through getParams().
 */
public class MIAFilterDataComponent extends DialogFragment implements OnComponentListener {

    private HashMap<String, String> app_settings = new HashMap<>();
    private String uid = "";
    private OnDataSourceListener onDataSourceListener;
    private ComponentWrapper.ComponentModel component;
    private ListView lv;
    private List<NameValuePair> params;
    /**
     * The category shown at each list row; click positions index into this array.
     */
    private String[] items;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh list each time the dialog is created, so an earlier pick does not carry over.
        params = new ArrayList<>();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Seleziona categoria");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lv = new ListView(this.getActivity());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one category is kept: the previous pick is cleared before the new one is
                // added.
                params.clear();
                NameValuePair par = new BasicNameValuePair("category", items[position]);
                params.add(par);
                // Requests the filtered data before dismissing, handing the listener this
                // fragment.
                onDataSourceListener.onDataRequested(uid, component.getTarget_uid(), MIAFilterDataComponent.this);
                MIAFilterDataComponent.this.dismiss();
            }
        });
        // Asks for data while params is still empty; the categories arrive later through
        // onDataChanged.
        onDataSourceListener.onDataRequested(this.uid, this.component.getTarget_uid(), this);
        return this.lv;
    }

    /**
     * items is stored before the adapter is posted, so click positions match the array being
     * shown.
     */
    private void updateCategories(final String[] items) {
        this.items = items;

        // getActivity() returns null once the fragment is detached; the resulting exception is
        // caught and the list stays as it was.
        try {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Keeps each non-empty "category" value in row order, duplicates included. For example, rows
     * {category:A}, {category:""}, {} and {category:A} give [A, A]. A category value that is not a
     * String fails the cast.
     */
    private String[] getCategoryFromData(DataModel dataModel) {
        ArrayList<String> cate = new ArrayList<>();
        ArrayList<HashMap<String, Object>> data = dataModel.getData();
        for (int i = 0; i < data.size(); i++) {
            String cat = (String) data.get(i).get("category");
            if (cat != null && cat.length() > 0) cate.add(cat);
        }

        String[] categories = new String[cate.size()];
        for (int i = 0; i < cate.size(); i++) {
            categories[i] = cate.get(i);
        }
        return categories;
    }

    @Override
    public void onDataChanged(String sender, DataModel data, boolean isPageable) {
        // Null or empty data is ignored, so the last list shown stays.
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            String[] cat = this.getCategoryFromData(data);
            this.updateCategories(cat);
        }
    }

    @Override
    public DataModel onDataRequestedByComponent(String data_from_uid) {
        // Supplies no data to other components.
        return null;
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean reload) {
    }

    @Override
    public String onTargetUidRequested() {
        return null;
    }


    @Override
    public void onComponentsReady() {
    }

    @Override
    public void onRegisterEventListener(String from, String key, String target) {

    }

    @Override
    public void onEventDispatched(String from, String key_event, String target) {

    }

    public OnDataSourceListener getOnDataSourceListener() {
        return onDataSourceListener;
    }

    public void setOnDataSourceListener(OnDataSourceListener onDataSourceListener) {
        this.onDataSourceListener = onDataSourceListener;
    }

    public ComponentWrapper.ComponentModel getComponent() {
        return component;
    }

    public void setComponent(ComponentWrapper.ComponentModel component) {
        this.component = component;
        // uid is read from the model, so component must not be null here.
        this.uid = component.getUid();
    }

    /**
     * The chosen category as a "category" param, for the reload the listener makes; empty before a
     * pick.
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    public HashMap<String, String> getApp_settings() {
        return app_settings;
    }

    public void setApp_settings(HashMap<String, String> app_settings) {
        this.app_settings = app_settings;
    }


}
