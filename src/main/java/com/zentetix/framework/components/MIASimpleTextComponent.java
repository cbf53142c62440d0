/*
 * Fragment component that shows a fixed text from the component args in a TextView. When MIASquid
 * recognises the text, it is resolved first through the context and then through the activity. If
 * both give nothing, the raw text is shown. The component reports itself ready as soon as the view
 * exists; otherwise it only requests its target's data once all components are ready.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIASimpleTextComponent extends MIABaseFragmentComponent {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(context);

        String text_ = component.getArgs().getText();
        // Example: if a recognised text resolves to empty through get, getContext is tried. If
        // that result is empty too, the original text is shown unchanged.
        if (MIASquid.isSquid(text_)) {
            String text__ = MIASquid.get(context, text_);
            if (text__ == null || text__.length() == 0) {
                text__ = MIASquid.getContext(getActivity(), text_);
            }
            if (text__ != null && text__.length() > 0) {
                text.setText(text__);
            } else {
                text.setText(text_);
            }
        } else {
            // Text that MIASquid does not recognise is shown exactly as given in the args.
            text.setText(text_);
        }
        // Readiness is reported from onCreateView, before the view is returned.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
        return text;
    }

    @Override
    public void onDataChanged(String requesterUid, DataModel dataModel, boolean newModule) {

    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isSynchronous) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String uid, String event, Object object) {
        return null;
    }

    @Override
    public void onEventDispatched(String componentUid, String viewUid, String action) {

    }

    @Override
    public void onRegisterEventListener(String componentId, String type, String value) {

    }

    @Override
    public void applyStyle(HashMap<String, String> style) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
        // Requests data for the configured target once all components have been created.
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }
}
