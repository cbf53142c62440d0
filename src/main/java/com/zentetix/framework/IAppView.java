/*
 * Gathers the constants of several key and settings interfaces into one type. It also declares
 * what a screen must provide: network checks and alerts, logging, conversion of JSON and Cursor
 * data into lists of string maps, error handling, device size and content-view setup.
 */
package com.zentetix.framework;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IAppView extends IView,IAppSetting,IV2JSONKeys,IStyleKey,IApis,IViewComponents {
    public static final String tag ="TAG";
    public static final String TEST="test";
    public static final String SECTION_NAME = "ctrl";
    public static final String SECTION_UNIQUEID = "section_uniqueid";

    public abstract boolean haveNetConnection();

    public abstract void showAlertDialog();

    public abstract void showAlertBoxForWIFI();

    public abstract void showAlertDialog2();

    public abstract void showOfflineToast();

    public abstract void Log(String msg);

    /**
     * Returns concurrent collections, so the rows can be read while other threads update them.
     */
    public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String jsonStr);

    public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(String jsonStr);

    public abstract void handleExceptions(View current, ProgressDialog pd, String tag);

    public abstract CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor cursor);

    public void showOfflineToast3();

    public abstract void onCreateContentView();

    public int getDeviceWidth();

    public int getDeviceHeight();

    public View setContentView(int layout_xml_id, int footer_section_id);
}
