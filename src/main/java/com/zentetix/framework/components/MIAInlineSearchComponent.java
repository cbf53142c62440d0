package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * Inline search component.
 *
 * EntryPoint of this component is:
 * - One EditText (search action on the keyboard)
 *
 * OutputPoint of this component is:
 * - List<NameValuePair> passed as params to the datasource
 *
 */

public class MIAInlineSearchComponent extends MIABaseFragmentComponent {
    /**
     * The same list is handed to the dispatcher on every call and cleared on the next one, so a
     * receiver that keeps the reference sees its contents replaced.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    private EditText   search = null;

    private String     param  = "";
    private ArrayList<BasicNameValuePair> extraParams = new ArrayList<BasicNameValuePair>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.inline_search_component_layout, container, false);

        // find the inflated components...
        this.search = (EditText) layout.findViewById(R.id.searchView);

        // mark the parameter which should be injected into the datasource...
        param = this.component.getArgs().getSearch_param();

        this.search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        this.search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action requests data; other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The request goes to the datasource named in the args, which is what
                    // getTargetId returns here.
                    onMIADataDispatcherListener.onRequestComponentData(component.getUid(), getTargetId(), false);
                    return true;
                }
                return false;
            }
        });

        // apply style to all the UI elements...
        bindStyle(layout);
        onMIADataDispatcherListener.onComponentReady(component.getUid());
        return layout;
    }

    @Override
    public String getTargetId() {
        return this.component.getArgs().getDatasource_uid();
    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> args) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public String onTargetUidRequested() {
        return this.getTargetId();
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onDataChanged(String id_component, DataModel json, boolean next) {
    }

    @Override
    public void onParamsRequired() {
        // Rebuilt on each call: the search text first, keyed by the configured search param, then
        // the extra params in the order received. Duplicate keys are kept, not merged.
        this.params.clear();

        // add the basic value which can be added by the entry point," quick search"-Component...
        this.params.add(new BasicNameValuePair(this.param, this.search.getText().toString()));

        // extra parameters which are coming from an other source can be get attached!
        if (this.extraParams != null && this.extraParams.size() > 0) {
            for (int i = 0; i < this.extraParams.size(); i++) {
                BasicNameValuePair basicNameValuePair = this.extraParams.get(i);
                this.params.add(basicNameValuePair);
            }
        }

        this.onMIADataDispatcherListener.onParamsRetrived(this.component.getUid(), this.getTargetId(), this.params);
    }

    @Override
    public void onDataRequired(List<NameValuePair> inputs, boolean request_mode) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String id_component) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String eventname, String component_id_to_listen, String method_name) {

    }

    @Override
    public void onEventDispatched(String eventname, String componentName_where_to_trigger, String method_name) {

    }

    @Override
    public Object onMessageRecived(String id_component, String component_name, Object message) {

        if (message instanceof MessageModel) {
            MessageModel mm = (MessageModel) message;

            String trigger_event = mm.getTrigger_event();
            Object extra = mm.getExtra_info();

            if (trigger_event != null && trigger_event.compareToIgnoreCase("updateParams") == 0) {

                LinkedTreeMap<String, String> params = null;

                if (extra instanceof  LinkedTreeMap) {
                    // Iteration follows the map's insertion order, which becomes the order of the
                    // extra params.
                    Iterator it = ((LinkedTreeMap)extra).entrySet().iterator();

                    // An update replaces the previous extra params entirely; a non-map extra
                    // changes nothing and sends no request.
                    this.extraParams.clear();

                    while (it.hasNext()) {
                        Map.Entry<String, Object> pair = (Map.Entry<String, Object>)it.next();

                        String key   = pair.getKey();
                        // Non-string values such as numbers or nested objects are passed on as
                        // their string form; a whole number such as 5.0 is sent as "5".
                        Object rawValue = pair.getValue();
                        String value = rawValue == null ? null : Utils.parseObjectToString(rawValue);

                        BasicNameValuePair par = new BasicNameValuePair(key, value);
                        this.extraParams.add(par);

                    }

                    // start a new request to the source using the entered params! (not dependend on a search button action!)
                    this.onMIADataDispatcherListener.onRequestComponentData(this.component.getUid(), this.getTargetId(), false);
                }
            }

        }

        return null;
    }
}
