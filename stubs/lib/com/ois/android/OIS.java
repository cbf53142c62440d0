// Stand-in for OIS of the OIS in-stream video ad library (com.ois.android), not the library: written
// from this app's calls because no registry serves it.
package com.ois.android;

import android.content.Context;
import android.view.ViewGroup;

import com.ois.android.controller.OISinstreamController;

/**
 * Entry point of the in-stream ad library: hands out a controller for a video holder.
 */
public class OIS {

    public OIS(Context context) {
    }

    public OISinstreamController instreamController(ViewGroup holder) {
        return new OISinstreamController(holder);
    }
}
