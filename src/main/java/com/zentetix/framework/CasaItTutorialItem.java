/*
 * Shows one tutorial page: an image loaded from a path, with a caption or, on the last page, a
 * close button in its place. The setters are called before the fragment is shown. The three values
 * are saved in the instance state and restored in onCreate, so a recreated fragment keeps them.
 * Tapping close finishes the hosting activity.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CasaItTutorialItem extends Fragment {

	private boolean is_last = false;
	private String image_path = "";
	private String text = "";
	
	private Button close;

	private MIAImageView image;
	private TextView txt;

	/**
	 * The options object comes from getInstance, and onCreateView writes width, placeholder and
	 * scale type into it before each load.
	 */
	private MIAImageView.Options options = MIAImageView.Options.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved values are restored only on recreation; on first creation the values given
		// through the setters stay in place.
		if (savedInstanceState != null) {
			is_last = savedInstanceState.getBoolean("is_last", is_last);
			image_path = savedInstanceState.getString("image_path");
			text = savedInstanceState.getString("text");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_last", is_last);
		outState.putString("image_path", image_path);
		outState.putString("text", text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.casa_it_tutorial_item, container, false);

		// The image is fixed to the screen width and center-cropped, with a placeholder shown
		// while it loads.
		options.fixedWidth = Utils.getDisplayWidth(getActivity());
		options.placeholder = R.drawable.placeholder_img;
		options.scaleType = ImageView.ScaleType.CENTER_CROP;

		image = (MIAImageView) view.findViewById(R.id.image);
		txt = (TextView) view.findViewById(R.id.text);
		close = (Button) view.findViewById(R.id.closeButton);


		// Visibility changes only for the last page; other pages keep the layout's defaults for
		// the text and the button.
		if(is_last) {
			
			txt.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}

		// The text is set even when it has been hidden.
		txt.setText(text);

		image.loadImage(image_path, null, options);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing finishes the whole tutorial activity, not just this page.
				getActivity().finish();
			}
		});

		return view;
	}


	public boolean isIs_last() {
		return is_last;
	}

	public void setIs_last(boolean is_last) {
		this.is_last = is_last;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
