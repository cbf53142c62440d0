package com.zentetix.httpclient.policies;

/**
 * Supplies the query string that MIAHttpClient appends, as it is, to a GET endpoint. It must not
 * return null.
 */
public abstract class BaseQueryStringPolicy {

    public abstract String getQueryString();
}
