/*
 * Fills form fields from saved data. On a "deserialize_form" message whose extra_info map has a
 * "fields" list, it reads the JSON saved under the preference "cit_mail_deserializer". For each
 * field it sets "value" from the saved entry whose key equals the field's "placeholder". The same
 * map is returned, changed in place, or null when any required part is missing. start() only
 * reports the component ready; there is no target and no data to return.
 */
package com.zentetix.framework.components;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.AppPreference;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * messaggio
 * deserialize_form
 * extra_info
 *  - fields: lista di LinkedTreeMap da compilare con i dati salvati in "cit_mail_deserializer"
 */
public class MIACitEmailDeserializer extends MIABaseServiceComponent {

    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        if (message instanceof MessageModel) {
            MessageModel message_m = (MessageModel)message;
            // The message text is compared case-insensitively below, and extra_info must be a
            // HashMap.
            String msg = Utils.parseObjectToString(message_m.getMessage());
            Object inline_conf_ = message_m.getExtra_info();
            if (msg.compareToIgnoreCase("deserialize_form") == 0 && inline_conf_ instanceof HashMap) {
                HashMap map = (HashMap)inline_conf_;
                Object fields_o = map.get("fields");
                if (fields_o instanceof ArrayList) {
                    ArrayList fields = (ArrayList)fields_o;
                    String sharedData = AppPreference.getInstance(getContext()).getString("cit_mail_deserializer");
                    // With no fields or an empty saved string, nothing is filled and null is
                    // returned.
                    if (fields.size() > 0 && sharedData.length() > 0) {

                        HashMap<String,String> mail_data = (HashMap<String, String>) JSONParser.getInstance().parse(sharedData, HashMap.class);
                        // A null or empty parsed map also returns null.
                        if (mail_data != null && mail_data.size() > 0) {
                            for (int i = 0; i < fields.size(); i++) {
                                Object field_item_o = fields.get(i);
                                // Only LinkedTreeMap items are filled; other items are left as
                                // they are.
                                if (field_item_o instanceof LinkedTreeMap) {
                                    LinkedTreeMap<String, Object> field_item = (LinkedTreeMap)field_item_o;
                                    String placeholder = Utils.parseObjectToString(field_item.get("placeholder"));
                                    String val = mail_data.get(placeholder);
                                    // Missing or empty saved values leave the field's existing
                                    // value untouched. For example, placeholder "Name" with saved
                                    // {"Name":"Anna"} sets value to "Anna".
                                    if (val != null && val.length() > 0)
                                        field_item.put("value", val);
                                }
                            }
                            // The caller receives the input map itself, with its field items
                            // edited in place.
                            return map;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void start() {
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        // No target, so onTargetUidRequested() also returns null.
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }
}
