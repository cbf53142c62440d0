package com.zentetix.framework;

/**
 * The events (getevents), of a venue when opened from its page; a row opens EventDetailActivity.
 */
public class EventsListActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_EVENTS;
        detailClass = EventDetailActivity.class;
        table = QueryFactory.TABLE_NAME_EVENTS;
    }
}
