/*
 * Builds a three-column GridView of square thumbnails in onCreateView, from the "images" list of
 * the data map. Each thumbnail URL is made from an image record's server and uri plus a fixed size
 * segment. Taps are forwarded by grid position to the OnGridListener, when one is set.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thumbnail grid of all the photos of one listing. A tap reports the photo's position, so the
 * gallery can reopen its pager there. setData must be called before onCreateView.
 */
public class CasaItPhotoGrid extends Fragment {

	public interface OnGridListener {
		public void onGridItemSelected(int position);
	}

	private static final int COLUMNS = 3;

	/**
	 * Stays empty until setData is called; with no "images" entry the grid has no cells.
	 */
	private HashMap<String, Object> data = new HashMap<String, Object>(0);
	private OnGridListener onGridListener;

	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	public void setOnGridListener(OnGridListener onGridListener) {
		this.onGridListener = onGridListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Thumbnails use the same image records as CasaItGalleryItem, in a smaller size.
		final ArrayList<String> thumbUrls = new ArrayList<String>();
		Object object = data.get("images");
		// Any other type, null included, leaves the list empty. Null or empty records are skipped,
		// so a position counts only the thumbnails that were kept.
		if (object instanceof ArrayList<?>) {
			for (LinkedTreeMap<String, Object> img : (ArrayList<LinkedTreeMap<String, Object>>) object) {
				if (img != null && img.size() > 0) {
					// For example, server "S" and uri "/a.jpg" give "S/200x150/a.jpg".
					thumbUrls.add((String) img.get("server") + "/200x150" + (String) img.get("uri"));
				}
			}
		}

		// The cell side is the display width split evenly, e.g. 1080 px / 3 = 360 px, so cells are
		// square. Integer division drops any remainder.
		final int side = Utils.getDisplayWidth(getActivity()) / COLUMNS;
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return thumbUrls.size();
			}

			public Object getItem(int position) {
				return thumbUrls.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// convertView is not reused: each call makes a new image view and starts its load.
			public View getView(final int position, View convertView, ViewGroup parent) {
				MIAImageView.Options options = MIAImageView.Options.getInstance();
				options.fixedWidth = side;
				options.fixedHeight = side;
				options.scaleType = ImageView.ScaleType.CENTER_CROP;
				MIAImageView image = new MIAImageView(getActivity());
				image.setLayoutParams(new AbsListView.LayoutParams(side, side));
				image.loadImage(thumbUrls.get(position), null, options);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (onGridListener != null) {
							onGridListener.onGridItemSelected(position);
						}
					}
				});
				return image;
			}
		});
		return grid;
	}
}
