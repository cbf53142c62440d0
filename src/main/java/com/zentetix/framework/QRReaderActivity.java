/*
 * Screen with an image, a message and a scan button. The button requests the camera permission
 * group and then starts a ZXing scan in QRCodeReaderActivity. onCreate parses the
 * "controller_args" intent extra as JSON and applies its style rules to the image and the button.
 * A scan result comes back in onActivityResult, where the scanned text goes to
 * UIDataManager.showController; UIDataManager errors appear in onError as an alert dialog. The
 * locked flag links launch and result: it is cleared only after a scan starts and set again on the
 * first result, so other activity results are ignored.
 */
package com.zentetix.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.Map;

public class QRReaderActivity extends ZenteTixActivity implements UIDataManager.OnUIDataManagerListener {

    private View mView = null;
    private MemCacheableImageView image = null;
    private Button readQR = null;
    private TextView message = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = this.setContentView(R.layout.qrcodereader_layout, R.id.container);

        this.image = (MemCacheableImageView) this.findViewById(R.id.container_image);
        this.readQR = (Button) this.findViewById(R.id.scan);
        this.message = (TextView) this.findViewById(R.id.message);
        this.message.setText(this.getResources().getString(R.string.qr_code_message));

        this.readQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQRReader();
            }
        });

        Debug.log("# ON CREATE, LOCKED A TRUE");
        // Locks again on each creation, so results that arrive before any scan has been started
        // are dropped.
        locked = true;
        try{
            // The extra must be a JSON object string. If the extras are missing or the JSON is
            // bad, controller_args becomes an empty map. The later lookups then return null:
            // styles becomes null, the loop below throws into its catch, style_items becomes an
            // empty list, and web_url stays null.
            LinkedTreeMap<String,Object> controller_args = (LinkedTreeMap<String,Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            this.controller_args = controller_args;
        }catch(Exception e){e.printStackTrace(); this.controller_args = new LinkedTreeMap<String,Object>();}


        try{
            // Expects "styles" to be a list of objects; when the key is absent this assigns null
            // rather than throwing.
            this.styles = (ArrayList<LinkedTreeMap>) this.controller_args.get("styles");
        }catch(Exception e){e.printStackTrace(); this.styles = new ArrayList<LinkedTreeMap>();}

        try{
            // If several style entries have an "items" key, the last one replaces the earlier
            // ones.
            for (LinkedTreeMap<String,Object> el : this.styles) {
                if (el.keySet().contains("items")) {
                    this.style_items = (ArrayList<LinkedTreeMap>) el.get("items");
                }
            }
        }catch(Exception e){e.printStackTrace();  this.style_items = new ArrayList<LinkedTreeMap>();}

        try{
            // toString on a missing key throws, which is caught, so web_url stays null.
            this.web_url = this.controller_args.get("web_url").toString();
        }catch(Exception e){e.printStackTrace();}

        styleItemsInView();

        this.hideProgressDialog();

    }

    // Only results of a scan started by launchQRReader are handled
    private boolean locked = true;
    private void launchQRReader() {
        try {
            // The permission request uses the tab host activity when one exists, and this screen's
            // activity field otherwise.
            Activity tabActivity = GenericTabActivity.getActivity();
            Activity toUse = tabActivity != null ? tabActivity : activity;

            PermissionManager.getInstance().buildRequest(toUse, new String[]{Manifest.permission_group.CAMERA}, new ResponseCallback() {
                @Override
                public void onResponseReady(ArrayList<String> requestedGroups, ArrayList<Permission> permissionGrantedList, ArrayList<Permission> permissionDeniedList) {
                    // The scan starts if any permission was granted, or if both lists have the
                    // same size. Both lists empty (0 and 0) starts the scan; none granted and one
                    // denied (0 and 1) does nothing.
                    if (permissionGrantedList.size() > 0 || permissionGrantedList.size() == permissionDeniedList.size()) {
                        IntentIntegrator intentIntegrator = new IntentIntegrator(QRReaderActivity.this);
                        intentIntegrator.setCaptureActivity(QRCodeReaderActivity.class);
                        intentIntegrator.setPrompt(QRReaderActivity.this.getResources().getString(R.string.scan_barcode));
                        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                        intentIntegrator.setCameraId(0);
                        intentIntegrator.setBeepEnabled(true);
                        intentIntegrator.setOrientationLocked(true);
                        intentIntegrator.initiateScan();
                        // The lock is cleared only after initiateScan, so the next activity result
                        // counts as this scan's result.
                        QRReaderActivity.this.locked = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // requestCode is only logged, so the first result that arrives while unlocked is handled
        // as the scan. Locking before any handling means a second result without a new scan is
        // dropped.
        if(locked) {
            Debug.log("# ON ACTIVITY RESULT, IS LOCKED, RETURNING");
            return;
        } else {
            Debug.log("# ON ACTIVITY RESULT, LOCKED A TRUE");
            locked = true;
        }

        Debug.log("# QR-SCAN requestCode: "+requestCode+", resultCode: "+resultCode);
        Debug.log("# USER TOKEN SET : "+(SessionProvider.sessionManager(activity).get(UserData.KEY_TOKEN) != null));

        // A cancelled scan, meaning a result other than RESULT_OK, only re-locks. The scanner
        // returns the decoded text in the "SCAN_RESULT" extra.
        if (resultCode == Activity.RESULT_OK) {
            try{
                String contents  = intent.getStringExtra("SCAN_RESULT");
                if(contents!=null){
                    Debug.log("# QR-SCAN DATA: "+contents);

                    // A new UIDataManager is created for each scan, with this screen as its
                    // listener so that failures reach onError. The scanned text is passed
                    // unchanged.
                    UIDataManager m = new UIDataManager(this);
                    m.setOnUIDataManagerListener(this);
                    m.showController(contents);

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        // Every unlocked result reaches super after the handling above; locked results return
        // before it and never reach super.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The layout is set in onCreate, so this is left empty.
     */
    @Override
    public void onCreateContentView() {

    }

    @Override
    public void onError(final int code, final String errMessage) {
        // Posting to the UI thread lets onError be called from any thread while the dialog is
        // still built on the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(QRReaderActivity.this);
                dialog.setTitle("Errore");
                dialog.setMessage(errMessage);
                dialog.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        dialog2.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    private void styleItemsInView(){
        try {
            // Each style item needs an "id" and a "rules" map, where rules maps a selector to a
            // style map. Id "container" styles the image and "ScannerButton" styles the scan
            // button, compared ignoring case; other ids are skipped. A missing id throws into the
            // outer catch and stops every later item.
            for(LinkedTreeMap<String,Object> style_item : style_items){
                String item_id = style_item.get("id").toString();
                LinkedTreeMap<String, Object> rules = ((LinkedTreeMap<String, Object>) style_item.get("rules"));
                if(item_id.equalsIgnoreCase("container")) {
                    try {
                        for(Map.Entry<String, Object> e : rules.entrySet()) {
                            if(null != e && null != e.getKey() && null != e.getValue()) {
                                LinkedTreeMap<String, Object> styles = (LinkedTreeMap<String, Object>) e.getValue();
                                // Key "#" styles the view itself, and any other key styles the
                                // view found by that tag inside it. For example, {"#": {...},
                                // "title": {...}} styles the image and then its view tagged
                                // "title". An exception stops the remaining rules of that item
                                // only.
                                if(null != e.getKey() && e.getKey().compareToIgnoreCase("#") == 0){
                                    MIAStyler.bindStyle(this, this.image, Utils.parseLinkedTreeMapToHashMap(styles));
                                }else {
                                    MIAStyler.bindStyle(this, this.image.findViewWithTag(e.getKey()), Utils.parseLinkedTreeMapToHashMap(styles));
                                }
                            }
                        }
                    }catch (Exception e) { e.printStackTrace(); }
                }else if(item_id.equalsIgnoreCase("ScannerButton")) {
                    try {
                        for(Map.Entry<String, Object> e : rules.entrySet()) {
                            if(null != e && null != e.getKey() && null != e.getValue()) {
                                LinkedTreeMap<String, Object> styles = (LinkedTreeMap<String, Object>) e.getValue();
                                if(null != e.getKey() && e.getKey().compareToIgnoreCase("#") == 0){
                                    MIAStyler.bindStyle(this, this.readQR, Utils.parseLinkedTreeMapToHashMap(styles));
                                }else {
                                    MIAStyler.bindStyle(this, this.readQR.findViewWithTag(e.getKey()), Utils.parseLinkedTreeMapToHashMap(styles));
                                }
                            }
                        }
                    }catch (Exception e) { e.printStackTrace(); }
                }
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * controller_args is never null once onCreate has run.
     */
    private LinkedTreeMap<String,Object> controller_args = null;
    private ArrayList<LinkedTreeMap> styles = null;
    /**
     * style_items stays null when no style entry has an "items" key; styleItemsInView then throws
     * into its outer catch and applies no styles.
     */
    private ArrayList<LinkedTreeMap> style_items = null;
    private String web_url = null;

}
