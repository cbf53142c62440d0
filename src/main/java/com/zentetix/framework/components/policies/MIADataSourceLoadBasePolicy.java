package com.zentetix.framework.components.policies;

import android.content.Context;

import com.zentetix.framework.components.DataModel;

import java.util.HashMap;

/**
 * Adapts a data source to a backend that does not speak the standard DataModel protocol. Chosen by
 * the name in the data source's api.policy (see MIAPoliciesDSLoadList).
 */
public abstract class MIADataSourceLoadBasePolicy {

	/**
	 * Returns the URL to request instead of the given one, or null when the policy does not
	 * rewrite URLs (MIADataSource probes this with "").
	 */
	public abstract String ovverrideUrl(String url);

	/**
	 * Returns the request mode to use ("GET", "GET_HTTPS", "POST", ...) for the configured one.
	 */
	public abstract String ovverrideConnectionType(String connectionType);

	/**
	 * Headers added to every request of the data source.
	 */
	public abstract HashMap<String, String> getHttpHeaders();

	/**
	 * Converts a response that is not DataModel JSON; null when it cannot.
	 */
	public abstract DataModel getData(Context context, String response);

}
