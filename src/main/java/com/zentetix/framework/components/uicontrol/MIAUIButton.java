/*
 * Builds a tappable 56 dp bar from a RelativeLayout that holds a full-size image, a centered
 * single-line title and a right-aligned icon, and forwards taps to the UIActions callback. getView
 * creates these views once and caches them. styleView then walks the fragment's style map and
 * applies the background image, image gravity, container background and text styles to those
 * views, so getView must run before styleView. onMessageRecived answers true to a single trigger
 * event name and null to all others.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseFragmentComponent;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MIAUIButton extends UIControl {
    /**
     * All four views are null until getView runs, and styleView and the private helpers use them
     * without null checks.
     */
    private RelativeLayout container;
    private TextView label;
    private TextView icon;
    private ImageView image;

    public MIAUIButton(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties) {
        super(context, componentModel, uiActions, ui_view_identifier, ui_view_name, ui_view_properties);
    }

    public View getView(){
        if(container == null){
            container = new RelativeLayout(context);
            // Height is 56 dp converted to pixels by truncating 56 × density: 112 px at density
            // 2.0, 147 px at 2.625.
            ViewGroup.LayoutParams paramsContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (56 * context.getResources().getDisplayMetrics().density));
            container.setLayoutParams(paramsContainer);
            container.setGravity(Gravity.CENTER_VERTICAL);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no UIActions the tap is dropped silently; the listener sits on the
                    // container, and the label and icon set no click listener of their own.
                    if(uiActions != null){
                        uiActions.uiOnClicked(v);
                    }

                }
            });

            label = new TextView(context);
            RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
            label.setLayoutParams(paramsTitle);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);

            icon = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The icon sits at the right edge with 16 dp on each side, which is 32 px each at
            // density 2.0.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
            params.leftMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
            icon.setLayoutParams(params);
            icon.setGravity(Gravity.CENTER);
            icon.setMaxLines(1);
            icon.setTypeface(FontManager.getInstance(context).getFont("webFont.ttf"));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            image = new ImageView(context);
            // The image starts full size and stretched with FIT_XY; resizeBackgroundImageFromStyle
            // may later replace these params.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            try{
                // The title is read from componentModel's args rather than from the
                // ui_view_properties field; a missing "title" key makes toString throw, which is
                // caught and leaves the label empty.
                label.setText(StringUtils.localize(context,componentModel.getArgs().getUi_view_properties().get("title").toString()));
            }catch(Exception e){
                e.printStackTrace();

            }

            try{
                // Same pattern for the icon: a missing "iconLabel" property leaves the icon blank
                // instead of failing the build.
                icon.setText(componentModel.getArgs().getUi_view_properties().get("iconLabel").toString());
            }catch(Exception e){
                e.printStackTrace();
            }




            // The image is added first, so it is drawn below the label and the icon.
            container.addView(image);
            container.addView(label);
            container.addView(icon);
        }
        return container;
    }
    public void styleView(MIABaseFragmentComponent miaBaseFragmentComponent){
        // Each entry maps a selector key to its style map; every value must be a LinkedTreeMap or
        // the cast throws ClassCastException.
        Set<Map.Entry<String, Object>> set = miaBaseFragmentComponent.styles.entrySet();
        Iterator<Map.Entry<String, Object>> i = set.iterator();
        while(i.hasNext()) {
            Map.Entry<String, Object> me = i.next();

            LinkedTreeMap<String, Object> style = (LinkedTreeMap<String, Object> ) me.getValue();

            // The background-image and gravity checks run for every entry whatever its key, so
            // when several entries carry them the last one iterated wins; a present but null image
            // value is passed on as an empty string.
            if(style.containsKey("background-image")){
                setBackgroundImageFromStyle(style.get("background-image") != null ? style.get("background-image").toString() : "");
            }

            // The gravity value both repositions the image and is bound to it through MIAStyler as
            // a one-key map; a null gravity value makes toString throw.
            if(style.containsKey("gravity")){
                resizeBackgroundImageFromStyle(style.get("gravity").toString());
                LinkedTreeMap<String, Object> temp = new LinkedTreeMap<>();
                temp.put("gravity",style.get("gravity"));
                MIAStyler.bindStyle(context,image,HashMapUtils.linkedTreeMapToHashMap(temp));
            }

            // Key "#" (ignoring case) styles the whole button: the container gets its background,
            // and only the font, color, padding and content alignment keys are copied to the label
            // so that other properties do not reach it.
            if(me.getKey().equalsIgnoreCase("#")){
                setButtonBackgroundFromStyle(style);
                LinkedTreeMap<String, Object> styleText = new LinkedTreeMap<>();
                if(style.containsKey("font-family")){
                    styleText.put("font-family",style.get("font-family"));
                }
                if(style.containsKey("font-size")){
                    styleText.put("font-size",style.get("font-size"));
                }
                if(style.containsKey("color")){
                    styleText.put("color",style.get("color"));
                }
                if(style.containsKey("padding-left")){
                    styleText.put("padding-left",style.get("padding-left"));
                }
                if(style.containsKey("padding-right")){
                    styleText.put("padding-right",style.get("padding-right"));
                }
                if(style.containsKey("padding-top")){
                    styleText.put("padding-top",style.get("padding-top"));
                }
                if(style.containsKey("padding-bottom")){
                    styleText.put("padding-bottom",style.get("padding-bottom"));
                }
                if(style.containsKey("content-horizontal-align")){
                    styleText.put("content-horizontal-align",style.get("content-horizontal-align"));
                }
                if(style.containsKey("content-vertical-align")){
                    styleText.put("content-vertical-align",style.get("content-vertical-align"));
                }
                MIAStyler.bindStyle(context,label,HashMapUtils.linkedTreeMapToHashMap(styleText));
            }else if(me.getKey().equalsIgnoreCase("iconLabel")){
                MIAStyler.bindStyle(context,icon,HashMapUtils.linkedTreeMapToHashMap(style));
            }
        }
    }
    public Object onMessageRecived(String message_request_key, String sender_namespace, Object message_request){

        MessageModel messageModel= new MessageModel();

        if(message_request instanceof MessageModel){
            messageModel = (MessageModel) message_request;
        }

        // A request that is not a MessageModel is replaced by a fresh MessageModel before its
        // trigger event is compared.
        if(messageModel.getTrigger_event().compareToIgnoreCase("todo") == 0){
            return true;
        }else{
            return null;
        }
    }
    /**
     * Matching is case-sensitive. "right" and "left" shrink the image to a 48 dp square with 4 dp
     * margins on that edge, centered vertically and scaled with FIT_CENTER. Any other value, such
     * as "Right" or "center", restores the full-size FIT_XY layout that getView set up. At density
     * 2.0 the square is 96 px with 8 px margins.
     */
    private void resizeBackgroundImageFromStyle(String gravity){
        if(gravity.equals("right")){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(48 * context.getResources().getDisplayMetrics().density),(int)(48 * context.getResources().getDisplayMetrics().density));
            params.topMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.bottomMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.rightMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else if(gravity.equals("left")){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(48 * context.getResources().getDisplayMetrics().density),(int)(48 * context.getResources().getDisplayMetrics().density));
            params.topMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.bottomMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.rightMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    /**
     * The style value is first passed through IPConstants.getKeySafely and then loaded by
     * BitmapLoader; the returned drawable replaces the image's content.
     */
    private void setBackgroundImageFromStyle(String value){
        Drawable drawable= BitmapLoader.getImage(IPConstants.getKeySafely(value), context);
        image.setImageDrawable(drawable);
    }
    private void setButtonBackgroundFromStyle(LinkedTreeMap<String, Object> style){
        try{

            // Missing keys leave 0 for the colors, border width and radius.
            int background_color = 0;
            int border_color = 0;
            float border_width = 0;
            float border_radius = 0;
            if(style.containsKey("background-color")){
                // Any parse failure, such as a border-width of "2px" for Float.parseFloat, jumps
                // to the catch and leaves the container's previous background in place.
                background_color = ColorParser.parseColor(style.get("background-color").toString());
            }
            if(style.containsKey("border-color")){
                border_color = ColorParser.parseColor(style.get("border-color").toString());
            }
            if(style.containsKey("border-width")){
                border_width = Float.parseFloat(style.get("border-width").toString());
            }
            if(style.containsKey("border-radius")){
                border_radius = Float.parseFloat(style.get("border-radius").toString());
            }
            // The local named image shadows the image field, so only the container background
            // changes here.
            Drawable image = com.zentetix.framework.Utils.getCustomDrawable(context,background_color,background_color,border_color,border_width,border_radius,0,0,0,0);
            container.setBackgroundDrawable(image);

        }catch(Exception e){ e.printStackTrace();}
    }
}
