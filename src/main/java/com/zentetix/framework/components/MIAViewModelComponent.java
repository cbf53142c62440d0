/*
 * Applies a view model to views that are sent to it in messages. start reads the view model id and
 * options from the arguments, leaving each null on failure, and reports ready. When a MessageModel
 * carrying a View arrives, its extra info must be a map holding styles and bindings arrays. The
 * view, options, extra info and arrays go to a lazily created MIAViewModelFactory. Two flags tell
 * the factory whether the event is onCreateViewModel or onBindViewModel, and the factory's result
 * is returned to the sender.
 */
package com.zentetix.framework.components;

import android.view.View;

import com.zentetix.framework.components.viewmodels.MIAViewModelFactory;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAViewModelComponent extends MIABaseServiceComponent {

    /**
     * Created on the first view message and reused for every later one.
     */
    private MIAViewModelFactory miaViewModelFactory;
    private String view_model_id;
    /**
     * Passed unchanged to every factory call.
     */
    private HashMap<String, Object> options;

    @Override
    public void start() {

        try{
            this.view_model_id = component.getArgs().getView_model_id();
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            options = component.getArgs().getOptions();
        }catch(Exception e){
            e.printStackTrace();
        }

        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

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
    public void onDataChanged(String target_uid, DataModel dataModel, boolean append_mode) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String target_uid) {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public void onEventDispatched(String component_uid, String ui_view_uid, String view_listener_uid) {

    }

    @Override
    public Object onMessageRecived(String master_id, String child_ref, Object object) {

        MessageModel messageModel = new MessageModel();
        if(object instanceof MessageModel){
            messageModel = (MessageModel) object;
        }

        // A payload that is not a View returns null without further work.
        if(messageModel.getMessage() instanceof View){

            HashMap<String, Object> extra_info = null;
            HashMap<String, Object>[] styles = null;
            BinderModel[] bindings = null;
            // A missing extra info map, or a wrongly typed styles or bindings entry, makes the
            // handler return null. Absent keys only yield null arrays, which are passed on.
            try {
                extra_info = (HashMap<String, Object>) messageModel.getExtra_info();
                styles = (HashMap<String, Object>[]) extra_info.get("styles");
                bindings = (BinderModel[]) extra_info.get("bindings");
            }catch (Exception e){
                return null;
            }

            if(miaViewModelFactory == null){
                miaViewModelFactory = new MIAViewModelFactory();
            }
            // Event names are matched ignoring case; any other event passes false for both flags.
            return miaViewModelFactory.updateViewModel(getActivity(), options, extra_info, (View) messageModel.getMessage(), view_model_id, styles, bindings, messageModel.getTrigger_event().equalsIgnoreCase("onCreateViewModel"), messageModel.getTrigger_event().equalsIgnoreCase("onBindViewModel"));
        }
        return null;
    }
}
