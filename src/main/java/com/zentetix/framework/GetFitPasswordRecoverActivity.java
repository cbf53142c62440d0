/*
 * Shows a password recovery screen whose texts, alert messages and styles come from a JSON
 * configuration passed in the launching intent, and posts the entered email address to a recovery
 * service. onCreate parses that configuration into style and component lists. onCreateContentView
 * then builds a label, an email field and a send button and fills their texts from the components,
 * and styleItemsInView applies style rules to the layout. A tap on the button validates the
 * address and starts a PasswordRecoverRequest, whose HTTP callbacks report back through
 * showAlertWithText using the alert strings read earlier. A success alert closes the screen with
 * RESULT_OK once acknowledged.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.EmailUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetFitPasswordRecoverActivity extends ZenteTixActivity
{
    private View view;
    /**
     * Configuration parsed from the intent's controller_args extra. It is replaced by an empty map
     * when the extra is missing or unparsable, so later lookups see absent keys instead of failing
     * here.
     */
    private LinkedTreeMap<String, Object> controller_args = null;
    private ArrayList<LinkedTreeMap> styles = null;
    /**
     * Items list of the last style entry that has an items key. Only its entries with id container
     * are used by styleItemsInView.
     */
    private ArrayList<LinkedTreeMap> style_items = null;
    private ArrayList<LinkedTreeMap> components = null;
    /**
     * Shown when the typed address fails validation, and taken from the email field's
     * validation_error. Each alert string stays empty if the configuration omits it.
     */
    private String validation_alert_string = "";
    /**
     * Shown when the request fails or its response can't be read. It comes from the alert view
     * whose uid is validation_error_alert, not from the form field.
     */
    private String error_alert_string = "";
    private String success_alert_string = "";
    private LinearLayout container;
    private EditText editText;
    /**
     * Latest recovery task, kept so that a new tap can cancel one that is still running.
     */
    private PasswordRecoverRequest passwordRecoverRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        view = setContentView(R.layout.get_fit_password_recover_activity, R.id.container);

        container = (LinearLayout) findViewById(R.id.container);

        try
        {
            // A null getExtras() and a JSON parse failure both land in the catch below.
            controller_args = JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
        } catch (Exception e)
        {
            e.printStackTrace();
            controller_args = new LinkedTreeMap<String, Object>();

        }

        try
        {
            // The fallback list is used only when this cast throws, that is, when the value isn't
            // a list. A missing key just yields null.
            styles = (ArrayList<LinkedTreeMap>) controller_args.get("styles");
        } catch (Exception e)
        {
            e.printStackTrace();
            styles = new ArrayList<LinkedTreeMap>();
        }

        try
        {
            components = (ArrayList<LinkedTreeMap>) controller_args.get("components");
        } catch (Exception e)
        {
            e.printStackTrace();
            components = new ArrayList<LinkedTreeMap>();
        }

        try
        {
            // Every style entry is scanned, and each one with an items key overwrites style_items,
            // so with several such entries the last one wins.
            Iterator<LinkedTreeMap> iterator = styles.iterator();
            while (iterator.hasNext())
            {
                LinkedTreeMap<String, Object> temp = iterator.next();
                if (temp.keySet().contains("items"))
                {
                    style_items = (ArrayList<LinkedTreeMap>) temp.get("items");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            style_items = new ArrayList<LinkedTreeMap>();
        }

        // Content is built first so the style pass below works on the populated layout. The
        // progress dialog is hidden only after both steps.
        onCreateContentView();

        styleItemsInView();

        hideProgressDialog();
    }

    @Override
    public void onCreateContentView()
    {
        // Starts empty; its text comes from the mia.ui.label component read below.
        TextView label = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        label.setLayoutParams(params);
        label.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin));
        label.setTextColor(0xff333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        label.setGravity(Gravity.CENTER);
        container.addView(label);

        // Single-line email input whose hint and validation message come from the configured email
        // field.
        editText = new EditText(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        editText.setLayoutParams(params);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setTextColor(0xff333333);
        editText.setHintTextColor(0xffC9C9CB);
        editText.setTypeface(FontManager.getInstance(this).getFont("MuseoSans-500"));
        editText.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xffffffff, 0xffffffff, 0xffEFEFEF, 0, 4, 0));
        editText.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin));
        container.addView(editText);

        // Plain TextView used as the send button; its caption comes from the button field named
        // send_button.
        TextView sendButton = new TextView(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.default_margin);
        sendButton.setLayoutParams(params);
        sendButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin), getResources().getDimensionPixelOffset(R.dimen.default_margin));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        sendButton.setMaxLines(1);
        sendButton.setSingleLine(true);
        sendButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        sendButton.setTextColor(0xffffffff);
        sendButton.setTypeface(FontManager.getInstance(this).getFont("ProximaNovaA-Regular"));
        sendButton.setBackgroundDrawable(Utils.getCustomDrawable(this, 0xffd4e052, 0xffd4e052, 0xffd4e052, 0, 4, 0));
        container.addView(sendButton);

        // One try covers the whole loop. The first component that lacks an expected key (toString
        // on a null value throws) therefore stops every later component from being applied, and
        // their texts keep their defaults.
        try
        {
            Iterator<LinkedTreeMap> iterator = components.iterator();
            while (iterator.hasNext())
            {
                LinkedTreeMap temp = iterator.next();
                // Components are dispatched on name, compared without regard to case; unknown
                // names are skipped.
                if(temp.get("name").toString().equalsIgnoreCase("form_component"))
                {
                    LinkedTreeMap args = (LinkedTreeMap) temp.get("args");
                    LinkedTreeMap inline_model_conf = (LinkedTreeMap) args.get("inline_model_conf");
                    ArrayList<LinkedTreeMap> fields = (ArrayList<LinkedTreeMap>) inline_model_conf.get("fields");
                    Iterator<LinkedTreeMap> aux = fields.iterator();
                    while (aux.hasNext())
                    {
                        LinkedTreeMap cal = aux.next();
                        // Every field needs a data_type. The button branch is checked only for
                        // fields that aren't email fields, and with several email fields the last
                        // one sets the hint and the message.
                        if(cal.get("data_type").toString().equalsIgnoreCase("email"))
                        {
                            editText.setHint(cal.get("placeholder").toString());
                            validation_alert_string = cal.get("validation_error").toString();
                        }
                        else    if(cal.get("control_type").toString().equalsIgnoreCase("button"))
                        {
                            if(cal.get("name").toString().equalsIgnoreCase("send_button"))
                            {
                                sendButton.setText(cal.get("placeholder").toString());
                            }
                        }
                    }
                }
                else    if(temp.get("name").toString().equalsIgnoreCase("mia.uicontrol"))
                {
                    LinkedTreeMap args = (LinkedTreeMap) temp.get("args");
                    if (args.get("ui_view_identifier").toString().equalsIgnoreCase("mia.ui.label"))
                    {
                        LinkedTreeMap ui_view_properties = (LinkedTreeMap) args.get("ui_view_properties");
                        label.setText(ui_view_properties.get("text").toString());
                    }
                }
                else    if(temp.get("name").toString().equalsIgnoreCase("mia.alert_view"))
                {
                    LinkedTreeMap args = (LinkedTreeMap) temp.get("args");

                    // Both uid checks run independently; an alert with any other uid leaves the
                    // strings untouched.
                    if(temp.get("uid").toString().equalsIgnoreCase("success_alert"))
                    {
                        success_alert_string = args.get("title").toString();
                    }
                    if(temp.get("uid").toString().equalsIgnoreCase("validation_error_alert"))
                    {
                        error_alert_string = args.get("title").toString();
                    }
                }
                else    if(temp.get("name").toString().equalsIgnoreCase("std_navbar_styler"))
                {
                    LinkedTreeMap args = (LinkedTreeMap) temp.get("args");
                    final String title = args.get("title").toString();
                    // Passes the configured navbar title to the inherited ableNavText.
                    ableNavText(title);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        container.setBackgroundColor(0xffEFEFEF);

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Here we have to validate the form, and then perform the request
                final String email = editText.getText().toString();
                // Validation comes before any network work. An invalid address only shows
                // validation_alert_string with error set, so the screen stays open.
                final boolean isValid = EmailUtils.isValidAddress(email);

                if(isValid)
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(container.getApplicationWindowToken(), 0);

                    // Only a task whose status is RUNNING is cancelled; a finished one is simply
                    // replaced. cancel(true) also interrupts the old task's worker thread.
                    if(passwordRecoverRequest != null && passwordRecoverRequest.getStatus() == AsyncTask.Status.RUNNING)
                        passwordRecoverRequest.cancel(true);

                    passwordRecoverRequest = new PasswordRecoverRequest(GetFitPasswordRecoverActivity.this, email);
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queueing behind them on the default serial executor.
                    passwordRecoverRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    showAlertWithText(validation_alert_string, true);
                }
            }
        });

        // Hiding the keypad after launching the activity
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(container.getApplicationWindowToken(), 0);
    }

    /**
     * Applies the configured styles to the matching views in the layout.
     */
    private void styleItemsInView()
    {
        try
        {
            // Only items whose id is container are used. Each rule key names a view: # targets the
            // root view returned by setContentView, and any other key targets the view whose tag
            // equals that key. For example, rules {"#": {...}, "header": {...}} style the root and
            // the view tagged header. Each value must be a map; it is converted to a HashMap for
            // MIAStyler.
            Iterator<LinkedTreeMap> it1 = style_items.iterator();
            while (it1.hasNext())
            {
                LinkedTreeMap<String, Object> temp = it1.next();
                String id = temp.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap<String, Object>) temp.get("rules");

                if (id.equalsIgnoreCase("container"))
                {
                    try
                    {
                        Iterator<Map.Entry<String, Object>> it2 = rules.entrySet().iterator();
                        while (it2.hasNext())
                        {
                            Map.Entry<String, Object> pairs = it2.next();
                            // Null keys or values are skipped. A value that isn't a map throws on
                            // the cast; the inner catch then drops this item's remaining rules,
                            // while later items still run.
                            if (pairs != null && pairs.getKey() != null && pairs.getValue() != null)
                            {
                                LinkedTreeMap<String,Object> second = (LinkedTreeMap<String, Object>) pairs.getValue();

                                if (pairs.getKey() != null && pairs.getKey().compareToIgnoreCase("#") == 0)
                                {
                                    MIAStyler.bindStyle(this, view, Utils.parseLinkedTreeMapToHashMap(second));
                                }
                                else
                                {
                                    // findViewWithTag returns null when no view in the hierarchy
                                    // carries the tag.
                                    MIAStyler.bindStyle(this, view.findViewWithTag(pairs.getKey()), Utils.parseLinkedTreeMapToHashMap(second));
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the recovery request. onPreExecute prepares the parameters on the UI thread,
     * doInBackground performs the HTTP call, and the listener callbacks turn its outcome into an
     * alert.
     */
    class PasswordRecoverRequest extends AsyncTask<Void, Void, Void>  implements HttpBackgroundThread.OnDownloadListener
    {
        private String url = null;
        private String userid = null;
        private String email = null;
        private String returnUrl = null;
        private ArrayList<NameValuePair> params = null;
        private HttpBackgroundThread httpBackgroundThread = null;
        /**
         * Handed to HttpBackgroundThread. The alert and dialog calls use the enclosing activity
         * instance directly.
         */
        private GetFitPasswordRecoverActivity activity = null;

        public PasswordRecoverRequest(GetFitPasswordRecoverActivity activity, String email)
        {
            this.activity = activity;
            this.email = email;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            url = "https://api.example/getfit/Account/RecuperaPassword";
            // The user id from the application's resource descriptor is sent as a POST field
            // together with the return path and the email.
            userid = MainApplication.getResourceDescriptor().getUser_id();
            returnUrl = "/getfit";

            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("returnUrl", returnUrl));
            params.add(new BasicNameValuePair("email", email));

            Debug.log("# FINAL URL TO CALL IS : " + url);
            // The progress dialog opened here is closed by the listener callbacks, not by
            // onPostExecute.
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... ret)
        {
            /**
             * Building the password recovery request from the parameters prepared before
             */
            httpBackgroundThread = new HttpBackgroundThread(activity, url, this);
            httpBackgroundThread.setTag("POST");
            httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_MODE);
            httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
            httpBackgroundThread.setShowDialog(false);
            httpBackgroundThread.setPostParams(params);
            // run() is called directly rather than started, so the request runs on this task's
            // worker thread.
            httpBackgroundThread.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onImageDownloadComplete(final ResponseObject imageResponse, final int array_size, final int actual_pos, final Class<?> sender, final String tag, final String uid)
        {
            // This request expects no image responses, so the callback only logs.
            Debug.log("# CALLBACK ! onImageDownloadComplete");
        }

        @Override
        public void onJSONDownloadListener(ResponseObject download, final Class<?> sender, final String tag, final String url)
        {
            Debug.log("# CALLBACK ! onJSONDownloadListener");
            // Here we will get the response of the request
            boolean success = false;
            // When the stream is null, no alert is shown at all; only the progress dialog is
            // hidden.
            if(download.getInputStream() != null)
            {
                String returned_response = null;
                try
                {
                    // Getting the response as a string
                    returned_response = Utils.inputStreamToString(download.getInputStream());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Success only means the body could be read as a string. Its content isn't
                // inspected, so any readable body, an error payload included, shows
                // success_alert_string.
                if (returned_response != null)
                {
                    success = true;
                }

                final boolean final_success = success;

                if(final_success)
                {
                    // Alerts are posted to the main looper because this callback can arrive on the
                    // background thread that ran the request.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run()
                        {
                            // error set to false makes dismissing this alert close the screen with
                            // RESULT_OK.
                            showAlertWithText(success_alert_string, false);
                        }
                    });
                }
                else
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run()
                        {
                            showAlertWithText(error_alert_string, true);
                        }
                    });
                }
            }
            hideProgressDialog();
        }

        @Override
        public void onError(ResponseObject download, final Class<?> sender, final String tag)
        {
            // Every error hides the progress dialog and shows error_alert_string, and the screen
            // stays open.
            hideProgressDialog();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    showAlertWithText(error_alert_string, true);
                }
            });
        }
    }

    /**
     * Shows text in a dialog with one OK button. When error is true, OK only dismisses the dialog.
     * Otherwise OK sets RESULT_OK with this activity's own intent and then leaves through
     * onBackPressed, so the caller receives the result when the screen finishes.
     */
    private void showAlertWithText(String text, final boolean error)
    {
        AlertDialog.Builder customdialog = new AlertDialog.Builder(this);
        customdialog.setMessage(text);
        customdialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        if(!error)
                        {
                            // getParent() is non-null when this activity is embedded in another
                            // one; the result then has to be set on that parent to reach the
                            // caller.
                            if (getParent() == null)
                            {
                                setResult(Activity.RESULT_OK, getIntent());
                            }
                            else
                            {
                                getParent().setResult(Activity.RESULT_OK, getIntent());
                            }

                            onBackPressed();
                        }
                    }
                });
        customdialog.show();
    }
}
