/*
 * Lists a week of days starting today for one venue. Tapping a day opens the booking pager with
 * the tapped row's position as dayPosition. The venue id, the optional title and the child flag
 * are passed along with it. The rows are coloured from the shared booking palette in IAdapter.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The "Booking" button of a venue (LocationDetailActivity, venue in "id"): the days from today on
 * for a week; a day opens the venue's classes paged by day (BookingViewPagerActivity) on that day.
 */
public class BookingDaySelectionActivity extends ZenteTixActivity implements AdapterView.OnItemClickListener {

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_day_selection_layout, R.id.booking_day_list);

        // The title is optional, and without one the navigation text is left as it is.
        title = getIntent().getStringExtra("title_internal");
        if (Utils.isNotEmpty(title))
            ableNavText(title);

        ListView days = (ListView) findViewById(R.id.booking_day_list);
        days.setAdapter(new DayAdapter(BookingViewPagerActivity.getDays(this)));
        days.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BookingViewPagerActivity.class);
        Utils.copyBundleValue("isChild", true, intent);
        Utils.copyBundleValue("title_internal", title, intent);
        intent.putExtra("defaultLocation", getIntent().getStringExtra("id"));
        // This is the zero-based index of the tapped row, so the third row gives 2.
        intent.putExtra("dayPosition", position);
        startActivity(intent);
    }

    /**
     * This is left empty because all content is set up in onCreate.
     */
    @Override
    public void onCreateContentView() {
    }

    /**
     * The days in the booking rows' colors.
     */
    private class DayAdapter extends ArrayAdapter<String> {

        DayAdapter(ArrayList<String> days) {
            super(BookingDaySelectionActivity.this, R.layout.booking_day_row, R.id.booking_day_name, days);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView when it is given and binds the day text into
            // booking_day_name.
            View row = super.getView(position, convertView, parent);
            // The colour is set on every call because recycled rows keep their old background.
            // Even rows take colour 0 and odd rows colour 1, so row 3 gets bookingRowColors[1].
            row.setBackgroundColor(IAdapter.bookingRowColors[position % 2]);
            ((TextView) row.findViewById(R.id.booking_day_name)).setTextColor(IAdapter.booking_title_color);
            return row;
        }
    }
}
