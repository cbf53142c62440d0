/*
 * Builds a one-row data provider for a list header and hands it to the component named
 * "list_view". start reads the bindings, builds the row through the header listener and, when the
 * app setting for header alignment is non-empty, adds a text-align style for "label1" and
 * "label2". It then creates the MIADataProvider and reports the component ready. onComponentsReady
 * sends the provider in a "listHeaderDataProvider" message, so start must run first.
 * "buildRecyclerViewHeader" returns this component wrapped in a MessageModel, and
 * "onRequestArgsDataText" returns the raw "text" argument.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIARecyclerViewHeaderComponent extends MIABaseServiceComponent {

    private MIADataProvider dataProvider;
    /**
     * These constants go into every header row under "uniqueid" and "title".
     */
    public static final String unique_id = "456123";
    public static final String title = "recycler_header_item";
    private RecyclerViewHeaderListener recyclerViewHeaderListener = new RecyclerViewHeaderListener() {
        @Override
        public HashMap<String, Object> onRecyclerViewHeaderTargetRequested() {
            /* Recupero i dati dal componente */
            HashMap<String, Object> data = new HashMap<>();
            data.put("uniqueid", unique_id);
            data.put("title", title);
            try {
                // A missing "text" argument throws on toString and is caught, so the row then has
                // no "text" entry.
                String text = component.getArgs().getData().get("text").toString();
                // MIASquid.get is tried first; if it returns the text unchanged,
                // MIASquid.getContext is tried with this listener, and its result is used only
                // when it is non-empty and different.
                if (text != null && MIASquid.isSquid(text)) {
                    /* Intercetto lo squid !!! */
                    String ds = MIASquid.get(getActivity(), text);
                    if(text.equalsIgnoreCase(ds)){
                        ds = MIASquid.getContext(this, text);
                        if(ds != null && ds.length() > 0){
                            if(text.equalsIgnoreCase(ds) == false)
                                text = ds;
                        }
                    }else{
                        text = ds;
                    }
                }
                data.put("text", text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The image value is stored as found, so an absent "image" is stored as null.
                data.put("image", component.getArgs().getData().get("image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    };

    public MIARecyclerViewHeaderComponent() { }

    /**
     * The context is cast to Activity, so any other kind of Context fails here.
     */
    public MIARecyclerViewHeaderComponent(Context context) {
        this.activity = (Activity) context;
    }

    /* Listener */
    public RecyclerViewHeaderListener getRecyclerViewHeaderListener(){
        return recyclerViewHeaderListener;
    }

    @Override
    public void start() {
        BinderModel[] bindings =  component.getArgs().getBindings();

        /* GET DATA SOURCE */
        ArrayList<HashMap<String,Object>> data_ = new ArrayList<HashMap<String,Object>>();
        DataModel dataModel = new DataModel();
        // The row is built once, when start runs, so later changes to the args are not picked up
        // until start runs again.
        data_.add(recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested());
        dataModel.setData(data_); // Imposto il dato
        dataModel.setBindings(bindings);

        HashMap<String, Object> database_style = new HashMap<>();
        // A setting of "center" yields {"text-align":"center"}, which is parsed, converted to a
        // LinkedTreeMap and shared by both labels; an empty setting adds no style.
        if(IPConstants.getKeySafely("app_std_title_header_alignment").length() > 0) {
            String json_style = "{\"text-align\":\"" + IPConstants.getKeySafely("app_std_title_header_alignment") + "\"}";
            HashMap<String, Object> align_style = (HashMap<String, Object>) JSONParser.getInstance().parse(json_style, HashMap.class);
            LinkedTreeMap<String, Object> style = Utils.parseHashMapToLinkedTreeMap(align_style);
            database_style.put("label1", style);
            database_style.put("label2", style);
        }

        // The final true is where the adapter passes false.
        this.dataProvider = new MIADataProvider(this.activity, dataModel, bindings, component, database_style, this.styles, this.styles_component, true);
        onMIADataDispatcherListener.onComponentReady(component.getUid());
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
    public void onDataChanged(String targetId, DataModel data, boolean next) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentIdRequest) {
        return null;
    }

    @Override
    public void onDispatchSegue(String targetId, int actionType) {

    }

    @Override
    public void onComponentsReady() {
        /* Dispatch header per il componente list_view */
        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("listHeaderDataProvider");
        messageModel.setExtra_info(this.dataProvider);
        // Addressed by component name rather than uid; the provider sent is null if start has not
        // run.
        getMessageDispatcher().dispatchMessageByComponentName("list_view", messageModel);
    }

    @Override
    public void onRegisterEventListener(String componentUid, String eventId, String targetUid) {

    }

    @Override
    public void onEventDispatched(String componentUid, String eventId, String targetUid) {

    }

    @Override
    public Object onMessageRecived(String senderUidComponent, String senderComponentName, Object message) {

        MessageModel req = new MessageModel();
        // Anything that is not a MessageModel is replaced by a fresh MessageModel, so the event is
        // read from a default instance.
        if (message instanceof MessageModel) {
            /* Intercettatore MessageModel */
            req = (MessageModel) message;
        }

        String event = req.getTrigger_event();

        if (event.equalsIgnoreCase("buildRecyclerViewHeader")) {
            MessageModel new_message = new MessageModel();
            // Wraps this component in the reply's extra info, so the caller can reach the header
            // listener.
            new_message.setExtra_info(this);
            return new_message;
        }

        if(event.equalsIgnoreCase("onRequestArgsDataText")){
            // Returns the raw argument without the MIASquid resolution that the header row
            // applies.
            return component.getArgs().getData().get("text");
        }

        return null;
    }
}
