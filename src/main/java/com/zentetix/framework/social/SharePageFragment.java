/*
 * Builds one page of the share grid: a column of equal-height rows, each holding fixed-width cells
 * with an app icon above its label. The owner must call setRows, setColumns and setResolveInfos
 * before the view is created, because onCreateView reads all three. Once the view exists, the page
 * calls onFragmentLoaded on its listener. A tap on any cell passes that cell's ResolveInfo to
 * onIntentClicked.
 */
package com.zentetix.framework.social;

import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;

public class SharePageFragment extends Fragment {

    private int rows;
    private int columns;
    private int pageIndex;
    private ArrayList<ResolveInfo> resolveInfos;

    private LinearLayout rowsContainer;

    private SharePageFragmentInterface sharePageFragmentInterface;

    public static SharePageFragment newInstance() {
        Bundle args = new Bundle();
        SharePageFragment fragment = new SharePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.share_page_fragment, null);

        rowsContainer = (LinearLayout) v.findViewById(R.id.rows_container);

        ArrayList<LinearLayout> rowLayouts = new ArrayList<LinearLayout>();

        // All rows are created up front, even ones that stay empty, so the page height is always
        // split across the full row count.
        for (int i = 0; i < this.rows; i++) {
            LinearLayout curRowLayout = createCellRow();
            rowLayouts.add(curRowLayout);
        }

        ArrayList<RelativeLayout> columnLayouts = new ArrayList<RelativeLayout>();

        for (ResolveInfo resolveInfo : resolveInfos) {
            RelativeLayout curColumnLayout = createCellParent(resolveInfo);
            columnLayouts.add(curColumnLayout);
        }

        // Cell i goes into row i / columns. With 4 columns, cells 0–3 fill row 0 and cells 4–7
        // fill row 1. The apps given must fit in rows × columns cells, or the row lookup runs past
        // the list.
        for (int i = 0; i < columnLayouts.size(); i++) {
            rowLayouts.get(i / columns).addView(columnLayouts.get(i));
        }

        for (int i = 0; i < rowLayouts.size(); i++) {
            rowsContainer.addView(rowLayouts.get(i));
        }

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (resolveInfos != null) {
            for (int i = 0; i < resolveInfos.size(); i++) {

                Debug.log("# " + pageIndex + " Has " + resolveInfos.get(i).activityInfo.packageName);
            }
        }

        // Reports to the owner only after the view is built, and the owner counts these reports to
        // decide when to open.
        if (sharePageFragmentInterface != null) sharePageFragmentInterface.onFragmentLoaded();
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setResolveInfos(ArrayList<ResolveInfo> resolveInfos) {
        this.resolveInfos = resolveInfos;
    }

    public void setSharePageFragmentInterface(SharePageFragmentInterface sharePageFragmentInterface) {
        this.sharePageFragmentInterface = sharePageFragmentInterface;
    }

    /**
     * A height of 0 with weight 1 / rows makes the rows share the container height equally, such
     * as half each for 2 rows.
     */
    private LinearLayout createCellRow() {

        LinearLayout curRowLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams curRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        curRowLayoutParams.weight = 1.0f / rows;
        curRowLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        curRowLayout.setLayoutParams(curRowLayoutParams);
        curRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        curRowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        return curRowLayout;
    }

    /**
     * Builds one tappable cell: a ripple-backed frame whose width is screen width / columns (1080
     * / 4 = 270 px), holding a centered vertical stack of icon and label.
     */
    private RelativeLayout createCellParent(final ResolveInfo resolveInfo) {

        RelativeLayout cellParent = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams cellParentParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / columns, ViewGroup.LayoutParams.MATCH_PARENT);
        cellParent.setLayoutParams(cellParentParams);

        cellParent.setBackgroundResource(R.drawable.default_ripple);

        LinearLayout cellLayout = new LinearLayout(getActivity());

        RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cellLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        cellLayout.setLayoutParams(cellLayoutParams);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        cellParent.addView(cellLayout);

        ImageView iconImageView = new ImageView(getActivity());

        LinearLayout.LayoutParams iconImageViewParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.share_panel_icon_width), getResources().getDimensionPixelOffset(R.dimen.share_panel_icon_height));
        iconImageViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        iconImageView.setLayoutParams(iconImageViewParams);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        cellLayout.addView(iconImageView);

        TextView textView = new TextView(getActivity());

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewParams);

        // Labels are 10 sp and bold, wrap to at most 2 lines, and get small padding on every side
        // except the bottom.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        textView.setTextColor(0xFF333333);
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin_small), getResources().getDimensionPixelOffset(R.dimen.default_margin_small), getResources().getDimensionPixelOffset(R.dimen.default_margin_small), 0);

        cellLayout.addView(textView);

        // One package, matched ignoring case, gets a built-in icon and label with tiny padding.
        // Every other app shows the icon and label that the PackageManager loads for it.
        if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana")) {
            iconImageView.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny), getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny), getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny), getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny));
            iconImageView.setImageResource(R.drawable.sdk_builtin_facebook_icon);
            textView.setText(R.string.sdk_builtin_facebook_label);
        } else {
            iconImageView.setImageDrawable(resolveInfo.loadIcon(getActivity().getPackageManager()));
            textView.setText(resolveInfo.loadLabel(getActivity().getPackageManager()));
        }

        // The listener is read at click time, so it can be set after the cell is built; with no
        // listener set, taps do nothing.
        cellParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePageFragmentInterface != null) sharePageFragmentInterface.onIntentClicked(resolveInfo);
            }
        });

        return cellParent;
    }
}
