/*
 * Builds one tutorial page entirely in code, as an image and two text views inside a
 * RelativeLayout, without an XML layout. The setters supply the image key, text, subtitle and a
 * layout type. getTutorialView reads these once, when onCreateView runs, so they must be set
 * before the fragment's view is created; later changes do not reach a view that is already built.
 * The layout type picks one of three arrangements of the same three views. Text colours,
 * background colour and font come from configuration keys.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialFragment extends Fragment {
	/**
	 * Layout types read by getTutorialView: 1 and 2 select their own branches, while 0 and any
	 * other value fall through to the text-first arrangement.
	 */
	public static final int TYPE_TEXT_FIRST = 0;
	public static final int TYPE_IMAGE_FIRST = 1;
	public static final int TYPE_IMAGE_MATCH = 2;
	
	/**
	 * Defaults to the full-screen image layout, in which both text views are hidden.
	 */
	private int tutorial_type=TYPE_IMAGE_MATCH;
	private String text_s="";
	private String subtitle_s="";
	private String image_s="";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getTutorialView();
    }
    private View getTutorialView(){
    	
    	RelativeLayout view=new RelativeLayout(getActivity());
    	ImageView image=new ImageView(getActivity());
    	// These fixed ids exist so that the RelativeLayout rules below (BELOW, ABOVE) can refer to
    	// sibling views, so the three ids must stay distinct.
    	image.setId(23232);
    	TextView text=new TextView(getActivity());
    	text.setId(343434);
    	TextView subtitle=new TextView(getActivity());
    	subtitle.setId(565656);
    	
    	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	image.setBackgroundColor(Color.WHITE);
    	ImageManager im=new ImageManager(getActivity());
    	Bitmap bitmap=im.getImageF(image_s);
    	image.setImageBitmap(bitmap);
    	text.setText(text_s);
    	text.setGravity(Gravity.CENTER_VERTICAL);
    	
  		// Both text views share this foreground colour, background colour and font, each taken
  		// from a configuration key; the platform white and black are passed as the second argument
  		// of each parse.
  		int text_color=ColorParser.parseColor(IPConstants.getKeySafely("app_std_tutorial_subtitle_color_workout"), getResources().getColor(android.R.color.white));
		int text_bg_color=ColorParser.parseColor(IPConstants.getKeySafely("app_std_tutorial_container_description_color_workout"), getResources().getColor(android.R.color.black));
		
		text.setBackgroundColor(text_bg_color);
		text.setTextColor(text_color);
		FontManager fm=FontManager.getInstance(getActivity());
		Typeface font = fm.getFont(IPConstants.getKeySafely("app_std_tutorial_subtitle_font_workout"));
		text.setTypeface(font);
		// Converts 10 dp to pixels for the current screen, for example 20 px at a density of 2.0,
		// and uses it as equal padding on all four sides of both text views.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        //DA PARAMETRIZZARE
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		
		subtitle.setText(subtitle_s);
		subtitle.setGravity(Gravity.CENTER_VERTICAL);
		subtitle.setBackgroundColor(text_bg_color);
		subtitle.setTextColor(text_color);
		subtitle.setTypeface(font);
        subtitle.setPadding(padding, padding, padding, padding);
        //DA PARAMETRIZZARE
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		
        
        // These calls replace the CENTER_VERTICAL gravity set above, so the final gravity of both
        // text views is horizontal centring only.
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
        
		if(tutorial_type==TYPE_IMAGE_FIRST){
			// The image takes two thirds of the screen height, with the integer division done
			// first: a 1920 px screen gives (1920/3)*2 = 1280 px, and a 1000 px screen gives 333*2
			// = 666 px. The text sits below the image and the subtitle below the text.
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (getActivity().getResources().getDisplayMetrics().heightPixels/3)*2);
	        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        image_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        text_params.addRule(RelativeLayout.BELOW, image.getId());
	        text.setLayoutParams(text_params);
	        subtitle_params.addRule(RelativeLayout.BELOW, text.getId());
	        subtitle.setLayoutParams(subtitle_params);
	        image.setLayoutParams(image_params);
	        
		}
		else if(tutorial_type==TYPE_IMAGE_MATCH){

			// The image fills the whole page and the text and subtitle are anchored at the bottom,
			// subtitle last, but both are set to GONE so only the image shows.
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        image_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        text_params.addRule(RelativeLayout.ABOVE, subtitle.getId());
	        text.setLayoutParams(text_params);
	        subtitle_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        subtitle.setLayoutParams(subtitle_params);
	        text.setVisibility(View.GONE);
	        subtitle.setVisibility(View.GONE);
	        image.setLayoutParams(image_params);
	        
		}
		else{
			// In the text-first arrangement the text sits at the top with the subtitle below it.
			// Each is one third of the screen height tall and only as wide as its content, and the
			// image fills what remains below them.
			RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (getActivity().getResources().getDisplayMetrics().heightPixels/3));
	        RelativeLayout.LayoutParams subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (getActivity().getResources().getDisplayMetrics().heightPixels/3));
	        
	        text_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        text.setLayoutParams(text_params);
	        subtitle_params.addRule(RelativeLayout.BELOW, text.getId());
	        subtitle.setLayoutParams(subtitle_params);
	        image_params.addRule(RelativeLayout.BELOW, subtitle.getId());
	        image.setLayoutParams(image_params);
		}

		// Children added later draw on top, so the image goes in first and the text views can sit
		// over it in the full-screen layout.
		view.addView(image);
		view.addView(text);
		view.addView(subtitle);
		
    	return view;
    }
	public String getText_s() {
		return text_s;
	}
	public void setText_s(String text_s) {
		this.text_s = text_s;
	}
	
	
	public String getSubtitle_s() {
		return subtitle_s;
	}
	public void setSubtitle_s(String subtitle_s) {
		this.subtitle_s = subtitle_s;
	}
	public String getImage_s() {
		return image_s;
	}
	public void setImage_s(String image_s) {
		this.image_s = image_s;
	}
	public void setTutorial_type(int tutorial_type) {
		this.tutorial_type = tutorial_type;
	}
	/**
	 * Accepts the type as a string; if it does not parse as an integer, the exception is swallowed
	 * and the previous type is kept, so "abc" leaves TYPE_IMAGE_MATCH in place.
	 */
	public void setTutorial_type(String tutorial_type) {
		try{
			this.tutorial_type = Integer.parseInt(tutorial_type);
		}
		catch(Exception ex){
			
		}
	}
	
}
