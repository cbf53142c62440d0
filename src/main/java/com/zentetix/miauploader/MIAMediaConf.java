package com.zentetix.miauploader;

import java.util.Hashtable;

/**
 * Upload target of a picked medium: the end point and the form fields sent with the file.
 */
public class MIAMediaConf {

    private String uploadUrl;
    private Hashtable<String, String> formParams;

    public MIAMediaConf(String uploadUrl, Hashtable<String, String> formParams) {
        this.uploadUrl = uploadUrl;
        this.formParams = formParams != null ? formParams : new Hashtable<String, String>();
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public Hashtable<String, String> getFormParams() {
        return formParams;
    }
}
