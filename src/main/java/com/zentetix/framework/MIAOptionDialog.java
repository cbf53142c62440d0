/*
 * Builds a titleless single-choice list in code. loadData fills two parallel lists, labels for the
 * adapter and values for the listener. A tap records the row, closes the dialog and then reports
 * the row's index and value. The recorded index outlives reloads, so its checkmark can be
 * restored.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single-choice list dialog (e.g. the sort orders of a listing). Each option map holds the label
 * ("title", "label" or "name") and the value ("value" or "type") handed to the listener.
 */
public class MIAOptionDialog extends Dialog {

    public interface OnOptionSelectedListener {
        void onItemSelected(int position, String value);
    }

    private final OnOptionSelectedListener listener;
    /**
     * The adapter shows this list itself, so it must be changed only just before
     * notifyDataSetChanged.
     */
    private final ArrayList<String> labels = new ArrayList<String>();
    /**
     * Stays the same length as labels and index-aligned with it, since loadData adds exactly one
     * of each per option.
     */
    private final ArrayList<String> values = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    /**
     * -1 means nothing has been picked yet, so loadData checks no row.
     */
    private int selected = -1;
    private final ListView list;

    public MIAOptionDialog(Activity activity, OnOptionSelectedListener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, labels);
        list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before dismissing so a later loadData can check this row again.
                selected = position;
                dismiss();
                if (MIAOptionDialog.this.listener != null)
                    MIAOptionDialog.this.listener.onItemSelected(position, values.get(position));
            }
        });
        setContentView(list);
    }

    /**
     * Replaces the options, also while the dialog is showing. The last choice stays checked.
     */
    @SuppressWarnings("rawtypes")
    public void loadData(HashMap[] options) {
        // Both lists are cleared together to keep them aligned; null options leave the dialog
        // empty.
        labels.clear();
        values.clear();
        if (options != null) {
            for (HashMap option : options) {
                labels.add(text(option, "title", "label", "name"));
                values.add(text(option, "value", "type"));
            }
        }
        adapter.notifyDataSetChanged();
        // The bounds check covers a reload with fewer options: with selected at 4 and only 3 new
        // options, no row is checked.
        if (selected >= 0 && selected < labels.size())
            list.setItemChecked(selected, true);
    }

    @SuppressWarnings("rawtypes")
    private static String text(HashMap option, String... keys) {
        for (String key : keys) {
            if (option.get(key) != null)
                return option.get(key).toString();
        }
        return "";
    }
}
