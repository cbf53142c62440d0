/*
 * Fallback control used when no known identifier matches: it lazily creates one empty View, hands
 * it to the fragment's bindStyle for styling, and answers every message with null.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseFragmentComponent;

import java.util.HashMap;

public class DefaultUIControl extends UIControl {
    private View container;

    public DefaultUIControl(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties) {
        super(context, componentModel, uiActions, ui_view_identifier, ui_view_name, ui_view_properties);
    }

    public View getView(){
        if(container == null){
            container = new View(context);
        }
        return container;
    }
    /**
     * Call getView first, because until then container is null and bindStyle receives null.
     */
    public void styleView(MIABaseFragmentComponent miaBaseFragmentComponent){
       miaBaseFragmentComponent.bindStyle(container);
    }
    public Object onMessageRecived(String message_request_key, String sender_namespace, Object message_request){
        return null;
    }



}
