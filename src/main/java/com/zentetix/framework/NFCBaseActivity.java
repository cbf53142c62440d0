package com.zentetix.framework;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentetix.framework.social.SharePanel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Root of the UI-service activities. While the activity is in front it takes NFC tags through the
 * foreground dispatch, and a text record holding an action JSON is executed like the tab bar does
 * it. It also holds the share panel of the screen, which the back handling of the subclasses asks
 * first.
 */
public class NFCBaseActivity extends FragmentActivity {

    /**
     * Share sheet opened by the screen, or null when it never opened one.
     */
    protected SharePanel sharePanel;

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter != null) {
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                mPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                ndef.addDataType("*/*");
                mIntentFilters = new IntentFilter[] { ndef };
            }
        } catch (Exception e) {
            e.printStackTrace();
            mNfcAdapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters, null);
    }

    @Override
    protected void onPause() {
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null)
            return;

        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
                    continue;

                // Text record payload: status byte (encoding bit and language code length), the
                // language code, then the text.
                byte[] payload = record.getPayload();
                String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                int langCodeLen = payload[0] & 0077;
                HashMap<String, Object> action = null;
                try {
                    String text = new String(payload, langCodeLen + 1, payload.length - langCodeLen - 1, textEncoding).trim();
                    action = new Gson().fromJson(text, HashMap.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (action == null)
                    continue;

                // A tag action runs once, right away, and only for this app.
                TreeMap<String, Object> repeat_rule = new TreeMap<String, Object>();
                repeat_rule.put("type", "s");
                repeat_rule.put("value", "0");
                TreeMap<String, Object> schedule = new TreeMap<String, Object>();
                schedule.put("repeat_rule", repeat_rule);

                TreeMap<String, Object> app_rule = new TreeMap<String, Object>();
                app_rule.put("app_id", MainApplication.getResourceDescriptor().getUser_id());
                TreeMap<String, Object> app_policy = new TreeMap<String, Object>();
                app_policy.put("app_rule", app_rule);

                action.put(ActionExecutionPolicy.SCHEDULE_NAME, schedule);
                action.put(ActionExecutionPolicy.APP_POLICY_NAME, app_policy);

                ActionDataManager.executeAction(this, action);
            }
        }
    }

    /** Results of a share target go on to the share panel, which reports the share for loyalty points. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sharePanel != null)
            sharePanel.onActivityResult(requestCode, resultCode, data);
    }
}
