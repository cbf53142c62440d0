/*
 * Keeps favourite entries in a file cache and pushes them, as a list of parsed maps, to a list
 * component and a no-result component. start() obtains the shared MIAFileCache and must run before
 * any message handling, since every cache call goes through that field. Messages can save the last
 * data set received through onDataChanged, save or remove named entries, or, on a long press,
 * confirm and delete an entry by position and then refresh. All reads go through parseData, which
 * serves both the push in getData and the pull in onDataRequestedByComponent.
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

public class MIAFavoritesComponent extends MIABaseServiceComponent {

    /**
     * Set only in start(); null until then.
     */
    private MIAFileCache cache;
    private ArrayList<String> cacheEntries;
    /**
     * Last data set delivered by onDataChanged; "saveCache" encodes this whole set as one entry.
     */
    private DataModel models;

    public MIAFavoritesComponent() {

    }

    @Override
    public void onDataChanged(String from, DataModel data, boolean moreLoaded) {
        this.models = data;
    }

    @Override
    public void onParamsRequired() {
        // Reports null params for the data source target.
        this.onMIADataDispatcherListener.onParamsRetrived(this.component.getUid(), this.getTargetId(), null);

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean reload) {
    }

    @Override
    public void onDispatchSegue(String sender, int data_source_position) {


    }

    @Override
    public Object onMessageRecived(final String from, final String target, Object message) {

        // Any other message type is replaced by a fresh MessageModel rather than cast.
        MessageModel message_m = new MessageModel();
        if (message instanceof MessageModel) message_m = (MessageModel) message;

        String msg = Utils.parseObjectToString(message_m.getMessage());
        String trigger_event = message_m.getTrigger_event();
        final Object extra_info = message_m.getExtra_info();

        // A long press takes precedence: it returns right after posting the dialog, so the message
        // string is not examined.
        if (trigger_event != null && trigger_event.compareToIgnoreCase("onLongPressed") == 0) {
            // The dialog is built and shown on the UI thread because Android views can only be
            // shown from it.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Sei sicuro?");
                    dialog.setPositiveButton("Elimina", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // extra_info carries the entry position, so "2" or 2 both give 2.
                                // A non-numeric value or a failed removal throws, which skips the
                                // removal and the refresh, but the dialog still closes.
                                int position = Integer.valueOf(Utils.parseObjectToString(extra_info));
                                cache.removeCachePosition(position, component.getArgs().getStorage_path());
                                // Re-reads the cache and pushes the shortened list so the shown
                                // list matches storage.
                                getData();
                            } catch (Exception exc) {

                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return null;
        }

        else if (msg.compareToIgnoreCase("saveCache") == 0) {
            HashMap<String,Object> data = new HashMap<>();
            // Each branch needs extra_info to be a map with a "name" key; any other value is
            // ignored silently.
            if (extra_info instanceof HashMap) {
                HashMap<String, Object> data_ = (HashMap<String, Object>) extra_info;
                // Stores the whole data set last delivered by onDataChanged, not a single item,
                // under the given name.
                String content = JSONParser.getInstance().encode(this.models);
                String name = Utils.parseObjectToString(data_.get("name"));
                this.cache.addCache(content, name, this.component.getArgs().getStorage_path());
            }
        }
        // This starts a new if rather than an else-if, but the four names differ, so only one
        // branch matches a given message.
        if (msg.compareToIgnoreCase("removeCache") == 0) {
            HashMap<String,Object> data = new HashMap<>();
            if (extra_info instanceof HashMap) {
                HashMap<String, Object> data_ = (HashMap<String, Object>) extra_info;
                String name = Utils.parseObjectToString(data_.get("name"));
                // Removes by name only, unlike removeFave, which also passes the storage path.
                this.cache.removeCache(name);
            }
        }

        else if (msg.compareToIgnoreCase("saveFave") == 0) {
            HashMap<String,Object> data = new HashMap<>();
            if (extra_info instanceof HashMap) {
                HashMap<String, Object> data_ = (HashMap<String, Object>) extra_info;
                // Unlike saveCache, the stored content is the map's "content" value, encoded to
                // JSON.
                String content = JSONParser.getInstance().encode(data_.get("content"));
                String name = Utils.parseObjectToString(data_.get("name"));
                this.cache.addCache(content, name, this.component.getArgs().getStorage_path());
            }
        }
        if (msg.compareToIgnoreCase("removeFave") == 0) {
            HashMap<String,Object> data = new HashMap<>();
            if (extra_info instanceof HashMap) {
                HashMap<String, Object> data_ = (HashMap<String, Object>) extra_info;
                String name = Utils.parseObjectToString(data_.get("name"));
                this.cache.removeCache(name, this.component.getArgs().getStorage_path());
            }
        }


        return null;
    }

    /**
     * Pushes the parsed favourites to both the no-result component and the list component. It does
     * this only when behaviour is "show_faves" (case-insensitive) and a list component id is set;
     * otherwise it does nothing.
     */
    private void getData() {
        String list_component_id = this.component.getArgs().getList_component_id();

        if (this.component.getArgs().getBehaviour() != null && this.component.getArgs().getBehaviour().compareToIgnoreCase("show_faves") == 0 && list_component_id != null && list_component_id.length() > 0) {
            DataModel data = this.parseData();
            this.onMIADataDispatcherListener.onDataChangedToComponent(this.component.getUid(), this.component.getArgs().getNo_result_director_id(), data, false);
            this.onMIADataDispatcherListener.onDataChangedToComponent(this.component.getUid(), list_component_id, data, false);
        }
    }

    /**
     * Builds a DataModel with one map per cache entry under the storage path, in the order
     * getCacheEntries returns them. With no entries it returns an empty DataModel rather than
     * null.
     */
    @SuppressWarnings("unchecked")
    private DataModel parseData() {
        DataModel data = new DataModel();
        ArrayList<String> cacheEntries = this.cache.getCacheEntries(this.component.getArgs().getStorage_path());
        if (cacheEntries != null && cacheEntries.size() > 0) {
            ArrayList<HashMap> data_ = new ArrayList<>();
            for (String favoriteItem : cacheEntries) {
                // An entry starting with a quote is a JSON string literal: both patterns turn a
                // backslash-quote into a plain quote, then the outer quotes are cut, so
                // "{\"id\":1}" becomes {"id":1}.
                if (favoriteItem.startsWith("\"", 0)) {
                    favoriteItem = favoriteItem.replaceAll("\\\\\"", "\"").replaceAll("\\\\\\\"", "\"");//replace `\"` with `"`
                    favoriteItem = favoriteItem.substring(1, favoriteItem.length() - 1);
                }
                // Entries that do not start with a quote are parsed as they are, as JSON objects.
                HashMap<String, Object> parsedDataItem = JSONParser.getInstance().parse(favoriteItem, HashMap.class);
                data_.add(parsedDataItem);
            }
            data.addAllData(data_);
        }
        return data;
    }

    @Override
    public void start() {
        this.cache = MIAFileCache.getInstance(this.getContext());
        this.onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    @Override
    public DataModel onDataRequestedByComponent(String data_from_uid) {
        String list_item_id = this.component.getArgs().getList_component_id();
        // The favourites are parsed on every request, but only the configured list component
        // receives them. Any other caller, or a missing list id, gets null.
        DataModel data = this.parseData();
        if (list_item_id == null || list_item_id.compareToIgnoreCase(data_from_uid) != 0)
            data = null;
        return data;

    }

    @Override
    public boolean canReturnData() {
        return true;
    }

    @Override
    public void onComponentsReady() {
        // First push of the favourites, made once all components are ready so the targets can
        // receive it.
        this.getData();
    }



    @Override
    public String getTargetId() {
        // The data source uid from the args, as a string; onParamsRequired also uses it as the
        // target.
        return Utils.parseObjectToString(this.component.getArgs().getDatasource_uid());
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onRegisterEventListener(String from, String key, String target) {

    }

    @Override
    public void onEventDispatched(String from, String key_event, String target) {

    }
}
