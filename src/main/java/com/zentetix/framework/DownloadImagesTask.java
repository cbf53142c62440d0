package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Downloads the images of a detail page, one per URL, and adds each to the picture container as
 * soon as it arrives, as wide as the container and as high as the device width keeps the image's
 * proportions. The progress layout is hidden when all are done. A URL that fails adds nothing.
 */
public class DownloadImagesTask extends AsyncTask<String, Bitmap, Void> {

	private final LinearLayout picContainer;
	private final LinearLayout progressLayout;
	private final int deviceWidth;
	private final Activity activity;

	public DownloadImagesTask(LinearLayout picContainer, LinearLayout progressLayout, int deviceWidth,
			Activity activity) {
		this.picContainer = picContainer;
		this.progressLayout = progressLayout;
		this.deviceWidth = deviceWidth;
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			if (isCancelled()) {
				break;
			}
			Bitmap bitmap = ImageUtils.downloadBitmap(url);
			if (bitmap != null) {
				publishProgress(bitmap);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Bitmap... bitmaps) {
		for (Bitmap bitmap : bitmaps) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					deviceWidth * bitmap.getHeight() / bitmap.getWidth()));
			imageView.setImageBitmap(bitmap);
			picContainer.addView(imageView);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}
}
