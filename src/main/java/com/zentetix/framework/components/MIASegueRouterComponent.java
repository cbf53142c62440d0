/*
 * Router that starts another screen when it receives a dispatch_segue message. The message map
 * names a route id, which is looked up among the routes in the component args. The route's
 * controller_class picks the activity, and the entries of both the message and the route are
 * copied into the intent as extras. NavigationFactory then starts the activity after any
 * permission requests. The component returns no data to others.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MIASegueRouterComponent extends MIABaseServiceComponent {

    private DataModel dataModel;

    public void init() {
    }

    @Override
    public void onDataChanged(String requesterUid, final DataModel dataModel, boolean newModule) {
        this.dataModel = dataModel;
    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    /**
     * Builds the intent from the route's controller_class and fills its extras, skipping
     * controller_args in both maps. Message entries are copied before route entries, so on a
     * shared key the route value is written last. Any exception while copying or starting is
     * printed and the method returns.
     */
    private void dispatchSegue(MIASegueRouterComponent miaSegueRouterComponent, HashMap<String, Object> route, HashMap<String, Object> args) {
        String class_name = (String) route.get("controller_class");

        Debug.log("# SEGUE ROUTER CLASS NAME IS : " + class_name);

        Intent intent = NavigationFactory.getInstance().getIntentByName(getActivity(), class_name);

        try {

            for (Map.Entry<String, Object> entry : args.entrySet()) {

                if (!entry.getKey().equalsIgnoreCase("controller_args")) {
                    Utils.copyBundleValue(entry.getKey(), entry.getValue(), intent);
                }

            }

            for (Map.Entry<String, Object> entry : route.entrySet()) {

                if (!entry.getKey().equalsIgnoreCase("controller_args")) {
                    Utils.copyBundleValue(entry.getKey(), entry.getValue(), intent);
                }

            }

            // Every routed screen is marked as a child and receives the stored user_loyalty_points
            // value.
            Utils.copyBundleValue("isChild", true, intent);


            Utils.copyBundleValue("user_loyalty_points", IPConstants.getKeySafely("user_loyalty_points"), intent);

            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

            NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int position) {

    }

    @Override
    public void start() {
        init();
        Debug.log("# MIASEGUEROUTERCOMPONENT READY");
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isSynchronous) {

    }

    @Override
    public Object onMessageRecived(String uid, String event, Object object) {
        if (object instanceof MessageModel) {

            MessageModel request = new MessageModel();
            if (object instanceof MessageModel) {
                request = ((MessageModel) object);
            }
            if (request.getTrigger_event().equalsIgnoreCase("dispatch_segue")) {
                HashMap<String, Object> data_map;
                // A message that is not a map is treated as an empty map, which has no
                // segue_route.
                if (request.getMessage() instanceof HashMap) {
                    data_map = (HashMap<String, Object>) request.getMessage();
                } else {
                    data_map = new HashMap<String, Object>(0);
                }
                Object route_id_obj;
                if (data_map.containsKey("segue_route") && data_map.get("segue_route") != null) {
                    route_id_obj = data_map.get("segue_route");
                } else {
                    route_id_obj = null;
                }
                // Without a route id, the lookup uses #. If no route matches, an empty route is
                // used, so controller_class is null.
                HashMap<String, Object> route_map = getRouteById((route_id_obj != null) ? route_id_obj.toString() : "#");
                this.dispatchSegue(this, route_map, data_map);
            }

        }
        // Returns null whether or not a segue was started.
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    /**
     * Returns the first route whose route_id, read as a string, equals the given id ignoring case;
     * for example, Detail matches detail. The result is an empty map when there are no routes or
     * no match.
     */
    private HashMap<String, Object> getRouteById(String route_id) {
        HashMap<String, Object> route = new HashMap<String, Object>(0);
        HashMap<String, Object>[] routes = component.getArgs().getRoutes();
        if (routes != null && routes.length > 0) {
            for (HashMap<String, Object> r : routes) {
                if (Utils.parseObjectToString(r.get("route_id")).compareToIgnoreCase(route_id) == 0) {
                    route = r;
                    break;
                }
            }
        }
        return route;
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onEventDispatched(String componentUid, String viewUid, String action) {

    }

    @Override
    public void onComponentsReady() {
            // Requests its target's data once every component is ready.
            onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
    }


    @Override
    public void onRegisterEventListener(String componentId, String type, String value) {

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
