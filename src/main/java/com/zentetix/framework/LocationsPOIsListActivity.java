package com.zentetix.framework;

/**
 * The points of interest (getpoi), nearest first, in the rows of the venues list; a row opens
 * POIDetailActivity.
 */
public class LocationsPOIsListActivity extends LocationsListActivity {

    @Override
    public void setVariablesForDataSets() {
        super.setVariablesForDataSets();
        endPoint = IApis.GET_POI;
        detailClass = POIDetailActivity.class;
        table = QueryFactory.TABLE_NAME_POI;
    }
}
