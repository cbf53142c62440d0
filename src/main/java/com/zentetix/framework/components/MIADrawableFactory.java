/*
 * Builds a background drawable from CSS-like style keys, matched ignoring case: background-color,
 * hover-background-color, border-color, border-width and border-radius. getDrawable reads these
 * into local values and converts widths and radii from dip to pixels. It then builds a solid
 * GradientDrawable, and when a hover color is present it pairs that drawable with a pressed-state
 * twin in a StateListDrawable.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zentetix.framework.ColorParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MIADrawableFactory {
	
	/**
	 * 
	 * Restituisce un drawable da un set di valori, la chiave di questi valori deve piucchè altro rifarsi ad uno styling css
	 *  
	 * @param context
	 * @param drawable_values
	 * @return
	 */
	public static Drawable getDrawable(Context context,HashMap<String,Object> drawable_values){
		
		Drawable baseDrawable = null;
		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		
		// A null or empty map logs a stack trace and returns null.
		if(drawable_values==null || drawable_values.size()==0){
			try {
				throw new Exception("drawable values null or empty");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}else {
			
			//background
			String background_color = "";
			String background_pressed_color = "";
			
			//stroke
			String border_color = "";
			int border_width = 0;
			
			//corners
			int corner_radius = 0;
			
			
			Set<Map.Entry<String, Object>> entrySet = drawable_values.entrySet();
			Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
						
			while(iterator.hasNext()){
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				
				// Unknown keys and values of the wrong type are ignored, leaving the defaults of
				// empty colors and zero sizes.
				if(key.equalsIgnoreCase("background-color")){
					
					if(value instanceof String){
						background_color = (String)value;
					}
					
				}else if(key.equalsIgnoreCase("hover-background-color")){
					
					if(value instanceof String){
						background_pressed_color = (String)value;
					}
					
				}else if(key.equalsIgnoreCase("border-color")){
					
					if(value instanceof String){
						border_color = (String)value;
					}
					
				}else if(key.equalsIgnoreCase("border-width")){
					
					// A Double is truncated and a Float is rounded: 1.7 as a Double gives 1, and
					// as a Float gives 2. The result, or 0 for a non-numeric value, is then scaled
					// by display density; 2 dip on a 3.0 density screen becomes 6 pixels.
					if(value instanceof Integer){
						border_width = ((Integer)value).intValue();
					}else if(value instanceof Double){
						int tmp_base = ((Double)value).intValue();
						border_width = tmp_base;
					}else if(value instanceof Float){
						int tmp_base = Math.round(((Float)value).floatValue());
						border_width = tmp_base;
					}
					
					//converto da dip a pixel
					border_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,border_width,dm);
					
					
				}else if(key.equalsIgnoreCase("border-radius")){
										
					if(value instanceof Integer){
						corner_radius = ((Integer)value).intValue();
					}else if(value instanceof Double){
						int tmp_base = ((Double)value).intValue();
						corner_radius = tmp_base;
					}else if(value instanceof Float){
						int tmp_base = Math.round(((Float)value).floatValue());
						corner_radius = tmp_base;
					}
					
					//converto da dip a pixel
					corner_radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,corner_radius,dm);
					
				}
			}
			
			// A base drawable is built as soon as any base style value is set; with only a hover
			// color it stays null.
			if(background_color.length()>0 ||
			   border_color.length()>0 ||
			   corner_radius>0 ||
			   border_width>0){
			
				// Both gradient stops use the same color, so the fill is solid; an empty color
				// string is passed to ColorParser as it is.
				int[] colors = new int[2];
				colors[0] = ColorParser.parseColorWithAlfa(background_color);
				colors[1] = ColorParser.parseColorWithAlfa(background_color);
				
				//build base drawable				
				baseDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				((GradientDrawable)baseDrawable).setStroke(border_width, ColorParser.parseColorWithAlfa(border_color));
				((GradientDrawable)baseDrawable).setCornerRadius(corner_radius);
			}
			
			Drawable ret_drawable = baseDrawable;
			
			//pressed colored drawable
			if(background_pressed_color.length()>0){
				Drawable pressedDrawable = null;
				int[] colors = new int[2];
				colors[0] = ColorParser.parseColorWithAlfa(background_pressed_color);
				colors[1] = ColorParser.parseColorWithAlfa(background_pressed_color);
								
				// The pressed drawable reuses the border and corner radius, so only the fill
				// changes on press.
				pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				((GradientDrawable)pressedDrawable).setStroke(border_width, ColorParser.parseColorWithAlfa(border_color));
				((GradientDrawable)pressedDrawable).setCornerRadius(corner_radius);
				
				StateListDrawable d = new StateListDrawable();						
				// The not-pressed state shows the base drawable and the pressed state shows the
				// hover one.
				d.addState(new int[]{-android.R.attr.state_pressed}, baseDrawable);
				d.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				
				ret_drawable = d;
			}
			
			return ret_drawable;
		}
	}
	
}
