package com.zentetix.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Base web view of the framework's web screens and components (MIAWebView).
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
