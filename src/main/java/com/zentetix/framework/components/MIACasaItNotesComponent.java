/*
 * Loads note records from the file cache at the configured storage path and keeps only those whose
 * "detail" field is a JSON string. Once all components are ready, it sends the parsed details to a
 * list component and to a no-result component. start() gets the cache and calls getData(), which
 * rebuilds data and cacheIndexes together and reports the component ready. A long-press message
 * carrying a row position opens a confirmation dialog; confirming removes the matching cache
 * entry, reloads, and resends the list data.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIAFileCache;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This component gets a list of records stored in the file cache and uses those records to populate the annotation table
 * <br>
 * the long press event lets you remove the annotation selected by position
 */
public class MIACasaItNotesComponent extends MIABaseServiceComponent {

    /**
     * Rows shown in the list, each the parsed "detail" map of one cache entry; getData() replaces
     * it whole rather than editing it.
     */
    private DataModel data;

    /**
     * Set in start() and used only by the delete handler; getData() fetches its own instance
     * through getActivity().
     */
    private MIAFileCache cache;

    /**
     * Cache index of each row in data, rebuilt together with data by getData().
     */
    private ArrayList<Integer> cacheIndexes = new ArrayList<>();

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
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // A non-MessageModel message falls back to an empty model so the getters below can be
        // called; its trigger is then null and nothing happens.
        MessageModel message_m = new MessageModel();
        if (message instanceof MessageModel)
            message_m = (MessageModel) message;

        String trigger_event = message_m.getTrigger_event();
        final Object extra_info = message_m.getExtra_info();

        if (trigger_event != null && trigger_event.compareToIgnoreCase("onLongPressed") == 0) {
            // The dialog is built and shown inside runOnUiThread, so it is created on the UI
            // thread whichever thread delivered the message.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Sei sicuro?");
                    dialog.setPositiveButton("Elimina", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // extra_info carries the list row position, converted through its
                                // string form. Rows map to cache positions through cacheIndexes:
                                // if only entries 0 and 2 had a string detail, row 1 removes cache
                                // entry 2. A parse or removal failure skips the reload and resend,
                                // and the dialog is still dismissed.
                                int position = Integer.valueOf(Utils.parseObjectToString(extra_info));
                                cache.removeCachePosition(cacheIndexes.get(position), component.getArgs().getStorage_path());
                                // Reloading after removal is needed because cache positions shift,
                                // so both rows and indexes must be rebuilt before the list is
                                // updated.
                                getData();
                                onMIADataDispatcherListener.onDataChangedToComponent(component.getUid(), component.getArgs().getList_component_id(), data, false);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });
        }

        return null;
    }

    @Override
    public void start() {

        cache = MIAFileCache.getInstance(getContext());

        getData();

    }

    private void getData() {

        DataModel dataModels = new DataModel();

        String storagePath = component.getArgs().getStorage_path();

        ArrayList<String> cacheEntries = MIAFileCache.getInstance(getActivity()).getCacheEntries(storagePath);

        ArrayList<HashMap> datas = new ArrayList<>(cacheEntries.size());
        ArrayList<Integer> indexes = new ArrayList<>(cacheEntries.size());
        for (int i = 0; i < cacheEntries.size(); i++) {
            String content = cacheEntries.get(i);

            // Each cache entry is a JSON object. Entries whose "detail" is not a string are
            // skipped, which is why rows and cache positions can differ and each kept entry's
            // index is recorded.
            HashMap<String, Object> map = (HashMap<String, Object>) JSONParser.getInstance().parse(content, HashMap.class);
            Object detail_o = new HashMap<String, Object>();
            // The assignment inside the condition reads "detail". Only a string value passes, and
            // it is parsed again as its own JSON object.
            if ((detail_o = map.get("detail")) instanceof String) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) JSONParser.getInstance().parse((String) detail_o, HashMap.class);
                datas.add(hashMap);
                indexes.add(i);
            }

        }

        dataModels.addAllData(datas);
        // data and cacheIndexes are swapped in together so row positions stay aligned with cache
        // positions.
        data = dataModels;
        cacheIndexes = indexes;
        // Reported after every load, including each reload after a delete.
        onMIADataDispatcherListener.onComponentReady(component.getUid());


    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {

        // The same data goes to both the list and the no-result director.
        onMIADataDispatcherListener.onDataChangedToComponent(component.getUid(), component.getArgs().getList_component_id(), data, false);
        onMIADataDispatcherListener.onDataChangedToComponent(component.getUid(), component.getArgs().getNo_result_director_id(), data, false);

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
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {

    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {

    }
}
