package com.zentetix.framework.utils;

import com.google.gson.Gson;
import com.zentetix.framework.HTTPConnection;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Connection utils for a basic Connection (Get) related to the Engine
 *
 */
public class ConnectionUtils {

	/**
	 * Get a HashMap from an url using Get connections
	 *
	 * @param url the url to get the HashMap from
	 * @return the HashMap from the url
	 */
	public static HashMap<String, Object> get(String url) {
        HashMap<String, Object> map = null;
        HTTPConnection conn = new HTTPConnection();
        InputStream is = conn.doGet(url).getInputStream();
        if (is == null) {
            conn.closeGetConnection();
            return null;
        }
        Gson gson = new Gson();
        InputStreamReader isr = new InputStreamReader(is);

        try {
            map = gson.fromJson(isr, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            conn.closeGetConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
