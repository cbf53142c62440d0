/*
 * Shows a code bitmap, the unique id and a status label for the item passed to the hosting
 * activity through its intent extras. onCreateView inflates the layout, reads "vcode", "uniqueid"
 * and "status" from the extras, and applies this component's style rules from the
 * "controller_args" extra. onViewCreated then reports readiness and onComponentsReady requests
 * data. onDataChanged merges the intent extras into the first data row, binds it, and draws the
 * bitmap. The fields set in onCreateView are read later by the UI-thread task in onDataChanged.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.WriterException;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.QRCodeEncoder;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIACodeComponent extends MIABaseFragmentComponent {

    private View view;
    private String uniqueid = "";
    private String vcode;
    /**
     * Status as an int; stays 0 unless the extra is a Double, Float or numeric String.
     */
    private int status = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.miaimagecodeview, container, false);
        vcode = getActivity().getIntent().getExtras().getString("vcode");
        uniqueid = getActivity().getIntent().getExtras().getString("uniqueid");
        Object status_ = getActivity().getIntent().getExtras().get("status");

        // Each accepted type is truncated toward zero, so 2.0 gives 2 and the string "3.7" gives
        // 3; an Integer or missing extra leaves status at 0.
        if (status_ instanceof Double) {
            status = ((Double) status_).intValue();
        }

        if (status_ instanceof Float) {
            status = ((Float) status_).intValue();
        }

        if (status_ instanceof String){
            Double value = Double.parseDouble((String) status_);
            status = value.intValue();

        }


        // Styling runs after inflation because it looks up views by tag inside the inflated
        // layout.
        styleItemsInView();
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    @Override
    public void onDataChanged(String caller_id, DataModel data, boolean forward) {
        try {
            // Starts from the intent's extras and copies the first data row over them, so a key
            // present in both takes the row's value; the merged map then replaces row 0.
            HashMap<String, Object> data_object = Utils.getBundleValues(getActivity().getIntent());
            HashMap<String, Object> data_object_map = data.getData().get(0);

            for (Map.Entry<String, Object> entry : data_object_map.entrySet()) {
                data_object.put(entry.getKey(), entry.getValue());
            }

            HashMapUtils.printObjectMap((Map<String, Object>) data.getData().get(0));

            data.getData().set(0, data_object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds row 0 into the inflated view through the component's bindings before the code
        // image and labels are set.
        MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), data, data.getBindings(), component, null, null, null, false);
        miaDataProvider.bindViewHolder(view, 0);

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView code = (ImageView) view.findViewById(R.id.code);
                    TextView code_text = (TextView) view.findViewById(R.id.code_value_lbl);
                    TextView status = (TextView) view.findViewById(R.id.status_key_lbl);

                    code_text.setText(uniqueid);
                    // The label text is looked up from the int status parsed in onCreateView; the
                    // outer class is named because the local TextView is also called status.
                    status.setText(Utils.getLoyaltyLabelByStatus(getContext(), MIACodeComponent.this.status));

                    Bitmap vcodeBitmap = null;

                    try {
                        // The vcode extra is encoded at size 360; if encoding fails, the error is
                        // printed and the image is set to null.
                        vcodeBitmap = QRCodeEncoder.encodeVCodeAsBitmap(vcode, 360);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    code.setImageBitmap(vcodeBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParamsRequired() {
        this.onMIADataDispatcherListener.onParamsRetrived(this.component.getUid(), this.component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean forward) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String callerId) {
        return null;
    }

    @Override
    public Object onMessageRecived(String caller_id, String caller_name, Object object) {
        return null;
    }

    @Override
    public void onUserLogin(HashMap<String, String> user_args) {

    }

    @Override
    public void onUserLogout() {

    }


    @Override
    public void applyStyle(HashMap<String, String> css) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
        // Requests this component's data from its target; the reply comes back through
        // onDataChanged.
        this.onMIADataDispatcherListener.onRequestComponentData(this.component.getUid(), this.component.getTarget_uid(), false);
    }

    @Override
    public String getTargetId() {
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return this.getTargetId();
    }

    @Override
    public void onRegisterEventListener(String component_uid, String target_uid, String regEvent) {

    }

    @Override
    public void onEventDispatched(String component_uid, String target_uid, String event) {

    }


    private void styleItemsInView() {
        // Ends up holding the "items" list of the last styles element that has that key; if none
        // has it, the loop below does nothing.
        ArrayList<LinkedTreeMap> style_items = new ArrayList<>();
        ArrayList<LinkedTreeMap> styles_map = null;

        try {
            LinkedTreeMap<String, Object> object = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);

            styles_map = (ArrayList<LinkedTreeMap>) object.get("styles");

            for (LinkedTreeMap<String, Object> map : styles_map) {
                if (map.keySet().contains("items")) {
                    style_items = (ArrayList<LinkedTreeMap>) map.get("items");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse error, such as a missing "controller_args" or "styles", the list is
            // reset to empty and no rules are applied.
            style_items = new ArrayList<LinkedTreeMap>();
        }

        try {
            for (LinkedTreeMap<String, Object> map : style_items) {
                String id = map.get("id").toString();
                LinkedTreeMap<String, Object> rules_map = (LinkedTreeMap<String, Object>) map.get("rules");

                // Only items whose id equals this component's uid, ignoring case, are applied.
                if (id.equalsIgnoreCase(component.getUid())) {
                    try {
                        Iterator<Map.Entry<String, Object>> iterator = rules_map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> entry = iterator.next();

                            if (entry.getKey() != null && entry.getValue() != null) {
                                LinkedTreeMap<String, Object> rule_value = (LinkedTreeMap<String, Object>) entry.getValue();
                                // The "#" key styles the view tagged "boxView" when the layout has
                                // one, otherwise the root view; any other key is the tag of the
                                // view to style.
                                if (entry.getKey() != null && (entry.getKey().compareToIgnoreCase("#") == 0)) {
                                    View view_child = view.findViewWithTag("boxView");

                                    if (view_child != null) {
                                        MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(rule_value));
                                    } else {
                                        MIAStyler.bindStyle(context, view, Utils.parseLinkedTreeMapToHashMap(rule_value));
                                    }
                                } else {
                                    View view_child = view.findViewWithTag(entry.getKey());
                                    MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(rule_value));
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
