/*
 * Names GCMIntentService, prefixed with the base package name, as the service that handles push
 * intents.
 */
package com.zentetix.framework;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Routes incoming GCM messages to {@link GCMIntentService}.
 */
public class GCMReciver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return ClassUtils.BASEPACKAGENAME+GCMIntentService.class.getSimpleName();
	}
}
