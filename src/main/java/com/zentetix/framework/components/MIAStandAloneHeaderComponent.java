/*
 * Renders a header from one fixed data row. onCreateView builds a DataModel whose single row holds
 * unique_id and title, attaches the component's bindings and styles, and lets an MIADataProvider
 * inflate and wrap the view for row 0. onViewCreated then binds row 0 to that view, applies its
 * template, hides the button and sep2 views when asked, and reports the component ready. The other
 * callbacks only return the target uid, or null and false for data requests.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.transformers.OptimusPrime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Header component rendered from a single fixed data row.
 */
public class MIAStandAloneHeaderComponent extends MIABaseFragmentComponent {

    /**
     * These two values form the only data row, under the keys "uniqueid" and "title".
     */
    public static final String unique_id = "120130";
    public static final String title = "stand_alone_header";
    private View view;
    private MIADataProvider dataProvider;
    private DataModel dataModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        dataModel = new DataModel();
        dataModel.setData(new ArrayList<HashMap<String, Object>>());
        dataModel.setBindings(component.getArgs().getBindings());
        dataModel.setStyles(styles_component);
        HashMap<String, Object> data = new HashMap<>();
        data.put("uniqueid", unique_id);
        data.put("title", title);
        dataModel.getData().add(data);

        // The provider works from the one-row model, so index 0 is the only row used below.
        dataProvider = new MIADataProvider(getActivity(), dataModel, component.getArgs().getBindings(), component, new HashMap<>(), styles, styles_component, true);
        try {
            // Any failure while inflating or wrapping falls back to a plain View, so the fragment
            // still returns a view.
            view = inflater.inflate(dataProvider.getItemViewType(0), container, false);

            View model_view = dataProvider.createViewModel(view, messageDispatcher);
            // createViewModel may return a replacement view; when it returns null the inflated
            // view is kept.
            if (model_view != null) {
                view = model_view;
            }

        } catch (Exception e) {
            e.printStackTrace();
            view = new View(dataProvider.getContext());
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Holder binding, view-model binding and the template transform run in this order for
            // row 0; an exception in any of them is only logged and skips the rest, but the hiding
            // and ready report below still run.
            dataProvider.bindViewHolder(view, 0);
            dataProvider.bindViewModel(0, view, messageDispatcher);
            OptimusPrime.getInstance().transform(dataProvider.getItemViewTemplate(0), view);
            // The template sizes a list row; here the view sits in the container's LinearLayout.
            view.setLayoutParams(new LinearLayout.LayoutParams(view.getLayoutParams()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hide_button value of 1 hides the button and its separator with GONE so they take no
        // space; either view may be missing from the layout.
        if (component.getArgs().getHide_button() == 1) {
            View button = view.findViewById(R.id.button);
            View sep2 = view.findViewById(R.id.sep2);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            if (sep2 != null) {
                sep2.setVisibility(View.GONE);
            }
        }
        // Reported after binding, whether or not the binding succeeded.
        onMIADataDispatcherListener.onComponentReady(this.component.getUid());
    }

    @Override
    public void onDataChanged(String target, DataModel message, boolean add) {

    }

    @Override
    public Object onMessageRecived(String msg_uid, String id, Object data) {

        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String requester_id) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onDataRequired(List<NameValuePair> requestParams, boolean replace_content_in_list) {

    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public String getTargetId() {
        return this.component.getTarget_uid();
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> user) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onRegisterEventListener(String uid, String id, String listenerUid) {

    }

    @Override
    public void onEventDispatched(String eventUid, String idToDispatch, String listenerUid) {

    }

}
