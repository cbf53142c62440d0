/*
 * Lays out a horizontal row: an EditText that takes the free width, followed by a gray icon-font
 * clear button. A text watcher shows the button only while the field holds text and is enabled;
 * tapping the button empties the field and focuses it again. The public methods read and write the
 * inner field's text, hint, error and selection.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input field with an "x" that clears it, used by the login and registration forms. The hint and
 * inputType given in the layout apply to the field.
 */
public class ClearableEditText extends LinearLayout {

    private final EditText editText;
    private final AwesomeTextView clear;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText.setSingleLine(true);
        // Reads hint and inputType from the layout's attributes; without an inputType the field is
        // plain text. The TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint, android.R.attr.inputType });
        editText.setHint(a.getText(0));
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        addView(editText);

        clear = new AwesomeTextView(context);
        // 8 dp of padding on every side widens the clear button's touch area.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        clear.setPadding(padding, padding, padding, padding);
        clear.setIcon("f00d");
        clear.setIconSize(16);
        clear.setIconColor(Color.GRAY);
        // Hidden at first because the field starts empty; afterTextChanged shows it.
        clear.setVisibility(GONE);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
            }
        });
        addView(clear);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks isEnabled so that a field made read-only by makeItTextView does not show
                // the button again when setText changes it.
                clear.setVisibility(s.length() > 0 && editText.isEnabled() ? VISIBLE : GONE);
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Shows the message on the field and moves the focus there.
     */
    public void setError(int messageResId) {
        editText.setError(getContext().getString(messageResId));
        editText.requestFocus();
    }

    public boolean checkEmpty() {
        // Whitespace alone counts as empty, e.g. "  " trims to length 0.
        return getText().trim().length() == 0;
    }

    /**
     * Read-only from now on, e.g. for an e-mail that comes from Facebook.
     */
    public void makeItTextView() {
        editText.setEnabled(false);
        editText.setFocusable(false);
        // The button is hidden here because the text watcher updates it only on the next text
        // change.
        clear.setVisibility(GONE);
    }

    public void setSelectionToEnd() {
        // Puts the cursor after the last character, e.g. after a setText.
        editText.setSelection(editText.getText().length());
    }
}
