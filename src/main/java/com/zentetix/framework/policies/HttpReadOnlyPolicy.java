/*
 * Read-only policy that looks content up in the offline cache service by the hashed URL and hands
 * the retrieved bytes to the reader; write does nothing.
 */
package com.zentetix.framework.policies;

import android.content.Context;

import com.zentetix.framework.cache.Cacheable;
import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;

public class HttpReadOnlyPolicy extends BasePolicy {

    /**
     * Relies on BasePolicy's no-arg defaults, which leave context and cache null.
     */
    public HttpReadOnlyPolicy() {

    }

    public HttpReadOnlyPolicy(Context context, ArrayList<String> allowedQueryItems, ArrayList<String> allowedLanguages, String cache, boolean applyFiltering, ArrayList<String> filtersOnFields) {
        super(context, allowedQueryItems, allowedLanguages, cache, applyFiltering, filtersOnFields);

        Debug.log("# CREATING NEW HttpReadOnlyPolicy !!!");

    }

    @Override
    public void write(byte[] data, String url) {

    }

    @Override
    public void read(String url, final BasePolicyCallbacks.Reader reader) {

        Debug.log("# HttpReadOnlyPolicy.read()");

        // The key is the MD5 of the normalized URL, or null when getHash fails; it is passed on to
        // the cache lookup either way.
        String requestedUrl = getHash(url);

        Cacheable cacheable = new Cacheable() {
            @Override
            public void onWarmed(Result result) {

            }

            @Override
            public void onDataRetrieved(byte[] data) {
                // The reader is optional; when it is null the retrieved data is dropped.
                if (reader != null) {
                    reader.onDataReaded(data);
                }
            }
        };

        try {
            MIAServiceLocator.getInstance(context).getMIAOfflineCacheService().getContent(this.cache, requestedUrl, cacheable);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to reach the service or start the lookup is reported as a null read, so
            // the reader can treat null as no data.
            if (reader != null) {
                reader.onDataReaded(null);
            }
        }

    }
}
