package com.zentetix.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Horizontal photo pager with a row of dots under it, filled by loadPhotos. In the enhanced mode
 * each photo shows the name and picture of the user who took it. A tap on a photo shows the photos
 * full screen from that one on, or, after setFullScreen(false), calls the gallery's
 * OnClickListener.
 */
public class MIAPhotoGallery extends RelativeLayout {

    public interface OnClickListener {
        void onClickListener();
    }

    private final ViewPager pager;
    private final CirclePageIndicator indicator;
    private boolean fullScreen = true;
    private OnClickListener galleryOnClickListener;

    public MIAPhotoGallery(Context context) {
        this(context, null);
    }

    public MIAPhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new HackyViewPager(context);
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(pager);

        indicator = new CirclePageIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (16 * getResources().getDisplayMetrics().density));
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicator.setLayoutParams(indicatorParams);
        indicator.setVisibility(GONE);
        addView(indicator);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setGalleryOnClickListener(OnClickListener galleryOnClickListener) {
        this.galleryOnClickListener = galleryOnClickListener;
    }

    /**
     * Shows the photos, from the first; empty slots of the array are left out.
     */
    public void loadPhotos(final FragmentActivity activity, UserPhotoModel[] photos, final boolean enhanced) {
        ArrayList<UserPhotoModel> present = new ArrayList<UserPhotoModel>();
        if (photos != null) {
            for (UserPhotoModel photo : photos) {
                if (photo != null)
                    present.add(photo);
            }
        }
        final UserPhotoModel[] models = present.toArray(new UserPhotoModel[present.size()]);

        pager.setAdapter(new MIASimplePhotogalleryAdapter(models, activity, new MIAPhotoGalleryItem.OnItemClickListener() {
            @Override
            public void onClick(Integer position) {
                if (fullScreen)
                    showFullScreen(activity, models, position, enhanced);
                else if (galleryOnClickListener != null)
                    galleryOnClickListener.onClickListener();
            }
        }, enhanced));
        indicator.setViewPager(pager);
        indicator.setVisibility(models.length > 1 ? VISIBLE : GONE);
    }

    private static void showFullScreen(Activity activity, UserPhotoModel[] models, int position, boolean enhanced) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager fullPager = new HackyViewPager(activity);
        fullPager.setBackgroundColor(Color.BLACK);
        fullPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // a tap on the full screen photo closes it
        fullPager.setAdapter(new MIASimplePhotogalleryAdapter(models, activity, new MIAPhotoGalleryItem.OnItemClickListener() {
            @Override
            public void onClick(Integer position) {
                dialog.dismiss();
            }
        }, enhanced));
        fullPager.setCurrentItem(position);
        dialog.setContentView(fullPager);
        dialog.show();
    }
}
