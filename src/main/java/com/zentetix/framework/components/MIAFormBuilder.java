/*
 * Builds an Android form screen from parsed JSON maps and gathers the values its fields report.
 * The constructor loads a control-type table from an asset. getFormView then lays out each group
 * as an optional header, the group's fields and a divider, all inside one scroll view. Accordion
 * headers show or hide their group's fields through the listeners stored in fields_callbacks.
 * getData asks every registered listener for its value. It either hands the values to a
 * serialization policy and dispatches the result as a message, or builds JSON grouped by group
 * name and returns it to the requesting field. observableFields relays one field's changes to the
 * fields observing it.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.form.serialization.FormSerializationModel;
import com.zentetix.framework.components.listeners.OnFormFieldListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMiaFormListener;
import com.zentetix.framework.components.policies.MIABaseFormSerializationPolicy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MIAFormBuilder implements OnMiaFormListener {

    private LinkedTreeMap<String,Object> actions = new LinkedTreeMap<String,Object>(  );
    private ArrayList<LinkedTreeMap> fields = new ArrayList<LinkedTreeMap>(  );
    private ArrayList<LinkedTreeMap> hidden_fields = new ArrayList<LinkedTreeMap>(  );
    private ArrayList<LinkedTreeMap> groups = new ArrayList<LinkedTreeMap>(  );
    /**
     * Control-type table read from the asset by loadFields, keyed by a field's control_type. It
     * stays an empty map if the asset can't be read or parsed.
     */
    private HashMap<String,Object> fields_map = new HashMap<String,Object>(  );
    private String component_id = "";
    private String instance_id = "";
    /**
     * Maps an observed field name to the fields watching it; each inner map uses the observer's
     * name as both key and value, so it acts as a set.
     */
    private HashMap<String,HashMap<String,String>> observableFields = new HashMap<String,HashMap<String,String>>();
    /**
     * Per-field registry keyed by field name; each value holds a "listener" (OnFormFieldListener)
     * and a "field_value" (the field's config map, read for its "name").
     */
    private HashMap<String,HashMap<String,Object>> fields_callbacks = new HashMap<String, HashMap<String,Object>>(  );
    private Activity activity;
    private OnMessageDispatcherListener onMessageDispatcherListener;
    private LayoutInflater inflater;


    /**
     * Stores the given lists and maps by reference, so later edits such as the group_name and
     * hidden entries change the caller's maps too. It then reads the control-type asset, which is
     * why the activity is passed as a Context.
     */
    public MIAFormBuilder(
            Activity activity,
            OnMessageDispatcherListener onMessageDispatcherListener,
            LayoutInflater inflater,
            ArrayList<LinkedTreeMap> fields,
            ArrayList<LinkedTreeMap> hidden_fields,
            ArrayList<LinkedTreeMap> groups,
            LinkedTreeMap<String,Object> actions,
            String component_id,
            String instance_id){
        this.activity = activity;
        this.onMessageDispatcherListener = onMessageDispatcherListener;
        this.inflater = inflater;

        this.fields = fields;
        this.hidden_fields = hidden_fields;
        this.groups = groups;
        this.actions = actions;
        this.component_id = component_id;
        this.instance_id = instance_id;

        loadFields( activity );
    }

    /**
     * Builds a ScrollView holding a vertical LinearLayout. Each entry in groups adds a white
     * container with a header (when one inflates), the group's fields and a 20dp grey spacer, in
     * list order.
     */
    public View getFormView( ) {

        ScrollView scroll = new ScrollView( activity );
        scroll.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

        LinearLayout container = new LinearLayout( activity );
        container.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        container.setOrientation( LinearLayout.VERTICAL );

        for( LinkedTreeMap group : groups ) {
            // The accordion flag is compared as a string: "1" makes the header toggle its fields,
            // and "0" is what fetchFields receives as its visible flag.
            final String is_accordion = Utils.parseObjectToString( group.get( "is_accordion" ) );
            Object expand_o = group.get( "expand" );
            // Only a real Boolean counts; a missing key or a value such as the string "true"
            // leaves the group closed.
            boolean expand = false;
            if( expand_o instanceof Boolean ) {
                expand = (Boolean) expand_o;
            }

            LinearLayout group_container = new LinearLayout( activity );
            group_container.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
            group_container.setOrientation( LinearLayout.VERTICAL );

            View header = createHeader( activity, inflater, group );
            // "fields" must be a list of field names. getFieldsGroup loops over it, so a missing
            // list fails there.
            ArrayList<String> fieldNames = (ArrayList<String>) group.get( "fields" );
            final ArrayList<LinkedTreeMap> fieldsGroup = getFieldsGroup( fieldNames, Utils.parseObjectToString( group.get( "name" ) ) );

            // createHeader returns null when the template can't be inflated; such a group gets no
            // header and no toggle, but its fields are still processed.
            if( header != null ) {
                // The header's tag holds its state: the field names, the accordion flag and
                // whether the group is open. Both the click handler and the delayed runnable read
                // and update it.
                HashMap<String,Object> tag = new HashMap<String,Object>(  );
                tag.put( "fields", fieldNames );
                tag.put( "isAccordion", is_accordion );
                tag.put( "isOpen", expand );

                header.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick( View v ) {
                        Object tag = v.getTag();
                        if( tag instanceof HashMap ) {
                            HashMap<String, Object> tag_option = (HashMap<String, Object>) tag;

                            String isAccordion = Utils.parseObjectToString( tag_option.get( "isAccordion" ) );
                            boolean isVisible;
                            // Clicking flips the stored state. For example, isOpen false gives
                            // isVisible true: every field is shown, the icon becomes the open
                            // glyph, and isOpen is saved as true.
                            boolean isVisibleS = ( Boolean ) tag_option.get( "isOpen" );
                            if( isVisibleS ) {
                                isVisible = false;
                            } else {
                                isVisible = true;
                            }

                            if( isAccordion.compareToIgnoreCase( "1" ) == 0 ) {
                                ArrayList<String> fields = ( ArrayList<String> ) tag_option.get( "fields" );

                                for( int i = 0; i < fields.size(); i ++ ) {
                                    String name = fields.get( i );
                                    // Each name in the group must be registered in
                                    // fields_callbacks, or getFieldCallback throws before the icon
                                    // and tag are updated.
                                    OnFormFieldListener fieldCallback = getFieldCallback( name );
                                    fieldCallback.onChangeVisibility( isVisible );
                                }

                                if( isVisible ) {
                                    ( (TextView) header.findViewById( R.id.icon )).setText("\uf077");
                                } else {
                                    ( (TextView) header.findViewById( R.id.icon )).setText("\uf078");
                                }

                                tag_option.put( "isOpen", isVisible );
                                v.setTag( tag_option );
                            }
                        }
                    }
                });


                // Expanded groups are opened after a 200 ms delay rather than at once. This
                // runnable does not flip the state: it reads isOpen (true here) and applies it to
                // the fields and the icon.
                if( expand ) {
                    header.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // The runnable runs after this method has carried on, so by then the
                            // tag set further down is already in place.
                            Object tag = header.getTag( );
                            if( tag instanceof HashMap ) {
                                HashMap<String,Object> tag_option = ( HashMap<String,Object> ) tag;

                                String isAccordion = Utils.parseObjectToString( tag_option.get( "isAccordion" ) );
                                boolean isVisible = (Boolean ) tag_option.get( "isOpen" );

                                if( isAccordion.compareToIgnoreCase( "1" ) == 0 ) {
                                    ArrayList<String> fields = ( ArrayList<String> ) tag_option.get( "fields" );
                                    for( int i = 0; i < fields.size(); i ++ ) {
                                        String name = fields.get( i );
                                        OnFormFieldListener fieldCallback = getFieldCallback( name );
                                        fieldCallback.onChangeVisibility( isVisible );
                                    }

                                    TextView icon = ( (TextView) header.findViewById( R.id.icon ));

                                    if( isVisible ) {
                                        icon.setText("\uf077");
                                    } else {
                                        icon.setText("\uf078");
                                    }

                                    tag_option.put( "isOpen", isVisible );
                                    header.setTag( tag_option );
                                }
                            }
                        }
                    }, 200 );
                }

                // The tag is set after the runnable is posted, but before it can run.
                header.setTag( tag );
                group_container.addView( header );
            }
            group_container.setBackgroundColor( ColorParser.parseColor( "#ffffff" ) );

            // The last argument is true only when the group's accordion flag is "0".
            fetchFields( group, fieldsGroup, group_container, component_id, instance_id, is_accordion.compareToIgnoreCase( "0" ) == 0 );

            View divider = new View( activity );
            // The spacer height is 20 dp converted to pixels for the screen density, so it looks
            // the same on any display.
            divider.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ( int ) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics() ) ) );
            divider.setBackgroundColor(ColorParser.parseColor("#e7e7e7"));
            group_container.addView( divider );

            container.addView( group_container );
        }

        scroll.addView( container );

        return scroll;
    }

    /**
     * Walks the group's resolved field maps. A field without control_type is treated as "text",
     * and that name is the key looked up in fields_map. A null or empty list does nothing.
     */
    private void fetchFields(LinkedTreeMap<String, Object> conf, ArrayList<LinkedTreeMap> groupedFields, LinearLayout container, String component_id, String instance_id, boolean visible ) {
        if( groupedFields != null && groupedFields.size( ) > 0 ) {
            for( LinkedTreeMap field : groupedFields ) {
                Object style_obj = field.get( "style" );
                // "style" must be a map or absent; any other type makes this cast throw.
                LinkedTreeMap styleMap = ( LinkedTreeMap ) style_obj;

                String controlType = ( ( String ) field.get( "control_type" ) ) == null ? "text" : ( String ) field.get( "control_type" );

                String confName = ( String ) conf.get( "name" );
                String fieldType = ( String ) fields_map.get( controlType );
            }
        }
    }

    /**
     * Turns a group's field names into their config maps, in the group's order, and stamps each
     * with the group's name.
     */
    private ArrayList<LinkedTreeMap> getFieldsGroup(ArrayList<String> fields, String groupName) {
        ArrayList<LinkedTreeMap> groupedFields = new ArrayList<LinkedTreeMap>( );

        for( String fieldName : fields ) {
            LinkedTreeMap<String,Object> fieldByName = getFieldByName(fieldName);

            if( fieldByName != null && fieldByName.size( ) > 0 ) {
                // This changes the shared field map itself. If one field is listed in two groups,
                // it keeps the group_name of the last group built. Names with no match are
                // silently left out.
                fieldByName.put( "group_name", groupName );
                groupedFields.add( fieldByName );
            }
        }

        return groupedFields;
    }

    /**
     * Matches names ignoring case. Visible fields are searched first, so a visible field hides a
     * hidden one with the same name. Returns null when nothing matches.
     */
    private LinkedTreeMap<String, Object> getFieldByName(String fieldName) {
        for( LinkedTreeMap field : fields ) {

            String fieldN = (String) field.get("name");
            if( fieldN != null && fieldN.compareToIgnoreCase(fieldName) == 0) {
                return field;
            }
        }

        if( hidden_fields != null && hidden_fields.size( ) > 0 ) {
            for( LinkedTreeMap field : hidden_fields ) {
                // Every hidden field visited during the search is marked "hidden", up to and
                // including the match. Fields after the match stay unmarked until a later lookup
                // reaches them.
                field.put( "hidden", "true" );

                String fieldN = (String) field.get("name");
                if( fieldN != null && fieldN.compareToIgnoreCase(fieldName) == 0) {
                    return field;
                }
            }
        }

        return null;
    }


    /**
     * Inflates the layout named by the group's "template" (lowercased), sets its label text and
     * the closed icon glyph, then applies the "#" style to the whole header and the "label" style
     * to the text.
     */
    private View createHeader( Activity activity, LayoutInflater inflater, LinkedTreeMap<String, Object> conf ) {
        View container = null;
        Object tmpl = conf.get( "template" );
        String template = "";
        Object style_obj = conf.get( "style" );
        LinkedTreeMap<String,Object> styles = new LinkedTreeMap<String,Object>( );

        if( style_obj instanceof LinkedTreeMap ) {
            styles = ( LinkedTreeMap<String,Object> ) style_obj;
        }

        if( tmpl instanceof String ) {
            template = ( String ) tmpl;
        }

        try {
            // An unknown template name makes getIdentifier return 0, and inflating that throws.
            // The catch below then returns null.
            int res_id = activity.getResources().getIdentifier( template.toLowerCase( ), "layout", activity.getPackageName() );

            container = inflater.inflate( res_id,  null, false );

            TextView text = ( ( TextView ) container.findViewById( R.id.label ) );
            TextView icon = ( ( TextView ) container.findViewById( R.id.icon ) );
            // The icon text is a glyph from the "webFont" typeface, so it only renders once that
            // font is set.
            icon.setTypeface( FontManager.getInstance( activity ).getFont( "webFont" ) );
            icon.setText( "\uf078" );

            String label_txt = ((String) conf.get("label"));
            text.setText( label_txt );

            LinkedTreeMap view_style = (LinkedTreeMap) styles.get("#");
            LinkedTreeMap label_style = (LinkedTreeMap) styles.get("label");

            MIAStyler.bindStyle( activity, container, Utils.parseLinkedTreeMapToHashMap( view_style ) );
            MIAStyler.bindStyle( activity, text, Utils.parseLinkedTreeMapToHashMap( label_style ) );
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return container;
    }

    /**
     * Parses the "form_field_types.json" asset into fields_map. Errors are printed, and the stream
     * is closed in finally whether or not parsing succeeded.
     */
    private void loadFields( Context context ) {
        InputStream conf_is = null;
        try{

            conf_is= context.getAssets().open("form_field_types.json");

            fields_map = (HashMap<String, Object>)
                    JSONParser.getInstance( ).parse(conf_is, HashMap.class);



        } catch( Exception e ) {
            e.printStackTrace( );
        } finally {
            if( conf_is != null ) {
                try {
                    conf_is.close( );
                } catch( Exception ignored ) {
                }
            }
        }
    }

    /**
     * Shows a warning dialog with a single OK button that only dismisses it. getData uses it when
     * any field reports no value.
     */
    public void showErrorDialog( ) {
        AlertDialog.Builder error_dialog = new AlertDialog.Builder( activity );
        error_dialog.setTitle( activity.getResources().getString( R.string.warning ) );
        error_dialog.setMessage( activity.getResources().getString( R.string.invalid_form_data ) );
        error_dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        error_dialog.show();
    }

    /**
     * Asks each registered listener for its value and builds one model per non-null reply. The
     * field name comes from the stored config; the group name and value ("val") come from the
     * reply. Listeners that reply null are skipped, and the list order follows HashMap iteration,
     * which is not defined.
     */
    private ArrayList<FormSerializationModel> getFieldsData(){
        ArrayList<FormSerializationModel> data = new ArrayList<FormSerializationModel>( );
        if( fields_callbacks != null && fields_callbacks.size( ) > 0 ) {

            Iterator<Map.Entry<String, HashMap<String, Object> > > it = fields_callbacks.entrySet( ).iterator( );

            while( it.hasNext( ) ) {
                Map.Entry<String, HashMap<String, Object>> next = it.next();
                HashMap<String, Object> map = next.getValue();

                OnFormFieldListener value = ( OnFormFieldListener ) map.get( "listener" );
                LinkedTreeMap field_item = ( LinkedTreeMap ) map.get( "field_value");
                HashMap<String, String> field_item_val = new HashMap<String, String>( 1 );

                // The reply must be a String-to-String map; any other non-null type fails at the
                // cast.
                Object dataRequested = value.onFieldDataRequested();
                if( dataRequested != null ) {
                    HashMap<String, String> map_response_val = ( HashMap<String, String> ) dataRequested;
                    String field_response_val = map_response_val.get( "val" );
                    String group_name = map_response_val.get( "group_name" );
                    String field_name = ( String ) field_item.get( "name" );
                    String option = map_response_val.get( "option" );

                    FormSerializationModel formDataModel = new FormSerializationModel( );
                    formDataModel.setFieldName( field_name );
                    formDataModel.setGroupName( group_name );
                    formDataModel.setValue( field_response_val );

                    data.add( formDataModel );
                }
            }
        }

        return data;
    }

    /**
     * With a policy, it validates all fields, gives the values, the intent extras and the activity
     * to the policy, and sends the result to the requester component as "onSerializedFormData".
     * Without a policy, it builds JSON itself and returns it to the listener registered under
     * requesterName.
     */
    @Override
    public void getData( MIABaseFormSerializationPolicy serializationPolicy, String requesterName ) {

        if( serializationPolicy != null ) {
            // haveInvalidData and then getFieldsData each query every listener, so each
            // onFieldDataRequested runs twice on success.
            boolean haveInvalidData = haveInvalidData( );

            // With no registered fields, the data is valid and an empty list is still serialized
            // and dispatched.
            if( !haveInvalidData ) {
                serializationPolicy.setData( getFieldsData( ) );
                serializationPolicy.setActivityContext( activity.getIntent( ).getExtras( ) );
                serializationPolicy.setActivity( activity );

                String serializedData = serializationPolicy.getSerializedData( );
                MessageModel serializedDataMessage = new MessageModel( );
                serializedDataMessage.setMessage( "onSerializedFormData" );
                serializedDataMessage.setExtra_info( serializedData );
                // The trigger event is the policy's simple class name, which lets the receiver
                // tell which serializer produced the payload.
                serializedDataMessage.setTrigger_event( serializationPolicy.getClass( ).getSimpleName( ) );

                onMessageDispatcherListener.dispatchMessageByComponentName( requesterName, serializedDataMessage );
            } else {
                showErrorDialog( );
            }
        } else {


            boolean haveInvalidData = false;
            HashMap<String,Object> serializedData = new HashMap<String, Object>( );
            HashMap<String, ArrayList<HashMap<String,String>>> groupsData = new HashMap<String,ArrayList<HashMap<String,String>>>( );
            // With no registered fields this branch does nothing: no JSON is produced and no error
            // is shown.
            if( fields_callbacks != null && fields_callbacks.size( ) > 0 ) {

                Iterator<Map.Entry<String, HashMap<String, Object> > > it = fields_callbacks.entrySet( ).iterator( );

                while( it.hasNext( ) ) {
                    Map.Entry<String, HashMap<String, Object>> next = it.next();
                    HashMap<String, Object> map = next.getValue();

                    OnFormFieldListener value = ( OnFormFieldListener ) map.get( "listener" );
                    LinkedTreeMap field_item = ( LinkedTreeMap ) map.get( "field_value");
                    HashMap<String, String> field_item_val = new HashMap<String, String>( 1 );

                    Object dataRequested = value.onFieldDataRequested();
                    if( dataRequested != null ) {
                        HashMap<String, String> map_response_val = ( HashMap<String, String> ) dataRequested;
                        String field_response_val = map_response_val.get( "val" );
                        String group_name = map_response_val.get( "group_name" );

                        // Collects, for each group name, a list of one-entry maps from field name
                        // to value; a null group name becomes a key of its own.
                        ArrayList<HashMap<String, String>> field_group = groupsData.get( group_name );
                        if( field_group == null ) {
                            field_group = new ArrayList<HashMap<String,String>>( );
                        }

                        field_item_val.put( ( String ) field_item.get( "name" ), field_response_val );

                        field_group.add( field_item_val );
                        groupsData.put( group_name, field_group );

                    } else {
                        // The first field with no value stops collection, and the form is rejected
                        // as a whole.
                        haveInvalidData = true;
                        break;
                    }
                }

                if( !haveInvalidData ) {

                    if( groupsData != null && groupsData.size( ) > 0 ) {
                        Iterator<Map.Entry<String, ArrayList<HashMap<String, String>> > > groups_iterator = groupsData.entrySet( ).iterator( );

                        while( groups_iterator.hasNext( ) ) {
                            Map.Entry<String, ArrayList<HashMap<String, String>>> group_item = groups_iterator.next();

                            String group_name = group_item.getKey( );
                            ArrayList<HashMap<String, String>> fields_array = group_item.getValue( );

                            // Flattens each group's one-entry maps into one map. For example,
                            // a="x" and b="y" in g1 give {"g1":{"a":"x","b":"y"}}, and a repeated
                            // name keeps the later value.
                            HashMap<String, Object> fields_values = new HashMap<String, Object>( );

                            if( fields_array != null && fields_array.size( ) > 0 ) {
                                for( HashMap<String, String> field_item : fields_array ) {
                                    Iterator<Map.Entry<String, String>> iterator_field = field_item.entrySet( ).iterator( );

                                    while( iterator_field.hasNext( ) ) {
                                        Map.Entry<String, String> next_field = iterator_field.next( );
                                        fields_values.put( next_field.getKey( ), next_field.getValue( ) );
                                    }
                                }

                                serializedData.put( group_name, fields_values );

                            }
                        }
                    }

                    String serialized_data = JSONParser.getInstance( ).encode( serializedData );
                    // The requester must be a registered field, since the JSON goes back through
                    // its listener.
                    OnFormFieldListener onFormFieldListener = getFieldCallback( requesterName );
                    onFormFieldListener.onSerializedData( serialized_data );
                } else {
                    showErrorDialog( );
                }
            }
        }
    }

    /**
     * Precondition: requesterName has an entry. Otherwise the lookup returns null and the next
     * line throws a NullPointerException.
     */
    private OnFormFieldListener getFieldCallback( String requesterName ) {
        HashMap<String, Object> stringObjectHashMap = fields_callbacks.get( requesterName );
        OnFormFieldListener onFormFieldListener = ( OnFormFieldListener ) stringObjectHashMap.get( "listener" );
        return onFormFieldListener;
    }

    /**
     * Returns true as soon as any listener replies null. An empty registry counts as valid.
     */
    private boolean haveInvalidData() {
        boolean haveInvalidData = false;
        if( fields_callbacks != null && fields_callbacks.size( ) > 0 ) {

            Iterator<Map.Entry<String, HashMap<String, Object> > > it = fields_callbacks.entrySet( ).iterator( );

            while( it.hasNext( ) ) {
                Map.Entry<String, HashMap<String, Object>> next = it.next();
                HashMap<String, Object> map = next.getValue();

                OnFormFieldListener value = ( OnFormFieldListener ) map.get( "listener" );
                LinkedTreeMap field_item = ( LinkedTreeMap ) map.get( "field_value");

                Object dataRequested = value.onFieldDataRequested();
                if( dataRequested == null ) {
                    haveInvalidData = true;
                    break;
                }
            }
        }

        return haveInvalidData;
    }

    /**
     * Records that fieldObserverName watches fieldObservableName. Registering the same pair twice
     * leaves a single entry.
     */
    @Override
    public void onRegisterObservableFiled(String fieldObserverName, String fieldObservableName) {
        HashMap<String, String> observer = observableFields.get(fieldObservableName);
        if( observer == null ) {
            observer = new HashMap<String, String>( );
        }

        observer.put( fieldObserverName, fieldObserverName );

        observableFields.put( fieldObservableName, observer );
    }

    /**
     * Forwards the change, still tagged with the source field's name, to every registered observer
     * of fieldName. Each observer must have a listener in fields_callbacks, or getFieldCallback
     * throws.
     */
    @Override
    public void onFieldDataChanged(String fieldName, String newValue, boolean isDefault) {
        HashMap<String, String> observers = observableFields.get(fieldName);

        if( observers != null && observers.size( ) > 0 ) {
            Iterator<Map.Entry<String, String>> iterator = observers.entrySet( ).iterator();

            while( iterator.hasNext( ) ) {
                Map.Entry<String, String> next = iterator.next();

                String name = next.getValue();
                OnFormFieldListener fieldCallback = getFieldCallback(name);
                fieldCallback.onFieldDataChanged( fieldName, newValue, isDefault );
            }
        }
    }
}
