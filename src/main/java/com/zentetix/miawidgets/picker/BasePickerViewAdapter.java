package com.zentetix.miawidgets.picker;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Base adapter for PickerView. It forces every row to a fixed height and keeps the view that
 * currently shows each position, so labels can be read back by position.
 */
public abstract class BasePickerViewAdapter extends BaseAdapter {
    private int viewHeight = 0;
    private int selection = 0;
    private String selection_text = "";
    private HashMap<Integer, View> views = new HashMap<Integer, View>();

    public BasePickerViewAdapter(Context c){
        // 56dp in pixels, e.g. 112 px at density 2.0. This matches selector_height in PickerView,
        // so rows line up with the header, footer and selector.
        viewHeight =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, c.getResources().getDisplayMetrics());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getInflatedView(position, convertView, parent);

        if(view != null) {
            // Assumes the row already has layout params, which holds when it was inflated against
            // a parent.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = viewHeight;
            view.setLayoutParams(params);
        }

        // The tag holds the position the view is showing now. The cache maps each position to the
        // view most recently returned for it, and drops the entry a recycled view used to hold.
        Object oldPos = view.getTag();
        if(oldPos instanceof Integer && views.get(oldPos) == view){
            views.remove(oldPos);
        }
        view.setTag(position);
        views.put(position, view);

        return view;
    }

    public abstract View getInflatedView(int position, View convertView, ViewGroup parent);

    public abstract int getPositionByOption(String str);

    public abstract int getLabelId();

    public int getSelection() {
        return selection;
    }

    /**
     * The int and String overloads write separate fields. Only selection_text is read by
     * PickerView.setAdapter.
     */
    public void setSelection(int pos) {
        this.selection = pos;
    }

    public void setSelection(String str) {
        this.selection_text = str;
    }

    public String getSelection_text() {
        return selection_text;
    }

    public void setSelection_text(String selection_text) {
        this.selection_text = selection_text;
    }

    /**
     * Returns the label's tag, not its text. Returns "" when the tag is not a String or the label
     * is not a TextView. pos must be shown by a row now, otherwise v is null.
     */
    public String getLabelValue(int pos){
        String ret = "";
        View v = views.get(pos);
        View labelV = v.findViewById(getLabelId());
        if(labelV instanceof TextView){
            Object value = ((TextView) labelV).getTag();
            if(value instanceof String){
                ret = (String)value;
            }
        }else{
            try {
                throw new Exception("No view found with id "+getLabelId());
            } catch (Exception e) {
                Log.d(BasePickerViewAdapter.class.getSimpleName(), "");
            }
        }
        return ret;
    }

    /**
     * Same lookup as getLabelValue, but returns the text the label displays.
     */
    public String getLabelOption(int pos){
        String ret = "";
        View v = views.get(pos);
        View labelV = v.findViewById(getLabelId());
        if(labelV instanceof TextView){
            ret = ((TextView) labelV).getText().toString();
        }else{
            try {
                throw new Exception("No view found with id "+getLabelId());
            } catch (Exception e) {
                Log.d(BasePickerViewAdapter.class.getSimpleName(), "");
            }
        }
        return ret;
    }

    public View getViewByPos(int pos){
        return views.get(pos);
    }
}
