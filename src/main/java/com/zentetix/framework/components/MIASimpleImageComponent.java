/*
 * Fragment component that shows a LazyImageView and reports itself ready as soon as the view is
 * created. It requests its target's data once all components are ready. However, onDataChanged,
 * messages and styles leave the view unchanged, and none of the callbacks sets an image.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.LazyImageView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIASimpleImageComponent extends MIABaseFragmentComponent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, so the inflater, container and saved state are not read.
        LazyImageView image = new LazyImageView(context);
        // Readiness is reported from inside onCreateView, before the view is returned.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
        return image;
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
