/*
 * Restores a search form's values from the last cached search when a "deserialize_form" message
 * arrives. The message's extra info is the form dictionary. The handler finds the "advanced" group
 * and the form's channel, then reads the cached last search. If the channels agree, it writes
 * cached values, placeholders and labels into the matching fields, flags the advanced group to
 * expand when an advanced filter holds a value, and tells the pager selector which channel to
 * show. The dictionary is edited in place and returned, and start() must have set the cache before
 * any message is handled.
 */
package com.zentetix.framework.components;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIAFileCache;
import com.zentetix.framework.MIAGlobalMessageDispatcher;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Service component with no data of its own; all of its work happens in onMessageRecived.
 */
public class CitSearchFormDeserializer extends MIABaseServiceComponent {

    /**
     * Set in start(); the message handler reads it, so messages handled before start() would find
     * it null.
     */
    private MIAFileCache cache;
    @Override
    public String onTargetUidRequested()
    {
        // getTargetId returns null here, so the component reports no target.
        return getTargetId();
    }

    @Override
    public void onDataChanged(String component_id, DataModel dataModel, boolean isCachedData){}

    @Override
    public Object onMessageRecived(String messageUid, String target_view_uid, Object message) {


        if(message instanceof MessageModel)
        {

            MessageModel message_m = (MessageModel) message;
            Object msg_o = message_m.getMessage();
            Object extra_info = message_m.getExtra_info();

            if(msg_o instanceof  String) {


                msg_o = (String) msg_o;

                // The match ignores case, so "Deserialize_Form" is handled too.
                if (((String) msg_o).compareToIgnoreCase("deserialize_form") == 0)
                {
                    HashMap filter_dict = new HashMap(0);
                    // The extra info must be a HashMap form dictionary; the empty map built on the
                    // line before is replaced straight away.
                    filter_dict = (HashMap) extra_info;

                    Object groups_o = filter_dict.get("groups");
                    // Starts as a detached empty map, so if no group is named "advanced", later
                    // "expand" flags are written here and never reach the form.
                    LinkedTreeMap advanced_group = new LinkedTreeMap<>();
                    if(groups_o instanceof ArrayList)
                    {
                        ArrayList groups_arr = (ArrayList) groups_o;
                        // The first group whose name matches "advanced" in any case wins. Each
                        // group element must be a LinkedTreeMap for the cast to succeed.
                        for(int i = 0; i < groups_arr.size(); i++)
                        {
                            Object group_map = groups_arr.get(i);
                            LinkedTreeMap group = (LinkedTreeMap) group_map;
                            String name = Utils.parseObjectToString(group.get("name"));
                            if(name.compareToIgnoreCase("advanced") == 0)
                            {
                                advanced_group = group;
                                break;
                            }
                        }

                    }

                    Object hidd_fields_o = filter_dict.get("hidden_fields");
                    ArrayList hidd_fields = new ArrayList(0);
                    // Stays "" when there is no hidden field named "channel". The loop does not
                    // break, so if several such fields exist, the last one's value wins.
                    String inline_form_channel = "";
                    if(hidd_fields_o instanceof ArrayList)
                    {
                        hidd_fields = (ArrayList) hidd_fields_o;
                        if(hidd_fields != null)
                        {
                            if(hidd_fields.size() > 0)
                            {
                                for(int i = 0; i < hidd_fields.size(); i++)
                                {
                                    Object field_o = hidd_fields.get(i);
                                    if(field_o instanceof LinkedTreeMap)
                                    {
                                        LinkedTreeMap field = (LinkedTreeMap) field_o;
                                        String hidd_field_name = Utils.parseObjectToString(field.get("name"));

                                        if(hidd_field_name.compareToIgnoreCase("channel") == 0)
                                        {
                                            inline_form_channel = Utils.parseObjectToString(field.get("value"));
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Reads the cached JSON of the last search. A null or empty result skips all
                    // restoring and the form is returned unchanged at the final return.
                    String last_search = cache.getCache("last_search", "last_search");


                    if(last_search != null) {
                        if(last_search.length() > 0) {

                            // Turns the cached JSON into a map. Its "channel", "filters",
                            // "localities" and "radialSearch" entries drive the restoring below.
                            HashMap<String, Object> lst_search = JSONParser.getInstance().parse(last_search, HashMap.class);


                            if(lst_search != null)
                            {
                                if(lst_search.size() > 0)
                                {

                                    // Both lists are taken straight from the form dictionary as
                                    // lists of LinkedTreeMap, without the type checks used
                                    // earlier.
                                    ArrayList<LinkedTreeMap> fields = (ArrayList) filter_dict.get("fields");
                                    ArrayList<LinkedTreeMap> hiddenFields = (ArrayList<LinkedTreeMap>) filter_dict.get("hidden_fields");
                                    // First pass over the hidden fields: only the "channel" field
                                    // matters, and it gates the whole restore on the cached
                                    // channel agreeing with the form's.
                                    for(int i = 0; i < hiddenFields.size(); i++)
                                    {
                                        LinkedTreeMap hidden_field = hiddenFields.get(i);

                                        String field_name = Utils.parseObjectToString(hidden_field.get("name"));

                                        String value = Utils.parseObjectToString(hidden_field.get("name"));
                                        if(field_name.compareToIgnoreCase("channel") == 0)
                                        {

                                             String channel = Utils.parseObjectToString(lst_search.get("channel"));

                                            // The cached search belongs to another channel: nothing to restore here
                                            if(channel.compareToIgnoreCase(inline_form_channel) != 0)
                                            {
                                                return  filter_dict;
                                            }
                                            // On a match, sends the cached channel with trigger
                                            // "setPagerSelection" to the listener registered as
                                            // "cit.search_pager_selector". For example, a cached
                                            // channel "affitto" in an "affitto" form is sent along
                                            // so the pager can switch.
                                            MessageModel pager_selector_message = new MessageModel();
                                            pager_selector_message.setMessage(channel);
                                            pager_selector_message.setTrigger_event("setPagerSelection");
                                            MIAGlobalMessageDispatcher.getInstance().dispatch("cit.search_pager_selector", pager_selector_message);
                                        }
                                    }
                                    // Second pass: each visible field is matched by name, ignoring
                                    // case, against the known filter names. Every matching branch
                                    // writes into that same field map.
                                    for(int i = 0; i < fields.size(); i++)
                                    {
                                        LinkedTreeMap field = fields.get(i);

                                        String field_name = Utils.parseObjectToString(field.get("name"));
                                        LinkedTreeMap<String, Object> filters = new LinkedTreeMap<String, Object>();
                                        // Falls back to an empty map when the cached search has no
                                        // "filters" map, so the filter-based branches below find
                                        // no values.
                                        Object filters_o = lst_search.get("filters");
                                        if(filters_o instanceof LinkedTreeMap) {
                                            filters = (LinkedTreeMap) filters_o;
                                        }

                                        if(field_name.compareToIgnoreCase("localities") == 0)
                                        {
                                            Object localities_o = lst_search.get("localities");
                                            // Localities may be cached either as a JSON string or
                                            // as a list; a string is parsed into a list first.
                                            if(localities_o instanceof String)
                                                localities_o = JSONParser.getInstance().parse((String) localities_o, ArrayList.class);
                                            if(localities_o instanceof ArrayList) {
                                                ArrayList<LinkedTreeMap> localities = (ArrayList) localities_o;

                                                if (localities.size() > 0) {

                                                    // j ends equal to the list size, so "j > 1" means
                                                    // more than one locality. For example, localities
                                                    // "A" and "B" build "A,B", but the text gets the
                                                    // fixed multiple label; a single "A" gives text "A".
                                                    int j = 0;
                                                    String localities_string = "";
                                                    for (j = 0; j < localities.size(); j++) {
                                                        LinkedTreeMap linkedTreeMap = localities.get(j);
                                                        String loc = Utils.parseObjectToString(linkedTreeMap.get("locality"));
                                                        String displayValue = Utils.parseObjectToString(linkedTreeMap.get("displayValue"));
                                                        localities_string += loc;
                                                        if (j < localities.size() - 1)
                                                            localities_string += ",";
                                                    }
                                                    // The cache value keeps the whole localities list
                                                    // re-encoded as JSON, not the joined names.
                                                    String localities_map = JSONParser.getInstance().encode(localities);
                                                    field.put("field_cache_value", localities_map);

                                                    if(j > 1)
                                                        field.put("text", "Localit\u00ef\u00bf\u00bd multiple");
                                                    else
                                                        field.put("text", localities_string);
                                                }
                                            }

                                            // Only the presence of the "radialSearch" key is
                                            // checked. When it is present, the text becomes the
                                            // my_position string resource, overriding any locality
                                            // label set above.
                                            if(lst_search.containsKey("radialSearch"))
                                                field.put("text", activity.getString(R.string.my_position));
                                        }

                                        if(field_name.compareToIgnoreCase("category") == 0)
                                        {
                                            String category = Utils.parseObjectToString(filters.get("category"));
                                            if(category.length() > 0) {
                                                // Category is the only single-value field that also
                                                // sets "force_placeholder".
                                                field.put("field_cache_value", category);
                                                field.put("placeholder", category);
                                                field.put("force_placeholder", true);

                                            }
                                        }
                                        if(field_name.compareToIgnoreCase("propertyTypes") == 0)
                                        {
                                            String propertyType = Utils.parseObjectToString(filters.get("propertyTypes"));
                                            if(propertyType.length() > 0) {
                                                field.put("field_cache_value", propertyType );
                                                field.put("placeholder", propertyType);
                                            }
                                        }

                                        if(field_name.compareToIgnoreCase("priceRange") == 0)
                                        {
                                            Object priceRange_o = filters.get("priceRange");
                                            if(priceRange_o instanceof LinkedTreeMap){

                                                LinkedTreeMap priceRange = (LinkedTreeMap) priceRange_o;


                                                if(priceRange.size() > 0)
                                                {


                                                    // Range values are stored as "minimum - maximum",
                                                    // and the placeholder as "minimum_option -
                                                    // maximum_option". For example, minimum "100000" and
                                                    // maximum "200000" give "100000 - 200000".
                                                    field.put("field_cache_value",
                                                            Utils.parseObjectToString(priceRange.get("minimum")) + " - " +
                                                            (Utils.parseObjectToString(priceRange.get("maximum"))));
                                                    field.put("placeholder",
                                                            Utils.parseObjectToString(priceRange.get("minimum_option")) + " - " +
                                                            (Utils.parseObjectToString(priceRange.get("maximum_option"))));
                                                }

                                            }
                                        }

                                        // Land size uses the same range format but, unlike the
                                        // room and advanced filters, does not expand the advanced
                                        // group.
                                        if(field_name.compareToIgnoreCase("landSize") == 0)
                                        {
                                            Object priceRange_o = filters.get("landSize");
                                            if(priceRange_o instanceof LinkedTreeMap){

                                                LinkedTreeMap priceRange = (LinkedTreeMap) priceRange_o;


                                                if(priceRange.size() > 0)
                                                {

                                                    field.put("field_cache_value",
                                                            Utils.parseObjectToString(priceRange.get("minimum")) + " - " +
                                                                    (Utils.parseObjectToString(priceRange.get("maximum"))));
                                                    field.put("placeholder",
                                                            Utils.parseObjectToString(priceRange.get("minimum_option"))+ " - " +
                                                                    (Utils.parseObjectToString(priceRange.get("maximum_option"))));
                                                }

                                            }
                                        }


                                        if(field_name.compareToIgnoreCase("roomsRange") == 0)
                                        {
                                            Object priceRange_o = filters.get("roomsRange");
                                            if(priceRange_o instanceof LinkedTreeMap){

                                                LinkedTreeMap priceRange = (LinkedTreeMap) priceRange_o;


                                                if(priceRange.size() > 0)
                                                {
                                                    // A non-empty rooms range opens the advanced group
                                                    // so the restored value is visible.
                                                    advanced_group.put("expand", true);

                                                    field.put("field_cache_value",
                                                            Utils.parseObjectToString(priceRange.get("minimum")) + " - " +
                                                                    (Utils.parseObjectToString(priceRange.get("maximum"))));
                                                    field.put("placeholder",
                                                            Utils.parseObjectToString(priceRange.get("minimum_option"))+ " - " +
                                                                    (Utils.parseObjectToString(priceRange.get("maximum_option"))));
                                                }

                                            }
                                        }


                                        if(field_name.compareToIgnoreCase("minimumBathroom") == 0)
                                        {
                                            String propertyType = Utils.parseObjectToString(filters.get("minimumBathroom"));
                                            if(propertyType.length() > 0) {
                                                // Like minimumCars and agentCategory, a non-empty
                                                // value also expands the advanced group.
                                                advanced_group.put("expand", true);
                                                field.put("field_cache_value", propertyType );
                                                field.put("placeholder", propertyType);
                                            }
                                        }


                                        if(field_name.compareToIgnoreCase("minimumCars") == 0)
                                        {
                                            String propertyType = Utils.parseObjectToString(filters.get("minimumCars"));
                                            if(propertyType.length() > 0) {
                                                advanced_group.put("expand", true);
                                                field.put("field_cache_value", propertyType );
                                                field.put("placeholder", propertyType);
                                            }
                                        }


                                        if(field_name.compareToIgnoreCase("agentCategory") == 0)
                                        {
                                            Object agent_cat_arr_o = filters.get("agentCategory");
                                            if(agent_cat_arr_o instanceof  ArrayList) {
                                                ArrayList agent_cat_arr = (ArrayList) agent_cat_arr_o;
                                                if(agent_cat_arr != null )
                                                {
                                                    if( agent_cat_arr.size() > 0) {

                                                        advanced_group.put("expand", true);
                                                        // Only the first agent category in the cached list
                                                        // is restored.
                                                        String val = Utils.parseObjectToString(agent_cat_arr.get(0));
                                                        field.put("field_cache_value", val);
                                                        field.put("placeholder", val);
                                                    }
                                                }
                                            }
                                        }

                                        if(field_name.compareToIgnoreCase("surroundingSuburbs") == 0)
                                        {
                                            // Expands the advanced group whenever the form has
                                            // this field and a cached search exists, whatever
                                            // value was cached.
                                            advanced_group.put("expand", true);
                                        }
                                    }

                                    // Third pass writes the cached channel into the channel hidden
                                    // field. It is reached only if the channels matched, so this
                                    // mainly carries over the cached channel's letter case.
                                    for(int i = 0; i < hiddenFields.size(); i++)
                                    {
                                        LinkedTreeMap hidden_field = hiddenFields.get(i);

                                        String field_name = Utils.parseObjectToString(hidden_field.get("name"));

                                        String value = Utils.parseObjectToString(hidden_field.get("name"));
                                        if (field_name.compareToIgnoreCase("channel") == 0) {

                                            String channel = Utils.parseObjectToString(lst_search.get("channel"));

                                            hidden_field.put("value", channel);
                                        }
                                    }
                                }
                            }

                            // Both returns hand back the same dictionary, edited or not.
                            return filter_dict;
                        }
                    }
                    return filter_dict;
                }
            }
        }

        return null;
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean isCachedData) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String messageUid) {
        return null;
    }

    @Override
    public void start() {

        // The cache must be obtained before reporting ready, since the message handler depends on
        // it.
        cache = MIAFileCache.getInstance(activity);
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public String getTargetId() {
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onRegisterEventListener(String messageUid, String componentUid, String componentId) {

    }

    @Override
    public void onEventDispatched(String messageUid, String componentUid, String componentId) {

    }

    @Override
    public void onDispatchSegue(String messageUid, int requestCode) {

    }


}
