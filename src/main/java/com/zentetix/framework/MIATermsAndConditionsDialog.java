/*
 * Builds its layout in code: a WebView over a row of two equal-width buttons. setUrl only stores
 * the address, and show loads it, so the URL must be set before showing. Each button dismisses the
 * dialog before telling the listener which one was pressed.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the rules page at a URL with a Close and an Accept button.
 */
public class MIATermsAndConditionsDialog extends Dialog {

    public interface OnStateListener {
        void onClose();

        void onAccept();
    }

    private OnStateListener onStateListener;
    private String url;
    private final WebView webView;

    public MIATermsAndConditionsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(context);
        // With a plain WebViewClient, links tapped in the page open inside this WebView instead of
        // going to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the page take all the height the button row leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button close = new Button(context);
        close.setText(R.string.zentetix_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onStateListener != null)
                    onStateListener.onClose();
            }
        });
        // Width 0 with weight 1 gives each button half the row.
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button accept = new Button(context);
        accept.setText(R.string.zentetix_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onStateListener != null)
                    onStateListener.onAccept();
            }
        });
        buttons.addView(accept, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void show() {
        // With no URL the WebView keeps whatever it showed before, or stays blank.
        if (url != null)
            webView.loadUrl(url);
        super.show();
        // Set after super.show so it acts on the shown window, making the dialog fill the screen
        // instead of sizing to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
