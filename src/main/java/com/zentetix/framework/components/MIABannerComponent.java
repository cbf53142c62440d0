/*
 * Builds a fragment that shows a single ad banner. onCreateView wraps an AdView in a full-width
 * LinearLayout, configures it from the "adv_srv_url" and "banner_pub_id" settings with location
 * and animation enabled, registers this class for ad events and reports the component ready. The
 * ad and data callbacks are all empty, and the component has no target id.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIABannerComponent extends MIABaseFragmentComponent implements AdListener  {
    private String requestURL;
    private String publisherId;
    private boolean includeLocation;
    private boolean animation;
    private AdView adv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container_v, Bundle savedInstanceState) {
        // MATCH_PARENT width with WRAP_CONTENT height makes the container as wide as its parent
        // and as tall as the ad it holds.
        LinearLayout bannercontainer = new LinearLayout(getActivity());
        int bannerheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerheight);
        bannercontainer.setLayoutParams(params);
        // The AdView takes the request URL, publisher id and flags as they stand now: the ad
        // server and publisher id of the settings, as BaseAppActivity.setAd takes them.
        setRequestURL(IPConstants.getKeySafely("adv_srv_url"));
        setPublisherId(IPConstants.getKeySafely("banner_pub_id"));
        setIncludeLocation(true);
        setAnimation(true);
        // The AdView receives the four values at construction. Calling the setters after this line
        // changes the fields but not the AdView already built.
        adv = new AdView(getActivity(), requestURL, publisherId, includeLocation, animation);
        // Ad events are routed to the callbacks below, which all ignore them.
        adv.setAdListener(this);
        bannercontainer.addView(adv);

        // The base class's return value is discarded, and the banner container is returned in its
        // place.
        super.onCreateView(inflater,
                container_v, savedInstanceState);
        // Readiness is reported from onCreateView, before the view is attached, rather than from
        // onViewCreated.
        onMIADataDispatcherListener.onComponentReady(component.getUid());
        return bannercontainer;
    }


    /**
     * Getters and setters for the AdView construction parameters; onCreateView sets them from the
     * settings.
     */
    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public boolean isIncludeLocation() {
        return includeLocation;
    }

    public void setIncludeLocation(boolean includeLocation) {
        this.includeLocation = includeLocation;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }


    /**
     * Loading, showing, failing, clicking and closing an ad change no state in this component.
     */
    @Override
    public void adLoadSucceeded(Ad ad) {

    }

    @Override
    public void adShown(Ad ad, boolean flag) {

    }

    @Override
    public void noAdFound() {

    }

    @Override
    public void adClicked() {

    }

    @Override
    public void adClosed(Ad ad, boolean flag) {

    }


    @Override
    public void onParamsRequired() {
        // The banner needs no parameters, so it reports null for its uid and target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void applyStyle(HashMap<String, String> settings) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public Object onMessageRecived(String MessageTriggerEvent, String component_uid, Object messageModel) {
        return null;
    }

    @Override
    public void onDataChanged(String targetId, DataModel dataModel, boolean next) {

    }

    @Override
    public DataModel onDataRequestedByComponent(String componentId) {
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
    public String onTargetUidRequested() {
        return getTargetId();
    }

    @Override
    public String getTargetId() {
        // Returns null, so onTargetUidRequested also yields null.
        return null;
    }

    @Override
    public void onRegisterEventListener(String eventTrigger, String actionTrigger, String databridge_uid) {

    }

    @Override
    public void onEventDispatched(String event_trigger, String action, String databridge_uid) {

    }
}
