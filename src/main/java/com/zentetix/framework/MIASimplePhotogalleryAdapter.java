/*
 * Supplies pages to a pager from an array of user photos. It builds each page's views in code when
 * the pager asks for a position and removes them when the page is discarded. The isEnhanced flag,
 * fixed at construction, picks one of two layouts: a bare image, or an image above a black footer
 * with the owner's round picture and name. Each page root carries its position as a tag, and its
 * click handler passes that tag to the shared item listener, so the listener receives page indices
 * rather than views.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MIASimplePhotogalleryAdapter extends PagerAdapter {
    private UserPhotoModel[] photos = null;
    private Activity activity = null;
    private MIAPhotoGalleryItem.OnItemClickListener onItemClickListener;
    /**
     * Set only in the constructor, so the layout chosen in instantiateItem and the cast chosen in
     * destroyItem always agree for the same page.
     */
    private boolean isEnhanced;

    public MIASimplePhotogalleryAdapter(UserPhotoModel[] photos, Activity activity, MIAPhotoGalleryItem.OnItemClickListener onItemClickListener, boolean isEnhanced) {
        this.photos = photos;
        this.activity = activity;
        this.onItemClickListener = onItemClickListener;
        this.isEnhanced = isEnhanced;
    }

    @Override
    public int getCount() {
        return photos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object handed back to the pager is the root view itself, so an identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        if (isEnhanced)
        {
            // ENHANCED VIEW
            UserPhotoModel model = photos[position];

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The click handler below reads this tag back as an Integer; it holds the page index,
            // from 0 to getCount() - 1.
            layout.setTag(position);
            container.addView(layout);

            // image
            MIAImageView photo = new MIAImageView(activity);
            // Height 0 with weight 1 makes the photo take all the vertical space left after the
            // fixed-height footer.
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            photoParams.weight = 1;
            photo.setLayoutParams(photoParams);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(photo);

            LinearLayout userContainer = new LinearLayout(activity);
            userContainer.setOrientation(LinearLayout.HORIZONTAL);
            userContainer.setGravity(Gravity.CENTER);

            // Sizes are given in dp and converted to pixels by multiplying by screen density and
            // truncating. At density 1.5 the footer is 72 × 1.5 = 108 px and the picture below is
            // 40 × 1.5 = 60 px.
            LinearLayout.LayoutParams userContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (72 * activity.getResources().getDisplayMetrics().density));
            userContainerParams.gravity = Gravity.CENTER;
            userContainer.setLayoutParams(userContainerParams);
            layout.addView(userContainer);

            // user picture
            RoundedImageView userPicture = new RoundedImageView(activity);
            LinearLayout.LayoutParams userPictureParams = new LinearLayout.LayoutParams((int)(40* activity.getResources().getDisplayMetrics().density),(int)(40* activity.getResources().getDisplayMetrics().density));

            userPictureParams.leftMargin = (int)(16* activity.getResources().getDisplayMetrics().density);
            userPictureParams.rightMargin = (int)(16* activity.getResources().getDisplayMetrics().density);
            userPictureParams.topMargin = (int)(16* activity.getResources().getDisplayMetrics().density);
            userPictureParams.bottomMargin = (int)(16* activity.getResources().getDisplayMetrics().density);

            userPicture.setLayoutParams(userPictureParams);
            userContainer.addView(userPicture);

            TextView userName = new TextView(activity);
            userName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // Width 0 with weight 1 lets the name fill the row beside the picture. Its 48 dp
            // height plus the 12 dp top and bottom margins adds up to the 72 dp footer.
            LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(0,(int)(48* activity.getResources().getDisplayMetrics().density));
            userNameParams.weight = 1;
            userNameParams.rightMargin = (int)(12* activity.getResources().getDisplayMetrics().density);
            userNameParams.topMargin = (int)(12* activity.getResources().getDisplayMetrics().density);
            userNameParams.bottomMargin = (int)(12* activity.getResources().getDisplayMetrics().density);
            userNameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            userName.setLayoutParams(userNameParams);
            userContainer.addView(userName);

            userContainer.setBackgroundColor(Color.parseColor("#FF000000"));
            userName.setTextColor(Color.WHITE);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            userName.setTypeface(FontManager.getInstance(activity).getFont(""));
            userName.setText(model.getUserName());

            // The bundled default picture is set first so something shows until the user picture
            // finishes loading.
            userPicture.setImageResource(R.drawable.fb_default_pp);
            userPicture.loadImage(model.getUserPicture(), false);

            photo.loadImage(model.getImage(), null, null);

            layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the index from the clicked view's tag, which was set to this
                            // page's position when the page was built.
                            onItemClickListener.onClick((Integer) v.getTag());
                        }
                    }
            );

            layout.invalidate();
            view = layout;
        }
        else
        {
            // SIMPLE VIEW
            MIAImageView img = new MIAImageView(activity);

            UserPhotoModel userPhotoModel = photos[position];
            img.loadImage(userPhotoModel.getImage(), null, null);

            container.addView(img);
            img.setTag(position);
            img.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onClick((Integer) v.getTag());
                        }
                    }
            );
            view = img;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (isEnhanced) {
            // The cast relies on isEnhanced being the same as when instantiateItem created this
            // object.
            container.removeView((LinearLayout) object);
        } else {
            container.removeView((MIAImageView) object);
        }
    }
}
