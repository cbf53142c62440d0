package com.zentetix.framework;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentetix.framework.components.MIAClassFactory;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Every comment of a content item (SECTION_ID, CONTENT_ID; THREAD_NAME titles the screen), the
 * newest first, and a box to write one (focused with the keyboard up when SHOW_KEYBOARD is
 * "true"). Writing needs a logged-in user: without a session the login screen opens. A long tap
 * on a comment reports it as abuse.
 */
public class UserCommentsActivity extends ZenteTixActivity {

    public static final String SECTION_ID = "section_id";
    public static final String CONTENT_ID = "content_id";
    public static final String THREAD_NAME = "thread_name";
    public static final String SHOW_KEYBOARD = "show_keyboard";

    private static final String INSTANCE = "0";

    private String sectionId = "";
    private String contentId = "";
    private LinearLayout list;
    private EditText text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailView = setContentView(R.layout.user_comments_layout, R.id.user_comments_container);
        list = (LinearLayout) findViewById(R.id.comments_list);
        text = (EditText) findViewById(R.id.comment_text);

        if (getIntent().hasExtra(SECTION_ID))
            sectionId = getIntent().getStringExtra(SECTION_ID);
        if (getIntent().hasExtra(CONTENT_ID))
            contentId = getIntent().getStringExtra(CONTENT_ID);
        if (Utils.isNotEmpty(getIntent().getStringExtra(THREAD_NAME)))
            ableNavText(getIntent().getStringExtra(THREAD_NAME));

        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(text.getText().toString().trim());
            }
        });

        if ("true".equalsIgnoreCase(getIntent().getStringExtra(SHOW_KEYBOARD))) {
            text.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        loadComments();
    }

    /**
     * Lists the comments last read into the comments field.
     */
    @Override
    public void onCreateContentView() {
        list.removeAllViews();
        for (final UserCommentWrapper.Comment comment : comments.getComments()) {
            View row = UserCommentsView.newCommentRow(this, comment);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showReportDialog(comment);
                    return true;
                }
            });
            list.addView(row);
        }
        hideProgressDialog();
    }

    private void loadComments() {
        String url = UrlsFactory.getUserComments(appId(), sectionId, INSTANCE, contentId,
                SessionProvider.getSessionToken(this), "");
        new RequestTask(UserCommentsActivity.this, null) {
            @Override
            void onAnswer(String answer) {
                try {
                    getComments(answer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onCreateContentView();
            }
        }.run(url);
    }

    private void postComment(String comment) {
        if (Utils.isEmpty(comment))
            return;
        if (!SessionProvider.haveLoginToken(this)) {
            Intent login = new Intent(this, MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
            login.putExtra("isChild", true);
            startActivity(login);
            return;
        }
        HashMap<String, String> form = commentForm();
        form.put("text", comment);
        new RequestTask(UserCommentsActivity.this, form) {
            @Override
            void onAnswer(String answer) {
                if (isAccepted(answer)) {
                    text.setText("");
                    showToast(R.string.comments_sent, Toast.LENGTH_SHORT, "f058", Gravity.CENTER, 0, "+ve");
                    loadComments();
                }
            }
        }.run(UrlsFactory.getPostUserComments());
    }

    private void showReportDialog(UserCommentWrapper.Comment comment) {
        ReportAbuseDialog dialog = new ReportAbuseDialog(this);
        dialog.setTag(comment.getUniqueid());
        dialog.setOnReportAbuseListener(new ReportAbuseDialog.OnReportAbuseListener() {
            @Override
            public void onReportListener(String message, Object tag, Dialog dialog) {
                dialog.dismiss();
                HashMap<String, String> form = commentForm();
                form.put("task", "report_abuse");
                form.put("uniqid", String.valueOf(tag));
                form.put("text", message);
                new RequestTask(UserCommentsActivity.this, form) {
                    @Override
                    void onAnswer(String answer) {
                        if (isAccepted(answer))
                            showToast(R.string.comments_reported, Toast.LENGTH_SHORT, "f058", Gravity.CENTER, 0, "+ve");
                    }
                }.run(UrlsFactory.getPostUserComments());
            }

            @Override
            public void onCloseListener(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private HashMap<String, String> commentForm() {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("userid", appId());
        form.put("section", sectionId);
        form.put("instance", INSTANCE);
        form.put("contentid", contentId);
        form.put("token", SessionProvider.getSessionToken(this));
        return form;
    }

    /**
     * True for a code 200 answer; otherwise its message is shown.
     */
    private boolean isAccepted(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("code") == 200)
                return true;
            showErrorDialog(json.optString("message", getString(R.string.std_error_connection_message)));
        } catch (Exception e) {
            showErrorDialog(getString(R.string.std_error_connection_message));
        }
        return false;
    }

    private String appId() {
        return MainApplication.getResourceDescriptor().getUser_id();
    }
}
