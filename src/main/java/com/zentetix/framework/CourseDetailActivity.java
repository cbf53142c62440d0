/*
 * Builds a course's detail page from the courses end point and adds, under it, one link button per
 * trainer in the item's "staff" JSON array; a tap opens that trainer's StaffDetailActivity as a
 * child screen.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course (section "courses", getcourses) with a link to the profile of each of its trainers
 * ("staff": [{staffid, name}]).
 */
public class CourseDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_COURSES;
    }

    @Override
    protected String getSection() {
        return "courses";
    }

    @Override
    protected void addLinks(LinearLayout links) {
        try {
            // A null or malformed "staff" value makes the JSONArray constructor throw, and the
            // catch leaves the links empty; a failure partway through keeps the buttons already
            // added.
            JSONArray staff = new JSONArray(detailMap.get("staff"));
            for (int i = 0; i < staff.length(); i++) {
                JSONObject trainer = staff.getJSONObject(i);
                // Copied into a final local so each button's listener opens its own trainer;
                // optString yields "" when "staffid" is absent.
                final String staffId = trainer.optString("staffid");
                ClickableLayout button = new ClickableLayout(this, "staff");
                button.setTexts(IPConstants.getKeySafely("staff"), trainer.optString("name"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CourseDetailActivity.this, StaffDetailActivity.class);
                        Utils.copyBundleValue("isChild", true, intent);
                        Utils.copyBundleValue("uniqueid", staffId, intent);
                        startActivity(intent);
                    }
                });
                links.addView(button);
            }
        } catch (Exception e) {
            // a course without trainers
        }
    }
}
