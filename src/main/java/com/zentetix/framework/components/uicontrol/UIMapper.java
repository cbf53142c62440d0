/*
 * Factory that picks the UIControl subclass for a view identifier and passes all arguments through
 * unchanged.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;

import com.zentetix.framework.components.ComponentWrapper;

import java.util.HashMap;

public class UIMapper {
    public static UIControl instantiateUIControl(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties){
        // Identifiers match ignoring case, so "MIA.UI.Button" yields an MIAUIButton. Any other
        // value, such as "mia.ui.label", gets a DefaultUIControl just as null does, so an unknown
        // identifier never makes this method fail.
        if(ui_view_identifier == null){
            // no identifier: fall through to the default control
        }else if(ui_view_identifier.equalsIgnoreCase("mia.ui.search_view")){
            return new MIAUISearchView(context,componentModel,uiActions,ui_view_identifier,ui_view_name,ui_view_properties);
        }else if(ui_view_identifier.equalsIgnoreCase("mia.ui.button")){
            return new MIAUIButton(context,componentModel,uiActions,ui_view_identifier,ui_view_name,ui_view_properties);
        }else if(ui_view_identifier.equalsIgnoreCase("mia.ui.view")){
            return new MIAUIView(context,componentModel,uiActions,ui_view_identifier,ui_view_name,ui_view_properties);
        }
        return new DefaultUIControl(context,componentModel,uiActions,ui_view_identifier,ui_view_name,ui_view_properties);
    }
}
