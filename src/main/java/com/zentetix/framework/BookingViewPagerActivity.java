package com.zentetix.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The classes of a venue ("defaultLocation") paged by day, from today on for a week, opened on the
 * day picked in BookingDaySelectionActivity ("dayPosition"); each page is a BookingListFragment.
 * With the InForYou booking login, a user who has neither logged in nor skipped it gets the login
 * on top; the login finishes this screen (finishBookingViewPagers) and opens it again with the
 * same extras.
 */
public class BookingViewPagerActivity extends ZenteTixActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesHolder.iActivities.add(this);
        setContentView(R.layout.booking_view_pager_layout, R.id.booking_pager);

        String title = getIntent().getStringExtra("title_internal");
        if (Utils.isNotEmpty(title))
            ableNavText(title);

        String location = getIntent().getStringExtra("defaultLocation");
        String token = getIntent().getStringExtra(UserData.KEY_TOKEN);
        if (Utils.isEmpty(token)) {
            HashMap<String, String> session = SessionProvider.sessionManager(this);
            if (session.size() > 1)
                token = session.get(UserData.KEY_TOKEN);
        }

        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.booking_pager_strip);
        String headerBg = IPConstants.getKeySafely("app_std_booking_header_bg_color");
        if (!headerBg.equalsIgnoreCase("clear")) {
            strip.setBackgroundColor(ColorParser.parseColor(headerBg, Color.TRANSPARENT));
            strip.setDrawFullUnderline(false);
        }
        int headerText = ColorParser.parseColor(IPConstants.getKeySafely("app_std_booking_section_header_text_color"), Color.BLACK);
        strip.setTextColor(headerText);
        strip.setTabIndicatorColor(headerText);

        ViewPager pager = (ViewPager) findViewById(R.id.booking_pager);
        pager.setAdapter(new BookingViewPagerAdapter(getSupportFragmentManager(), location, getDays(this), token));
        pager.setCurrentItem(getIntent().getIntExtra("dayPosition", 0));

        if (hasInForYouLogin() && Utils.isEmpty(mAppPreference.getString("auth_success"))
                && !"yes".equals(mAppPreference.getString("skip_login"))) {
            Intent login = new Intent(this, new LoginRouter().getLoginClass());
            login.putExtras(getIntent());
            login.putExtra("fromBookingView", true);
            startActivity(login);
        }
    }

    /**
     * The pages' titles: today, tomorrow, then the names of the next five week days (as the
     * locale writes them, which BookingViewPagerAdapter turns back into the week day).
     */
    static ArrayList<String> getDays(Context context) {
        ArrayList<String> days = new ArrayList<String>();
        days.add(context.getString(R.string.booking_today));
        days.add(context.getString(R.string.booking_tomorrow));
        String[] names = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        Calendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, 2);
        for (int i = 2; i < 7; i++) {
            days.add(names[day.get(Calendar.DAY_OF_WEEK)]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    @Override
    public void onCreateContentView() {
    }
}
