package com.zentetix.framework;

/**
 * The news (getnews), of a venue when opened from its page; a row opens NewsDetailActivity.
 */
public class NewsListActivity extends ContentListActivity {

    @Override
    public void setVariablesForDataSets() {
        endPoint = IApis.GET_NEWS;
        detailClass = NewsDetailActivity.class;
        table = QueryFactory.TABLE_NAME_NEWS;
    }
}
