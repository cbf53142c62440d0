package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Image view that loads a URL (or a drawable) in the background, shows a placeholder until then,
 * can be given a fixed size (a missing side follows the image's proportions) and a scale type, and
 * tells its listener when the image is in.
 */
public class MIAImageView extends ImageView {

    public static class Options {
        public int fixedWidth;
        public int fixedHeight;
        /**
         * A drawable resource id (Integer) or the name of an image of the image pack (String).
         */
        public Object placeholder;
        public ImageView.ScaleType scaleType;

        public static Options getInstance() {
            return new Options();
        }
    }

    public interface ImageListener {
        void onImageLoaded();
    }

    private ImageListener imageListener;
    private String currentUrl;

    public MIAImageView(Context context) {
        super(context);
    }

    public MIAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * @param placeholder image of the image pack shown until the image is in, unless the options
     *                    name one; may be null
     */
    public void loadImage(final String url, String placeholder, Options opts) {
        final Options options = opts != null ? opts : Options.getInstance();
        if (options.scaleType != null)
            setScaleType(options.scaleType);
        showPlaceholder(options.placeholder != null ? options.placeholder : placeholder);

        currentUrl = url;
        if (url == null || url.length() == 0)
            return;

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        LazyImageView.getImageLoader(getContext()).loadImage(url, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A later loadImage on the same view wins over an earlier, slower one.
                if (loadedImage == null || !url.equals(currentUrl))
                    return;
                applyFixedSize(loadedImage.getWidth(), loadedImage.getHeight(), options);
                setImageBitmap(loadedImage);
                if (imageListener != null)
                    imageListener.onImageLoaded();
            }
        });
    }

    public void loadImage(int drawableRes, String placeholder, Options opts) {
        Options options = opts != null ? opts : Options.getInstance();
        if (options.scaleType != null)
            setScaleType(options.scaleType);
        currentUrl = null;

        Drawable drawable = getResources().getDrawable(drawableRes);
        applyFixedSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), options);
        setImageDrawable(drawable);
        if (imageListener != null)
            imageListener.onImageLoaded();
    }

    private void showPlaceholder(Object placeholder) {
        if (placeholder instanceof Integer) {
            setImageResource((Integer) placeholder);
        } else if (placeholder instanceof String && ((String) placeholder).length() > 0) {
            setImageBitmap(new ImageManager(getContext()).getImageFromLocal((String) placeholder));
        } else {
            setImageDrawable(null);
        }
    }

    private void applyFixedSize(int imageWidth, int imageHeight, Options options) {
        if (options.fixedWidth <= 0 && options.fixedHeight <= 0)
            return;
        int width = options.fixedWidth;
        int height = options.fixedHeight;
        if (width <= 0 && imageHeight > 0)
            width = Math.round(height * (float) imageWidth / imageHeight);
        if (height <= 0 && imageWidth > 0)
            height = Math.round(width * (float) imageHeight / imageWidth);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(width, height);
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
