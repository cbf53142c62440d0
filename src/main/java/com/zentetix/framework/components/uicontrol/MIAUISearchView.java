/*
 * Builds a horizontal search bar with a leading icon, a white rounded field holding an EditText
 * and a clear button, and an optional text search button. Searches fire through
 * UIActions.uiOnEditorAction from three paths: the keyboard search action, a tap on clear and a
 * tap on the search button. All three share lastSentence, so a query equal to the previous one,
 * ignoring case, is not sent again. getView creates and caches the views and the
 * InputMethodManager, so it must run before styleView or closeSoftKeyboard.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.CustomNavButton;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.R;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseFragmentComponent;
import com.zentetix.framework.components.MessageModel;
import com.zentetix.framework.utils.StringUtils;

import java.util.HashMap;

public class MIAUISearchView extends UIControl {
    private LinearLayout container;
    private CustomNavButton clear;
    private TextView confirm;
    private CustomNavButton icon;
    private EditText editText;
    /**
     * Holds the last query sent to uiActions; it starts empty, so submitting an empty field before
     * any search sends nothing.
     */
    private String lastSentence = "";
    private InputMethodManager inputMethodManager;

    public MIAUISearchView(Context context, ComponentWrapper.ComponentModel componentModel, UIActions uiActions, String ui_view_identifier, String ui_view_name, HashMap<String, Object> ui_view_properties) {
        super(context, componentModel, uiActions, ui_view_identifier, ui_view_name, ui_view_properties);
    }

    public View getView(){
        if(container == null){

            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Sizes in pixels at density 3.0: the 48 dp buttons are 144 px wide, the 56 dp height
            // is 168 px and the margins are 18 px.
            int button_size_width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
            int button_size_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics()));
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

            boolean hideButton = false;

            // The flag is parsed as a number and any value above 0 hides the search button, so "1"
            // hides it and "0" shows it; a non-numeric value such as "true" makes parseFloat
            // throw.
            if(ui_view_properties.containsKey("hides_search_button_on_android") && ui_view_properties.get("hides_search_button_on_android") != null){
                hideButton = Float.parseFloat(ui_view_properties.get("hides_search_button_on_android").toString()) > 0;
            }


            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(containerParams);
            container.setPadding(0,0,margins,0);
            container.setGravity(Gravity.CENTER_VERTICAL);


            icon = new CustomNavButton(context);
            icon.setTag("iconLabel");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(button_size_width,button_size_height);
            icon.setLayoutParams(params);
            // The "icon" property must be present, because a missing key makes toString throw and
            // getView fails.
            icon.setText(ui_view_properties.get("icon").toString());
            icon.setGravity(Gravity.CENTER);

            LinearLayout editTextContainer = new LinearLayout(context);
            editTextContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The field height is the button height less one margin above and one below, so at
            // density 3.0 it is 168 − 18 − 18 = 132 px. Weight 1 with zero width gives the field
            // all the width left over by the icon and the search button.
            params = new LinearLayout.LayoutParams(0, button_size_height - margins - margins);
            params.weight = 1;
            params.rightMargin = margins;
            editTextContainer.setLayoutParams(params);
            editTextContainer.setBackgroundDrawable(com.zentetix.framework.Utils.getCustomDrawable(context, Color.WHITE, Color.WHITE, 0xFF333333, 1, 6, 0));
            editTextContainer.setGravity(Gravity.CENTER_VERTICAL);


            editText = new EditText(context);
            editText.setTag(ui_view_name);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            editText.setLayoutParams(params);
            editText.setBackgroundColor(0x00000000);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            editText.setMaxLines(1);
            editText.setSingleLine(true);
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setHint(StringUtils.localizeRaw(context, "placeholder_search_view"));
            editText.setTextColor(Color.BLACK);
            editText.setHintTextColor(0xFFAFAFAF);
            editText.setPadding(margins * 1, 0, margins * 1, 0);
            editText.setTypeface(FontManager.getInstance(context).getFont("function_promedium"));
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean reach = false;
                    // Repeat searches are skipped: after "Cats" is sent, pressing search with
                    // "cats" returns false and leaves the event to default handling; lastSentence
                    // is updated before the callback runs.
                    if (uiActions != null && !lastSentence.equalsIgnoreCase(v.getText().toString())) {
                        closeSoftKeyboard();
                        lastSentence = v.getText().toString();
                        reach = uiActions.uiOnEditorAction(v, actionId, event);
                    }
                    return reach;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This watcher runs only on later text changes, after clear has been assigned;
                    // clear is shown exactly while the field holds text.
                    clear.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editTextContainer.addView(editText);

            clear = new CustomNavButton(context);
            clear.setTag("clearLabel");
            params = new LinearLayout.LayoutParams(button_size_width, -1);
            clear.setLayoutParams(params);
            clear.setText("\uf00d");
            clear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            clear.setGravity(Gravity.CENTER);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the field also hides clear through the watcher. If a non-empty
                    // query was sent before, the empty query is then sent as a new search;
                    // clearing before any search sends nothing.
                    editText.setText("");

                    if (uiActions != null && !lastSentence.equalsIgnoreCase(editText.getText().toString())) {
                        closeSoftKeyboard();
                        lastSentence = editText.getText().toString();
                        uiActions.uiOnEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
                    }

                }
            });
            editTextContainer.addView(clear);
            // Starts hidden because the field starts empty.
            clear.setVisibility(View.GONE);


            confirm = new TextView(context);
            confirm.setTag("searchButton");
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, button_size_height);
            confirm.setLayoutParams(params);
            confirm.setGravity(Gravity.CENTER);
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            confirm.setPadding(margins * 1, 0, margins * 1, 0);
            confirm.setMaxLines(1);
            confirm.setSingleLine(true);
            confirm.setTextColor(Color.BLACK);
            confirm.setText(context.getResources().getString(R.string.search));
            // Same duplicate check and callback as the keyboard action, with IME_ACTION_SEARCH as
            // the action id and a null KeyEvent.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiActions != null && !lastSentence.equalsIgnoreCase(editText.getText().toString())) {
                        closeSoftKeyboard();
                        lastSentence = editText.getText().toString();
                        uiActions.uiOnEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
                    }

                }
            });
            confirm.setTypeface(FontManager.getInstance(context).getFont("function_promedium"));
            confirm.setVisibility(hideButton ? View.GONE : View.VISIBLE);



            container.addView(icon);
            container.addView(editTextContainer);
            container.addView(confirm);
        }
        return container;
    }

    public void styleView(MIABaseFragmentComponent miaBaseFragmentComponent) {
        // Order matters: the accent color is set after bindStyle, so it overrides any text color
        // the bound style gave clear and editText.
        miaBaseFragmentComponent.bindStyle(container);
        clear.setTextColor(context.getResources().getColor(R.color.zentetix_color_accent));
        editText.setTextColor(context.getResources().getColor(R.color.zentetix_color_accent));
    }
    public Object onMessageRecived(String message_request_key, String sender_namespace, Object message_request){

        MessageModel messageModel= new MessageModel();
        if(message_request instanceof MessageModel){
            messageModel = (MessageModel) message_request;
        }

        // Answers true when the trigger event is "searchExists", ignoring case, and null for any
        // other event.
        if(messageModel.getTrigger_event().compareToIgnoreCase("searchExists") == 0){
            return true;
        }else{
            return null;
        }
    }
    /**
     * Uses the container's window token, so getView must have run and the container should be
     * attached; it is called before each search callback.
     */
    public void closeSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(container.getApplicationWindowToken(), 0);
    }



}
