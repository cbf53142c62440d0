package com.zentetix.framework;

/**
 * The staff and trainers (getstaff), of a venue when opened from its page; a row opens StaffDetailActivity.
 */
public class StaffsListActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_STAFFS;
        detailClass = StaffDetailActivity.class;
        table = QueryFactory.TABLE_NAME_STAFF;
    }
}
