/*
 * Renders point-of-interest rows, each a ConcurrentHashMap of strings, in a list. newView inflates
 * the row layout, caches its child views in a ViewHolder stored as the view's tag, and applies
 * fonts, sizes, colors and picture size from IPConstants.app_settings. getView reuses or creates a
 * row; setCustomView then styles it by view type (colors, backgrounds, icons), and bindView fills
 * in text, distance and thumbnail. init, called by both constructors, loads the optional location
 * icons and takes one GPS reading, which bindView uses to compute missing distances.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.text.WordUtils;

public final class LocationsPOIArrayAdapter extends CustomArrayAdapter {
	
	/**
	 * Returns null because ViewHolder setup happens in newView instead.
	 */
	@Override
	public Object resolveLayoutItems(Object holder,View layout){
		return null;
	}
	
	/**
	 * Child views of one inflated row, filled once in newView and reached afterwards through the
	 * view's tag.
	 */
	private static class ViewHolder {
		
		public ImageView smallpic;
		public TextView title;
		public TextView subtitle;
		public TextView location;
		public ImageView rowBg;
		public ImageView cityIcon;
		public AwesomeTextView cityTvIcon;
		public ImageView disclosureIcon;
		public FrameLayout rowContainer;
		public TableLayout tableLabel;
		public TextView distance;
	}
	
	/**
	 * Index 0 holds the main location icon and index 1 the optional alternate; setCustomView picks
	 * an entry by row view type.
	 */
	private ArrayList<BitmapDrawable> locationIcons = new ArrayList<BitmapDrawable>();
	
	/**
	 * A {lat, lng} pair read once in init; bindView uses it to compute distances and hides the
	 * distance view when both values are 0.
	 */
	double[] coordinates=null;
	
	/**
	 * Creates a new {@code ArrayAdapter} for locations.
	 * 
	 * @param context
	 * @param resource
	 * @param dataSet
	 * @see ArrayAdapter
	 */

	public LocationsPOIArrayAdapter(Context context, int resource, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		// Passes an empty string as the last superclass argument.
		super(context, resource, dataSet,"");
		
		// init runs after the superclass constructor, so the hasLabelImage and mContext values it
		// reads are already set.
		init();
		
	}
	
	
	
	public LocationsPOIArrayAdapter(Context context, int resource, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
			boolean get_gps,boolean ONLY_MKT_IF_NO_GPS, GPSTracker gps) {
		// The GPS flags and tracker go to the superclass; init then reads coordinates through
		// getGPS.
		super(context, resource, dataSet,get_gps,ONLY_MKT_IF_NO_GPS,gps,"");
		init();
	}
	

	@Override
	public void init() {

		// Image icons are loaded only when rows use a label image; otherwise setCustomView shows a
		// font icon instead.
		if(this.hasLabelImage){//optional
			//load locationIcons
			locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.getKeySafely("app_location_svc_ico"), this.mContext));
			//alternate icon for the multi icon switch
			if(IPConstants.app_settings.containsKey("app_location_svc_ico_alternate"))
				locationIcons.add((BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_location_svc_ico_alternate"), this.mContext));
		}
		
		
		
		// A single snapshot: every row bound later measures its distance from this position, not
		// from live updates.
		coordinates=this.getGPS();
		
		
				
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

		View v;

		// Inflates a new row only when there is no recycled view; a recycled view already carries
		// its ViewHolder tag.
		if (convertView == null) {
			v = newView(parent);
		} else {
			v = convertView;
		}
		// The view type indexes the per-type color arrays, backgrounds, disclosure icons and
		// location icons.
		int type = getItemViewType(position);
		
		setCustomView(v, type, currentItem);

		return v;
	}

	/**
	 * 
	 * @param view
	 * @param type
	 * @param currentItem
	 */
	@Override
	protected void setCustomView(View view, int type,
			Map<String, String> currentItem) {
		

		try {

			// The tag is set by newView, so this works only for views that newView created.
			final ViewHolder holder = (ViewHolder) view.getTag();

			try{

				//title
				holder.title.setTextColor(title_colors[type]);
				//subtitle
				holder.subtitle.setTextColor(subtitle_colors[type]);
				//location
				holder.location.setTextColor(label_colors[type]);
				// Label icon colors come from a list, while the text colors come from arrays
				// indexed the same way.
				holder.cityTvIcon.setTextColor(listLabelColors.get(type));//icons

			}catch(Exception e){
				e.printStackTrace();
			}
			
			//set distance background custom or from settings
			if(this.distanceBg!=null){
						
				//set single bg
				holder.distance.setBackgroundDrawable(this.distanceBg);
				
			}else if(IPConstants.app_settings.containsKey("app_std_distance_border_radius") && IPConstants.app_settings.containsKey("app_std_distance_bg_color") && IPConstants.app_settings.containsKey("app_std_distance_border_color")){
				
				// Used only when all three settings exist; a radius that fails to parse throws
				// NumberFormatException, which the outer catch takes, skipping the rest of styling
				// and binding.
				float distance_border_radius = Float.parseFloat(IPConstants.app_settings.get("app_std_distance_border_radius"));
				int distance_bg_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_bg_color"));
				int distance_border_color =  ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_border_color"));
				
				// Builds a shape with the configured corner radius, fill and a border of width 1.
				GradientDrawable shapedDrawable =  CustomGradientDrawable.getShapedDrawable(distance_border_radius, distance_bg_color,distance_border_color,1,null);
				holder.distance.setBackgroundDrawable(shapedDrawable);
				
			}
			
			//set row background
			if(rowBackgrounds.size()>0){
				// A per-type background image is used when present; a null entry falls back to the
				// type's colored drawable with the adapter alpha.
				BitmapDrawable dw = rowBackgrounds.get(type);
				if(dw!=null){
					holder.rowBg.setImageDrawable(dw);
				}else{
					//or show as fallback a colored background
					ColorDrawable d = this.colorDrawables[type];
					// Applies the adapter alpha to the shared per-type ColorDrawable before it is
					// used as the row background.
					d.setAlpha(this.alpha);
					
					holder.rowContainer.setBackgroundDrawable(d);
					
				}
			}else{
				ColorDrawable d = this.colorDrawables[type];
				d.setAlpha(this.alpha);
				holder.rowContainer.setBackgroundDrawable(d);
				
			}

			if(disclosureIcons.size()>0){
				// The disclosure icon is chosen per view type, in the same way as the row
				// backgrounds.
				holder.disclosureIcon.setImageDrawable(disclosureIcons.get(type));
			}

			//cityIcon
			if(this.hasLabelImage && locationIcons.size() > 0){
				// Uses the loaded image icon when one exists; otherwise the font icon is used and
				// sized to 12.
				holder.cityIcon.setImageDrawable(locationIcons.get(type));
			}else{
				holder.cityTvIcon.setIconByKey("icon_marker_location");
				holder.cityTvIcon.setIconSize(12);//hard coded
			}



			// Data binding runs last, after all type-dependent styling.
			bindView(view,currentItem);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		
	}


	@Override
	protected View newView(ViewGroup parent) {
		
		// attachToRoot is false, so the parent's layout parameters apply but the list adapter view
		// does the attaching.
		View v = mInflater.inflate(mRowLayout, parent, false);
		
		try {

				final ViewHolder holder = new ViewHolder();

				// init fields used by Locations Table
				holder.smallpic = (ImageView) v.findViewById(R.id.smallpic);
				holder.title = (TextView) v.findViewById(R.id.name);
				holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
				holder.location = (TextView) v.findViewById(R.id.location);
				holder.cityIcon = (ImageView) v.findViewById(R.id.icon_1);
				holder.cityTvIcon = (AwesomeTextView) v.findViewById(R.id.tvicon_1);
				holder.disclosureIcon = (ImageView) v.findViewById(R.id.disclosure_icon);

				holder.rowContainer = (FrameLayout)v.findViewById(R.id.row_layout);
				holder.rowBg = (ImageView)v.findViewById(R.id.row_bg);

				holder.distance = (TextView)v.findViewById(R.id.distance);
				holder.tableLabel = (TableLayout)v.findViewById(R.id.row_details);

				
				// Font and text size are each optional settings, but the title color below is
				// always applied.
				if(IPConstants.app_settings.containsKey("app_std_title_table_font_android")){
					FontManager fontManager=FontManager.getInstance(this.mContext);
					Typeface tvTitleTypeface = fontManager.getFont(IPConstants.app_settings.get("app_std_title_table_font_android"));
					holder.title.setTypeface(tvTitleTypeface);
				}
				if(IPConstants.app_settings.containsKey("app_std_title_table_size")){
					holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_table_size")));
				}
				holder.title.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_title_table_color")));

				if(IPConstants.app_settings.containsKey("app_std_subtitle_table_font_android")){
					FontManager fontManager=FontManager.getInstance(this.mContext);
					Typeface tvSubtitleTypeface = fontManager.getFont(IPConstants.app_settings.get("app_std_subtitle_table_font_android"));
					holder.subtitle.setTypeface(tvSubtitleTypeface);
				}
				if(IPConstants.app_settings.containsKey("app_std_subtitle_table_size")){
					holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_table_size")));
				}
				holder.subtitle.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_table_color")));

				if(IPConstants.app_settings.containsKey("app_std_label_table_font_android")){
					FontManager fontManager=FontManager.getInstance(this.mContext);
					Typeface tvHeaderTypeface = fontManager.getFont(IPConstants.app_settings.get("app_std_label_table_font_android"));
					holder.location.setTypeface(tvHeaderTypeface);
				}

				// Width and height settings are multiplied by mDensity and rounded to pixels, e.g.
				// 70 at density 2.0 gives 140 px.
				LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*mDensity),Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*mDensity));
				holder.smallpic.setLayoutParams(pictureParams);

				// Set last, so if a setting fails to parse above, the row is returned without a
				// ViewHolder tag.
				v.setTag(holder);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		
		return v;
	}
	
	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		
		try {

				final ViewHolder holder = (ViewHolder) view.getTag();

				//set data defensively
				
				String title = currentItem.get("name");
				// An empty name hides the title entirely rather than showing a blank line.
				if(Utils.isEmpty(title)){
					holder.title.setVisibility(View.GONE);
				}else{
					
					holder.title.setVisibility(View.VISIBLE);
					// Uppercasing applies only when the setting equals "YES", ignoring case.
					if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase")){
						String uppercase=IPConstants.getKeySafely("app_std_title_table_uppercase");
						if(uppercase.equalsIgnoreCase("YES")){
							holder.title.setText(title.toUpperCase());
						}else{
							holder.title.setText(title);
						}
					}else{
						holder.title.setText(title);
					}
				}

				// The address is trimmed and then word-capitalized, so "main street" is shown as
				// "Main Street".
				String subtitle =  currentItem.get("address").trim();
				
				if(Utils.isEmpty(subtitle)){
					holder.subtitle.setVisibility(View.GONE);
				}else{
					//subtitle
					holder.subtitle.setText(WordUtils.capitalize(subtitle));
					holder.subtitle.setVisibility(View.VISIBLE);
				}

				String location = currentItem.get("city").trim();

				// An empty city hides the label together with both kinds of city icon.
				if(Utils.isEmpty(location)){
					holder.location.setVisibility(View.GONE);
					holder.cityIcon.setVisibility(View.GONE);
					holder.cityTvIcon.setVisibility(View.GONE);
				}else{

					holder.location.setText(WordUtils.capitalize(location));
					
					// hasLabelImage decides between the image icon and the font icon; the two are
					// never shown together.
					if(this.hasLabelImage){
						holder.cityIcon.setVisibility(View.VISIBLE);
						holder.cityTvIcon.setVisibility(View.GONE);
					}else{
						//show alternative label as AwesomeTextView
						holder.cityIcon.setVisibility(View.GONE);
						holder.cityTvIcon.setVisibility(View.VISIBLE);
						holder.location.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						holder.cityTvIcon.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					}
					holder.location.setVisibility(View.VISIBLE);
				}
				
				//calculate distance if possible
				
				if(coordinates!=null && coordinates.length==2 && coordinates[0]==0 && coordinates[1]==0){
					// A {0, 0} pair is taken as having no position, so the distance is hidden;
					// with null coordinates the view keeps its previous visibility.
					holder.distance.setVisibility(View.GONE);
				}else if(coordinates!=null && coordinates.length==2){
					holder.distance.setVisibility(View.VISIBLE);
				}
				
				//check for distance otherwise calculate it
				if(!currentItem.containsKey("distance") || Utils.isEmpty(currentItem.get("distance")) || currentItem.get("distance").equals("0") || currentItem.get("distance").equals("0.0") || currentItem.get("distance").equals("0.00")){
					// Runs when the distance is missing, empty, "0", "0.0" or "0.00"; the result
					// is written back into the row, so later binds reuse it, and any failure
					// leaves the old value.
					try{
						double dist = Utils.calculateDistance(coordinates[0], coordinates[1], Double.parseDouble(currentItem.get("lat")), Double.parseDouble(currentItem.get("lng")));
						currentItem.remove("distance");
						currentItem.put("distance", String.valueOf(dist));
					}catch(Exception e){e.printStackTrace();}
				}
				
				String distance = currentItem.get("distance");
				
				if(distance!=null && distance.length()>0){
					try {
						// Rounds the value to two decimal places with NumberUtils and shows it
						// with a " Km" suffix; unparsable text shows an empty label.
						BigDecimal dist = NumberUtils.round(new BigDecimal(distance), 2, true);
						distance = dist.toString();
						holder.distance.setText(distance+" Km");
					}catch(NumberFormatException nfe){
						nfe.printStackTrace();
						holder.distance.setText("");
					}
				}else{
					holder.distance.setText("");
				}
				
				//standard distance extra params
				if(holder.distance.getVisibility()==View.VISIBLE){
					
					// Distance color and size settings apply only while the distance view is
					// visible.
					if(IPConstants.app_settings.containsKey("app_std_distance_color")){
						int distance_color =  ColorParser.parseColor(IPConstants.app_settings.get("app_std_distance_color"));
						holder.distance.setTextColor(distance_color);
					}
					
					if(IPConstants.app_settings.containsKey("app_std_distance_size")){
						holder.distance.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_distance_size")));
					}
				}
				
				// Stays empty when the row has no image, so the loader shows the app icon
				// configured for an empty URI.
				String imageUrl = "";
				String uniqueid = currentItem.get("uniqueid").trim();
				String imgSmall = currentItem.get("image").trim();

				if(imgSmall.length() > 0){
					
					String dimensions = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width"))*mDensity))+"x"+String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height"))*mDensity))+"c";
					
					// The URL is base_cdn, then userid, then "/70x70c/", then the image file name.
					imageUrl = IPConstants.getKeySafely("base_cdn")+IPConstants.getKeySafely("userid")+"/"+"70x70c"+"/"+imgSmall;//fixed at 70x70c
					
					//standard extra params
					if(!IPConstants.getKeySafely("app_std_img_border_color").equalsIgnoreCase("clear")){
						int img_border_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color"));
						holder.smallpic.setBackgroundColor(img_border_color);
					}else{
						holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
					}
				}else{
					holder.smallpic.setBackgroundColor(Color.TRANSPARENT);
				}
				
				//default icon
				BitmapDrawable appIcon = ImageUtils.getAppIcon(mContext);
				// Shows the app icon for an empty URI, clears the view before loading, waits 500
				// ms, and caches on disk but not in memory.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(appIcon)
				                .resetViewBeforeLoading(true)
								.delayBeforeLoading(500)
				                .cacheInMemory(false)
				                .cacheOnDisc(true)
				                .build();
				
				// All loading and progress callbacks are empty, so the image options alone govern
				// what is shown.
				mImageLoader.displayImage(imageUrl, holder.smallpic,options,new ImageLoadingListener() {
		              
					@Override
					public void onLoadingStarted(String uri, View view) {}
		            
					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {}

					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {}
					
					@Override
					public void onLoadingCancelled(String uri, View view) {}
					
		        },new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,int current, int total) {}
				});

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	
	
	}
