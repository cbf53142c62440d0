/*
 * Button that shows two lines of text at separate absolute sizes, given a fixed background
 * drawable and black text by every constructor through init. The text comes from string resources
 * or plain strings, and is left as it was when either part is null or empty.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMultiText extends Button {

    public ButtonMultiText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ButtonMultiText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonMultiText(Context context) {
        super(context);
        init();

    }

    private void init() {
        this.setBackgroundResource(R.drawable.load_more_comments_selector);
        this.setTextColor(Color.BLACK);
    }

    /**
     * Resolves both ids through the application context's resources; the sizes go to
     * AbsoluteSizeSpan, which reads them as pixels.
     */
    public void setMultiText(int resID1, int size1, int resID2, int size2)
    {
        String str1 = getContext().getApplicationContext().getResources().getString(resID1);
        String str2 = getContext().getApplicationContext().getResources().getString(resID2);

        if (str1 != null && str1.length() != 0
                && str2 != null && str2.length() != 0)
            this.setText(getSpannable(str1, size1, str2, size2));
    }

    public void setMultiText(String str1, int size1, String str2, int size2)
    {
        if (str1 != null && str1.length() != 0
                && str2 != null && str2.length() != 0)
            this.setText(getSpannable(str1, size1, str2, size2));
    }

    // Two lines of text, each with its own absolute size
    private Spannable getSpannable(String str1, int size1, String str2, int size2)
    {
        // Example: "Load" (n=4) and "more" (m=4) give "Load\nmore", nine characters long; the
        // first span covers 0 to 4 and the second 4 to 9, so the newline takes size2.
        int n = str1.length();
        int m = str2.length();
        Spannable spannable = new SpannableString(str1 + "\n" + str2);
        spannable.setSpan(new AbsoluteSizeSpan(size1), 0, n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(size2), n, n + m + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
