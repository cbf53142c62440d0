/*
 * Shows one achievement's value and message in a dialog with no title bar. The setters must be
 * called before the dialog is first shown, because onCreate reads the fields once. It uses them to
 * pick the layout, fill the two text views, wire the close button and start the animation. When no
 * layout of that name exists, a built-in white box is used instead; it carries the same three ids,
 * so the same lookups work either way. Dismissing stores false under the dialog flag in the
 * ObjectStore.
 */
package com.zentetix.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.objectstore.ObjectStore;

/**
 * Popup for an achievement (loyalty points): the value and the message, laid out by the layout
 * named by ui_tmpl when the app has one (message in @id/message, value in @id/pointsLbl, closed by
 * @id/ok) and animated by the anim named by animation_tmpl. Whoever shows it sets the ObjectStore
 * flag "achievement_dialog_on"; closing the dialog clears it, so the next achievement can show.
 */
public class AchievementDialog extends Dialog {

    private static final String DIALOG_ON_KEY = "achievement_dialog_on";

    private String animation_tmpl;
    private String msg;
    private String ui_tmpl;
    private String val;

    public AchievementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setAnimation_tmpl(String animation_tmpl) {
        this.animation_tmpl = animation_tmpl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUi_tmpl(String ui_tmpl) {
        this.ui_tmpl = ui_tmpl;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the platform rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This is 0 for a null or empty name, or for a name with no layout of that type, and 0
        // selects the built-in layout.
        int layout = resource(ui_tmpl, "layout");
        View content = layout != 0 ? getLayoutInflater().inflate(layout, null) : buildDefaultLayout();
        setContentView(content);

        // Each lookup is null-checked because an app layout may leave out any of the three ids,
        // and a missing view is then simply skipped.
        TextView message = (TextView) content.findViewById(R.id.message);
        if (message != null)
            message.setText(msg);
        TextView value = (TextView) content.findViewById(R.id.pointsLbl);
        if (value != null)
            value.setText(val);
        View ok = content.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The animation runs on the whole content view once it is attached, so it plays as the
        // dialog appears. With no anim of that name, nothing runs.
        int animation = resource(animation_tmpl, "anim");
        if (animation != 0)
            content.startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }

    @Override
    public void dismiss() {
        // The flag is cleared after every dismiss, whether it comes from the ok button or from a
        // back-button cancel, since Dialog.cancel ends in dismiss.
        super.dismiss();
        new ObjectStore(getContext()).store(DIALOG_ON_KEY, false);
    }

    private int resource(String name, String type) {
        if (name == null || name.length() == 0)
            return 0;
        // The name is lowercased so that a template such as "Gold_Anim" finds the resource
        // gold_anim. getIdentifier gives 0 when the app package has no such resource.
        return getContext().getResources().getIdentifier(name.toLowerCase(), type, getContext().getPackageName());
    }

    private View buildDefaultLayout() {
        Context context = getContext();
        // This converts 24dp to pixels. On a density 2.0 screen the padding is 48 px.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundDrawable(CustomGradientDrawable.getShapedDrawable(padding / 2f, Color.WHITE, Color.LTGRAY, 1, null));

        TextView value = new TextView(context);
        // These ids match the lookups in onCreate, so the fallback layout is filled and closed
        // exactly like an inflated one.
        value.setId(R.id.pointsLbl);
        value.setGravity(Gravity.CENTER);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        value.setTextColor(Color.BLACK);
        box.addView(value);

        TextView message = new TextView(context);
        message.setId(R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, padding / 2, 0, padding / 2);
        box.addView(message);

        Button ok = new Button(context);
        ok.setId(R.id.ok);
        ok.setText(R.string.ok);
        box.addView(ok);
        return box;
    }
}
