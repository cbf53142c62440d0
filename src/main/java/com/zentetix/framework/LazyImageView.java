package com.zentetix.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Image view that loads its image from a URL in the background, optionally cached, showing a
 * placeholder image file meanwhile and when the load fails.
 */
public class LazyImageView extends ImageView {

    public LazyImageView(Context context) {
        super(context);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url, boolean useCache) {
        loadImage(url, useCache, null);
    }

    /**
     * @param placeholderPath path of an image file, or null
     */
    public void loadImage(String url, boolean useCache, String placeholderPath) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(useCache).cacheOnDisc(useCache);
        Drawable placeholder = placeholderPath != null ? Drawable.createFromPath(placeholderPath) : null;
        if (placeholder != null)
            options.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        getImageLoader(getContext()).displayImage(url, this, options.build());
    }

    /**
     * The app's image loader, set up on first use.
     */
    static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        return imageLoader;
    }
}
