/*
 * Shows either a form built from the inline model configuration or, when a model provider class is
 * set, the target's data rendered through FormManager; onCreateView picks the mode. buildForm
 * first resolves each group's field names into JSON copies, then lets MIAFormBuilder lay out the
 * groups and inserts each field's view into the matching group container by index. formFields
 * holds the visible fields that are validated, while serializationFields holds visible and hidden
 * fields in group order for serialization. Messages do nothing until buildForm has created
 * miaFormBuilder, so in model-provider mode they are all ignored.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.form.fields.FormField;
import com.zentetix.framework.components.form.fields.FormFieldFactory;
import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.components.form.serialization.FormSerializationFactory;
import com.zentetix.framework.components.form.serialization.FormSerializationModel;
import com.zentetix.framework.components.forms.BaseFormData;
import com.zentetix.framework.components.forms.FormManager;
import com.zentetix.framework.components.policies.MIABaseFormSerializationPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The form_component. With args.inline_model_conf it shows a form: MIAFormBuilder lays out the
 * groups, and each group gets the fields it names (FormFieldFactory controls; a name of a hidden
 * field adds that hidden value). It reports its validity to the listener given with
 * "onUpdateListenerGiven" and answers "getFormData" (serialized text returned), "getData" (text
 * sent back to the requester as "onSerializedFormData") and "showDialog". With
 * args.model_provider_class it shows the data of its target through FormManager instead.
 */
public class MIAFormComponent extends MIABaseFragmentComponent {

    /**
     * Root vertical layout returned as the view; in model-provider mode its children are replaced
     * on every data change.
     */
    private LinearLayout container;
    /**
     * Stays null in model-provider mode, or when buildForm throws before creating it;
     * onMessageRecived checks for that.
     */
    private MIAFormBuilder miaFormBuilder;
    /**
     * Visible fields only; validity is computed over these.
     */
    private ArrayList<FormField> formFields = new ArrayList<FormField>();
    /**
     * Visible and hidden fields, by group and then by the order each group names them; getFormData
     * and getData both serialize this list.
     */
    private ArrayList<FormSerializationListener> serializationFields = new ArrayList<FormSerializationListener>();
    /**
     * Set by an "onUpdateListenerGiven" message; until then onUpdate reports nothing.
     */
    private MIADataSenderTmpl1.UpdateListener updateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Without a model provider the form is built now; otherwise the container stays empty
        // until onDataChanged fills it.
        if (!hasModelProvider()) {
            try {
                buildForm(inflater);
            } catch (Exception e) {
                // Because the form view is added last, a failure anywhere in buildForm leaves the
                // container without it, and the empty container is still returned.
                e.printStackTrace();
            }
        }
        bindStyle(container);
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this component ready under its uid only once its view exists.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    private boolean hasModelProvider() {
        String model_provider_class = component.getArgs() != null ? component.getArgs().getModel_provider_class() : null;
        // Null args or an empty class name both count as no provider.
        return model_provider_class != null && model_provider_class.length() > 0;
    }

    private void buildForm(LayoutInflater inflater) {
        // Both lists are cleared so that building again does not keep fields from an earlier form.
        formFields.clear();
        serializationFields.clear();

        // The configuration may be null; listOf then gives empty lists.
        HashMap<String, Object> conf = component.getArgs().getInline_model_conf();
        ArrayList<LinkedTreeMap> fields = listOf(conf, "fields");
        ArrayList<LinkedTreeMap> hidden_fields = listOf(conf, "hidden_fields");
        ArrayList<LinkedTreeMap> groups = listOf(conf, "groups");
        // Defaults to an empty map when the configuration has no "actions" map.
        LinkedTreeMap<String, Object> actions = new LinkedTreeMap<String, Object>();
        if (conf != null && conf.get("actions") instanceof LinkedTreeMap) {
            actions = (LinkedTreeMap<String, Object>) conf.get("actions");
        }

        // The fields each group names, copied before the builder lays the groups out. A name is
        // looked up among the fields, then among the hidden fields, ignoring case; unknown names
        // are left out.
        ArrayList<ArrayList<JSONObject>> groupsFields = new ArrayList<ArrayList<JSONObject>>();
        for (LinkedTreeMap group : groups) {
            ArrayList<JSONObject> groupFields = new ArrayList<JSONObject>();
            // A group without a "fields" list still gets an empty entry, so that entry i keeps
            // matching group container i later.
            Object names = group.get("fields");
            if (names instanceof List) {
                for (Object name : (List) names) {
                    boolean hidden = false;
                    // The visible fields are searched first, so a name found in both lists
                    // resolves to the visible field; hidden is set only when that lookup fails.
                    LinkedTreeMap field = findByName(fields, name);
                    if (field == null) {
                        field = findByName(hidden_fields, name);
                        hidden = true;
                    }
                    if (field == null) {
                        continue;
                    }
                    try {
                        // A field belongs to the group that names it.
                        JSONObject json = new JSONObject(field);
                        json.put("group_name", Utils.parseObjectToString(group.get("name")));
                        if (hidden) {
                            // Only the presence of this key is checked later with has(), so its
                            // value does not matter.
                            json.put("hidden", "true");
                        }
                        groupFields.add(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            groupsFields.add(groupFields);
        }

        // The builder gets the raw configuration lists and lays out the groups; the fields are
        // added to them below.
        miaFormBuilder = new MIAFormBuilder(getActivity(), onMessageDispatcherListener, inflater, fields, hidden_fields, groups, actions, component.getUid(), instance_id);
        View formView = miaFormBuilder.getFormView();
        // The form view's first child is expected to hold one container per group, in the same
        // order as groups.
        ViewGroup groupsContainer = (ViewGroup) ((ViewGroup) formView).getChildAt(0);

        for (int i = 0; i < groupsFields.size(); i++) {
            // Pairs the resolved fields of group i with the i-th group container.
            ViewGroup groupContainer = (ViewGroup) groupsContainer.getChildAt(i);
            for (JSONObject json : groupsFields.get(i)) {
                if (json.has("hidden")) {
                    // A hidden field gets no view and is never validated; it is only serialized.
                    serializationFields.add(new HiddenField(json));
                    continue;
                }
                // One field that cannot be built (unknown type, missing template) is left out
                // and the rest of the form still shows.
                try {
                    FormField formField = FormFieldFactory.createFormField(this, getActivity(), groupContainer, json, false);
                    if (formField == null) {
                        // A null from the factory means there is nothing to show, and the field is
                        // skipped quietly.
                        continue;
                    }
                    View fieldView = formField.getView();
                    // The builder ends each group with its divider; the fields go before it.
                    groupContainer.addView(fieldView, groupContainer.getChildCount() - 1);
                    formField.styleView();
                    formFields.add(formField);
                    // Visible fields go into both lists: formFields for validation,
                    // serializationFields for sending.
                    serializationFields.add(formField);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The form view is attached only after every group has its fields.
        container.addView(formView);
    }

    /**
     * Keeps only the map items of the list under key; a null configuration, a missing key or a
     * non-list value gives an empty list.
     */
    private ArrayList<LinkedTreeMap> listOf(HashMap<String, Object> conf, String key) {
        ArrayList<LinkedTreeMap> ret = new ArrayList<LinkedTreeMap>();
        Object list = conf != null ? conf.get(key) : null;
        if (list instanceof List) {
            for (Object item : (List) list) {
                if (item instanceof LinkedTreeMap) {
                    ret.add((LinkedTreeMap) item);
                }
            }
        }
        return ret;
    }

    /**
     * Both names go through parseObjectToString, and the first case-insensitive match wins; null
     * when none matches.
     */
    private LinkedTreeMap findByName(ArrayList<LinkedTreeMap> list, Object name) {
        String name_s = Utils.parseObjectToString(name);
        for (LinkedTreeMap item : list) {
            if (Utils.parseObjectToString(item.get("name")).equalsIgnoreCase(name_s)) {
                return item;
            }
        }
        return null;
    }

    private static boolean isRequired(FormField formField) {
        JSONObject args = formField.getJSONObject().optJSONObject("args");
        // optInt gives 0 when the key is missing, so a field without args.required, or with any
        // other value, counts as optional.
        return args != null && args.optInt("required") == 1;
    }

    private boolean areFieldsValid(boolean requiredOnly) {
        boolean valid = true;
        for (FormField formField : formFields) {
            if (!requiredOnly || isRequired(formField)) {
                // &= keeps calling checkFieldValidity on every selected field even after one has
                // failed; an empty selection gives true.
                valid &= formField.checkFieldValidity();
            }
        }
        return valid;
    }

    /**
     * Called by the fields after each change: reports to the update listener whether the required
     * fields (args.required 1) and all fields are valid.
     */
    public void onUpdate() {
        // Without a listener no validation is run at all.
        if (updateListener == null) {
            return;
        }
        HashMap<String, Boolean> validation = new HashMap<String, Boolean>();
        // Required fields are checked in both passes. Example: a valid required field with an
        // invalid optional one gives true here and false for areAllFieldsValid.
        validation.put("areRequiredFieldsValid", areFieldsValid(true));
        validation.put("areAllFieldsValid", areFieldsValid(false));
        updateListener.onUpdated(validation);
    }

    /**
     * Opens the controller of the given instance (e.g. the terms linked from a toggle's label) as
     * a child screen.
     */
    public void loadControllerByInstanceId(String instanceId) {
        // A null or empty id opens nothing.
        if (instanceId == null || instanceId.length() == 0) {
            return;
        }
        Intent intent = NavigationFactory.getInstance().getIntentByInstance(getActivity(), instanceId);
        // When no intent exists for the instance, nothing is opened.
        if (intent != null) {
            intent.putExtra("isChild", true);
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);
        }
    }

    /**
     * As MIAFormBuilder.getData with a policy: an invalid form shows the error dialog, a valid one
     * is serialized by the policy and sent to the requester by name.
     */
    private void sendData(MIABaseFormSerializationPolicy serializationPolicy, String requesterName) {
        // Every visible field must be valid, not just the required ones.
        if (!areFieldsValid(false)) {
            miaFormBuilder.showErrorDialog();
            return;
        }
        ArrayList<FormSerializationModel> data = new ArrayList<FormSerializationModel>();
        // Values are read at send time, so a hidden field resolves its squid expression now.
        for (FormSerializationListener field : serializationFields) {
            FormSerializationModel model = new FormSerializationModel();
            model.setFieldName(field.onFieldRequested());
            model.setGroupName(field.onGroupRequested());
            model.setValue(field.onValueRequested());
            data.add(model);
        }
        serializationPolicy.setData(data);
        // The extras may be null when the launching intent had none.
        serializationPolicy.setActivityContext(getActivity().getIntent().getExtras());
        serializationPolicy.setActivity(getActivity());

        MessageModel serializedDataMessage = new MessageModel();
        serializedDataMessage.setMessage("onSerializedFormData");
        serializedDataMessage.setExtra_info(serializationPolicy.getSerializedData());
        // The receiver can tell which policy produced the payload: here it is always
        // MIABaseFormSerializationPolicy.
        serializedDataMessage.setTrigger_event(serializationPolicy.getClass().getSimpleName());
        // The payload is delivered to the requester by component name instead of being returned.
        onMessageDispatcherListener.dispatchMessageByComponentName(requesterName, serializedDataMessage);
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        if (!(message instanceof MessageModel)) {
            return null;
        }
        MessageModel request = (MessageModel) message;
        String trigger_event = request.getTrigger_event();
        // Before the form is built, and always in model-provider mode, every message gets null.
        if (trigger_event == null || miaFormBuilder == null) {
            return null;
        }
        if (trigger_event.equalsIgnoreCase("onUpdateListenerGiven")) {
            if (request.getExtra_info() instanceof MIADataSenderTmpl1.UpdateListener) {
                updateListener = (MIADataSenderTmpl1.UpdateListener) request.getExtra_info();
                // The listener gets the current validity straight away, without waiting for an
                // edit.
                onUpdate();
            }
        } else if (trigger_event.equalsIgnoreCase("getFormData")) {
            // extra_info names the policy: "default" gives the JSON text.
            return FormSerializationFactory.serializeForm(Utils.parseObjectToString(request.getExtra_info()), serializationFields);
        } else if (trigger_event.equalsIgnoreCase("getData")) {
            // The base policy is the only one, whatever policy name the message carries.
            sendData(new MIABaseFormSerializationPolicy(), request.getSender_component_name());
        } else if (trigger_event.equalsIgnoreCase("showDialog")) {
            // Shows the builder's error dialog whatever the fields' state.
            miaFormBuilder.showErrorDialog();
        }
        // Only getFormData returns a value; the other triggers reply with null.
        return null;
    }

    @Override
    public void onDataChanged(String targetId, final DataModel dataModel, boolean next) {
        // Ignored in inline-form mode and for null data.
        if (!hasModelProvider() || dataModel == null) {
            return;
        }
        try {
            // The views are replaced on the UI thread, as Android requires for changes to views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous view is removed, so each data change shows a single fresh form.
                    container.removeAllViews();
                    BaseFormData formData = FormManager.getFormView(component.getArgs().getModel_provider_class(), getActivity(), container, dataModel);
                    formData.updateView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComponentsReady() {
        if (hasModelProvider() && getTargetId() != null && getTargetId().length() > 0) {
            // Asks for the target's data only in model-provider mode with a non-empty target uid.
            onMIADataDispatcherListener.onRequestComponentData(component.getUid(), getTargetId(), false);
        }
    }

    @Override
    public void onParamsRequired() {
        // Answers the parameter request for the target with null parameters.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    /**
     * A hidden field named by a group: it has no view and sends its configured value, resolved
     * when it is a squid expression (e.g. "$mia.app_settings.userid").
     */
    private class HiddenField implements FormSerializationListener {

        /**
         * The JSON copy made in buildForm, holding name, value and group_name.
         */
        private final JSONObject field;

        HiddenField(JSONObject field) {
            this.field = field;
        }

        @Override
        public String onFieldRequested() {
            return field.optString("name");
        }

        @Override
        public String onValueRequested() {
            // optString gives "" when the field has no value.
            String value = field.optString("value");
            if (MIASquid.isSquid(value)) {
                String resolved = MIASquid.get(getActivity(), value);
                // A result equal to the expression counts as unresolved and falls back to the
                // context lookup. Example: if get returns the expression unchanged, getContext is
                // asked for it.
                if (resolved.equalsIgnoreCase(value)) {
                    resolved = MIASquid.getContext(getActivity(), value);
                }
                value = resolved;
            }
            return value;
        }

        @Override
        public String onGroupRequested() {
            // Set in buildForm from the name of the group that lists this field.
            return field.optString("group_name");
        }
    }
}
