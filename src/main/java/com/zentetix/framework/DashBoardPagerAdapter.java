/*
 * Splits the controller list into pages of up to PAGE_SIZE entries and builds a fresh GridView for
 * each page when the ViewPager asks for it, backed by a DashBoardGridViewAdapter over a slice of
 * the shared list. A cell tap reads the controller id that the cell view carries under
 * R.id.uniqueid and asks NavigationFactory for its intent. The intent is flagged with
 * isDashboardMain and started after the permission requests. Pages are added to and removed from
 * the container directly, and the page view itself is the key the pager compares.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Paged dashboard: the controllers split into pages of one grid each (PAGE_COLUMNS x PAGE_ROWS
 * cells, in order). A cell looks as in the single grid and a tap opens its controller, marked as
 * started from the dashboard, after the permission requests.
 */
public class DashBoardPagerAdapter extends PagerAdapter {

	private static final int PAGE_COLUMNS = 4;
	private static final int PAGE_ROWS = 4;
	/**
	 * 16 cells per page; getCount and instantiateItem both slice the list by this size, so
	 * changing the columns or rows changes the page count too.
	 */
	private static final int PAGE_SIZE = PAGE_COLUMNS * PAGE_ROWS;

	private final Activity mActivity;
	private final Context mContext;
	private final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet;
	private final int mRowLayout;

	public DashBoardPagerAdapter(Activity activity, Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data, int rowLayout) {
		mActivity = activity;
		mContext = context;
		mDataSet = data;
		mRowLayout = rowLayout;
	}

	@Override
	public int getCount() {
		// e.g. 13 controllers give 2 pages
		return mDataSet == null ? 0 : (mDataSet.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page 1 of 20 controllers covers indices 16 up to 20 exclusive, which is 4 cells;
		// Math.min keeps the last page's end inside the list. subList is a view of mDataSet rather
		// than a copy.
		List<ConcurrentHashMap<String, String>> page = mDataSet.subList(position * PAGE_SIZE, Math.min(mDataSet.size(), (position + 1) * PAGE_SIZE));

		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(PAGE_COLUMNS);
		gridView.setVerticalSpacing(15);
		gridView.setSelector(R.drawable.main_ae_btn_item);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new DashBoardGridViewAdapter(mContext, mRowLayout, page));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The id comes from the tapped cell's tag, not from page.get(position); a missing
				// or empty tag makes the tap do nothing.
				String controller_id = (String) view.getTag(R.id.uniqueid);
				if (StringUtils.isNotEmpty(controller_id)) {
					Intent controller = NavigationFactory.getInstance().getIntentByName(mActivity, controller_id);
					// An id that NavigationFactory cannot resolve gives null, and the tap is
					// ignored.
					if (controller != null) {
						Utils.copyBundleValue("isDashboardMain", true, controller);
						NavigationFactory.getInstance().startActivityAfterPermissionRequests(mActivity, controller);
					}
				}
			}
		});
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the GridView itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
}
