/*
 * Shows a loyalty profile panel that switches between a login prompt and the user's name, photo
 * and points balance, depending on whether a login token is stored. onCreateView reads style rules
 * from the activity intent's "controller_args" extra, binds the layout views, registers with the
 * session manager, reports itself ready and applies the rules whose id matches its own uid. Once
 * onComponentsReady sets componentsReady, requestData sends a "dataRequested" message to the
 * target component, and onDataChanged stores the returned points as text and shows them on the UI
 * thread. The login and logout callbacks swap the two layouts and request data again, and
 * onDestroyView unregisters the session listener.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIAUserSessionManager;
import com.zentetix.framework.R;
import com.zentetix.framework.RoundedImageView;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.UserData;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIAProfileViewComponent extends MIABaseFragmentComponent {

    private RoundedImageView profileImage;
    private TextView welcomeLbl, nameLbl, pointsDescLbl, pointsLbl;
    private LinearLayout profileLayout, wrapperLogin, pointsLayout;
    private Button login_btn, showCardBtn;
    private UserData userData;
    private View view;
    /**
     * Last points balance as text; it stays empty until onDataChanged finds a "points" entry and
     * keeps its previous value when a later update has none.
     */
    private String points_value = "";
    /**
     * Becomes true only in onComponentsReady, so onResume cannot request data before the other
     * components are ready; reset on every view creation.
     */
    private boolean componentsReady = false;
    /**
     * Each entry holds an "id" and a "rules" map; styleItemsInView applies only the entry whose id
     * matches this component's uid.
     */
    private ArrayList<LinkedTreeMap> style_items;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view can be recreated for the same fragment, so readiness must be signalled again
        // through onComponentsReady before onResume may request data.
        componentsReady = false;
        view = inflater.inflate(R.layout.loyalty_profile,container,false);
        try{
            // Missing extras, a missing "styles" list or a wrong cast all land in the catch, which
            // leaves an empty style list so styleItemsInView has nothing to apply.
            LinkedTreeMap controller_args = JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList<LinkedTreeMap>) controller_args.get("styles");
            // If several style entries carry "items", the last one read replaces the earlier ones.
            for(LinkedTreeMap<String,Object> map_item : styles_map){
                if(map_item.keySet().contains("items")){
                    /* ES. map_item.get("items") = [{id:"id_component", rules:{#:{background-color:'red'}, tag:{text-align:center},...}},...] */
                    style_items = (ArrayList<LinkedTreeMap>)map_item.get("items");
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
            style_items = new ArrayList<>();
        }
        wrapperLogin = (LinearLayout) view.findViewById(R.id.wrapperLogin);
        profileLayout = (LinearLayout)view.findViewById(R.id.profileWrapper);
        profileImage = (RoundedImageView)view.findViewById(R.id.profileImg);
        profileImage.setBorderColor(Color.WHITE);
        // Converts a 3 dp border to pixels: density 2.0 gives 6 px, and density 1.5 gives 4 px
        // because the cast drops the .5.
        profileImage.setBorderWidth((int)(getResources().getDisplayMetrics().density * 3));
        welcomeLbl = (TextView)view.findViewById(R.id.welcomeLbl);
        nameLbl = (TextView)view.findViewById(R.id.nameLbl);
        pointsLayout = (LinearLayout)view.findViewById(R.id.pointsLayout);
        pointsDescLbl = (TextView)view.findViewById(R.id.pointsDescLbl);
        pointsLbl = (TextView)view.findViewById(R.id.pointsLbl);
        showCardBtn = (Button) view.findViewById(R.id.showCardBtn);
        login_btn = (Button)view.findViewById(R.id.login_btn);
        // Registers for onUserLogin and onUserLogout; onDestroyView removes the registration, so
        // the two calls must stay paired.
        MIAUserSessionManager.getInstance(getContext()).addListener(this); //il component aggiunge un listner di cambio stato del login
        userData = UserData.getInstance(this.getActivity());
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login activity class is looked up by name through MIAClassFactory each time
                // the button is clicked.
                startActivity(new Intent(getActivity(), MIAClassFactory.getInstance().getActivityClass("LoginViewController")));
            }
        });

        showCardBtn.setText("Visualizza carta");
        nameLbl.setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue-Medium"));
        welcomeLbl.setText("Benvenuto");
        welcomeLbl.setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue"));
        // Sets the initial visibility from the stored token; after that the login and logout
        // callbacks keep the two layouts in sync.
        if(!SessionProvider.haveLoginToken(getActivity())){
            profileLayout.setVisibility(View.GONE);
            wrapperLogin.setVisibility(View.VISIBLE);
        }else{
            profileLayout.setVisibility(View.VISIBLE);
            wrapperLogin.setVisibility(View.GONE);
        }
        // Fills the name and photo whether or not a user is logged in; the profile layout is
        // simply hidden when logged out.
        setUserData();
        pointsDescLbl.setText("Il tuo saldo punti");
        // The ready signal goes out before styling, so the dispatcher learns this uid as soon as
        // the views are bound.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
        /* Permette di cambiare lo stile degli oggetti posseduti da questa view e da quella del login */
        styleItemsInView();
        // Runs after styling, so it overrides any background the style rules gave the profile
        // image; applyStyle resets it the same way.
        profileImage.setBackgroundColor(Color.TRANSPARENT);

        welcomeLbl.setTextColor(Color.WHITE);

        return view;
    }

    /**
     * Shows the photo only for a non-empty URL and otherwise hides the image view entirely; the
     * name is first name and surname joined by one space.
     */
    private void setUserData() {
        String img_url = userData.getUserData(UserData.KEY_USER_FB_IMG_URL);
        if(img_url != null && img_url.length() > 0) {
            profileImage.setVisibility(View.VISIBLE);
            profileImage.loadImage(img_url, true);
        }else{
            profileImage.setVisibility(View.GONE);
        }
        String name = userData.getUserData(UserData.KEY_USER_FIRST_NAME) + " " + userData.getUserData(UserData.KEY_USER_SURNAME);
        nameLbl.setText(name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the points each time the fragment comes back to the foreground, but only after
        // the first onComponentsReady.
        if(componentsReady) {
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so login changes no longer reach layouts that
        // are being destroyed.
        MIAUserSessionManager.getInstance(getContext()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDataChanged(String targetId, DataModel data, boolean next) {
        /* Invocato in seguito al cambio di dati sul singleton di condivisione (caricamento) */

        HashMap<String, Object> notification_center = data.getLoyalty_center();
        // Points can arrive as Double, Integer or String; a Double is truncated, so 1250.0 becomes
        // "1250" and 99.9 becomes "99", and any other type leaves the previous value.
        if(notification_center != null && notification_center.get("points") != null){
            Object points_o = notification_center.get("points");
            if(points_o instanceof Double) {
                this.points_value = String.valueOf(((Double) points_o).intValue());
            }
            if(points_o instanceof Integer){
                this.points_value = String.valueOf(points_o);
            }
            if(points_o instanceof String){
                this.points_value = (String)points_o;
            }
            // Shares the balance with the rest of the app through IPConstants.app_settings under
            // "user_loyalty_points".
            IPConstants.app_settings.put("user_loyalty_points", this.points_value);
        }

        // Runs even when no points were found, so the label is refreshed with the previously
        // stored value.
        updatePoints(); /* Aggiorna i punti con il dato estratto dalla richiesta */

    }

    /**
     * Posts the label update to the UI thread because data callbacks may arrive on another thread;
     * the catch absorbs the failure when the fragment no longer has an activity.
     */
    private void updatePoints() {
        try{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pointsLbl.setText(MIAProfileViewComponent.this.points_value);
                }
            });
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }


    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {

    }

    @Override
    public void onParamsRequired() {
        // Sends the session token as the single "token" parameter, handed back with this
        // component's uid and its target uid.
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("token", SessionProvider.getSessionToken(getContext())));
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), params);
    }

    @Override
    public Object onMessageRecived(String senderUidComponent, String senderComponentName, Object message) {
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentIdRequest) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        // This component only consumes data, which is why onDataRequestedByComponent returns null.
        return false;
    }

    @Override
    public void onComponentsReady() {
        // The flag is set before the first request, so every later onResume also triggers a
        // reload.
        componentsReady = true;
        requestData();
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
    public void onRegisterEventListener(String componentUid, String eventId, String targetUid) {

    }

    @Override
    public void onEventDispatched(String componentUid, String eventId, String targetUid) {

    }

    /**
     * Ignores its styles argument and walks the inherited this.styles map instead: the key "#"
     * styles the root view and any other key names the tag of a child view to style.
     */
    @Override
    public void applyStyle(HashMap<String, String> styles) {
        /* Metodo ereditato da ogni componente .. */
        /* Si occupa di fare un check sui tags ed applicare quindi ciò che serve ... */

        /* cerco i tag ed applico */
        Iterator<Map.Entry<String, Object>> it = this.styles.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, Object> item = it.next();
            String tag = item.getKey();
            LinkedTreeMap<String, Object> block = (LinkedTreeMap<String, Object>)item.getValue(); /* { background-color:#fff, ...} */
            if(tag != null && tag.compareToIgnoreCase("#") == 0){
                /* Tag root è stata impostata! */
                MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(block));
                continue;
            }
            /* Recupero la view in base il tag ... */
            View view_child = view.findViewWithTag(tag);
            MIAStyler.bindStyle(getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(block));
        }

        try {
            // After the rules run, the profile image background is forced back to transparent on
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RoundedImageView img_view = (RoundedImageView) view.findViewById(R.id.profileImg);
                    img_view.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }catch(Exception exc){
            exc.printStackTrace();
        }


    }

    @Override
    public void onUserLogin(final HashMap<String, String> session) {
        // Session callbacks may arrive after the fragment has detached, so without an activity the
        // update is skipped.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    profileLayout.setVisibility(View.VISIBLE);
                    wrapperLogin.setVisibility(View.GONE);
                    // Reloads the name and photo from UserData for the new session before asking
                    // for the points.
                    setUserData();
                    requestData();
                }
            });
        }
    }

    @Override
    public void onUserLogout() {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    profileLayout.setVisibility(View.GONE);
                    wrapperLogin.setVisibility(View.VISIBLE);
                    // Data is requested on logout too, so the target component is asked again
                    // after the session ends.
                    requestData();
                }
            });
        }
    }

    /**
     * Applies the same "#"-or-tag rule as applyStyle, but its source is style_items from the
     * intent; the inner catch lets the other entries run when one rules block fails, and the outer
     * catch covers a null list or an entry without "id".
     */
    private void styleItemsInView(){
        try{
            for(LinkedTreeMap<String,Object> item : style_items){
                String id = item.get("id").toString(); /* id del componente Bean che deve modificare */
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) item.get("rules");
                // The uid comparison ignores case, so an id "PROFILE_1" matches the uid
                // "profile_1".
                if(id.equalsIgnoreCase(component.getUid()) == false){
                    continue;
                }
                /* Applico gli stili ... */
                try {
                    Iterator<Map.Entry<String, Object>> iterator = rules.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> item_css = iterator.next();
                        if(item_css != null && item_css.getKey() != null && item_css.getValue() != null) {
                            LinkedTreeMap<String, Object> block = (LinkedTreeMap<String, Object>) item_css.getValue(); /* { background-color:#fff, ...} */
                            if (item_css.getKey() != null && item_css.getKey().compareToIgnoreCase("#") == 0) {
                                /* Tag root è stata impostata! */
                                MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(block));
                                continue;
                            }
                            /* Recupero la view in base il tag ... */
                            MIAStyler.bindStyle(getActivity(), view.findViewWithTag(item_css.getKey()), Utils.parseLinkedTreeMapToHashMap(block));
                        }
                    }
                }catch(Exception exc){
                    exc.printStackTrace();
                }
            }
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * Sends a "dataRequested" message with "FALSE" as extra info to the target component by id;
     * the reply is expected through onDataChanged.
     */
    private void requestData(){
        /* Il bean richiede i dati al provider ... */
        MessageModel message_model = new MessageModel();
        message_model.setTrigger_event("dataRequested");
        message_model.setExtra_info("FALSE");
        getMessageDispatcher().dispatchMessageByComponentId(getTargetId(), message_model);
    }

}
