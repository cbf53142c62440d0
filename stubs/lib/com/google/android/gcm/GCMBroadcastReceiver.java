// Stand-in for GCMBroadcastReceiver of the GCM client library (gcm.jar, com.google.android.gcm),
// not the library: written from this app's calls.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the platform's REGISTRATION and RECEIVE intents and starts the app's
 * GCMBaseIntentService with them.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    public GCMBroadcastReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    /** The service to start: by default the package's GCMIntentService. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
