/*
 * Shows a single image for a component. The image is built in code, sized from the component model
 * and styled from rules passed in the activity's intent. In onViewCreated the view first gets the
 * component's "setting_image" through BitmapLoader, then reports itself ready to the data
 * dispatcher. Once the dispatcher calls onComponentsReady, the ImageView itself is sent in a
 * "loadImage" message to the target component, which can then replace the image. onCreateView has
 * to run before onComponentsReady, because the message carries the view that onCreateView creates.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.BitmapLoader;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.ComponentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIAImageViewComponent extends MIABaseFragmentComponent {
    //attributes
    private ImageView imageView;

    //********************************************************************//
    //*** abstract methods ***//

    @Override
    public boolean canReturnData() {
        return false;
    }

    /**
     * Relies on imageView having been created in onCreateView. A null view would reach the target
     * as extra_info, and the target only keeps extra_info that is an ImageView.
     */
    @Override
    public void onComponentsReady() {
        // pass the image view to the service component which loads the image by the image parameter...
        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("loadImage");
        messageModel.setExtra_info(this.imageView);

        this.messageDispatcher.dispatchMessageByComponentId(getTargetId(), messageModel);
    }

    @Override
    public void onRegisterEventListener(String eventname, String component_id_to_listen, String method_name) {

    }

    @Override
    public void onEventDispatched(String eventname, String componentName_where_to_trigger, String method_name) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataChanged(String id_component, DataModel json, boolean next) {

    }

    @Override
    public void onDataRequired(List<NameValuePair> inputs, boolean request_mode) {

    }

    @Override
    public Object onMessageRecived(String id_component, String component_name, Object message) {
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String id_component) {
        return null;
    }

    @Override
    public String getTargetId() {
        // The target uid comes from the component model and names the component that receives the
        // "loadImage" message.
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return this.getTargetId();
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

    //********************************************************************//
    //*** MIABaseFragmentComponent callback methods ***//

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built in code instead of being inflated, so layout size and scaling come
        // only from the component model and the style rules.
        super.onCreateView(inflater, container, savedInstanceState);
        //---component base settings
        this.imageView = new ImageView(this.context);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageView.setLayoutParams(ComponentUtils.getLayoutParamsByComponentModel(this.context, this.component));
        this.imageView.setBackgroundColor(-1052689);
        //---apply the style rules
        styleItemsInView();

        View return_view = (this.imageView != null) ? this.imageView : new View(this.context);
        return return_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure in reading or loading the image is printed and skipped, so the view still
        // shows its background colour.
        try {
            String clean_url = IPConstants.getKeySafely(this.component.getArgs().getSetting_image());
            Drawable drawable = BitmapLoader.getImage(clean_url, this.getActivity());
            this.imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // notify the dispatcher that this component is ready
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    //********************************************************************//
    //*** local helper methods ***//

    private void styleItemsInView() {
        // Reads the "controller_args" JSON from the intent extras and takes the "items" list of a
        // "styles" entry. Because the loop overwrites, the last entry that has "items" wins: for
        // styles [{items:A}, {x}, {items:B}] the list used is B.
        ArrayList<LinkedTreeMap> style_items = new ArrayList<LinkedTreeMap>();

        try {
            LinkedTreeMap<String, Object> controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controller_args.get("styles");
            for (LinkedTreeMap<String, Object> item : styles_map) {
                if (item.keySet().contains("items")) {
                    style_items = (ArrayList<LinkedTreeMap>)item.get("items");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing extra, a missing "styles" key or a wrong type ends here with an empty
            // list, so nothing is styled.
            style_items = new ArrayList<LinkedTreeMap>();
        }

        try {
            for (LinkedTreeMap<String, Object> item : style_items) {
                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");

                // Only items whose "id" matches this component's uid, ignoring case, are applied.
                // Each key in their "rules" map selects a target and each value is a map of style
                // properties.
                if (id.equalsIgnoreCase(this.component.getUid())) {
                    // Styling call with rules!
                    try {
                        for (Map.Entry<String, Object> entry : rules.entrySet()) {

                            if (entry.getKey() != null && entry.getValue() != null) {
                                LinkedTreeMap<String, Object> rule = (LinkedTreeMap<String, Object>) entry.getValue();

                                // The key "#" styles the ImageView itself.
                                if (entry.getKey() != null && entry.getKey().compareToIgnoreCase("#") == 0) {
                                    MIAStyler.bindStyle(context, this.imageView, Utils.parseLinkedTreeMapToHashMap(rule));
                                } else {
                                    // An ImageView has no children, so findViewWithTag returns the
                                    // view itself only when its tag equals the key, and null
                                    // otherwise.
                                    View view_child = this.imageView.findViewWithTag(entry.getKey());
                                    MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(rule));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failing rule stops the remaining rules of this item only. Later items
                        // are still processed.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An item without an "id" fails here and stops every item after it.
            e.printStackTrace();
        }
    }

}
