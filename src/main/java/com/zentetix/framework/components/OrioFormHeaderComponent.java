/*
 * Shows a form header with two localized labels and an optional confirm button. onCreateView
 * inflates the layout, applies styles, reports readiness, and sets fonts and texts from the
 * component args. A click on the button opens the screen that NavigationFactory maps to instance
 * "27", with the extra isChild set to true. The other callbacks do nothing, and getTargetId
 * returns null.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentetix.framework.FontManager;
import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class OrioFormHeaderComponent extends MIABaseFragmentComponent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching, so the returned view is the layout root that the caller
        // places.
        View view = inflater.inflate(R.layout.orio_form_header_layout, parent, false);

        MIAStyler.bindStyle(getActivity(), view, this.styles);
        // Readiness is reported before the labels are filled, so anything it triggers sees the
        // default texts.
        this.onMIADataDispatcherListener.onComponentReady(component.getUid());

        TextView label0 = (TextView) view.findViewById(R.id.label0);
        TextView label1 = (TextView) view.findViewById(R.id.label1);
        Button button = (Button) view.findViewById(R.id.button);

        // Each font is looked up by name through FontManager on every call.
        label0.setTypeface(FontManager.getInstance(getContext()).getFontByName("HelveticaNeue-Bold"));
        label1.setTypeface(FontManager.getInstance(getContext()).getFontByName("HelveticaNeue-Light"));
        button.setTypeface(FontManager.getInstance(getContext()).getFontByName("HelveticaNeue-Light"));

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentByInstance = NavigationFactory.getInstance().getIntentByInstance(OrioFormHeaderComponent.this.context, "27");

                intentByInstance.putExtra("isChild", true);
                // NavigationFactory handles any permission requests before it starts the activity.
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(OrioFormHeaderComponent.this.getActivity(), intentByInstance);
            }
        });

        String label1Text = this.component.getArgs().getLabel1_text();
        String label2Text = this.component.getArgs().getLabel2_text();
        String confirmButtonText = this.component.getArgs().getConfirm_button_text();
        // A null or empty confirm text hides the button with GONE, so it takes no space.
        if ((confirmButtonText == null) || (confirmButtonText.length() == 0)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(Utils.getLocalizedString(confirmButtonText, this.context));
        }
        // The names are offset: label1_text fills label0 and label2_text fills label1.
        label0.setText(Utils.getLocalizedString(label1Text, this.context));
        label1.setText(Utils.getLocalizedString(label2Text, this.context));
        return view;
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
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentRequesterId) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {
    }

    @Override
    public void onRegisterEventListener(String componentId, String uiViewId, String componentListenerId) {
    }

    @Override
    public void onEventDispatched(String componentId, String uiViewId, String componentListenerId) {
    }

    @Override
    public String getTargetId() {
        return null;
    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {
    }

    @Override
    public void onUserLogout() {
    }
}
