/*
 * Mutable holder for the settings of one data source: URLs, POST parameters, data and connection
 * type, tag, a JSON target class, loading-dialog flag, next value, uid, static data and a load
 * policy. It performs no loading; it only stores these values for whatever code uses it.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.policies.MIADataSourceLoadBasePolicy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Configuration to apply to a data source.
 */
public class MIADSConfigurationModel {

    /**
     * Intended values for connectionType; the setter accepts any string.
     */
    public static final String CONNECTION_TYPE_POST = "POST";
    public static final String CONNECTION_TYPE_GET = "GET";

    /**
     * Intended values for dataType; the setter does not check them.
     */
    public static final int DATA_TYPE_JSON = 11;
    public static final int DATA_TYPE_IMAGE = 22;

    //params definition
    private ArrayList<String> urls = new ArrayList<String>();
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
    private int dataType;
    private String connectionType;
    private String tag;
    /**
     * Class stored for callers; nothing here uses it.
     */
    private Class json_type;
    
    private boolean loading_dialog_visible = false;
    private String next = "";

    private String uid = "";


    private DataModel static_data;

    private MIADataSourceLoadBasePolicy policy = null;

    /**
     * Leaves urls and post_params as empty lists, dataType 0, and connectionType, tag and
     * json_type null.
     */
    public MIADSConfigurationModel(){

    }

    /**
     * Stores every argument as given; with null urls, both getUrls and addUrl throw
     * NullPointerException.
     */
    public MIADSConfigurationModel(ArrayList<String> urls, List<NameValuePair> post_params,
                                   int dataType, String connectionType, String tag,
                                   Class json_type, boolean loading_dialog_visible,
                                   String next, String uid, DataModel static_data, MIADataSourceLoadBasePolicy policy) {
        this.urls = urls;
        this.post_params = post_params;
        this.dataType = dataType;
        this.connectionType = connectionType;
        this.tag = tag;
        this.json_type = json_type;
        this.loading_dialog_visible = loading_dialog_visible;
        this.next = next;
        this.uid = uid;
        this.static_data = static_data;
        this.policy = policy;
    }

    public MIADataSourceLoadBasePolicy getPolicy() {
        return policy;
    }

    public void setPolicy(MIADataSourceLoadBasePolicy policy) {
        this.policy = policy;
    }

    public DataModel getStatic_data() {
        return static_data;
    }

    public void setStatic_data(DataModel static_data) {
        this.static_data = static_data;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<String> getUrls() {
        // Returns a shallow copy, so adding to or removing from the result does not change this
        // configuration.
        return (ArrayList<String>) urls.clone();
    }

    public void setUrls(ArrayList<String> urls) {
        // Stores the caller's list itself, so later changes to that list, or addUrl calls here,
        // show up on both sides.
        this.urls = urls;
    }

    public void addUrl(String url){
        this.urls.add(url);
    }
    public List<NameValuePair> getPost_params() {
        // Returns the stored list itself, unlike getUrls, so changes by callers change this
        // configuration.
        return post_params;
    }

    public void setPost_params(List<NameValuePair> post_params) {
        this.post_params = post_params;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Class getJson_type() {
        return json_type;
    }

    public void setJson_type(Class json_type) {
        this.json_type = json_type;
    }

    public boolean isLoading_dialog_visible() {
        return loading_dialog_visible;
    }

    public void setLoading_dialog_visible(boolean loading_dialog_visible) {
        this.loading_dialog_visible = loading_dialog_visible;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;

    }
}
