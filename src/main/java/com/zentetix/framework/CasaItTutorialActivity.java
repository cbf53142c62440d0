/*
 * Shows a swipeable tutorial whose pages come from the JSON "controller_args" extra, with a circle
 * indicator placed over the pager. prepareTutorialFragments reads the "tutorial_pages" list,
 * chooses an asset folder from the display ratio, and builds one CasaItTutorialItem per page with
 * only the last one flagged. The adapter serves that prebuilt list to the pager. The pager's
 * change listener forwards every page event to indicatorListener.
 */
package com.zentetix.framework;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class CasaItTutorialActivity extends FragmentActivity {

	private HackyViewPager viewPager;
	private CirclePageIndicator indicator;

	private String density_suf;

	/**
	 * getItem returns the stored fragment instances rather than new ones, and getCount reports 0
	 * when the list is null.
	 */
	public class CitTutorialFragmentAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> tutorials = new ArrayList<Fragment>();

		public CitTutorialFragmentAdapter(FragmentManager fm, ArrayList<Fragment> tutorials) {
			super(fm);
			this.tutorials = tutorials;
		}

		@Override
		public Fragment getItem(int position) {
			return tutorials.get(position);
		}

		@Override
		public int getCount() {
			return tutorials==null?0:tutorials.size();
		}

		public ArrayList<Fragment> getTutorials() {
			return tutorials;
		}

		public void setTutorials(ArrayList<Fragment> tutorials) {
			this.tutorials = tutorials;
		}
	}

	private ViewPager.SimpleOnPageChangeListener indicatorListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.casa_it_tutorial);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		indicator.setFillColor(Color.LTGRAY);
		indicator.setStrokeColor(Color.LTGRAY);
		// The stroke width is 2dp converted to pixels for this screen's density.
		indicator.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,  getResources().getDisplayMetrics()));

		indicatorListener = new ViewPager.SimpleOnPageChangeListener();

		ArrayList<Fragment> tut = prepareTutorialFragments();
		CitTutorialFragmentAdapter adapter = new CitTutorialFragmentAdapter(getSupportFragmentManager(), tut);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				indicatorListener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicatorListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				indicatorListener.onPageScrollStateChanged(state);
			}
		});

		RelativeLayout.LayoutParams indicator_params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();

		// Integer division runs first, so a height of 1920 gives 19 * 83 = 1577, not 1593.6.
		indicator_params.topMargin = Utils.getDisplayHeight(this)/100 * 83;
		indicator.setLayoutParams(indicator_params);
		indicator.setViewPager(viewPager);
		// bringToFront raises the indicator within its parent so it draws above the pager.
		indicator.bringToFront();

	}



	private ArrayList<Fragment> prepareTutorialFragments() {

		ArrayList<Fragment> tutorials = new ArrayList<Fragment>();

		String controller_args = "";

		try{
			// When the extra is missing, controller_args stays "" and that string is what gets
			// parsed below.
			controller_args = getIntent().getExtras().getString("controller_args");
		}catch(Exception e){}

		double displayRatio = Utils.getDisplayRatio(this);

		// The display ratio picks the asset folder suffix: below 1.5 gives "4", [1.5, 1.7] gives
		// "5", above 1.7 gives "16".
		if(displayRatio < 1.5f){  	
			density_suf = "4";  			
		}
		if(displayRatio >= 1.5f && displayRatio <= 1.7f){  	
			density_suf = "5";
		}
		if(displayRatio > 1.7f){  	
			density_suf = "16";
		}
		HashMap<String, Object> dic = (HashMap<String, Object>) JSONParser.getInstance().parse(controller_args, HashMap.class);

		Object tutorial_pages_o = dic.get("tutorial_pages");
		// A missing or non-list "tutorial_pages" value yields an empty list, which leaves the
		// pager with no pages.
		if (tutorial_pages_o instanceof ArrayList) {
			ArrayList<LinkedTreeMap> tutorial_pages = ((ArrayList<LinkedTreeMap>) tutorial_pages_o);
			if (tutorial_pages != null && tutorial_pages.size() > 0) {
				for (int i = 0; i < tutorial_pages.size(); i++) {
					LinkedTreeMap page = tutorial_pages.get(i);
					String text = Utils.parseObjectToString(page.get("text"));
					String image = Utils.parseObjectToString(page.get("image"));

					CasaItTutorialItem fragment = new CasaItTutorialItem();

					fragment.setText(text);
					fragment.setImage_path("file:///android_asset/tutorial_"+density_suf+"/"+image+".png");
					// Only the final page is flagged, and the item uses that flag to show its
					// close button instead of the text.
					fragment.setIs_last(i==tutorial_pages.size()-1);
					tutorials.add(fragment);
				}
			}
		}

		return tutorials;
	}

}
