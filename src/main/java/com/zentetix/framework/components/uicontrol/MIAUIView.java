package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseFragmentComponent;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.utils.ComponentUtils;

import java.util.HashMap;

public class MIAUIView extends UIControl {
    private View container;

    public MIAUIView(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties) {
        super(context, componentModel, uiActions, ui_view_identifier, ui_view_name, ui_view_properties);
    }

    public View getView(){
        if(container == null){
            container = new View(context);
            container.setLayoutParams(ComponentUtils.getLayoutParamsByComponentModel(context,componentModel));
        }
        return container;
    }
    public void styleView(MIABaseFragmentComponent miaBaseFragmentComponent){
        miaBaseFragmentComponent.bindStyle(container);
    }
    public Object onMessageRecived(String message_request_key, String sender_namespace,Object message_request){
        // A request that is not a MessageModel is replaced by a fresh MessageModel, whose trigger
        // event is then compared.
        MessageModel messageModel= new MessageModel();

        if(message_request instanceof MessageModel){
            messageModel = (MessageModel) message_request;
        }

        if(messageModel.getTrigger_event().compareToIgnoreCase("todo") == 0){
            return true;
        }else{
            return null;
        }
    }
}
