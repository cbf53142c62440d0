/*
 * Base of every UI control. The constructor stores the context, component model, callbacks,
 * identifier, name and properties for subclasses to use. Subclasses build their view in getView,
 * apply fragment styles in styleView and answer messages in onMessageRecived. The subclasses shown
 * create their view lazily in getView, so callers must call it before styleView.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseFragmentComponent;

import java.util.HashMap;

public abstract class UIControl {
    protected Context context;
    protected ComponentWrapper.ComponentModel componentModel;
    /**
     * May be null; the controls shown check it before forwarding any event.
     */
    protected UIActions uiActions;
    protected String ui_view_identifier;
    protected String ui_view_name;
    protected HashMap<String, Object> ui_view_properties;
    public UIControl(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties){
        this.context = context;
        this.componentModel = componentModel;
        this.uiActions = uiActions;
        this.ui_view_identifier = ui_view_identifier;
        this.ui_view_name = ui_view_name;
        this.ui_view_properties = ui_view_properties;
    }

    public abstract View getView();
    public abstract void styleView(MIABaseFragmentComponent miaBaseFragmentComponent);
    public abstract Object onMessageRecived(String message_request_key, String sender_namespace,Object message_request);

}
