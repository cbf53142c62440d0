/*
 * Fetches a data model for a component from a configured HTTP end point, or uses configured static
 * data, and hands it to the components that target it. Requests come in through onDataRequired or
 * onMessageRecived and go to getData, which rebuilds the configuration, builds the URL through
 * getUrl and parseParamsFromPostToGet, and starts an HttpBackgroundThread with this object as
 * listener. Replies reach onJSONDownloadListener or onError, and both end in dispatchData, where
 * an AsyncDataDispatcher parses the bytes, merges pages into the shared dataModel and notifies the
 * targets. start must run first when a read-only cache policy is wanted: that policy stores each
 * good response and serves it when a request fails. A loading view is shown when a request starts
 * and dismissed on every path that delivers data or an error.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zentetix.framework.AppPreference;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.HttpCode;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.policies.MIADataSourceLoadBasePolicy;
import com.zentetix.framework.components.policies.MIAPoliciesDSLoadList;
import com.zentetix.framework.policies.BasePolicy;
import com.zentetix.framework.policies.BasePolicyCallbacks;
import com.zentetix.framework.policies.HttpReadOnlyPolicy;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIADataSource extends MIABaseServiceComponent implements HttpBackgroundThread.OnDownloadListener {

    /**
     * Request currently in flight; getData ignores a call while its status is RUNNING.
     */
    private HttpBackgroundThread thread;

    /**
     * Data delivered so far; a "next" page appends to it instead of replacing it, so it holds
     * every page loaded in order.
     */
    private DataModel dataModel;

    /**
     * Rebuilt from the component model on every getData, so a value passed to the constructor or
     * setConf is replaced once a request starts.
     */
    private MIADSConfigurationModel conf;

    /**
     * Set in start from the end point's "force_view_all" argument and only read back by the
     * "isForceViewAllEnabled" message.
     */
    private boolean force_view_all = false;

    /**
     * Latest parse task; dispatchData cancels it if it is still running before starting a new one.
     */
    private AsyncDataDispatcher asyncDataDispatcher = null;

    /**
     * Cache policy built in start; null unless the caching provider is "httpReadOnly", and then
     * failures go straight to dispatchError.
     */
    private BasePolicy basePolicy;

    public MIADataSource() { }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public MIADataSource(Context context) {
        this.activity = (Activity) context;
    }

    public MIADataSource(Context context, MIADSConfigurationModel conf) {
        this.activity = (Activity) context;
        this.conf = conf;
    }

    /**
     * Called at the start of each getData, so it needs component to be set by then.
     */
    private void initConfiguration() {
        Debug.log("# MIADataSourceComponent initConfiguration()");
        conf = getDataSourceConfiguration(this, activity, component);
    }

    /**
     * Builds a fresh configuration from the component model. Each part is read in its own try, so
     * a missing piece only leaves its default ("" or null) and the rest still loads.
     */
    private static MIADSConfigurationModel getDataSourceConfiguration(MIADataSource miaDataSource, Activity activity, ComponentWrapper.ComponentModel dataSource) {
        MIADSConfigurationModel conf = new MIADSConfigurationModel();
        String method = "", endPoint = "", policy = "";
        HashMap<String, String> api_args = new HashMap<String, String>();
        DataModel static_data = null;
        try { method = dataSource.getArgs().getApi().getMethod(); } catch (Exception ex) { ex.printStackTrace(); }
        try { policy = dataSource.getArgs().getApi().getPolicy(); } catch (Exception ex) { ex.printStackTrace(); }
        try { api_args = dataSource.getArgs().getApi().getArgs(); } catch (Exception ex) { ex.printStackTrace(); }
        try { static_data = dataSource.getArgs().getStatic_data(); } catch (Exception ex) { ex.printStackTrace(); }
        try { endPoint = dataSource.getArgs().getApi().getEnd_point(); } catch (Exception ex) {ex.printStackTrace(); }
        conf.setConnectionType(method);
        // The body is requested as a String (setJson_type below) and only later parsed into a
        // DataModel by AsyncDataDispatcher.
        conf.setDataType(MIADSConfigurationModel.DATA_TYPE_JSON);
        conf.setStatic_data(static_data);
        conf.setUid(dataSource.getUid());
        conf.setJson_type(String.class);
        // The policy is looked up by its configured name; the result may be null, and getUrl and
        // the dispatcher check for that.
        conf.setPolicy(MIAPoliciesDSLoadList.forName(policy));
        if (api_args != null && api_args.size() > 0) {
            ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> par : api_args.entrySet()) {
                String par_key = par.getKey();
                String par_value = par.getValue();
                try {
                    // A value MIASquid reports as its own kind is resolved in up to three steps:
                    // MIASquid.get on the activity, then, if that returned the same text,
                    // getContext on the activity, then, if the result is null, still that kind,
                    // the text "null" or empty, getContext on this data source. A failure keeps
                    // the value reached so far.
                    if (MIASquid.isSquid(par_value)) {
                        par_value = MIASquid.get(activity, par_value);
                        if (par_value.equalsIgnoreCase(par.getValue())) {
                            par_value = MIASquid.getContext(activity, par_value);
                            if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0)
                                par_value = MIASquid.getContext(miaDataSource, par.getValue());
                        }
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
                // Every argument is added, even one whose value stayed unresolved or null;
                // parseParamsFromPostToGet later skips empty ones.
                post_params.add(new BasicNameValuePair(par_key, par_value));
            }
            conf.setPost_params(post_params);
        }
        // Only one URL is added, and getUrl and getData read only index 0.
        conf.addUrl(endPoint);
        return conf;
    }

    /**
     * Central request path shared by onDataRequired and the messages "dataRequested" and
     * "filterDataWithArgs"; next selects the following page. Any exception ends in dispatchError
     * with HTTP_NOT_CONNECTED.
     */
    private void getData(boolean next, List<NameValuePair> params) {
        try {
            if (thread == null || thread.getStatus() != AsyncTask.Status.RUNNING) {
                initConfiguration();
                HashMap<String, String> val = new HashMap<String, String>();
                val.put("loading", "loading");
                onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
                // The network is used when a URL longer than one character is configured or when
                // there is no static data; otherwise the static DataModel is dispatched without a
                // request.
                if (((conf.getUrls() != null && conf.getUrls().size() != 0 && conf.getUrls().get(0).length() > 1)) || conf.getStatic_data() == null) {
                    // getUrl runs before the thread is set up because it may rewrite conf's URL,
                    // connection type and parameter list, and the lines below read those back from
                    // conf.
                    String url = getUrl(next, params);
                    Debug.log("# url next 1 : " + (dataModel != null ? dataModel.getNext() : ""));
                    // With no connection, onError is called directly so a cached reply for this
                    // URL can still be served.
                    if (Utils.haveNetConnection(activity)) {
                        thread = new HttpBackgroundThread(activity, conf.getUrls(), this);
                        thread.setCls(conf.getJson_type());
                        thread.setPostParams(conf.getPost_params());
                        thread.setReq_mode(conf.getConnectionType());
                        thread.setResp_type(conf.getDataType());
                        if (conf.getPolicy() != null)
                            thread.setHeaders(conf.getPolicy().getHttpHeaders());
                        thread.setUrl(url);
                        Debug.log("# datasource url : " + thread.getUrls(), Debug.DebugLevel.INFO);
                        if ((thread.getUrls() != null && thread.getUrls().size() > 0)) {
                            thread.setShowDialog(conf.isLoading_dialog_visible());
                            // The "next" tag makes the dispatcher append the page to dataModel
                            // instead of replacing it.
                            thread.setTag(next ? "next" : conf.getTag());
                            thread.run();
                        }
                    } else onError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)), conf.getJson_type(), url);
                } else {
                    try {
                        // Static data is a DataModel, not bytes, so the dispatcher takes it as it
                        // is and sets next to false.
                        dispatchData(conf.getStatic_data(), DataModel.class, null, false, null);
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); dispatchError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED))); }
    }

    /**
     * Returns the URL to request, or null when a next page is asked for and there is none. The
     * policy may rewrite the first URL and the connection type, and the result is stored back in
     * conf.
     */
    private String getUrl(boolean next, List<NameValuePair> params) {
        String url = null;
        if (((conf.getUrls() != null && conf.getUrls().size() != 0 && conf.getUrls().get(0).length() != 0) || conf.getStatic_data() == null)) {
            MIADataSourceLoadBasePolicy policy = conf.getPolicy();
            // Calling ovverrideUrl with "" works as a probe: a non-null answer means the policy
            // rewrites URLs.
            if (policy != null && policy.ovverrideUrl("") != null) {
                String oldUrl = conf.getUrls().get(0);
                ArrayList<String> ovverridedUrls = new ArrayList<String>();
                String ovveridedUrl = policy.ovverrideUrl(oldUrl);
                ovverridedUrls.add(ovveridedUrl);
                conf.setUrls(ovverridedUrls);
            }
            if (policy != null) conf.setConnectionType(policy.ovverrideConnectionType(conf.getConnectionType()));
            url = conf.getUrls().get(0);
            // For a first page, GET and GET_HTTPS requests get the query string appended; other
            // methods send the parameters separately through the thread.
            if (!next) {
                ArrayList<String> urls = conf.getUrls();
                if (urls != null && urls.size() > 0 && (conf.getConnectionType().compareToIgnoreCase("GET") == 0 || conf.getConnectionType().compareToIgnoreCase("GET_HTTPS") == 0)) {
                    url = urls.get(0) + parseParamsFromPostToGet(urls.get(0) != null ? urls.get(0) : "", this, conf, activity, params);
                }
            } else {
                // For a next page, a missing or empty link or the marker "EOF" gives null. Any
                // other link that the check below does not accept leaves url as the configured
                // first URL; for example, a relative "/page2" with GET requests the first URL
                // again.
                String next1 = (dataModel != null ? dataModel.getNext() : null);
                if (next1 == null || next1.length() == 0 || next1.compareToIgnoreCase("EOF") == 0) url = null;
                // A next link is followed only when it starts with "http:" or "https:" and the
                // method is GET or GET_HTTPS. It gets the query and the policy rewrite again.
                if ((conf.getConnectionType().compareToIgnoreCase("GET") == 0 || conf.getConnectionType().compareToIgnoreCase("GET_HTTPS") == 0) && next1 != null && (next1.startsWith("http:") || next1.startsWith("https:"))) {
                    url = next1 + parseParamsFromPostToGet(next1, this, conf, activity, params);
                    if (policy != null && policy.ovverrideUrl("") != null) url = policy.ovverrideUrl(url);
                }
            }
        }
        return url;
    }

    /**
     * Merges conf's parameters with the caller's by name, adds platform and ccode, and returns the
     * query suffix for current_url. conf's list is rewritten in place with the merged set, which
     * is what getData later passes to the thread.
     */
    private static String parseParamsFromPostToGet(String current_url, MIADataSource miaDataSource, MIADSConfigurationModel conf, Activity activity, List<NameValuePair> params) {
        String ret = "";
        HashMap<String, NameValuePair> pars = new HashMap<String, NameValuePair>();
        List<NameValuePair> get_params = conf.getPost_params();
        if (get_params == null) get_params = new ArrayList<NameValuePair>(1);
        // Caller parameters are put after the configured ones, so on a duplicate name the caller's
        // value wins; the HashMap leaves the order of the merged parameters undefined.
        for (NameValuePair p : get_params) pars.put(p.getName(), p);
        if (params != null && params.size() > 0) for (NameValuePair p : params) pars.put(p.getName(), p);
        if (get_params != null && pars.size() > 0) {
            get_params.clear();
            Iterator<Map.Entry<String, NameValuePair>> iterator = pars.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NameValuePair> next = iterator.next();
                get_params.add(next.getValue());
            }
        }
        // These two are added after the merge, so they always come last.
        get_params.add(new BasicNameValuePair("platform", "android"));
        get_params.add(new BasicNameValuePair("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage()));
        if (get_params != null && get_params.size() > 0) {
            // The suffix starts with "?" only when the URL has no query yet; otherwise the first
            // parameter is joined with "&".
            if (!current_url.contains("?")) ret += "?";
            int addedCorrectly = 0;
            for (int i = 0; i < get_params.size(); i++) {
                NameValuePair par = get_params.get(i);
                // A parameter whose value is null or empty before resolution is left out, while
                // one that resolves to nothing is still sent with an empty value.
                if (par.getValue() != null && par.getValue().length() > 0) {
                    String par_key = par.getName();
                    String par_value = par.getValue();
                    if (MIASquid.isSquid(par_value)) {
                        par_value = MIASquid.get(activity, par_value);
                        if (par_value.equalsIgnoreCase(par.getValue())) {
                            par_value = MIASquid.getContext(activity, par_value);
                            if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0)
                                par_value = MIASquid.getContext(miaDataSource, par.getValue());
                        }
                    }
                    // An unresolved value is sent as empty rather than as the raw text.
                    if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) par_value = "";
                    // A parameter is left out when the URL already carries one of that name, as a
                    // next link does.
                    if (!current_url.contains("?" + par_key + "=") && !current_url.contains("&" + par_key + "=")) {
                        if (addedCorrectly > 0) ret += "&";
                        else if (!ret.endsWith("?") && !ret.endsWith("&")) ret += "&";
                        ret += par_key + "=" + StringUtils.encodeUTF8(par_value);
                        addedCorrectly++;
                    }
                }
            }
        }
        return ret;
    }

    public MIADSConfigurationModel getConf() {
        return conf;
    }

    public void setConf(MIADSConfigurationModel conf) {
        this.conf = conf;
    }

    @Override
    public void onImageDownloadComplete(ResponseObject image, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
        printWithMethodName(image, "onImageDownloadComplete");
    }

    @Override
    public void onJSONDownloadListener(ResponseObject response, final Class<?> cls, final String url, String tag) {
        printWithMethodName(response, "onJSONDownloadListener");
        try {
            // The whole body is read into memory so the same bytes can be parsed and also cached.
            byte[] bytes = Utils.wrapToByteArray(response.getInputStream());
            dispatchData(bytes, cls, tag, false, url);
            // The cache is written only after dispatch is started, with the request URL as its
            // key.
            if (basePolicy != null) basePolicy.write(bytes, url);
            Debug.log("# MIADataSource called dispatchData from onJSONDownloadListener!");
        } catch (Exception e) {
            e.printStackTrace();
            // A body that fails to read falls back to the error path and so to the cache.
            onError(response, cls, url);
        }
    }

    @Override
    public void onError(final ResponseObject response, final Class<?> cls, final String url) {
        printWithMethodName(response, "onError");
        try {
            if (basePolicy == null) throw new Exception();
            basePolicy.read(url, new BasePolicyCallbacks.Reader() {
                @Override
                public void onDataReaded(byte[] bytes) {
                    try {
                        // retrievedFromCache is true here, so a null cached body goes to
                        // dispatchError instead of calling onError again.
                        dispatchData(bytes, cls, null, true, url);
                    } catch (Exception ex) { ex.printStackTrace(); dispatchError(response); }
                }
            });
            Debug.log("# MIADataSource called dispatchData from onError!");
        } catch (Exception ex) {
            ex.printStackTrace();
            dispatchError(response);
        }
    }

    /**
     * With a null object, a fresh result goes back to onError to try the cache and a cached one
     * ends in dispatchError; this flag is what stops the two methods calling each other.
     */
    private void dispatchData(Object object, Class<?> cls, String tag, boolean retrievedFromCache, String url) throws Exception {
        if (object == null) {
            if (!retrievedFromCache) onError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)), cls, url);
            else dispatchError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)));
        } else {
            // A dispatcher still running is cancelled, so only this object reaches the targets.
            if (asyncDataDispatcher != null && asyncDataDispatcher.getStatus() == AsyncTask.Status.RUNNING) asyncDataDispatcher.cancel(true);
            asyncDataDispatcher = new AsyncDataDispatcher(object, cls, tag, retrievedFromCache, url);
            asyncDataDispatcher.execute();
        }
    }

    /**
     * Parses the reply off the main thread, updates the shared dataModel, and on the main thread
     * dismisses the loading view and notifies the targets.
     */
    class AsyncDataDispatcher extends AsyncTask<Void, Void, DataModel> {

        private Object object;
        private Class<?> cls;
        private String tag;
        private boolean retrievedFromCache, next;
        private String url;

        public AsyncDataDispatcher(Object object, Class<?> cls, String tag, boolean retrievedFromCache, String url) {
            this.object = object;
            this.cls = cls;
            this.tag = tag;
            this.retrievedFromCache = retrievedFromCache;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground so that a "next" page always has a
            // list to append to.
            if (dataModel == null) dataModel = new DataModel();
            if (dataModel.getData() == null) dataModel.setData(new ArrayList<>());
        }

        @Override
        protected DataModel doInBackground(Void... params) {
            if (android.os.Debug.isDebuggerConnected()) android.os.Debug.waitForDebugger();
            // Bytes are parsed twice: first with cls (String in this configuration), then that
            // text as a DataModel.
            if (this.object instanceof byte[]) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream((byte[]) object);
                Object json = JSONParser.getInstance().parse(byteArrayInputStream, cls);
                if (json instanceof String) {
                    String data_s = (String) json;
                    Object data = JSONParser.getInstance().parse(data_s, DataModel.class);
                    if (data instanceof DataModel) {
                        // A "next" page adds its items to the existing list and takes over the new
                        // next link; any other reply replaces the whole model.
                        if (tag != null && tag.compareToIgnoreCase("next") == 0) {
                            dataModel.addDataQueue(((DataModel) data).getData());
                            if (android.os.Debug.isDebuggerConnected()) android.os.Debug.waitForDebugger();
                            dataModel.setNext(((DataModel) data).getNext());
                        } else {
                            dataModel = (DataModel) data;
                        }
                    } else if (conf.getPolicy() != null) {
                        MIADataSourceLoadBasePolicy policy = conf.getPolicy();
                        DataModel policyData = policy.getData(context, data_s);
                        if (policyData != null) {
                            if (tag != null && tag.compareToIgnoreCase("next") == 0) {
                                dataModel.addDataQueue(policyData.getData());
                                if (android.os.Debug.isDebuggerConnected()) android.os.Debug.waitForDebugger();
                                dataModel.setNext(policyData.getNext());
                            } else dataModel = policyData;
                        }
                    }
                    // The raw text is kept in preferences whenever the model's settings hold
                    // "detail_settings".
                    if (dataModel != null && dataModel.getSettings() != null && dataModel.getSettings().containsKey("detail_settings"))
                        AppPreference.getInstance(context).putString("last_settings_json", data_s);
                    // A "q" parameter in the request URL marks the reply as a search result.
                    HashMap<String, String> parameters = Utils.deserializeUrl(url);
                    boolean retrievedFromSearch = parameters != null && parameters.containsKey("q");
                    Debug.log("# DATAMODEL DATA SIZE : " + (dataModel != null && dataModel.getData() != null ? dataModel.getData().size() + "" : "0"));
                    Debug.log("# DATAMODEL NEXT : " + dataModel.getNext());
                    Debug.log("# DATAMODEL SELF : " + dataModel.getSelf());
                    // A search reply served from the cache is filtered locally when the cache
                    // policy has filtering on and field names set, because the cached body may
                    // hold items that do not match the query.
                    if (retrievedFromCache && retrievedFromSearch && basePolicy.isFilteringActive() && basePolicy.getFiltersOnFields() != null && basePolicy.getFiltersOnFields().size() > 0 && dataModel != null && dataModel.getData() != null && dataModel.getData().size() > 0) {
                        final String value = Uri.decode(parameters.get("q"));
                        final Predicate<Collection<String>> containingRelevant = new Predicate<Collection<String>>() {
                            @Override
                            public boolean evaluate(Collection<String> keys) {
                                return CollectionUtils.containsAny(keys, basePolicy.getFiltersOnFields());
                            }
                        };
                        final Predicate<Object> isString = new Predicate<Object>() {
                            @Override
                            public boolean evaluate(Object object) {
                                return object != null && object instanceof String;
                            }
                        };
                        final Predicate<String> containing = new Predicate<String>() {
                            @Override
                            public boolean evaluate(String string) {
                                return string.toLowerCase().contains(value.toLowerCase());
                            }
                        };
                        // An item is kept only when it has at least one filter field whose value
                        // is a String containing the decoded query, ignoring case. Example: with
                        // q=ab and fields ["title"], {title:"Cabin"} stays, {title:"Dog"} goes,
                        // and {price:3} goes because it lacks the field.
                        final Predicate<HashMap<String, Object>> allowed = new Predicate<HashMap<String, Object>>() {
                            @Override
                            public boolean evaluate(HashMap<String, Object> map) {
                                if (containingRelevant.evaluate(map.keySet())) {
                                    for (String filter : basePolicy.getFiltersOnFields())
                                        if (isString.evaluate(map.get(filter)))
                                            if (containing.evaluate(map.get(filter).toString()))
                                                return true;
                                } else return false;
                                return false;
                            }
                        };
                        // Items are removed from the end backwards so removals do not shift items
                        // not yet checked; an item that throws while being tested is kept.
                        if (!value.equalsIgnoreCase(""))
                            for (int i = dataModel.getData().size() - 1; i >= 0; i--)
                                try { if (!allowed.evaluate(dataModel.getData().get(i))) dataModel.getData().remove(i); }
                                catch (Exception ex) { }
                    }
                    // Only a fresh "next" reply is reported as a following page; cached replies
                    // come with a null tag and always count as a first page.
                    next = tag instanceof String && tag.equalsIgnoreCase("next") && !retrievedFromCache;
                }
            } else if (object instanceof DataModel) {
                // Static data replaces the model as a whole.
                dataModel = (DataModel) object;
                next = false;
            }
            return dataModel;
        }

        @Override
        protected void onPostExecute(DataModel dataModel) {
            super.onPostExecute(dataModel);
            HashMap<String, String> val = new HashMap<String, String>();
            val.put("dismiss", "dismiss");
            // The loading view is dismissed before the targets are told, on success as in
            // dispatchError.
            onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
            getDataDispatcher().onDataChangedToAllTargeting(component.getUid(), dataModel, next);
        }
    }

    /**
     * Dismisses the loading view and sends an "errorCodeReceived" message with the response to two
     * named components and to every component targeting this one.
     */
    private void dispatchError(ResponseObject response) {
        HashMap<String, String> val = new HashMap<String, String>();
        val.put("dismiss", "dismiss");
        onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);
        MessageModel errorCodeReceived = new MessageModel();
        errorCodeReceived.setTrigger_event("errorCodeReceived");
        errorCodeReceived.setExtra_info(response);
        getMessageDispatcher().dispatchMessageByComponentName("mia.no_data_director", errorCodeReceived);
        getMessageDispatcher().dispatchMessageByComponentName("list_pull_refresh", errorCodeReceived);
        getMessageDispatcher().dispatchMessageToAllTargeting(component.getUid(), errorCodeReceived);
    }

    private void printWithMethodName(ResponseObject response, String methodName) {
        Debug.log("# MIADataSource." + (methodName == null ? "<no-method>" : methodName) + " : " + ((response != null && response.getHttpCode() != null) ? response.getHttpCode().toString() : "HttpCode.Code.NULL"));
    }

    @Override
    public void onDataChanged(String targetUid, DataModel data, boolean next) {}

    @Override
    public void onParamsRequired() {
        // Answers a parameter request with no parameters, passing this component's uid and target
        // uid.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDispatchSegue(String string, int data_source_position) { }

    /**
     * Reads force_view_all and the caching setup, then reports the component ready. The ready call
     * runs even when reading the setup throws, so a bad caching block only leaves basePolicy null.
     */
    @Override
    public void start() {
        try {
            ComponentWrapper.Caching caching = null;
            try {
                // The flag is on when the argument parses as a number above 0: "1" gives true,
                // "0.0" false, and "yes" throws and leaves it false.
                force_view_all = component.getArgs().getApi().getArgs().containsKey("force_view_all") && component.getArgs().getApi().getArgs().get("force_view_all") != null && Float.parseFloat(component.getArgs().getApi().getArgs().get("force_view_all")) > 0;
            } catch (Exception ex) { ex.printStackTrace(); }
            caching = (component == null ? null : component.getArgs()) != null ? component.getArgs().getCaching() : null;
            if (caching != null) {
                String provider = caching.getProvider();
                ArrayList<String> allowedQueryItems = new ArrayList<String>();
                ArrayList<String> allowedLanguages = new ArrayList<String>();
                ArrayList<String> filterOnFields = new ArrayList<>();
                if (caching.getArgs().getAllowed_query_items() != null)
                    for (int i = 0; i < caching.getArgs().getAllowed_query_items().length; i++)
                        allowedQueryItems.add(caching.getArgs().getAllowed_query_items()[i]);
                if (caching.getArgs().getLanguages() != null)
                    for (int i = 0; i < caching.getArgs().getLanguages().length; i++)
                        allowedLanguages.add(caching.getArgs().getLanguages()[i]);
                if (caching.getArgs().getFilters_on_fields() != null)
                    for (int i = 0; i < caching.getArgs().getFilters_on_fields().length; i++)
                        filterOnFields.add(caching.getArgs().getFilters_on_fields()[i]);
                String cache = caching.getArgs().getPath();
                boolean applyFiltering = caching.getArgs().isApply_filtering();
                Debug.log("# policy provider = " + provider);
                Debug.log("# policy allowedQueryItems = " + allowedQueryItems.toString());
                Debug.log("# policy allowedLanguages = " + allowedLanguages.toString());
                Debug.log("# policy cache = " + cache);
                Debug.log("# policy applyFiltering = " + applyFiltering);
                Debug.log("# policy filterOnFields = " + filterOnFields.toString());
                // Only the "httpReadOnly" provider builds a policy; any other name leaves
                // basePolicy null and so disables both cache writes and cache reads.
                if (provider.equalsIgnoreCase("httpReadOnly")) {
                    Debug.log("# creating HttpReadOnlyPolicy object!");
                    this.basePolicy = new HttpReadOnlyPolicy(context, allowedQueryItems, allowedLanguages, cache, applyFiltering, filterOnFields);
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        onMIADataDispatcherListener.onComponentReady(component.getUid());
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean next) {
        // params must be non-null and mutable, since the filter parameters are added to it in
        // place.
        for (NameValuePair param : params)
            if (param != null && param.getName() != null && param.getValue() != null)
                Debug.log("# DATASOURCE PARAM: " + param.getName() + ", " + param.getValue());
        // The filters collected from the targets go after the caller's params, so in
        // parseParamsFromPostToGet they win on a duplicate name.
        List<NameValuePair> filterParams = getFilterParams();
        for (NameValuePair filterParam : filterParams)
            params.add(filterParam);
        getData(next, params);
    }

    /**
     * Handles the events other components send; "dataRequested" and "filterDataWithArgs" start a
     * request and return true, and "isForceViewAllEnabled" returns the flag.
     */
    @Override
    public Object onMessageRecived(String triggerUid, String eventName, Object object) {
        boolean next;
        MessageModel request = new MessageModel();
        if (object instanceof MessageModel) request = (MessageModel) object;
        String trigger_event = request.getTrigger_event();
        if (trigger_event.equalsIgnoreCase("dataRequested")) {
            Debug.log("# dataModel.getData = " + (dataModel != null && dataModel.getData() != null ? dataModel.getData().size() : 0));
            Debug.log("# dataModel.getNext = " + (dataModel != null && dataModel.getNext() != null ? dataModel.getNext() : ""));
            Debug.log("# dataModel.getSelf = " + (dataModel != null && dataModel.getSelf() != null ? dataModel.getSelf() : ""));
            Debug.log("# dataModel.getSettings = " + (dataModel != null && dataModel.getSettings() != null ? dataModel.getSettings().size() : 0));
            Debug.log("# dataModel.getBindings = " + (dataModel != null && dataModel.getBindings() != null ? dataModel.getBindings().length : 0));
            Debug.log("# dataModel.getForms = " + (dataModel != null && dataModel.getForms() != null ? dataModel.getForms().size() : 0));
            Debug.log("# dataModel.getStyles = " + (dataModel != null && dataModel.getStyles() != null ? dataModel.getStyles().length : 0));
            Object next_object = request.getExtra_info();
            // The next page is asked for only when the extra info is the String "TRUE" in any
            // case; anything else requests the first page.
            next = next_object != null && next_object instanceof String ? next_object.toString().equalsIgnoreCase("TRUE") : false;
            List<NameValuePair> params = getFilterParams();
            getData(next, params);
            return true;
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {
            Debug.log("# MIA DATA SOURCE IS DISPATCHING dispatch_segue TO ALL TARGETING");
            // Segue messages are passed on unchanged to every component targeting this one.
            getMessageDispatcher().dispatchMessageToAllTargeting(component.getUid(), request);
            return null;
        } else if (trigger_event.equalsIgnoreCase("dispatch_category")) {
            // The same message object is renamed and forwarded, so the sender's instance changes
            // too.
            request.setTrigger_event("dataSourceSelectedData");
            getMessageDispatcher().dispatchMessageToAllTargeting(component.getUid(), request);
            return null;
        } else if (trigger_event.equalsIgnoreCase("filterDataWithArgs")) {
            Object next_object = request.getExtra_info();
            next = next_object != null && next_object instanceof String ? next_object.toString().equalsIgnoreCase("TRUE") : false;
            List<NameValuePair> params = getFilterParams();
            // Arguments in the message are added after the collected filters and so override them
            // on a duplicate name.
            if (request.getMessage() != null && request.getMessage() instanceof ArrayList) {
                ArrayList<BasicNameValuePair> filterParams = (ArrayList<BasicNameValuePair>) request.getMessage();
                params.addAll(filterParams);
            }
            getData(next, params);
            return true;
        } else if (trigger_event.equalsIgnoreCase("isForceViewAllEnabled")) {
            return force_view_all;
        } else {
            String messageString = Utils.parseObjectToString(request.getMessage());
            Object extraInfo = request.getExtra_info();
            // "reloadData" with a DataModel pushes that model to the targets as a first page
            // without any request.
            if (messageString.compareToIgnoreCase("reloadData") == 0) {
                if (extraInfo instanceof DataModel) {
                    DataModel dm = (DataModel) extraInfo;
                    onMIADataDispatcherListener.onDataChangedToAllTargeting(component.getUid(), dm, false);
                }
            }
        }
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String componentUid) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    @Override
    public void onComponentsReady() {
        Debug.log("# MIADataSource.onComponentsReady() !!!");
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
    public void onRegisterEventListener(String targetUid, String eventName, String providerUid) {

    }

    @Override
    public void onEventDispatched(String targetUid, String eventName, String providerUid) {

    }

    /**
     * Sends "getFilters" to every component targeting this one and turns each HashMap reply into
     * name/value pairs; other replies, and nulls, are skipped.
     */
    private List<NameValuePair> getFilterParams() {
        List<NameValuePair> filterParams = new ArrayList<NameValuePair>();
        MessageModel getFilters = new MessageModel();
        getFilters.setTrigger_event("getFilters");
        ArrayList<Object> set = getMessageDispatcher().dispatchMessageToAllTargeting(component.getUid(), getFilters);
        if (set != null && set.size() > 0) {
            for (final Object ret : set) {
                if (ret != null && ret instanceof HashMap) {
                    try {
                        final HashMap<String, Object> filterSet = (HashMap<String, Object>) ret;
                        for (final Map.Entry<String, Object> filterEntry : filterSet.entrySet()) {
                            try {
                                NameValuePair nameValuePair = new NameValuePair() {
                                    @Override
                                    public String getName() {
                                        return filterEntry.getKey();
                                    }

                                    @Override
                                    public String getValue() {
                                        // The value is read through toString on each call, so the
                                        // pair follows the map entry rather than holding a copy.
                                        return filterEntry.getValue().toString();
                                    }
                                };
                                Debug.log("# MIADataSource, ADDING FILTER PARAMETER : " + nameValuePair.getName() + "=" + nameValuePair.getValue());
                                filterParams.add(nameValuePair);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return filterParams;
    }
}
