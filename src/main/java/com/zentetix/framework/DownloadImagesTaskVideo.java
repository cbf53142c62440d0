package com.zentetix.framework;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Downloads the preview image of a video detail page into its picture container (see
 * DownloadImagesTask).
 */
public class DownloadImagesTaskVideo extends DownloadImagesTask {

	public DownloadImagesTaskVideo(LinearLayout picContainer, LinearLayout progressLayout, int deviceWidth,
			Activity activity) {
		super(picContainer, progressLayout, deviceWidth, activity);
	}
}
