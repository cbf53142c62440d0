/*
 * Builds the navigation bar shown above a listing, with back, note and share icon buttons and a
 * logo. onCreateView parses the JSON "data" extra of the host activity's intent to get listingId.
 * It colours the note icon by whether the file cache has a "notes" entry for that id. Note and
 * share clicks go to the registered OnButtonsClickListener, while back finishes the activity. As a
 * controller event listener, event 1 re-checks the cache and recolours the note icon.
 */
package com.zentetix.framework;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;

public class CasaItDetailNavbarFragment extends Fragment implements CasaItDetailController.OnEventsChangeListener {
	private MIAFileCache cache;
	private String       listingId;

	/**
	 * May be set before or after the view exists, since clicks read it at click time; while null,
	 * note and share taps do nothing.
	 */
	private OnButtonsClickListener onButtonsClickListener;
	
	public interface OnButtonsClickListener {
		public void onButtonClick(int buttonId);
	}
	
	// ICONE WEB FONT
	private Button back;
	private Button note;
	private Button share;
	/**
	 * Captured before any highlight is applied, so onEventChanged can put back the layout's own
	 * colours; stays null if onCreateView failed earlier.
	 */
	private ColorStateList noteDefaultColors;
	
	private MIAImageView             logo;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = null;
		// Every failure below (no extras, bad JSON, a missing view) is caught and printed, leaving
		// the bar partly set up.
		try {
			view            =   inflater.inflate(R.layout.casa_it_det_navbar, container, false);
			// Empty default, so the lookups below return null instead of throwing when the parsed
			// value is not a HashMap.
			HashMap<String, Object> data = new HashMap<String, Object>(0);
			String params   =   getActivity().getIntent().getExtras().getString("data");
	        Object object   =   JSONParser.getInstance().parse(params, HashMap.class);
	        if (object instanceof HashMap) {
	            data = (HashMap<String, Object>) object;
	        }
	        
	        cache = MIAFileCache.getInstance(getActivity());
	        
	        listingId = (String) data.get("listingId");
	        
	        back    = (Button) view.findViewById(R.id.back);
	        note    = (Button) view.findViewById(R.id.note);
	        share   = (Button) view.findViewById(R.id.share);
	        logo    = (MIAImageView) view.findViewById(R.id.logo);
	        
	        // The back button uses a different icon font from note and share, so its glyph code
	        // belongs to that font.
	        back.setTypeface(FontManager.getInstance(getActivity()).getFont("webFont"));
	        note.setTypeface(FontManager.getInstance(getActivity()).getFont("FontIconCasa"));
	        share.setTypeface(FontManager.getInstance(getActivity()).getFont("FontIconCasa"));
	        
	        back.setText("\uF053");
	        note.setText("\uF002");
	        share.setText("\uF016");
	        noteDefaultColors = note.getTextColors();
	        // The note icon is turned to the highlight colour here and in onEventChanged,
	        // which restores the colours kept above when the note is gone.
	        if(cache.exist(this.listingId, "notes")){
                    note.setTextColor(ColorParser.parseColor("#FED44F"));
                }
	        note.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                                    
					// The listener gets the clicked view's id, R.id.note here and R.id.share
					// below, so one callback tells the two buttons apart.
					if(onButtonsClickListener != null){
						onButtonsClickListener.onButtonClick(v.getId());
					}
				}
			});
	        
	        share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(onButtonsClickListener != null){
						onButtonsClickListener.onButtonClick(v.getId());
					}
				}
			});
	        
	        // Back does not go through the listener; it closes the host activity directly.
	        back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});
	        
	        MIAImageView.Options options = MIAImageView.Options.getInstance();
	        options.scaleType = ImageView.ScaleType.CENTER_INSIDE;
	        // Converts 30 dp to pixels for the current screen; at density 2.0 this is 60, and the
	        // int cast drops any fraction.
	        options.fixedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
	        logo.loadImage(R.drawable.casait_logo, null, options);
		} catch (Exception e){
			e.printStackTrace();
		}
		// If inflation itself failed, an empty View is returned so the fragment still has a
		// non-null view.
		if(view == null){
			view = new View(getActivity());
		}
		return view;
	}

	public OnButtonsClickListener getOnButtonsClickListener() {
		return onButtonsClickListener;
	}

	public void setOnButtonsClickListener(OnButtonsClickListener onButtonsClickListener) {
		this.onButtonsClickListener = onButtonsClickListener;
	}

        @Override
        public void onEventChanged(int what) {
            // Any other event code is ignored.
            switch (what){
                // notes changed: refresh the note icon colour
                case 1:
                    // The view update is posted to the UI thread, so callers on any thread can
                    // fire this event; it needs the fragment to still be attached for
                    // getActivity().
                    getActivity().runOnUiThread(new Runnable(){

                        public void run() {
                            if(cache.exist(CasaItDetailNavbarFragment.this.listingId, "notes")){
                                note.setTextColor(ColorParser.parseColor("#FED44F"));
                            } else if (noteDefaultColors != null) {
                                note.setTextColor(noteDefaultColors);
                            }
                        }
                        
                    });
                    
                    break;
            }
        }
}
