/*
 * Scanner screen passed to IntentIntegrator as the capture activity; its behaviour all comes from
 * CaptureActivity.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QRCodeReaderActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

}
