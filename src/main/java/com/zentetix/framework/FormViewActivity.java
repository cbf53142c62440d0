/*
 * Fetches a form definition as JSON for the user, request type, section, item, language and
 * session token. It then builds input views from that JSON into form_fields and keeps them by
 * field name in inputs. onCreate wires the send button and starts the request; onCreateContentView
 * runs only once form holds the answer, and send reads back the inputs map and required list that
 * it filled. An answer that does not parse, or that has an error key, shows the nodata state
 * instead. Only a code 200 answer to the send closes the screen.
 */
package com.zentetix.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.utils.LocaleUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The request form of a content item (extras request_type, request_section, request_item_id), as
 * the form service (IApis.FORM_API) defines it: a text box per text field, a check box per
 * toggle, in the order of its groups. Send posts the fields and the form's hidden fields to the
 * form's end_point once the required ones (args.required 1) are filled, and shows the answer;
 * the screen closes after a sent request.
 */
public class FormViewActivity extends ZenteTixActivity {

    /**
     * Used when the intent lacks the extras. request_type must also be non-empty to replace
     * booking_basic, while the section and item id are taken whenever the extra exists.
     */
    private String requestType = "booking_basic";
    private String requestSection = "";
    private String requestItemId = "";

    private String endPoint = "";
    private final HashMap<String, String> hiddenFields = new HashMap<String, String>();
    /** field name -> its EditText or CheckBox */
    private final HashMap<String, View> inputs = new HashMap<String, View>();
    /**
     * Names of fields whose args.required is "1"; send refuses to post while any of them is empty
     * or unchecked.
     */
    private final ArrayList<String> required = new ArrayList<String>();
    /**
     * The parsed answer of the form service; it is null until the first request answers.
     */
    private JSONObject form;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailView = setContentView(R.layout.form_view_layout, R.id.form_scroll);

        if (Utils.isNotEmpty(getIntent().getStringExtra("request_type")))
            requestType = getIntent().getStringExtra("request_type");
        if (getIntent().hasExtra("request_section"))
            requestSection = getIntent().getStringExtra("request_section");
        if (getIntent().hasExtra("request_item_id"))
            requestItemId = getIntent().getStringExtra("request_item_id");

        findViewById(R.id.form_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // RequestTask is given no parameters and hands back the raw answer; the layout is built
        // only inside onAnswer.
        new RequestTask(FormViewActivity.this, null) {
            @Override
            void onAnswer(String answer) {
                try {
                    form = new JSONObject(answer);
                    onCreateContentView();
                } catch (Exception e) {
                    e.printStackTrace();
                    handleExceptions(offlineBody, loadingDialog, "nodata");
                }
            }
        }.run(formUrl());
    }

    private String formUrl() {
        try {
            // Every value except the language code is URL-encoded. UTF-8 is always supported, so
            // the catch only turns the checked exception into an unchecked one.
            return IApis.FORM_API + "userid=" + URLEncoder.encode(MainApplication.getResourceDescriptor().getUser_id(), "UTF-8")
                    + "&request_type=" + URLEncoder.encode(requestType, "UTF-8")
                    + "&request_section=" + URLEncoder.encode(requestSection, "UTF-8")
                    + "&request_item_id=" + URLEncoder.encode(requestItemId, "UTF-8")
                    + "&ccode=" + LocaleUtils.getInstance().getLocale(this).getLanguage()
                    + "&token=" + URLEncoder.encode(SessionProvider.getSessionToken(this), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lays out the form last read.
     */
    @Override
    public void onCreateContentView() {
        // An error key in the answer means there is no form, and the nodata state replaces the
        // fields.
        if (form.has("error")) {
            handleExceptions(offlineBody, loadingDialog, "nodata");
            return;
        }
        if (Utils.isNotEmpty(form.optString("title")))
            ableNavText(form.optString("title"));
        // Kept for send; an absent end_point gives an empty string.
        endPoint = form.optString("end_point");

        JSONArray hidden = form.optJSONArray("hidden_fields");
        // The null check in the loop condition lets a form without hidden fields skip the loop;
        // entries that are not objects are skipped.
        for (int i = 0; hidden != null && i < hidden.length(); i++) {
            JSONObject field = hidden.optJSONObject(i);
            if (field != null)
                hiddenFields.put(field.optString("name"), field.optString("value"));
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.form_fields);
        // Clearing the views, inputs and required names first keeps a rebuilt form from holding on
        // to fields of an earlier one.
        container.removeAllViews();
        inputs.clear();
        required.clear();
        for (JSONObject field : orderedFields()) {
            String name = field.optString("name");
            JSONObject args = field.optJSONObject("args");
            // args.default prefills the input; a field without args starts empty and is not
            // required.
            String value = args != null ? args.optString("default") : "";
            if (args != null && "1".equals(args.optString("required")))
                required.add(name);

            // A missing control_type counts as text. Types other than toggle, text and textfield
            // get no view, so send neither checks nor posts them.
            String type = field.optString("control_type", "text");
            if (type.equalsIgnoreCase("toggle")) {
                CheckBox box = new CheckBox(this);
                box.setText(field.optString("label"));
                // A toggle starts checked when its default is "1" or "true" in any case.
                box.setChecked("1".equals(value) || "true".equalsIgnoreCase(value));
                container.addView(box);
                inputs.put(name, box);
            } else if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("textfield")) {
                TextView label = new TextView(this);
                label.setText(field.optString("label"));
                label.setTextColor(detailViewLabelColor);
                container.addView(label);
                // The box is inflated from formtmplsquaretextfield with the container's layout
                // params but is attached only by the addView below.
                EditText box = (EditText) getLayoutInflater().inflate(R.layout.formtmplsquaretextfield, container, false);
                box.setHint(field.optString("placeholder"));
                box.setText(value);
                if (field.optString("data_type").equalsIgnoreCase("email"))
                    box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                container.addView(box);
                inputs.put(name, box);
            }
        }
        findViewById(R.id.form_send).setVisibility(View.VISIBLE);
    }

    /**
     * The fields in the order their groups name them; the form's own order without groups.
     */
    private ArrayList<JSONObject> orderedFields() {
        // Names are keyed in lower case so that group entries match fields regardless of case;
        // when two fields share a name, the later one wins in byName.
        HashMap<String, JSONObject> byName = new HashMap<String, JSONObject>();
        ArrayList<JSONObject> ordered = new ArrayList<JSONObject>();
        JSONArray fields = form.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null) {
                byName.put(field.optString("name").toLowerCase(), field);
                ordered.add(field);
            }
        }
        JSONArray groups = form.optJSONArray("groups");
        if (groups == null || groups.length() == 0)
            return ordered;
        // With groups, only fields named in some group are kept, in group order. A field named in
        // two groups is listed twice, and a name that matches no field is dropped.
        ordered = new ArrayList<JSONObject>();
        for (int g = 0; g < groups.length(); g++) {
            JSONArray names = groups.optJSONObject(g) != null ? groups.optJSONObject(g).optJSONArray("fields") : null;
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject field = byName.get(names.optString(i).toLowerCase());
                if (field != null)
                    ordered.add(field);
            }
        }
        return ordered;
    }

    private void send() {
        // Starting from a copy of hiddenFields means an input with the same name overrides a
        // hidden value, and the token put last overrides both.
        HashMap<String, String> values = new HashMap<String, String>(hiddenFields);
        for (String name : inputs.keySet()) {
            View input = inputs.get(name);
            String value = input instanceof CheckBox ? (((CheckBox) input).isChecked() ? "1" : "0")
                    : ((EditText) input).getText().toString().trim();
            // A check box gives "1" or "0", so a required toggle must be checked. Any failing
            // field stops the send with a dialog; for example, an empty required email box shows
            // invalid_form_data and nothing is posted.
            if (required.contains(name) && (value.length() == 0 || (input instanceof CheckBox && value.equals("0")))) {
                showErrorDialog(getString(R.string.invalid_form_data));
                return;
            }
            values.put(name, value);
        }
        values.put("token", SessionProvider.getSessionToken(this));

        new RequestTask(FormViewActivity.this, values) {
            @Override
            void onAnswer(String answer) {
                // The connection error text stays when the answer does not parse or carries no
                // message; otherwise the message is taken from args, then from error, then from
                // the top level.
                String message = getString(R.string.std_error_connection_message);
                boolean sent = false;
                try {
                    JSONObject json = new JSONObject(answer);
                    // Only code 200 counts as sent. Anything else, including an answer that does
                    // not parse, shows the message in an error dialog and keeps the form open.
                    sent = json.optInt("code") == 200;
                    JSONObject args = json.optJSONObject("args");
                    JSONObject error = json.optJSONObject("error");
                    if (args != null && args.has("message"))
                        message = args.optString("message");
                    else if (error != null && error.has("message"))
                        message = error.optString("message");
                    else if (json.has("message"))
                        message = json.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!sent) {
                    showErrorDialog(message);
                    return;
                }
                // The dialog cannot be cancelled, so the screen closes only through OK.
                new AlertDialog.Builder(FormViewActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }.run(endPoint);
    }
}
