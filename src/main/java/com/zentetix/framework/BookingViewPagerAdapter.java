/*
 * Supplies one BookingListFragment per day name in mDays to a ViewPager, building each page from
 * the default location, the day title, a weekday index counted from Sunday as 0, its position and
 * the token. getItem treats positions 0 and 1 as today and tomorrow and takes the index from the
 * current date for them. For later positions it looks the day name up in the locale's weekday
 * names. getItemPosition maps existing fragments back to positions by title, which decides whether
 * notifyDataSetChanged keeps or rebuilds each page.
 */
package com.zentetix.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class BookingViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Day names used as titles; the caller's list itself is held, so changes made to it show up in
     * getCount and the titles.
     */
    private final ArrayList<String> mDays;
    private final String token;
    private Calendar mCalendar;
    private final String default_location;

    public BookingViewPagerAdapter(FragmentManager fm, String default_loc, ArrayList<String> days, String token) {
        super(fm);
        this.mDays = days;
        this.default_location = default_loc;
        this.token = token;

    }

    @Override
    public Fragment getItem(int position) {
        String title = "";
        int week_day = 0;
        // Recreated on every call so the index reflects the current moment;
        // setWeekDayForPositionOne reads this field, so it must be assigned first.
        mCalendar = new GregorianCalendar();

        List<String> weekdays = Arrays.asList(new DateFormatSymbols(Locale.getDefault()).getWeekdays());
        switch (position) {
            case 0:
                    // Calendar numbers Sunday as 1, so subtracting 1 gives an index from 0; on a
                    // Friday (6) this is 5.
                    week_day = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                break;
            case 1:
                week_day = setWeekDayForPositionOne();
                break;
            default:
                // getWeekdays puts Sunday at index 1, so a day name found at index 4 (Wednesday)
                // gives 3; a name not in that array gives -2.
                week_day = weekdays.indexOf(mDays.get(position)) - 1;
                break;

        }
        title = Utils.capitalizeFirstLetter(mDays.get(position % mDays.size()));

        return BookingListFragment.newInstance(default_location, title, week_day, position, token);
    }

    /**
     * Returns tomorrow's index: DAY_OF_WEEK already equals today plus one on the Sunday-as-0
     * scale, so Friday (6) gives 6 (Saturday), and Saturday wraps to 0 (Sunday).
     */
    private int setWeekDayForPositionOne() {
        int ret = 0;
        switch (mCalendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                ret = 0;
                break;
            default:
                ret = mCalendar.get(Calendar.DAY_OF_WEEK);
                break;
        }
        return ret;
    }



    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDays.get(position % mDays.size());
    }

    public ArrayList<String> getPageTitles() {
        return mDays;
    }

    /**
     * Only calls notifyDataSetChanged when count is between 1 and mDays.size(); count is not
     * stored, so getCount keeps returning mDays.size().
     */
    public void setCount(int count) {
        if (count > 0 && count <= mDays.size()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object item) {
        // Expects every page to be a BookingListFragment, as getItem creates; a title not found in
        // mDays returns POSITION_NONE, so the pager drops and rebuilds that page.
        BookingListFragment fragment = (BookingListFragment) item;
        String title = fragment.getTitle();
        int position = mDays.indexOf(title);

        return position >= 0 ? position : POSITION_NONE;
    }
}
