package com.zentetix.framework;

/**
 * The courses (getcourses), of a venue when opened from its page; a row opens CourseDetailActivity.
 */
public class CoursesListActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_COURSES;
        detailClass = CourseDetailActivity.class;
        table = QueryFactory.TABLE_NAME_COURSES;
    }
}
