/*
 * Turns each video map into a VideoPage fragment by copying its entries into the fragment's
 * argument Bundle, and the fragment builds its view from those arguments alone.
 * FragmentStatePagerAdapter creates pages on demand through getItem and may drop and recreate
 * them, so the argument bundle is what carries the data. Each page stacks three views in a
 * FrameLayout: a center-cropped preview, a centered play glyph and a name bar along the bottom. A
 * tap anywhere on the page opens the video URL.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The videos linked to a detail page (BaseAppActivity.mVideoGallerys), one page each: the preview
 * image ("image") with a play sign and the name; a tap opens the video ("videourl") in the
 * device's player.
 */
public class EmbededVideoGalleryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * One map of string keys per video; a null list makes getCount return 0.
     */
    private final ArrayList<HashMap<String, String>> videoGalleries;

    public EmbededVideoGalleryPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, String>> videoGalleries) {
        super(fm);
        this.videoGalleries = videoGalleries;
    }

    @Override
    public int getCount() {
        return videoGalleries != null ? videoGalleries.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Every key of the map becomes a string argument, so the page reads image, name and
        // videourl under the same keys; a key that is absent reads back as null.
        Bundle args = new Bundle();
        for (Map.Entry<String, String> entry : videoGalleries.get(position).entrySet())
            args.putString(entry.getKey(), entry.getValue());
        VideoPage page = new VideoPage();
        page.setArguments(args);
        return page;
    }

    public static class VideoPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle video = getArguments();
            // The order in which children are added sets the stacking: the preview at the bottom,
            // the play glyph above it, the name bar on top.
            FrameLayout page = new FrameLayout(getActivity());

            MIAImageView preview = new MIAImageView(getActivity());
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String image = video.getString("image");
            // The preview is requested from the CDN sized to the display width; without an image
            // the view stays empty behind the glyph and name.
            if (Utils.isNotEmpty(image))
                preview.loadImage(UrlsFactory.getCdnUrl(image, Utils.getDisplayWidth(getActivity()), 0), null, null);

            AwesomeTextView play = new AwesomeTextView(getActivity());
            play.setIcon("f144");
            play.setIconSize(48);
            play.setIconColor(Color.WHITE);
            page.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            TextView name = new TextView(getActivity());
            name.setTextColor(Color.WHITE);
            name.setBackgroundColor(0x80000000);
            name.setPadding(16, 8, 16, 8);
            name.setText(video.getString("name"));
            page.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read when the tap happens; an empty one leaves the tap with no
                    // effect, otherwise Utils.urlBuilder prepares it before it is parsed into a
                    // view intent.
                    String url = video.getString("videourl");
                    if (Utils.isNotEmpty(url))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlBuilder(url))));
                }
            });
            return page;
        }
    }
}
