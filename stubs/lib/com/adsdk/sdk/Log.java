// Stand-in for Log of the adsdk ad library (com.adsdk.sdk), not the library: written from this app's
// calls.
package com.adsdk.sdk;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
