/*
 * Shows a photo gallery that switches between a paged single-photo view and a thumbnail grid
 * inside one fragment container. The "data" extra, a JSON string, is parsed once into a map that
 * every created fragment receives. The showAll view's tag records which view the next tap opens:
 * "pager" means the grid opens next. Picking a grid cell reopens the pager at that index, and the
 * pager reports position changes back so the title reads "n di total".
 */
package com.zentetix.framework;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class CasaItPhotoGallery extends FragmentActivity implements CasaItPhotoGrid.OnGridListener,CasaItGalleryItem.OnPhotoChangeListener {

	private AwesomeTextView back;
	private TextView title,showAll;

	HashMap<String, Object> data = new HashMap<String, Object>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.casait_photogallery_layout);

		// The extras bundle is not null-checked here, unlike in the other screens.
		String data_s = getIntent().getExtras().getString("data");

		data = (HashMap<String, Object>) JSONParser.getInstance().parse(data_s, HashMap.class);

		back = (AwesomeTextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		showAll = (TextView) findViewById(R.id.showAll);
		showAll.setTag("pager");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		setData();

		showAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With tag "pager" the grid replaces the pager and the tag becomes "grid".
				// Otherwise a pager starting at the first photo replaces the grid and the tag
				// returns to "pager".
				if (((String) v.getTag()).compareToIgnoreCase("pager") == 0) {
					CasaItPhotoGrid grid = new CasaItPhotoGrid();
					grid.setData(data);
					grid.setOnGridListener(CasaItPhotoGallery.this);
					getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, grid, null).commit();
					v.setTag("grid");
				} else {
					CasaItGalleryItem galleryItem = new CasaItGalleryItem();
					galleryItem.setData(data);
					galleryItem.setOnPhotoChangeListener(CasaItPhotoGallery.this);
					galleryItem.setStartPos(0);
					getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, galleryItem, null).commit();
					v.setTag("pager");
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Whatever was shown is replaced by a fresh pager at its default start, and the tag is
		// reset to match, so the next tap opens the grid.
		setData();
		showAll.setTag("pager");

		super.onConfigurationChanged(newConfig);
	}

	private void setData() {

		CasaItGalleryItem galleryItem = new CasaItGalleryItem();
		galleryItem.setData(data);
		galleryItem.setOnPhotoChangeListener(this);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, galleryItem, null).commit();
	}

	@Override
	public void onGridItemSelected(int position) {
		CasaItGalleryItem galleryItem = new CasaItGalleryItem();
		galleryItem.setData(data);
		galleryItem.setOnPhotoChangeListener(this);
		galleryItem.setStartPos(position);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, galleryItem, null).commit();
	}

	@Override
	public void onChange(int position, int total) {
		// Position is zero-based, so it is shifted by one for display: position 0 of 12 reads "1
		// di 12".
		title.setText(String.valueOf(position+1)+" di "+String.valueOf(total));
	}

	@Override
	public void onLoad(int startPos, int total) {
		title.setText(String.valueOf(startPos+1)+" di "+String.valueOf(total));
	}
}
