/*
 * Turns a request URL into a cache key and holds the settings a cache policy is configured with.
 * getHash splits the URL into an endpoint and query parameters, rebuilds it keeping only allowed
 * parameters in the order of allowedQueryItems, with the ccode value forced into the allowed
 * languages, and hashes the result with MD5. The parsed endpoint and parameters live in fields
 * that every getHash call overwrites, so calls on one instance share that state. Subclasses supply
 * how data is read and written.
 */
package com.zentetix.framework.policies;

import android.content.Context;

import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import uk.co.senab.bitmapcache.Md5;

public abstract class BasePolicy {

    protected Context context;
    /**
     * Parameter names kept in the key, in output order; names not listed are dropped, so URLs
     * differing only in those hash alike.
     */
    protected ArrayList<String> allowedQueryItems;
    /**
     * Accepted ccode values; the first is the fallback, so an empty list makes the fallback lookup
     * throw and getHash return null.
     */
    protected ArrayList<String> allowedLanguages;
    protected String cache;
    protected boolean applyFiltering;
    protected ArrayList<String> filtersOnFields;
    /**
     * Scratch state written by deserializeUrl and read by serializeUrl.
     */
    protected String callEndpoint;
    protected HashMap<String, String> callParameters;

    public BasePolicy() {
        this.allowedQueryItems = new ArrayList<String>();
        this.allowedLanguages = new ArrayList<String>();
        this.cache = null;
        this.callEndpoint = null;
        this.callParameters = new HashMap<String, String>();
        this.applyFiltering = false;
        this.filtersOnFields = new ArrayList<String>();
    }

    /**
     * Stores the given lists as passed; null arguments are kept as null, unlike the no-arg
     * constructor's empty defaults.
     */
    public BasePolicy(Context context, ArrayList<String> allowedQueryItems, ArrayList<String> allowedLanguages, String cache, boolean applyFiltering, ArrayList<String> filtersOnFields) {
        this.context = context;
        this.allowedQueryItems = allowedQueryItems;
        this.allowedLanguages = allowedLanguages;
        this.cache = cache;
        this.applyFiltering = applyFiltering;
        this.filtersOnFields = filtersOnFields;
        this.callEndpoint = null;
        this.callParameters = new HashMap<String, String>();
    }

    /**
     * Take the sentence and sets the endpoint part and the GET parameters part.
     */
    private void deserializeUrl(String sentence) {

        // Reset first, so a URL that fails to parse leaves no parameters from an earlier call and
        // serializeUrl then returns null.
        callEndpoint = null;
        callParameters = new HashMap<String, String>();
        if (sentence == null || !sentence.contains("?"))
            return;

        StringTokenizer stringTokenizer = new StringTokenizer(sentence, "?");
        // Tokens split on every ? and empty tokens are dropped, so "?a=1" gives one token and
        // "x?a=1?b=2" gives three; both are rejected.
        if (stringTokenizer.countTokens() != 2)
            return;

        callEndpoint = stringTokenizer.nextToken();
        String parameters = stringTokenizer.nextToken();

        stringTokenizer = new StringTokenizer(parameters, "&");

        // parse tokens
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            StringTokenizer subToken = new StringTokenizer(token, "=");
            // Pairs without exactly two parts are skipped: "a=b=c" and "flag" are ignored, and
            // "a=" gives one token because empty tokens are dropped.
            if (subToken.countTokens() != 2)
                continue;

            String key = subToken.nextToken();
            String value = subToken.nextToken();
            if (key.length() <= 0 || value.length() <= 0)
                continue;

            // A repeated key keeps its last value.
            callParameters.put(key, value);
        }
    }

    /**
     * Take the endpoint and the GET parameters part and builds the normalized sentence
     */
    private String serializeUrl() {
        // No endpoint or no parameters gives null instead of a sentence.
        if (callEndpoint == null || callEndpoint.length() == 0 || callParameters == null || callParameters.size() == 0)
            return null;

        String sentence = callEndpoint + "?";

        String keyValue;

        // Iterating allowedQueryItems rather than the parsed map fixes the order, so "b=2&a=1" and
        // "a=1&b=2" produce the same sentence.
        for (String item : allowedQueryItems) {

            if (!callParameters.containsKey(item) || callParameters.get(item) == null)
                continue;

            // The item name matches case-insensitively but the language check is case-sensitive:
            // with languages [en, de], ccode=fr becomes ccode=en while ccode=de stays.
            if (item.equalsIgnoreCase("ccode")) {
                if (allowedLanguages.contains(callParameters.get(item))) {
                    keyValue = callParameters.get(item);
                } else {
                    keyValue = allowedLanguages.get(0);
                }
            } else {
                keyValue = callParameters.get(item);
            }

            if (!sentence.endsWith("?")) {
                sentence += "&";
            }

            sentence += item + "=" + keyValue;

        }
        // If none of the parsed parameters are allowed, the result is just the endpoint followed
        // by "?".
        return sentence;
    }


    private String encodeMD5(String sentence) {

        return Md5.encode(sentence);

    }

    public abstract void write(byte[] data, String url);
    public abstract void read(String url, final BasePolicyCallbacks.Reader reader);

    public String getHash(String url) {

        String hash;

        // Any exception from parsing, rebuilding or hashing yields a null hash instead of
        // propagating.
        try {
            deserializeUrl(url); // processed the url
            HashMapUtils.printStringMap(callParameters); // print the parameters
            String serializedUrl = serializeUrl(); // rebuild the url using only the allowed fields
            hash = encodeMD5(serializedUrl); // encode with a MD5 hash
        } catch (Exception e) {
            e.printStackTrace();
            hash = null;
        }

        return hash;
    }

    public boolean isFilteringActive() {
        return applyFiltering;
    }

    public ArrayList<String> getFiltersOnFields() {
        return filtersOnFields;
    }
}
