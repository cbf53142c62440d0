package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The comments box of a detail page: the number of comments, the newest ones, a "see all" link
 * (setOnViewClickListener) and a "write a comment" button (setOnCommentClickListener). init()
 * builds it and loads the newest comments of the content (section, content, app and instance ids
 * set before) from the comments service; setComments shows the comments it is given.
 */
public class UserCommentsView extends LinearLayout {

    /**
     * How many of the newest comments the box shows.
     */
    private static final String LATEST = "3";

    private Activity activity;
    private String section_id = "";
    private String content_id = "";
    private String user_id = "";
    private String instance = "0";
    private View.OnClickListener onViewClickListener;
    private View.OnClickListener onCommentClickListener;

    private TextView header;
    private LinearLayout rows;
    private TextView seeAll;
    private ClickableLayout writeButton;

    public UserCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setOnViewClickListener(View.OnClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
        if (seeAll != null)
            seeAll.setOnClickListener(onViewClickListener);
    }

    public void setOnCommentClickListener(View.OnClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
        if (writeButton != null)
            writeButton.setOnClickListener(onCommentClickListener);
    }

    public void init() {
        removeAllViews();
        Context context = getContext();
        int padding = dp(10);

        header = new TextView(context);
        header.setPadding(padding, padding, padding, padding / 2);
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_color"), Color.BLACK));
        addView(header);

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);

        seeAll = new TextView(context);
        seeAll.setPadding(padding, padding / 2, padding, padding / 2);
        seeAll.setText(R.string.comments_see_all);
        seeAll.setTextColor(detailLabelColor());
        seeAll.setOnClickListener(onViewClickListener);
        addView(seeAll);

        writeButton = new ClickableLayout(context, "comment");
        writeButton.setTexts("f075", R.string.comments_write);
        writeButton.setOnClickListener(onCommentClickListener);
        addView(writeButton);

        setComments(new UserCommentWrapper());
        loadLatest();
    }

    /**
     * Shows the count and the comments of the wrapper (the newest first, as sent).
     */
    public void setComments(UserCommentWrapper comments) {
        if (rows == null)
            init();
        if (comments == null)
            comments = new UserCommentWrapper();
        int count = Math.max(comments.getCount(), comments.getComments().size());
        header.setText(getResources().getString(R.string.comments_title, count));
        rows.removeAllViews();
        for (UserCommentWrapper.Comment comment : comments.getComments())
            rows.addView(newCommentRow(getContext(), comment));
        seeAll.setVisibility(count > comments.getComments().size() ? VISIBLE : GONE);
    }

    /**
     * One comment: the user's name and the date over the text. UserCommentsActivity lists the same
     * rows.
     */
    static View newCommentRow(Context context, UserCommentWrapper.Comment comment) {
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);

        TextView author = new TextView(context);
        author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        author.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_subtitle_color"), Color.GRAY));
        String name = comment.getUser_name() != null ? comment.getUser_name() : "";
        author.setText(Utils.isNotEmpty(comment.getDate()) ? name + " · " + comment.getDate() : name);
        row.addView(author);

        TextView text = new TextView(context);
        text.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_text_color"), Color.BLACK));
        text.setText(comment.getText());
        row.addView(text);
        return row;
    }

    private void loadLatest() {
        if (activity == null || Utils.isEmpty(content_id))
            return;
        final String url = UrlsFactory.getUserComments(user_id, section_id, instance, content_id,
                SessionProvider.getSessionToken(activity), LATEST);
        new AsyncTask<Void, Void, Void>(activity, false) {
            @Override
            protected Void doInBackground(String... urls) {
                try {
                    final UserCommentWrapper latest = new Gson().fromJson(queryRESTurl(null, urls[0], null, null), UserCommentWrapper.class);
                    if (latest != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setComments(latest);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String setupRequest() {
                return url;
            }

            @Override
            public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            }
        }.run(url);
    }

    private int detailLabelColor() {
        return ColorParser.parseColor(IPConstants.getKeySafely("detail_view_label_color"), Color.GRAY);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
