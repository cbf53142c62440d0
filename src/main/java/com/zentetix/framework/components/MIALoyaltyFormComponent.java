/*
 * A fragment component that shows one loyalty award record in a form of eight text fields and an
 * image. onCreateView caches the views, reads "uniqueid" from the intent extras and reports
 * readiness. onParamsRequired sends that id as the "uniqid" parameter, and onComponentsReady
 * requests data for the target uid. onDataChanged copies fields of the first record into instance
 * fields and then fills the views on the UI thread. The other callbacks are empty or return null
 * or false.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.R;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIALoyaltyFormComponent extends MIABaseFragmentComponent{

    private TextView val1,val2,val3,val4,val5,val6,val7,val8;
    private LazyImageView awardImage;
    /**
     * Filled in onCreateView. onParamsRequired sends whatever value it holds, so that call must
     * come after onCreateView.
     */
    private String uniqueid = "";
    private String award_image;
    private String creation_date;
    private String expiration_date;
    private String redeem_place;
    private String redeem_time;
    private String other_infos;
    private String award_name;
    /**
     * Set only when the record's value is a Double, Float or String. Any other type, or a missing
     * value, leaves the previous value, which starts as null.
     */
    private String award_points;
    /**
     * Keeps its previous value (0 at first) when "status" is missing or has any other type.
     */
    private int status = 0;



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.formlayout, container, false);

        val1 =  (TextView)view.findViewById(R.id.val1);
        val2 =  (TextView)view.findViewById(R.id.val2);
        val3 =  (TextView)view.findViewById(R.id.val3);
        val4 =  (TextView)view.findViewById(R.id.val4);
        val5 =  (TextView)view.findViewById(R.id.val5);
        val6 =  (TextView)view.findViewById(R.id.val6);
        val7 =  (TextView)view.findViewById(R.id.val7);
        val8 =  (TextView)view.findViewById(R.id.val8);
        awardImage = (LazyImageView)view.findViewById(R.id.imageView);




        uniqueid = getActivity().getIntent().getExtras().getString("uniqueid");

        super.onCreateView(inflater, container, savedInstanceState);
        // Readiness is reported after all view references are set, so a later onDataChanged has
        // views to fill.
        onMIADataDispatcherListener.onComponentReady(component.getUid());

        return view;
    }


    @Override
    public void onDataChanged(String target_id, DataModel data, boolean refresh) {

        // Only the first record is read. This part is outside the try below, so an empty list, a
        // non-String text field or a non-numeric status string propagates to the caller.
        HashMap<String,Object> sched = data.getData().get(0);
        Object status_extracted = sched.get("status");
        creation_date = (String) sched.get("creation_date");
        expiration_date = (String) sched.get("expiration_date");
        redeem_place = (String) sched.get("redeem_place");
        redeem_time = (String) sched.get("redeem_time");
        other_infos = (String) sched.get("other_infos");

        award_image = (String) sched.get("award_image");
        award_name = (String) sched.get("award_name");





        // Numbers become text here. For example, a Double 150.0 becomes "150.0", which
        // Utils.parseFloatString formats later for val8.
        Object p = sched.get("award_points");
        if (p instanceof Double) {
            award_points = String.valueOf( (Double)p);
        }
        if (p instanceof Float) {
            award_points = String.valueOf((Float)p);
        }
        if (p instanceof String) {
            award_points = (String)p;
        }

        // Fractions are truncated by intValue. For example, 2.0 and the string "2.9" both give
        // status 2.
        if (status_extracted instanceof Double) {
            status = ((Double)status_extracted).intValue();
        }
        if (status_extracted instanceof Float) {
            status = ((Float) status_extracted).intValue();
        }
        if (status_extracted instanceof String) {
            Double db = Double.parseDouble((String)status_extracted);
            status = db.intValue();
        }


        try {
            // The view updates are posted to the UI thread. The Runnable reads the fields copied
            // above, so those fields must be set first.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // val1 shows the label that Utils.getLoyaltyLabelByStatus gives for the
                    // numeric status.
                    val1.setText(Utils.getLoyaltyLabelByStatus(context,status));

                    val2.setText(creation_date);
                    val3.setText(expiration_date);
                    val4.setText(redeem_place);
                    val5.setText(redeem_time);
                    val6.setText(other_infos);
                    val7.setText(award_name);
                    val8.setText(getActivity().getString(R.string.used_points) + Utils.parseFloatString(award_points));

                    // Converts 70 dp to whole pixels, truncating. At a display density of 2.0 this
                    // gives 140, so the CDN image is requested at 140x140.
                    int pixl1 = Float.valueOf( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            70,getActivity().getResources().getDisplayMetrics()) ).intValue();
                    awardImage.loadImage(UrlsFactory.getCdnUrl(award_image, pixl1, pixl1), true);


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object onMessageRecived(String component_reciver_id, String component_reciver_name, Object message) {
        return null;
    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onUserLogin(HashMap<String, String> auth) {

    }

    @Override
    public void onParamsRequired() {
        List<NameValuePair> list = new ArrayList<>();
        // The id read from the "uniqueid" extra is sent under the key "uniqid".
        list.add(new BasicNameValuePair("uniqid", uniqueid));
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), list);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean refresh) {

    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void applyStyle(HashMap<String, String> args) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String component_id_requester) {
        return null;
    }


    @Override
    public void onComponentsReady() {
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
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
    public void onRegisterEventListener(String event, String component_branch_ui_id, String component_id_listener) {

    }



    @Override
    public void onEventDispatched(String event, String component_id_trigger, String component_name_trigger) {

    }
}
