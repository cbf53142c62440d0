package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.utils.LocaleUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tile board: the navigation root of style "tileboard". Instead of the dashboard's controller grid
 * it shows the tiles the backend lists (gettileboard.php) for this app, user and language, in
 * order on a board of COLUMNS columns: each tile has its title, image (from the image pack),
 * colour and size ("columns x rows", e.g. "2x1"; a square cell is one column wide). A tap opens
 * the controller of the tile's instance_id as a dashboard cell does. The push handling is the
 * dashboard's.
 */
public class TileBoardActivity extends DashBoardActivity {

	private static final int COLUMNS = 2;

	@Override
	public void onCreateContentView() {
		super.onCreateContentView();

		findViewById(R.id.gvTool).setVisibility(View.GONE);
		findViewById(R.id.pager_dashboard_layout).setVisibility(View.GONE);
		final View scroll = findViewById(R.id.gvScrollTools);
		scroll.setVisibility(View.VISIBLE);

		String url = UrlsFactory.getTilesUrl(MainApplication.getResourceDescriptor().getUser_id(), SessionProvider.getSessionToken(this),
				LocaleUtils.getInstance().getLocale(this).getLanguage());
		new RequestTask(this, null) {
			@Override
			void onAnswer(String answer) {
				CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tiles = parseJSON(answer);
				if (tiles == null || tiles.size() == 0)
					handleExceptions(scroll, offlineBody, loadingDialog, "nodata");
				else
					showTiles(tiles);
			}
		}.run(url);
	}

	/**
	 * Fills the rows of the board in order; a tile that does not fit in what is left of a row
	 * starts the next one.
	 */
	private void showTiles(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tiles) {
		LinearLayout board = (LinearLayout) findViewById(R.id.gvGroupTools);
		board.removeAllViews();
		int cellHeight = getDeviceWidth() / COLUMNS;

		LinearLayout row = null;
		int used = COLUMNS;
		for (final ConcurrentHashMap<String, String> tile : tiles) {
			String[] size = String.valueOf(tile.get("size")).split("x");
			int columns = Math.min(COLUMNS, span(size, 0));
			int rows = span(size, 1);

			if (used + columns > COLUMNS) {
				row = new LinearLayout(this);
				row.setWeightSum(COLUMNS);
				board.addView(row);
				used = 0;
			}
			View view = getLayoutInflater().inflate(R.layout.tile_board_item, row, false);
			view.setLayoutParams(new LinearLayout.LayoutParams(0, cellHeight * rows, columns));
			view.findViewById(R.id.tile_box).setBackgroundColor(ColorParser.parseColor(tile.get("color"), Color.GRAY));
			((ImageView) view.findViewById(R.id.tile_image)).setImageDrawable(BitmapLoader.getImage(tile.get("image"), this));
			((TextView) view.findViewById(R.id.tile_title)).setText(tile.get("title"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTile(tile.get("instance_id"));
				}
			});
			row.addView(view);
			used += columns;
		}
	}

	/**
	 * One number of the size, at least 1 (also when it is missing or no number).
	 */
	private static int span(String[] size, int index) {
		try {
			return Math.max(1, Integer.parseInt(size[index].trim()));
		} catch (Exception e) {
			return 1;
		}
	}

	private void openTile(String instanceId) {
		Intent controller = NavigationFactory.getInstance().getIntentByInstance(this, instanceId);
		if (controller != null) {
			Utils.copyBundleValue("isDashboardMain", true, controller);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, controller);
		}
	}
}
