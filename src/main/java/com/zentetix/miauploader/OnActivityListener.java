package com.zentetix.miauploader;

import android.content.Intent;

/**
 * Activity events a host activity forwards to a running media picker.
 */
public interface OnActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityPause();

    void onAtivityResume();

    void onActivityDestroy();
}
