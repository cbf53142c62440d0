package com.zentetix.framework;

/**
 * A gift or promotion, published as a news item (section "news", getnews), with its date.
 */
public class GiftDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_NEWS;
    }

    @Override
    protected String getSection() {
        return "news";
    }

    @Override
    protected String getInfo() {
        return detailMap.get("date");
    }
}
