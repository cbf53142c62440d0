package com.zentetix.framework.services;

import android.content.Context;

import com.zentetix.framework.cache.MIAOfflineCacheService;

/**
 * Application-wide registry of the framework services
 */
public class MIAServiceLocator {

    private static MIAServiceLocator instance;

    private final Context context;

    private MIAOfflineCacheService miaOfflineCacheService;

    private MIAServiceLocator(Context context) {
        this.context = context;
    }

    /**
     * The first call needs a Context; later calls may pass null.
     */
    public static synchronized MIAServiceLocator getInstance(Context context) {
        if (instance == null) {
            instance = new MIAServiceLocator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates the offline cache service of the given application id on the first call
     */
    public synchronized MIAOfflineCacheService getMIAOfflineCacheService(String userId) {
        if (miaOfflineCacheService == null) {
            miaOfflineCacheService = new MIAOfflineCacheService(context, userId);
        }
        return miaOfflineCacheService;
    }

    /**
     * @return the offline cache service, null until getMIAOfflineCacheService(String) created it
     */
    public synchronized MIAOfflineCacheService getMIAOfflineCacheService() {
        return miaOfflineCacheService;
    }
}
