package com.zentetix.framework;

/**
 * The services (getservices), of a venue when opened from its page; a row opens ServiceDetailActivity.
 */
public class ServicesListActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_SERVICES;
        detailClass = ServiceDetailActivity.class;
        table = QueryFactory.TABLE_NAME_SERVICES;
    }
}
