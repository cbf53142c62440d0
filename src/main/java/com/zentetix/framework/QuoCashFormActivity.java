/*
 * Builds a config-driven payment form screen and turns what the user types into a QR code image.
 * onCreate parses the "controller_args" extra into styles and components. onCreateContentView
 * builds one labelled EditText per field of the "form_component" config, plus a result panel and a
 * single toggle button, and styleItemsInView applies the "container" style rules. Pressing the
 * button validates the fields and starts QuoCashFormRequest, which POSTs hidden and typed values
 * to the "mia.http_request" endpoint; its JSON reply fills the summary texts and supplies
 * qrcode_url, which QuoCashQRCodeRequest fetches and decodes into the image. The imageVisible flag
 * decides which panel shows and whether the next press submits or goes back.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the parsed config, the built views and the running request in fields, so the inner
 * AsyncTasks reach components, headers and the result views through the enclosing instance rather
 * than through their arguments.
 */
public class QuoCashFormActivity extends ZenteTixActivity {

    private View view;
    private LinearLayout container;

    /**
     * Root config map parsed from the intent. It becomes an empty map when parsing fails, so later
     * get calls return null instead of throwing.
     */
    private LinkedTreeMap<String, Object> controller_args = null;
    /**
     * Style entries from the config; only those with an "items" key feed style_items.
     */
    private ArrayList<LinkedTreeMap> styles = null;
    /**
     * The "items" list of the last style entry that has one; each later match overwrites the
     * earlier one.
     */
    private ArrayList<LinkedTreeMap> style_items = null;
    /**
     * Component descriptors, matched by "name": "form_component" builds the fields and
     * "mia.http_request" gives the submit endpoint.
     */
    private ArrayList<LinkedTreeMap> components = null;


    /**
     * Last submit task, kept so that a press while it is RUNNING is ignored.
     */
    private QuoCashFormRequest quoCashFormRequest = null;
    /**
     * Name and EditText pairs in reverse config order. The list is replaced for each
     * form_component seen, so with several form components only the last one's fields are
     * validated and sent.
     */
    private ArrayList<QuoCashFormActivity.FormItem> formItems = null;

    private LinearLayout formContainer;
    private LinearLayout imageContainer;
    private LinearLayout buttonContainer;
    private ImageView image;
    private TextView summary, amount, date;
    private Button button;

    /**
     * Every EditText created, across all form components; setImageVisible(false) empties each of
     * them.
     */
    private ArrayList<EditText> edits;

    /**
     * True while the QR panel is shown. setImageVisible sets it at once, while the matching view
     * change is posted to the main looper.
     */
    boolean imageVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The returned view is the root that styleItemsInView styles directly and searches by tag.
        view = setContentView(R.layout.quo_cash_form_activity, R.id.container);

        container = (LinearLayout) findViewById(R.id.container);

        edits = new ArrayList<>();

        try {
            // Any failure here, such as missing extras or unparsable text, leaves an empty map, so
            // the screen still builds with no fields.
            controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
        }
        catch (Exception e){
            e.printStackTrace();
            controller_args = new LinkedTreeMap<>();
        }

        try {
            // Casting a missing (null) value does not throw, so only a wrong type reaches the
            // catch. With no "styles" key the field stays null, the loop below fails into its
            // catch, and style_items becomes empty.
            styles = (ArrayList<LinkedTreeMap>) controller_args.get("styles");
        }
        catch (Exception e){
            e.printStackTrace();
            styles = new ArrayList<>();
        }

        try {
            components = (ArrayList<LinkedTreeMap>) controller_args.get("components");
        }
        catch (Exception e){
            e.printStackTrace();
            components = new ArrayList<>();
        }

        try {
            for(LinkedTreeMap style : styles){
                if(!style.keySet().contains("items")) continue;
                style_items = (ArrayList<LinkedTreeMap>) style.get("items");
            }
        }
        catch (Exception e){
            e.printStackTrace();
            style_items = new ArrayList<>();
        }

        // Views must exist before styling because styleItemsInView finds them by tag; the progress
        // dialog is hidden only once the screen is built.
        onCreateContentView();
        styleItemsInView();
        hideProgressDialog();
    }

    @Override
    public void onCreateContentView() {

        // Sizes are given in dp and converted to pixels for this screen's density; at density 2.0
        // the 8 dp margin is 16 px and the 56 dp field height is 112 px.
        final int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        final int edit_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        final int top_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        float border_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        float border_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        // The form panel and the image panel both use weight 1 and are toggled with GONE, so
        // whichever one is visible fills the space above the button row.
        formContainer = new LinearLayout(this);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams formContainer_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        formContainer_param.weight = 1;
        formContainer.setLayoutParams(formContainer_param);
        formContainer.setGravity(Gravity.TOP|Gravity.CENTER);
        formContainer.setPadding(margins,margins,margins, margins);
        container.addView(formContainer);

        imageContainer = new LinearLayout(this);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams imageContainer_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageContainer_param.weight = 1;
        imageContainer.setLayoutParams(imageContainer_param);
        imageContainer.setGravity(Gravity.TOP|Gravity.CENTER);
        imageContainer.setPadding(margins,margins,margins, margins);
        container.addView(imageContainer);


        // The QR image is inset by five margins, 40 dp on each side, and CENTER_INSIDE with
        // adjusted bounds keeps its aspect ratio without enlarging it.
        image = new ImageView(this);
        LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        image_param.gravity= Gravity.TOP|Gravity.CENTER;
        image_param.leftMargin = margins*5;
        image_param.topMargin = margins*5;
        image_param.rightMargin = margins*5;
        image_param.bottomMargin = margins*5;
        image.setLayoutParams(image_param);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setAdjustViewBounds(true);
        imageContainer.addView(image);

        // summary, amount and date start empty and are filled from the submit reply;
        // setImageVisible(false) clears them again.
        summary = new TextView(this);
        LinearLayout.LayoutParams summary_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        summary.setLayoutParams(summary_param);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        summary.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        summary.setMaxLines(5);
        summary.setSingleLine(false);
        summary.setTextColor(0xFF333333);
        summary.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-700"));
        summary.setText("");
        summary.setPadding(margins, margins/2, margins, margins/2);
        imageContainer.addView(summary);

        amount = new TextView(this);
        LinearLayout.LayoutParams amount_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        amount.setLayoutParams(amount_param);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        amount.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        amount.setMaxLines(1);
        amount.setSingleLine(true);
        amount.setTextColor(0xFF333333);
        amount.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-700"));
        amount.setText("");
        amount.setPadding(margins, margins/2, margins, margins/2);
        imageContainer.addView(amount);

        date = new TextView(this);
        LinearLayout.LayoutParams date_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        date.setLayoutParams(date_param);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        date.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        date.setMaxLines(1);
        date.setSingleLine(true);
        date.setTextColor(0xFF333333);
        date.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-700"));
        date.setText("");
        date.setPadding(margins, margins/2, margins, margins/2);
        imageContainer.addView(date);


        // The button row only wraps its content, so it stays below the two weighted panels.
        buttonContainer = new LinearLayout(this);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonContainer_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonContainer.setLayoutParams(buttonContainer_param);
        buttonContainer.setGravity(Gravity.CENTER);
        container.addView(buttonContainer);

        try {
            // Only components named "form_component" (case ignored) build fields. A missing args
            // map, fields list, label, placeholder or name throws, and the catch below ends field
            // creation there, keeping the views already added.
            for(LinkedTreeMap component : components){
                if(!component.containsKey("name")) continue;
                if(component.get("name") == null) continue;
                if(!component.get("name").toString().equalsIgnoreCase("form_component")) continue;

                LinkedTreeMap form_component_args = (LinkedTreeMap) component.get("args");
                LinkedTreeMap inline_model_conf = (LinkedTreeMap) form_component_args.get("inline_model_conf");
                ArrayList<LinkedTreeMap> fields = (ArrayList<LinkedTreeMap>) inline_model_conf.get("fields");

                // Reset for each form component, so formItems only ever holds the fields of the
                // last one processed.
                formItems = new ArrayList<>();

                // Fields are walked from last to first, so they appear on screen and in formItems
                // in reverse config order: with fields A, B, C the screen shows C, B, A and the
                // POST sends C, B, A.
                for(int i = fields.size()-1; i >= 0; i--){
                    final LinkedTreeMap field = fields.get(i);

                    TextView label = new TextView(this);
                    LinearLayout.LayoutParams label_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    label_param.topMargin = top_margin;
                    label.setLayoutParams(label_param);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    label.setMaxLines(1);
                    label.setSingleLine(true);
                    label.setTextColor(0xFF333333);
                    label.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-700"));
                    label.setText(field.get("label").toString());
                    label.setPadding(margins, margins, margins, margins);
                    formContainer.addView(label);

                    EditText edit = new EditText(this);
                    LinearLayout.LayoutParams edit_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, edit_height);
                    edit.setLayoutParams(edit_param);
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    edit.setMaxLines(1);
                    edit.setSingleLine(true);
                    edit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    // The config's last field, laid out first at the top, gets numeric input and the
                    // others plain text. The config's first field, laid out last at the bottom, gets
                    // the Done action; the ones above it get Next.
                    edit.setImeOptions(i==0 ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
                    edit.setInputType(i==fields.size()-1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                    edit.setHint(field.get("placeholder").toString());
                    edit.setTextColor(0xFF333333);
                    edit.setHintTextColor(0xFFC9C9CB);
                    edit.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-500"));
                    edit.setBackgroundDrawable(Utils.getCustomDrawable(this, 0x00000000, 0x00000000, 0xFFEFEFEF, border_width, border_radius, 0f));
                    edit.setPadding(margins, 0, margins, 0);
                    formContainer.addView(edit);

                    // The config "name" becomes the POST parameter name for this field's text.
                    formItems.add(new FormItem(field.get("name").toString(), edit));

                    edits.add(edit);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        button = new Button(this);
        LinearLayout.LayoutParams button_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_param.leftMargin = margins*2;
        button_param.topMargin = margins*2;
        button_param.rightMargin = margins*2;
        button_param.bottomMargin = margins*2;
        button_param.gravity = Gravity.CENTER;
        button.setLayoutParams(button_param);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setText("Crea QR-Code");
        button.setTextColor(0xFF333333);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xFFC9C9CB, 0xFFC9C9CB, 0xFFC9C9CB, border_width, border_radius, 0f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setElevation(2f);
        }

        buttonContainer.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the QR panel shows, a press means back: it hides the image and clears all
                // fields and result texts instead of submitting.
                if(imageVisible){
                    setImageVisible(false);
                }
                else {
                    // A press during a running submit is dropped, so only one submit is in flight.
                    if (quoCashFormRequest != null && quoCashFormRequest.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }

                    // With no fields built there is nothing to send, so the press does nothing.
                    if (formItems == null || formItems.size() == 0) return;

                    // Every field needs a non-empty name and non-empty text. The first gap shows
                    // the error and returns, and no request starts.
                    for (FormItem formItem : formItems) {
                        if (formItem.getName() == null || formItem.getName().length() < 1) {
                            showErrorDialog("Non tutti i campi sono compilati. Riprova.");
                            return;
                        }
                        if (formItem.getView() == null || formItem.getView().getText().toString().length() < 1) {
                            showErrorDialog("Non tutti i campi sono compilati. Riprova.");
                            return;
                        }
                    }

                    // The dialog is shown before the task starts; every failure path in the
                    // callbacks hides it again.
                    showProgressDialog();

                    // Closes the soft keyboard using the window token of container, so the result
                    // panel is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(container.getApplicationWindowToken(), 0);

                    // A new task is made for each press because an AsyncTask can be executed only
                    // once. THREAD_POOL_EXECUTOR lets it run beside other tasks instead of waiting
                    // on the serial executor.
                    quoCashFormRequest = new QuoCashFormRequest(QuoCashFormActivity.this, formItems);
                    quoCashFormRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // Starts in form mode; this also empties the fields that were just created.
        setImageVisible(false);
    }

    /**
     * Applies only style items whose id is "container" (case ignored). The rule key "#" styles the
     * root view itself, and any other key is used as a tag searched inside it. A failing rule
     * stops the remaining rules of that item, and a failing item, or a null style_items, stops all
     * later items.
     */
    private void styleItemsInView(){

        try {
            for(LinkedTreeMap style_item : style_items){

                String item_id = style_item.get("id").toString();
                LinkedTreeMap item_style_rules = (LinkedTreeMap) style_item.get("rules");

                if(item_id.equalsIgnoreCase("container")){


                    try {
                        for (Object obj : item_style_rules.entrySet()) {
                            Map.Entry entry = (Map.Entry) obj;
                            // Null entries, keys or values are skipped rather than passed to the
                            // styler.
                            if (entry == null) continue;
                            if (entry.getKey() == null) continue;
                            if (entry.getValue() == null) continue;

                            LinkedTreeMap rule = (LinkedTreeMap) entry.getValue();

                            if (entry.getKey() != null && ((String) entry.getKey()).compareToIgnoreCase("#") == 0) {
                                MIAStyler.bindStyle(QuoCashFormActivity.this, view, Utils.parseLinkedTreeMapToHashMap(rule));
                            } else {
                                MIAStyler.bindStyle(QuoCashFormActivity.this, view.findViewWithTag((String) entry.getKey()), Utils.parseLinkedTreeMapToHashMap(rule));
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole stream into bytes and returns null when reading fails, so callers treat null
     * as an error.
     */
    private byte[] wrapToByteArray(InputStream is){
        byte[] imageData = null;

        try {
            imageData = Utils.getBytesFromStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageData;
    }

    /**
     * Submit task. onPreExecute gathers the URL, headers and POST parameters from the config and
     * the fields, doInBackground sends the POST, and the listener callbacks handle the reply and
     * start the QR download.
     */
    class QuoCashFormRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {

        private String url = null;
        private LinkedTreeMap<String, String> headers = null;
        private HttpBackgroundThread httpBackgroundThread = null;
        private ArrayList<NameValuePair> params = null;
        private ArrayList<NameValuePair> get_params = null;
        private QuoCashFormActivity activity;
        private ArrayList<QuoCashFormActivity.FormItem> formItems;

        public QuoCashFormRequest(QuoCashFormActivity activity, ArrayList<QuoCashFormActivity.FormItem> formItems){
            super();
            this.activity = activity;
            this.formItems = formItems;
        }

        /**
         * Reading the EditText contents here is done on the main thread, where onPreExecute runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fresh lists for each run, since a task instance serves one press only.
            params = new ArrayList<>();
            get_params = new ArrayList<>();

            try{
                // Only the first "mia.http_request" component is used; the break ends the search
                // after it. Its end_point and query parameters form url, and its headers map is
                // kept for both requests.
                for(LinkedTreeMap component : components){

                    Debug.log("# COMPONENT : " + component.get("name"));

                    if(!component.containsKey("name")) continue;

                    if(component.get("name") == null) continue;

                    if(!component.get("name").toString().equalsIgnoreCase("mia.http_request")) continue;

                    LinkedTreeMap args = (LinkedTreeMap) component.get("args");

                    String end_point = (String) args.get("end_point");

                    // url is rebuilt from the endpoint each time a matching component is read.
                    url = "";
                    url += end_point;

                    // The endpoint gets a '?' unless it already ends in '?'. For example,
                    // "x/pay" becomes "x/pay?", and params a=1 and b=2 then give "x/pay?a=1&b=2".
                    if(!end_point.endsWith("?"))
                        url += "?";

                    Debug.log("# FETCHING mia.http_request : END_POINT : " + end_point);

                    /**
                     * Dobbiamo estrarre i parametri sempre che possano esistere
                     */
                    if(args.containsKey("query_params")){
                        // query_params is turned back into text and parsed as a map; each value is
                        // passed through MIASquid.get with this activity before use.
                        LinkedTreeMap end_point_params = JSONParser.getInstance().parse(args.get("query_params").toString(), LinkedTreeMap.class);

                        Debug.log("# FETCHING mia.http_request : PARAMS : "+end_point_params.toString());
                        for(Object entry : end_point_params.entrySet()){

                            Map.Entry entry_tmp = (Map.Entry) entry;

                            String name = (String) entry_tmp.getKey();
                            String value = MIASquid.get(activity, entry_tmp.getValue().toString());
                            Debug.log("# FETCHING mia.http_request : SINGLE PARAM : " + name + "=" + value);

                            // Values are URI-encoded in the URL, so a=1 and b="x y" make the URL
                            // end in "?a=1&b=x%20y".
                            url += (url.endsWith("?") ? "" : "&") + name + "=" + Uri.encode(value);

                            // The unencoded pairs are kept as well, to be appended to the QR URL
                            // after the reply.
                            get_params.add(new BasicNameValuePair(name, value));
                        }
                    }

                    /**
                     * Dobbiamo estrarre gli header sempre che possano esistere
                     */
                    if(args.containsKey("headers")){
                        Debug.log("# FETCHING mia.http_request : HEADERS : "+args.get("headers").toString());
                        // Kept in the task field and later handed to QuoCashQRCodeRequest, so both
                        // calls send the same headers.
                        headers = (LinkedTreeMap<String, String>) args.get("headers");

                        for(Map.Entry entry : headers.entrySet())
                            Debug.log("# FETCHING mia.http_request : SINGLE HEADER : " + entry.getKey() + "=" + entry.getValue());
                    }

                    Debug.log("# FETCHING mia.http_request : FULL_URL_TO_CALL : " + url);

                    break;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Hidden fields of every form_component are added first, so in the POST body they
            // precede the typed values; a missing name or value throws and stops the rest of this
            // loop.
            try {
                for (LinkedTreeMap component : components) {
                    if (!component.containsKey("name")) continue;
                    if (component.get("name") == null) continue;
                    if (!component.get("name").toString().equalsIgnoreCase("form_component")) continue;

                    LinkedTreeMap form_component_args = (LinkedTreeMap) component.get("args");
                    LinkedTreeMap inline_model_conf = (LinkedTreeMap) form_component_args.get("inline_model_conf");
                    ArrayList<LinkedTreeMap> hidden_fields = (ArrayList<LinkedTreeMap>) inline_model_conf.get("hidden_fields");

                    for(LinkedTreeMap field : hidden_fields){
                        Debug.log("# FETCHING SINGLE HIDDEN_PARAM : " + field.get("name") + "=" + field.get("value"));

                        params.add(new BasicNameValuePair(field.get("name").toString(), field.get("value").toString()));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Typed values follow in formItems order, which is the reverse of the config order.
            try {
                for (QuoCashFormActivity.FormItem formItem : formItems) {

                    Debug.log("# FETCHING FORM ITEM : " + formItem.getName() + "=" + formItem.getView().getText());

                    params.add(new BasicNameValuePair(formItem.getName(), formItem.getView().getText().toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Debug.log("# FINAL URL TO CALL IS : " + url);

            // The dialog is shown here as well; the click handler has already shown it.
            activity.showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... ret) {

            // The task itself is the listener, so the reply arrives in onJSONDownloadListener or
            // onError below.
            httpBackgroundThread = new HttpBackgroundThread(activity, url, this);
            httpBackgroundThread.setTag("POST");
            httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_MODE);
            httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
            httpBackgroundThread.setPostParams(params);
            httpBackgroundThread.setHeaders(HashMapUtils.linkedTreeMapToHashMap_StringValued(headers));
            httpBackgroundThread.setShowDialog(false);

            // run() is called directly, on this worker thread.
            httpBackgroundThread.run();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing happens here; success and failure are handled in the listener callbacks.
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject img_resp_obj, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
            Debug.log("# CALLBACK ! onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject response_obj, Class<?> cls, String url, String tag) {

            Debug.log("# CALLBACK ! onJSONDownloadListener");

            // The reply is parsed into a HashMap. The text updates are posted to the main looper,
            // so they do not depend on which thread calls this callback.
            final HashMap<String, Object> response = ((HashMap<String, Object>)JSONParser.getInstance().parse(response_obj.getInputStream(), HashMap.class));

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if(response.containsKey("summary") && response.get("summary") != null)
                        summary.setText("Summary: " + response.get("summary").toString());

                    if(response.containsKey("amount") && response.get("amount") != null)
                        amount.setText("Amount: " + response.get("amount").toString());

                    // The currency is appended to the amount text, so amount 12.5 with currency
                    // EUR gives "Amount: 12.5 EUR"; this must follow the amount step inside the
                    // same runnable.
                    if(response.containsKey("currency") && response.get("currency") != null)
                        amount.setText(amount.getText() + " " + response.get("currency").toString());

                    if(response.containsKey("creation_date") && response.get("creation_date") != null)
                        date.setText("Date: " + response.get("creation_date").toString());

                }
            });

            // Without qrcode_url the attempt fails: the error dialog shows, the form is reset and
            // the progress dialog is hidden.
            if(!response.containsKey("qrcode_url") || response.get("qrcode_url") == null){
                onErrorCallDialog();
                hideProgressDialog();
            }
            else {
                /**
                 * Chiamo l'url del QR-Code
                 */
                String qrcode_url = response.get("qrcode_url").toString();

                // A '?' is added when the URL has none and params follow; an '&' when it has a '?' and
                // does not end in '?' or '&'. For example, "x/qr?id=5" plus a=1 and b=2 gives "x/qr?id=5&a=1&b=2".
                if(!qrcode_url.contains("?") && !get_params.isEmpty())
                    qrcode_url += "?";
                // When the URL already has a query, an '&' is added even if get_params is empty,
                // so "x/qr?id=5" becomes "x/qr?id=5&".
                if(qrcode_url.contains("?") && !qrcode_url.endsWith("?") && !qrcode_url.endsWith("&"))
                    qrcode_url += "&";

                for(NameValuePair nvp : get_params){

                    Debug.log("# ADDING GET PARAM : {" + nvp.getName() + "=" + nvp.getValue() + "}");

                    // separate consecutive query parameters
                    if(qrcode_url.contains("?") && !qrcode_url.endsWith("?") && !qrcode_url.endsWith("&"))
                        qrcode_url += "&";

                    // Values are encoded here from the raw pairs kept in get_params.
                    qrcode_url += nvp.getName() + "=" + Uri.encode(nvp.getValue());
                }

                // The QR request reuses the submit's headers.
                QuoCashQRCodeRequest quoCashQRCodeRequest = new QuoCashQRCodeRequest(qrcode_url, headers);
                quoCashQRCodeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onError(ResponseObject err_resp_obj, Class<?> cls, String url) {
            onErrorCallDialog();
            hideProgressDialog();
        }
    }

    /**
     * Sets the flag at once but posts the view switch to the main looper, so background callbacks
     * can call it. The posted runnable reads the field when it runs, not the argument, so when
     * several calls are queued each runnable applies the latest value.
     */
    private void setImageVisible(boolean visible){

        this.imageVisible = visible;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                formContainer.setVisibility(imageVisible ? View.GONE : View.VISIBLE);
                imageContainer.setVisibility(imageVisible ? View.VISIBLE : View.GONE);
                button.setText(imageVisible ? "Indietro" : "Crea QR-Code");

                // Leaving the QR panel clears every field and the result texts, so the form is
                // empty again after going back or after a failure.
                if(!imageVisible){
                    for(EditText edit : edits)
                        edit.setText("");

                    summary.setText("");
                    amount.setText("");
                    date.setText("");
                }
            }
        });
    }

    /**
     * Failure path shared by both requests: shows an Italian error message and switches back to
     * the form, which also clears what the user typed.
     */
    private void onErrorCallDialog(){
        String strException = "Si \u00e8 verificato un errore. Si prega di riprovare.";
        showErrorDialog(strException);

        QuoCashFormActivity.this.setImageVisible(false);
    }

    /**
     * Downloads the QR code from the URL built from the submit reply, as a POST with no body
     * parameters and the submit's headers, and decodes the reply bytes into the bitmap shown in
     * the image panel.
     */
    class QuoCashQRCodeRequest extends AsyncTask<Void, Void, Void> implements HttpBackgroundThread.OnDownloadListener {

        private String url;
        private LinkedTreeMap<String, String> headers;
        private HttpBackgroundThread httpBackgroundThread = null;

        public QuoCashQRCodeRequest(String url, LinkedTreeMap<String, String> headers){
            super();
            this.url = url;
            this.headers = headers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... ret) {

            // The context passed here is the static BaseAppActivity.activity, not this activity.
            httpBackgroundThread = new HttpBackgroundThread(BaseAppActivity.activity, url, this);
            httpBackgroundThread.setTag("POST");
            httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_MODE);
            httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
            httpBackgroundThread.setPostParams(new ArrayList<NameValuePair>());
            httpBackgroundThread.setHeaders(HashMapUtils.linkedTreeMapToHashMap_StringValued(headers));
            httpBackgroundThread.setShowDialog(false);

            httpBackgroundThread.run();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject img_resp_obj, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
            Debug.log("# CALLBACK ! onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject response_obj, Class<?> cls, String url, String tag) {

            Debug.log("# CALLBACK ! onJSONDownloadListener");
            Debug.log("# cls : " + cls);
            Debug.log("# url : " + url);
            Debug.log("# tag : " + tag);

            // The reply arrives through the JSON callback but is read as raw image bytes; a null
            // result from a failed read goes to the error path.
            final byte[] bytes = wrapToByteArray(response_obj.getInputStream());

            if(bytes == null){
                onErrorCallDialog();
                hideProgressDialog();
                return;
            }

            Debug.log("# length : " + bytes.length);

            // decodeByteArray returns null when the bytes are not a decodable image, and that is
            // handled as a failure.
            final Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if(bm == null){
                onErrorCallDialog();

                hideProgressDialog();
            }
            else {
                // Setting the image and switching panels are posted to the main looper;
                // setImageVisible(true) turns the button into the back action.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(bm);
                        setImageVisible(true);

                        hideProgressDialog();
                    }
                });
            }
        }

        @Override
        public void onError(ResponseObject err_resp_obj, Class<?> cls, String url) {
            onErrorCallDialog();
            hideProgressDialog();
        }
    }

    /**
     * Pairs a config field name with its EditText; the click handler checks both, and onPreExecute
     * turns each pair into a POST parameter.
     */
    class FormItem{

        private String name;
        private EditText view;

        public FormItem(String name, EditText view){
            this.name = name;
            this.view = view;
        }

        public String getName() {
            return name;
        }

        public EditText getView() {
            return view;
        }
    }
}
