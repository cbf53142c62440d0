/*
 * Demo screen that fills a test adapter with 40 labels and shows them in a PickerDialog. Both
 * addAdapter calls pass the same adapter, so the dialog builds two picker columns backed by one
 * adapter instance and its shared row cache. init must run before show so the dialog has its
 * content.
 */
package com.zentetix.miawidgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.miawidgets.picker.BasePickerViewAdapter;
import com.zentetix.miawidgets.picker.PickerDialog;
import com.zentetix.miawidgets.picker.PickerView;

import java.util.ArrayList;

public class MainActivity extends Activity {
    private PickerView picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        picker = (PickerView) findViewById(R.id.picker);

        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            items.add("position : " + i);
        }

        MIATestAdapter adapter = new MIATestAdapter(this, items);

        PickerDialog dialog = new PickerDialog(this);
        dialog.addAdapter(adapter, 0);
        dialog.addAdapter(adapter, 0);
        dialog.init();
        dialog.show();
    }

    /**
     * Serves the 40 strings as rows; the base class getView wraps getInflatedView to force the row
     * height and to cache each row by position.
     */
    public class MIATestAdapter extends BasePickerViewAdapter {
        private ArrayList<String> items = new ArrayList<String>();
        private LayoutInflater inflater;

        public MIATestAdapter(Context c, ArrayList<String> items) {
            super(c);
            this.items = items;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getInflatedView(int position, View convertView, ViewGroup parent) {
            // 1. Create or reuse the view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.picker_item, parent, false);
            }

            // 2. Link to the layout
            TextView text = (TextView) convertView.findViewById(R.id.item);
            // 3. Set content
            text.setText(items.get(position));

            return convertView;
        }

        public int getLabelId() {
            // getLabelOption reads this TextView's text, so the reported option is a row string
            // such as "position : 3"; no tag is ever set, so getLabelValue yields "".
            return R.id.item;
        }

        public int getPositionByOption(String option) {
            // PickerView.setAdapter centers the position returned here, so every picker opens on
            // the first row.
            return 0;
        }
    }

}
