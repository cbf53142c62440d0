/*
 * Lays out one PickerView per registered adapter side by side above an Ok button and collects each
 * picker's latest choice. Adapters are added first with addAdapter or setAdapters, then init
 * builds the views, then show displays them; an adapter added after init gets no picker. Each
 * picker reports through its listener into the values array at the index equal to its view id. Ok
 * passes those entries, in adapter order, to the dismiss listener and then dismisses.
 */
package com.zentetix.miawidgets.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PickerDialog extends Dialog{
    /**
     * 0 is LinearLayout.HORIZONTAL, so the pickers sit in one row.
     */
    private int orientation = 0;
    private LinearLayout wrapper;
    private LinearLayout container;

    private ArrayList<BasePickerViewAdapter> adapters = new ArrayList<BasePickerViewAdapter>();
    private ArrayList<PickerView> pickers = new ArrayList<PickerView>();
    /**
     * One map per picker with keys "value", "option" and "pos"; an entry stays null until its
     * picker reports.
     */
    private Object[] values;
    private OnDismissListener onPickerDismissListener;

    public PickerDialog(Context context) {
        super(context);
    }

    public PickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public PickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void addAdapter(BasePickerViewAdapter adapter, int idxSelection){
        adapter.setSelection(idxSelection);
        adapters.add(adapter);
    }

    public void addAdapter(BasePickerViewAdapter adapter, String categorySelection){
        // The string goes to selection_text, which PickerView.setAdapter passes to
        // getPositionByOption to choose the starting row.
        adapter.setSelection(categorySelection);
        adapters.add(adapter);
    }

    public void setAdapters(ArrayList<BasePickerViewAdapter> adapters) {
        this.adapters = adapters;
    }

    public void init(){
        final int wrapper_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());

        wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setPadding(wrapper_padding, wrapper_padding, wrapper_padding, wrapper_padding);

        container = new LinearLayout(getContext());
        container.setOrientation(orientation);

        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        if(adapters != null && adapters.size() > 0) {
            // Width 0 with weight 1 gives every picker an equal share of the row; two pickers each
            // take half.
            LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            containerLayoutParams.setMargins(margin, margin, margin, margin);

            values = new Object[adapters.size()];

            for(int i = 0; i < adapters.size(); i++){
                final BasePickerViewAdapter basePickerViewAdapter = adapters.get(i);

                PickerView picker = new PickerView(getContext());
                // The id doubles as the index into values, since onSelected receives it back as
                // id.
                picker.setId(i);
                // init must come before setAdapter, because setAdapter uses the list that init
                // creates.
                picker.init();
                picker.setAdapter(basePickerViewAdapter);
                picker.setOnSelectionChangeListener(new PickerView.OnSelectionChangeListener() {
                    @Override
                    public void onSelected(int id, int pos) {
                        // getLabelOption dereferences the cached row for pos, so a position with
                        // no cached row throws; the catch swallows it and values[id] keeps its
                        // earlier map or stays null.
                        try {
                            String option = basePickerViewAdapter.getLabelOption(pos);
                            String value = basePickerViewAdapter.getLabelValue(pos);
                            HashMap<String, String> val = new HashMap<String, String>(2);
                            val.put("value", value);
                            val.put("option", option);
                            // "pos" is the adapter index that PickerView reports, stored as a
                            // string.
                            val.put("pos", String.valueOf(pos));
                            values[id] = val;
                        } catch (Exception e) {
                        }
                    }
                });

                pickers.add(picker);
                container.addView(picker, containerLayoutParams);
            }
        }

        setCanceledOnTouchOutside(false);
        wrapper.addView(container);

        Button button = new Button(getContext());
        button.setText("Ok");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<HashMap<String, String>> vals = new ArrayList<HashMap<String, String>>();
                // values is null when init ran with no adapters, and Ok then reports an empty
                // list.
                if(values != null){
                    for(int i = 0; i < values.length; i++){
                        vals.add((HashMap<String, String>)values[i]);
                    }
                }
                if(onPickerDismissListener != null){
                    // The listener runs before dismiss is called.
                    onPickerDismissListener.onDismiss(vals);
                }
                dismiss();
            }
        });
        wrapper.addView(button);
        setContentView(wrapper);
    }

    public OnDismissListener getOnPickerDismissListener() {
        return onPickerDismissListener;
    }

    public void setOnPickerDismissListener(OnDismissListener onDismissListener) {
        this.onPickerDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        public void onDismiss(ArrayList<HashMap<String, String>> vals);
    }
}
