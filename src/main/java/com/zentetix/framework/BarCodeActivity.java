package com.zentetix.framework;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Camera scanner for a loyalty card's barcode, started by IntentIntegrator from LinkACardActivity.
 * The scanned number comes back in the result extra "SCAN_RESULT".
 */
public class BarCodeActivity extends CaptureActivity {
}
