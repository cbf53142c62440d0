/*
 * Shows a shared list of hotel records, each a map of string fields, as list rows. getView
 * inflates a row through newView only when no recycled view is supplied, then goes through
 * setCustomView to bindView. bindView reads the ViewHolder stored as the view's plain tag, sets
 * typefaces, fills the text fields and starts an asynchronous thumbnail load. init must run before
 * the first getView, because it sets the inflater and fonts and configures the shared ImageLoader
 * singleton.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HotelListArrayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Rows are read by position from this live list, so getCount and getView always see its
     * current size and contents. Each map holds string values under keys such as "title",
     * "prices", "distance" and "image".
     */
    private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;
    private Context mContext;
    private ArrayList<BitmapDrawable> dateIcons=new ArrayList<BitmapDrawable>();
    private ArrayList<BitmapDrawable> categoryIcons=new ArrayList<BitmapDrawable>();
    private Typeface helveticaNeueItalic;
    private Typeface helveticaNeueLight;
    private Typeface helveticaNeueRegular;
    private Typeface helveticaNeueMedium;


    public HotelListArrayAdapter(Context context, int resource,
                                 CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
        mDataSet = dataSet;
        init(context);
    }


    /**
     * Configures the process-wide ImageLoader singleton: a disc cache of at most 100 files in the
     * app cache directory, a 2 MB LRU memory cache and three loader threads.
     */
    public void init(Context context) {
        mContext = context;

        mImageLoader = ImageLoader.getInstance();
        // initFonts asks FontManager for the context, so mContext has to be assigned before this
        // call.
        initFonts();
        File cacheDir = StorageUtils.getCacheDirectory(mContext);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 100, null)
                .threadPoolSize(3)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSizePercentage(13)
                .discCache(new FileCountLimitedDiscCache(cacheDir, 100))
                .discCacheFileCount(100) // 100 files
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();


        mImageLoader.init(config);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs on every bind, so a recycled row always gets the same typefaces again.
     */
    private void applySettings(ViewHolder viewholder){
        viewholder.left_rooms.setTypeface(helveticaNeueMedium);
        viewholder.title.setTypeface(helveticaNeueMedium);
        viewholder.distance.setTypeface(helveticaNeueItalic);
        viewholder.days_count_label.setTypeface(helveticaNeueRegular);
        viewholder.price.setTypeface(helveticaNeueMedium);
    }
    private void initFonts(){

        FontManager fontManager = FontManager.getInstance(mContext);
        helveticaNeueItalic = fontManager.getFont("HelveticaNeue-Italic.otf");
        helveticaNeueLight = fontManager.getFont("HelveticaNeue-LightLight.otf");
        helveticaNeueRegular = fontManager.getFont("HelveticaNeue-LightRegular.otf");
        helveticaNeueMedium = fontManager.getFont("HelveticaNeue-LightMedium.otf");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        // Only a null convertView gets a new row; a recycled one still carries the ViewHolder tag
        // from newView, which bindView depends on.
        if (convertView == null) {
            convertView = newView(parent);
        }
        int type = getItemViewType(position);
        setCustomView(convertView, type, currentItem);
        // Uses a keyed tag because the plain tag already holds the ViewHolder; setTag(Object) here
        // would replace it and break the next bind of this view.
        convertView.setTag(R.id.uniqueid,currentItem.get("uniqid"));
        return convertView;

    }


    /**
     * The type argument is passed through and not used; binding always goes to bindView.
     */
    protected void setCustomView(View v, int type, Map<String, String> currentItem){
        final ViewHolder tag = (ViewHolder) v.getTag();
        bindView(v, currentItem);

    }

    /**
     * The holder is stored as the view's plain tag, and getView and bindView read it back from
     * there.
     */
    protected View newView(ViewGroup parent){
        View v = mInflater.inflate(R.layout.hotel_list_row, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.smallpic=(ImageView) v.findViewById(R.id.smallpic);
        holder.title=(TextView) v.findViewById(R.id.title);
        holder.rowBg=(ImageView) v.findViewById(R.id.row_bg);

        holder.distance=(TextView) v.findViewById(R.id.distance);
        holder.days_count_label=(TextView) v.findViewById(R.id.days_count_label);
        holder.distance=(TextView) v.findViewById(R.id.distance);
        holder.left_rooms=(TextView) v.findViewById(R.id.left_rooms);
        holder.price=(TextView) v.findViewById(R.id.price);

        v.setTag(holder);

        return v;

    }

    protected void bindView(View v, Map<String, String> currentItem){

        final ViewHolder holder = (ViewHolder) v.getTag();
        applySettings(holder);



        // The "days_count_label" value goes to the days_count_label view, while the left_rooms
        // view gets the "room_left_label" text further down.
        String left_rooms=currentItem.get("days_count_label");

        holder.days_count_label.setText(left_rooms);


        String dayscountlabel=currentItem.get("room_left_label");

        String dayscount=currentItem.get("room_left");
        // The colour stays at this default unless "room_left" parses to a number below 3. For
        // example "2" gives 2.0 and the second colour; "5", null or "abc" keep the default,
        // because parseFloat throws on null or non-numeric text and the catch ignores it.
        int label_color=ColorParser.parseColor("#9a9a9a");

        try{
            if(Float.parseFloat(dayscount)<3){
                label_color=ColorParser.parseColor("#ba0d20");
            }

        }
        catch(Exception e){

        }

        holder.left_rooms.setText(dayscountlabel);
        holder.left_rooms.setTextColor(label_color);


        //JSON parsing
        String prices=currentItem.get("prices");

        Gson parser = new Gson();
        // "prices" must be a JSON object string whose "EUR" entry is a JSON string. For example
        // {"EUR":"120"} shows 120 followed by the suffix, and a missing or empty EUR entry clears
        // the price text.
        HashMap<String, String> priceMap = parser.fromJson(prices, HashMap.class );

        String price=priceMap.get("EUR");

        holder.price.setText( price!=null && price.length()>0 ? price +" \u00ef\u00bf\u00bd" :"");


        String distance=currentItem.get("distance");
        // The distance is rounded to two decimal places before " km" is appended. A non-numeric
        // value throws NumberFormatException, which is only logged, and the text stays empty.
        holder.distance.setText("");
        // The text was cleared first because the row may be recycled, so a blank or unparsable
        // distance never leaves the previous hotel's value on screen. For example "1.2345" is
        // shown as "1.23 km".
        if(Utils.isNotEmpty((distance))){

            try{
                distance=NumberUtils.round(new BigDecimal(distance),2,true).toString() ;
                holder.distance.setText(distance+" km");
            }
            catch(NumberFormatException e){
                e.printStackTrace();
            }


        }

        String title = currentItem.get("title");

        // A missing title becomes an empty string, so the row shows no text.
        if (title == null) {
            title = "";
        }

        try {
            holder.title.setText(title);
        } catch (Exception e) {

            e.printStackTrace();
        }

        String subtitleString = currentItem.get("subtitle");


        String imgSmall = currentItem.get("image");

        if (imgSmall == null) {
            imgSmall = "";
        }

        imgSmall.trim();

        // Both settings must be integer strings, or parseInt throws. For example a width of 80 and
        // a height of 60 at density 1.5 give "120x90c".
        String imageSize= String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * Utils.getDensity(mContext)))+ "x"+
                String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * Utils.getDensity(mContext)))+  "c";

        // The URL may be null or empty; showImageForEmptyUri then shows the app icon in place of a
        // photo.
        String imageUrl = currentItem.get("image");

        BitmapDrawable appIcon=ImageUtils.getAppIcon(mContext);
        // resetViewBeforeLoading blanks a recycled ImageView, so the previous hotel's picture is
        // not shown during the 500 ms delay. Images are cached on disc only, not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(appIcon)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(500)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();


        // Loading is asynchronous and bound to the target ImageView. The listeners do nothing, so
        // failures and progress have no visible effect beyond the options above.
        mImageLoader.displayImage(imageUrl, holder.smallpic, options,  new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });

    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Caches the row's child views, looked up once in newView, so binding does no findViewById
     * calls.
     */
    private static class ViewHolder {

        ImageView smallpic;
        TextView  title;
        TextView  distance;
        TextView  days_count_label;
        TextView left_rooms;
        TextView price;
        ImageView rowBg;

    }







}
