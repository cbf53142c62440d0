package com.zentetix.httpclient.policies;

/**
 * Supplies the one authentication header (name and value) that MIAHttpClient adds to each request.
 */
public abstract class BaseAuthenticationPolicy {

    public abstract String getAuthenticationKey();

    public abstract String getAuthenticationValue();
}
