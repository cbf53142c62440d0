/*
 * Shows the alert on the activity's UI thread, falling back to the currently visible activity when
 * none was given.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.UIService;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an alert with args.title and args.message and an OK button.
 */
public class ShowDialogAction extends BaseAction {

    public ShowDialogAction(HashMap<String, Object> conf, Activity activity, OnActionListener l_actionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        super(conf, activity, l_actionListener, onMessageDispatcherListener);
    }

    @Override
    public void execute() {
        // Only a missing activity is replaced; a given one is kept.
        if (activity == null && UIService.getVisibleActivity() != null) {
            activity = UIService.getVisibleActivity();
        }
        if (activity == null) {
            // With no activity available, the action silently shows nothing.
            return;
        }
        String title = null;
        String message = null;
        Object args = (conf != null ? conf.get("args") : null);
        // When args is not a map, both title and message stay null.
        if (args instanceof Map) {
            Object title_o = ((Map) args).get("title");
            Object message_o = ((Map) args).get("message");
            // Values that are not strings are treated as absent.
            title = (title_o instanceof String ? (String) title_o : null);
            message = (message_o instanceof String ? (String) message_o : null);
        }
        final String dialog_title = title;
        final String dialog_message = message;
        // The action may be started from a network callback, so the dialog is built on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, since the activity may have started finishing
                // after the action was posted.
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                // A null title is left unset, while the message is set even when null.
                if (dialog_title != null) {
                    dialog.setTitle(dialog_title);
                }
                dialog.setMessage(dialog_message);
                dialog.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; no other callback runs.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

}
