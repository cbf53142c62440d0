/*
 * Builds side-menu rows whose colours, fonts, icons and selection highlight are driven by keys in
 * IPConstants.app_settings. The constructor used decides the data source: getView reads
 * SectionListItem maps from mObjDataSet when mFao is empty, and ConcurrentHashMaps from mDataSet
 * otherwise. newView inflates a row once and caches its views in a ViewHolder with layout-wide
 * settings applied, while setCustomView paints the row background by view type and bindView sets
 * title, icon and styling on each bind. The row whose position equals selected_position gets the
 * selected background, indicator and selected font styles.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.utils.Debug;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class SlidingMenuArrayAdapter extends CustomArrayAdapter {
	/**
	 * Chooses the data source in getView; the first constructor leaves it at its initial value.
	 */
	private String mFao = "";
	AppPreference mAppPreference;
	private Bitmap row_indicator_image;
	
	private int selected_position = 0;
	/**
	 * Position of the row being bound, recorded by getView because bindView takes no position, so
	 * bindView is only correct when called through getView.
	 */
	private int actual_pos = 0;
	/**
	 * One background per view type, indexed by getItemViewType; init replaces both from settings.
	 */
	private ColorDrawable[] menuRowColors = {new ColorDrawable(Color.WHITE), new ColorDrawable(Color.WHITE)};
	private ImageManager im;
	

	public SlidingMenuArrayAdapter(Context context, int res, CopyOnWriteArrayList<SectionListItem> mDataSet) {
		super(context, res, mDataSet);
		Debug.log("### instantiating SlidingMenuArrayAdapter 2");
		im = new ImageManager(context);
		init();
	}
	

	public SlidingMenuArrayAdapter(Context context, int res, CopyOnWriteArrayList<ConcurrentHashMap<String,String>> mDataSet, String fao, int selected_position) {
		super(context, res, mDataSet, "");
		Debug.log("### instantiating SlidingMenuArrayAdapter 1");
		this.selected_position = selected_position;
		im = new ImageManager(context);
		mFao = fao;
		init();
	}
	@Override
	public void init() {
		String ROW_COLOR = "app_std_menu_row_table_color";		
		String ROW_ALTERNATE_COLOR = "app_std_menu_row_table_alternate_color";

		Debug.log("#@@ ROW_COLOR : "+ROW_COLOR);
		Debug.log("#@@ ROW_ALTERNATE_COLOR : "+ROW_ALTERNATE_COLOR);
									
		// Both row types default to white when their key is absent.
		int[] colors = {Color.WHITE, Color.WHITE};
		
		// first color is pair rows, second odd; "clear" means transparent
		if (IPConstants.app_settings.containsKey(ROW_COLOR)) {
			// A value of "clear", in any case, gives 0, an ARGB colour with zero alpha, so the row
			// is transparent; any other value is parsed as a colour.
			colors[0] = IPConstants.getKeySafely(ROW_COLOR).equalsIgnoreCase("clear") ? 0 : ColorParser.parseColor(IPConstants.getKeySafely(ROW_COLOR));
		}
		if (IPConstants.app_settings.containsKey(ROW_ALTERNATE_COLOR)) {
			colors[1] =  IPConstants.getKeySafely(ROW_ALTERNATE_COLOR).equalsIgnoreCase("clear")  ? 0 : ColorParser.parseColor(IPConstants.app_settings.get(ROW_ALTERNATE_COLOR));
		}
		
		menuRowColors = new ColorDrawable[]{new ColorDrawable(colors[0]), new ColorDrawable(colors[1])};		
				
		

		mAppPreference = AppPreference.getInstance(mContext);
		
		Debug.log("### printing dataSet");
		
		for (int i = 0; i < mDataSet.size(); i++) {
			ConcurrentHashMap<String, String> hashMap = mDataSet.get(i); 
			Set<Map.Entry<String, String>> hashSet = hashMap.entrySet();			
			Debug.log("\t### item("+i+")");			
			for (Map.Entry<String, String> entry : hashSet) {
			    Debug.log("\t\t### " + entry.getKey() + ", " + entry.getValue());
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must be set before setCustomView and bindView run below, since bindView compares it with
		// selected_position.
		actual_pos = position;
		View view = null;
		if( convertView == null ){
			view = newView(parent);
		}else{
			view = convertView;
		}
		// Index into menuRowColors, which has two entries; any other type throws in setCustomView,
		// is caught there and leaves the background unchanged.
		int type = getItemViewType(position);
		Debug.log("### mFao : "+mFao);
		if(Utils.isEmpty(mFao)){
			SectionListItem sectItem = (SectionListItem) mObjDataSet.get(position);
            Map<String, String> currentItem = sectItem.map;
            if(currentItem != null){
            	 setCustomView(view, type, currentItem);
            }
		} else {
			ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
			if(currentItem != null){
				setCustomView(view, type, currentItem);
			}
		}
		return view;
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> currentItem) {
		ViewHolder holder = (ViewHolder) v.getTag();
		
		if( menuRowColors.length > 0  ){
			try {
				ColorDrawable color = menuRowColors[type];
				// The same ColorDrawable instance is set on every row of this type, so this alpha
				// applies to all of them.
				color.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(color);				
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	    bindView(v, currentItem);	
	}

	@Override
	protected View newView(ViewGroup parent) {
		View view = mInflater.inflate(mRowLayout, parent, false);
		ViewHolder holder = new ViewHolder();
		 try {
			 holder.icon = (ImageView) view.findViewById(R.id.row_icon);
			 holder.tvViewName = (TextView) view.findViewById(R.id.row_title);
			 holder.rowContainer = (LinearLayout) view.findViewById(R.id.row_layout);
			 holder.selection_container = (LinearLayout) view.findViewById(R.id.selection_container);
			 holder.row_indicator = (ImageView) view.findViewById(R.id.row_indicator);
			 
				// Normal font applied at inflation; bindView sets the font again on every bind to
				// match the selection state.
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_android")) {
					Typeface tvTitleTypeface = null;
					tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_menubar_title_table_font_android"));
										
					holder.tvViewName.setTypeface(tvTitleTypeface);
				}	
				
				int left_margin = 0;
				if(IPConstants.app_settings.containsKey("app_std_menubar_title_margin_left")){
					// A non-numeric value throws NumberFormatException, which skips the margin and
					// font size below; the value is used as pixels.
					left_margin = Integer.valueOf(IPConstants.getKeySafely("app_std_menubar_title_margin_left"));
				}
				
				// The cast requires the container's parent to be a LinearLayout; otherwise the
				// exception is caught below.
				LinearLayout.LayoutParams selectionParams = (LinearLayout.LayoutParams) holder.selection_container.getLayoutParams();
				selectionParams.setMargins(left_margin, 0, 0, 0);
				holder.selection_container.setLayoutParams(selectionParams);
				
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_size")) {
					holder.tvViewName.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_menubar_title_table_font_size")));
				}	
				
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tagged outside the try so setCustomView and bindView find a holder even when styling
		// failed.
		view.setTag(holder);
		return view;
	}
	
	@Override
	protected void bindView(View view, Map<String, String> currentItem) {
		 try {
			ViewHolder holder = (ViewHolder) view.getTag();
			 // set name of the view 
			String titleKey = currentItem.get("title_key");
			// The title key is itself a settings key; if it maps to nothing, the raw key is shown,
			// e.g. "menu_home" with no setting displays "menu_home".
			String titleValue = IPConstants.getKeySafely(titleKey);
			if(titleValue != null && titleValue.length() > 0){
				holder.tvViewName.setText(titleValue);
			} else {
				holder.tvViewName.setText(titleKey);
			} 
			
			String iconKey = currentItem.get("icon_key");
			
			// Stays null when no tint colour is set, and that null is passed on to getMaskedImage.
			int colors[] = null;
				
			if(IPConstants.app_settings.containsKey("navigation_icon_tint_color")){
				String str = IPConstants.getKeySafely("navigation_icon_tint_color");
				if(StringUtils.isNotEmpty(str)){
					int color = ColorParser.parseColor(IPConstants.getKeySafely("navigation_icon_tint_color"));
					colors = new int[]{color, color};
				}
			}
			
			Drawable ico = BitmapLoader.getMaskedImage(IPConstants.getKeySafely(iconKey), mContext, colors);
			
			
			 if(ico != null){
				 holder.icon.setImageDrawable(ico);
			 }
			 
			 // A value of "NO", in any case, hides the icon.
			 if(IPConstants.app_settings.containsKey("app_std_sidemenu_use_icon") && 
					 IPConstants.getKeySafely("app_std_sidemenu_use_icon").compareToIgnoreCase("NO") == 0){
				 holder.icon.setVisibility(View.GONE);
			 }


			 // Looked up on every bind; the indicator view is hidden when the image is absent.
			 row_indicator_image = im.getImageF("app_std_side_menu_row_indicator");
			 
			 if( row_indicator_image == null){
				 holder.row_indicator.setVisibility(View.GONE);
			 } else {
				holder.row_indicator.setImageBitmap(row_indicator_image); 
			 }
			 
			 if(actual_pos == selected_position){
				 
				 LayerDrawable bg_drawable = null;
				 
				 if(IPConstants.app_settings.containsKey("app_std_side_menu_item_selected_bg_color")){
					 // Left null when the key is missing, which clears any background on the
					 // container.
					 bg_drawable = StyleJSONParser.parseJSONShape(getContext(), "app_std_side_menu_item_selected_bg_color");
				 }
				 holder.selection_container.setBackgroundDrawable(bg_drawable);
				 
				 holder.row_indicator.setVisibility(View.VISIBLE);
				 
				 if(IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_android_selected")){
					 Typeface tvTitleTypeface = null;
					tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_menubar_title_table_font_android_selected"));
					
					holder.tvViewName.setTypeface(tvTitleTypeface);
				}
				 
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_color_selected")) {
					holder.tvViewName.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_menubar_title_table_font_color_selected")));
				}
						 
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_size_selected")) {
					holder.tvViewName.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_menubar_title_table_font_size_selected")));
				}
			 } else {
				 // Unselected rows reset background, indicator and normal font styles, so a
				 // recycled view that was once selected loses its highlight.
				 holder.selection_container.setBackgroundDrawable(null);
				 holder.row_indicator.setVisibility(View.GONE);
				 
				 if(IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_android")){
					 Typeface tvTitleTypeface = null;
					tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_menubar_title_table_font_android"));
					
					holder.tvViewName.setTypeface(tvTitleTypeface);
				}
				 
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_color")) {
					holder.tvViewName.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_menubar_title_table_font_color")));
				}
						 
				if (IPConstants.app_settings.containsKey("app_std_menubar_title_table_font_size")) {
					holder.tvViewName.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_menubar_title_table_font_size")));
				}
			 }
			 
			 // Stored under its own tag key so the default tag keeps the ViewHolder.
			 view.setTag(R.id.uniqueid, currentItem.get("instance_id"));			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object resolveLayoutItems(Object holder, View view) {
		return null;
	}
	
	
	/**
	 * Caches the row's child views found in newView so each bind avoids repeated findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		ImageView icon;	
		ImageView row_indicator;			
		TextView tvViewName;
		
		LinearLayout selection_container;
		LinearLayout rowContainer;		
	}


	public int getSelected_position() {
		return selected_position;
	}


	/**
	 * Takes effect only when rows are next bound through getView.
	 */
	public void setSelected_position(int selected_position) {
		this.selected_position = selected_position;
	}

}
