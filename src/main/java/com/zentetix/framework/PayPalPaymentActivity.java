package com.zentetix.framework;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * Base of the detail pages. It owns the bottom "buy now" bar, shown when the item has a payment
 * page (pay_url) that opens in the web screen, and the map helpers the detail pages share: the
 * device position, the full map of the item and the marker info window.
 */
public abstract class PayPalPaymentActivity extends ZenteTixActivity {

    /**
     * View at the bottom of the scroll content that keeps the content clear of the buy bar. Set
     * by the subclass before it calls super.onCreateContentView().
     */
    protected int scrollViewBottomPadResId;

    /**
     * Session of the logged-in user, as read by the subclass.
     */
    protected HashMap<String, String> loginMap;

    private TextView buyNowBar;

    @Override
    public void onCreateContentView() {
        final String payUrl = detailMap.get("pay_url");
        boolean payable = Utils.isNotEmpty(payUrl);

        View pad = scrollViewBottomPadResId != 0 ? findViewById(scrollViewBottomPadResId) : null;
        if (pad != null)
            pad.setVisibility(payable ? View.VISIBLE : View.GONE);

        if (buyNowBar != null) {
            mRootLayout.removeView(buyNowBar);
            buyNowBar = null;
        }
        if (!payable)
            return;

        buyNowBar = new TextView(this);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyNowBar.setLayoutParams(barParams);
        buyNowBar.setGravity(Gravity.CENTER);
        buyNowBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        String barColor = IPConstants.getKeySafely("app_navbar_color");
        buyNowBar.setBackgroundColor(barColor.length() > 0 ? ColorParser.parseColorWithAlfa(barColor) : Color.DKGRAY);
        buyNowBar.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"), Color.WHITE));
        String price = detailMap.get("price");
        buyNowBar.setText(Utils.isNotEmpty(price) ? getString(R.string.zentetix_buy_now) + " " + price : getString(R.string.zentetix_buy_now));
        buyNowBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayPalPaymentActivity.this, ZenteTixWebViewActivity.class);
                Utils.copyBundleValue("isChild", true, intent);
                Utils.copyBundleValue("url", payUrl, intent);
                startActivity(intent);
            }
        });
        mRootLayout.addView(buyNowBar);
    }

    /**
     * Device position as {lat, lng}; {0, 0} when unknown.
     */
    public double[] getGPS() {
        GPSTracker tracker = gps != null ? gps : GPSTracker.getInstance(this);
        return new double[] { tracker.getLatitude(), tracker.getLongitude() };
    }

    /**
     * A tap on the small map opens the full map with this item's pin.
     */
    public void onMapClicked(String lat, String lng) {
        Intent intent = new Intent(this, LocationsOnMapActivity.class);
        Utils.copyBundleValue("isChild", true, intent);
        Utils.copyBundleValue("lat", lat, intent);
        Utils.copyBundleValue("lng", lng, intent);
        for (String key : new String[] { "name", "title", "address", "image" }) {
            if (detailMap.get(key) != null)
                Utils.copyBundleValue(key, detailMap.get(key), intent);
        }
        startActivity(intent);
    }

    /**
     * Builds the info window of the item's marker. Element 0 is the view.
     */
    public Object[] inflateMarkerView(String title, String subtitle, String imageUrl, Marker marker) {
        View view = LayoutInflater.from(this).inflate(R.layout.map_annotation, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);

        MIAImageView image = (MIAImageView) view.findViewById(R.id.image);
        if (Utils.isNotEmpty(imageUrl))
            image.loadImage(imageUrl, null, null);
        else
            image.setVisibility(View.GONE);

        TextView disclosure = (TextView) view.findViewById(R.id.disclosure);
        disclosure.setTypeface(webFont);
        disclosure.setText(AwesomeTextView.getGlyph("f054"));
        return new Object[] { view };
    }
}
