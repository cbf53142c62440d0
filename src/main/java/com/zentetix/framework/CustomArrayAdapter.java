package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the styled list adapters. Rows alternate between two view types (0 and 1), which index
 * the primary and alternate colors, row backgrounds and disclosure icons of the IAdapter settings.
 * The subclass inflates (newView), styles (setCustomView) and fills (bindView) its rows.
 */
public abstract class CustomArrayAdapter extends ArrayAdapter<Object> implements IAdapter {

    protected Context mContext;
    protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;
    /**
     * The items of the SectionListItem constructor.
     */
    protected CopyOnWriteArrayList<?> mObjDataSet;
    protected int mRowLayout;
    protected LayoutInflater mInflater;
    protected float mDensity;
    protected ImageLoader mImageLoader;
    protected boolean hasLabelImage;
    /**
     * Icon colors of the row labels, by view type.
     */
    protected List<Integer> listLabelColors = new ArrayList<Integer>();
    /**
     * Background of the distance badge from the image pack, or null.
     */
    protected Drawable distanceBg;
    /**
     * Row background images by view type; empty when none is set.
     */
    protected List<BitmapDrawable> rowBackgrounds = new ArrayList<BitmapDrawable>();
    /**
     * Disclosure arrows by view type; empty when none is set.
     */
    protected List<Drawable> disclosureIcons = new ArrayList<Drawable>();

    private GPSTracker gps;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CustomArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, String fao) {
        super(context, rowLayout, (List) dataSet);
        setUp(context, rowLayout);
        mDataSet = dataSet;
    }

    /**
     * @param getGps whether the rows measure their distance from the device (gps)
     */
    public CustomArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, boolean getGps,
                              boolean onlyMktIfNoGps, GPSTracker gps, String fao) {
        this(context, rowLayout, dataSet, fao);
        if (getGps)
            this.gps = gps;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CustomArrayAdapter(Context context, int rowLayout, CopyOnWriteArrayList<SectionListItem> items) {
        super(context, rowLayout, (List) items);
        setUp(context, rowLayout);
        mObjDataSet = items;
        mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
    }

    private void setUp(Context context, int rowLayout) {
        mContext = context;
        mRowLayout = rowLayout;
        mInflater = LayoutInflater.from(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mImageLoader = LazyImageView.getImageLoader(context);
        hasLabelImage = IPConstants.getKeySafely("app_has_image_icon").equalsIgnoreCase("yes");

        listLabelColors.add(labelColor(LIST_LABEL_COLOR, label_colors[0]));
        listLabelColors.add(labelColor(LIST_LABEL_ALTERNATE_COLOR, label_colors[1]));

        distanceBg = manageBitmap(DISTANCE_BG, 1f);

        BitmapDrawable rowBg = manageBitmap(ROW_BG, 1f);
        BitmapDrawable rowBgAlternate = manageBitmap(ROW_BG2, 1f);
        if (rowBg != null || rowBgAlternate != null) {
            rowBackgrounds.add(rowBg);
            rowBackgrounds.add(rowBgAlternate != null ? rowBgAlternate : rowBg);
        }

        BitmapDrawable disclosure = manageBitmap(DISCLOSOURE, scale);
        BitmapDrawable disclosureAlternate = manageBitmap(DISCLOSOURE_ALTERNATE, scale);
        if (disclosure != null || disclosureAlternate != null) {
            disclosureIcons.add(disclosure);
            disclosureIcons.add(disclosureAlternate != null ? disclosureAlternate : disclosure);
        }
    }

    private static int labelColor(String key, int fallback) {
        return ColorParser.parseColor(IPConstants.getKeySafely(key), fallback);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    /**
     * Image of the settings key, scaled by scale; null when the image pack has none.
     */
    @Override
    public Bitmap getBitmapFormDB(String key, float scale) {
        Bitmap bitmap = new ImageManager(mContext).getImageF(key);
        if (bitmap == null || scale == 1f)
            return bitmap;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public BitmapDrawable manageBitmap(String key, float scale) {
        Bitmap bitmap = getBitmapFormDB(key, scale);
        return bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
    }

    /**
     * Device position as {lat, lng}; {0, 0} when the adapter was not asked to measure distances.
     */
    public double[] getGPS() {
        if (gps == null)
            return new double[] { 0, 0 };
        return new double[] { gps.getLatitude(), gps.getLongitude() };
    }

    @Override
    public abstract void init();

    @Override
    public abstract Object resolveLayoutItems(Object holder, View layout);

    /** Reuses or inflates the row, then styles and fills it by its view type. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        setCustomView(view, getItemViewType(position), mObjDataSet != null ? ((SectionListItem) mObjDataSet.get(position)).map : mDataSet.get(position));
        return view;
    }

    protected abstract void setCustomView(View view, int type, Map<String, String> item);

    /** The row layout, inflated for the list to place. */
    protected View newView(ViewGroup parent) {
        return mInflater.inflate(mRowLayout, parent, false);
    }

    protected abstract void bindView(View view, Map<String, String> item);
}
