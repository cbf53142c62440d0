/*
 * Hosts a map fragment inside this layout, draws a marker for each valid position and, if asked,
 * one for the device's last known location, then fits the camera around them. createMapView must
 * run first: it resets all state and attaches the fragment to this view. initMapView then supplies
 * the data and asks the fragment for the map asynchronously. Once the map arrives, onMapReady sets
 * padding, gestures and listeners, and 500 ms later builds the markers and the bounds and camera
 * updates that centerOnRegion applies. Each marker carries its data-list index (or "user") in its
 * snippet, which the info-window adapter and the info-window click handler parse to find titles,
 * images and the intent to launch.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own info-window adapter, map click listener and map-ready callback, and passes the
 * fragment's map-loaded event to the listener given in createMapView.
 */
public class MIAMapView extends RelativeLayout implements MIAMapFragment.OnMapListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    private MIAMapView.OnLoadMarkerView onLoadMarkerView = null;
    private MIAMapFragment.OnMapListener componentOnMapListener = null;
    private OnMapListener onMapListener = null;
    private Activity activity = null;
    private MIABaseBindingLocation miaBaseBindingLocation = null;
    /**
     * Raw rows indexed by list position; addMarkerOnScreen reads each row's category_info map for
     * the pin colour and icon.
     */
    private ArrayList<HashMap<String, Object>> ds_data = null;
    private LayoutInflater layoutInflater = null;
    private FragmentActivity fragmentActivity = null;
    private MIAMapFragment mapFragment = null;
    private GoogleMap map = null;
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;
    /**
     * True until a camera update has been applied once: the first update jumps to the region, and
     * later ones animate.
     */
    private boolean firstTimeMove = true;
    private boolean showUserLocation = false;
    /**
     * Rebuilt from the last known location every time buildUserBoundsAndCamera runs; any value
     * passed to initMapView is replaced there.
     */
    private MIAMapViewItem userPosition = null;
    private ArrayList<MIAMapViewItem> positions = null;
    /**
     * Bounds and camera updates are null whenever there is nothing to fit, and centerOnRegion
     * skips any that are null.
     */
    private LatLngBounds userBounds = null;
    private LatLngBounds positionsBounds = null;
    private CameraUpdate userCamera = null;
    private CameraUpdate positionsCamera = null;

    /**
     * Indexes whose info-window image has finished loading. Each re-show inflates a fresh view and
     * loads the image again, so this list stops that cycle after the first re-show.
     */
    private ArrayList<Integer> loaded = null;
    /**
     * Set once the user pin is on the map; cleared only when onMapReady clears an existing map.
     */
    private boolean userAdded = false;

    public MIAMapView(Context context) {
        super(context);
    }

    public MIAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIAMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void createMapView(FragmentActivity fragmentActivity, MIAMapFragment.OnMapListener componentOnMapListener) {
        this.onLoadMarkerView = null;
        this.onMapListener = null;
        this.activity = null;
        this.miaBaseBindingLocation = null;
        this.ds_data = null;
        this.layoutInflater = null;
        this.mapFragment = null;
        this.map = null;
        this.zoomEnabled = true;
        this.scrollEnabled = true;
        this.firstTimeMove = true;
        this.showUserLocation = false;
        this.userPosition = null;
        this.positions = null;
        this.userBounds = null;
        this.positionsBounds = null;
        this.userCamera = null;
        this.positionsCamera = null;
        this.loaded = null;
        this.userAdded = false;
        this.componentOnMapListener = componentOnMapListener;
        this.fragmentActivity = fragmentActivity;
        this.firstTimeMove = true;
        // The fragment transaction below targets this id, so the id must be set before the replace
        // for the fragment to land inside this layout.
        this.setId(R.id.mia_map_view);
        if (this.mapFragment == null) {
            this.mapFragment = MIAMapFragment.newInstance(this);
            fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mia_map_view, this.mapFragment).commit();
        }
    }

    /**
     * Must follow createMapView, because it calls getMapAsync on the fragment created there. The
     * lists are stored as given, and a fresh loaded list means every marker's image loads again.
     */
    public void initMapView(Activity activity, MIABaseBindingLocation miaBaseBindingLocation, ArrayList<HashMap<String, Object>> ds_data, LayoutInflater layoutInflater, MIAMapViewItem userPosition, ArrayList<MIAMapViewItem> positions, boolean showUserLocation) {
        Debug.log("# MIALocationComponent : initMapView !!!");
        this.activity = activity;
        this.miaBaseBindingLocation = miaBaseBindingLocation;
        this.ds_data = ds_data;
        this.layoutInflater = layoutInflater;
        this.showUserLocation = showUserLocation;
        this.userPosition = userPosition;
        this.positions = positions;
        this.loaded = new ArrayList<>();
        this.mapFragment.getMapAsync(this);
    }

    /**
     * Passes the fragment's map-loaded event on to the listener passed to createMapView, if there
     * is one.
     */
    @Override
    public void onMapLoaded() {
        if (this.componentOnMapListener != null) {
            this.componentOnMapListener.onMapLoaded();
        }
    }

    /**
     * Returning null keeps the map's default window frame, so the map calls getInfoContents for
     * the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * A numeric snippet is the index used to fetch title, subtitle and image from the binding. A
     * non-numeric snippet such as "user" fails to parse and becomes -1.
     */
    @Override
    public View getInfoContents(final Marker marker) {
        final View view = this.layoutInflater.inflate(R.layout.map_annotation, null);
        String string_position = marker.getSnippet();
        int int_position;
        try {
            int_position = Integer.parseInt(string_position);
        } catch (Exception e) {
            e.printStackTrace();
            int_position = -1;
        }
        if (int_position != -1) {
            final int position = int_position;
            ((TextView) view.findViewById(R.id.title)).setText(this.miaBaseBindingLocation.getTitle(int_position));
            ((TextView) view.findViewById(R.id.subtitle)).setText(this.miaBaseBindingLocation.getSubtitle(int_position));
            // The size pair is width then height. It sizes both the CDN request and the view, so
            // the loaded image matches the slot.
            int[] size = Utils.getImageThumbnailSize(this.getContext());
            String url = UrlsFactory.getCdnUrl(this.miaBaseBindingLocation.getImage(int_position), size[0], size[1]);
            MIAImageView.Options opt = MIAImageView.Options.getInstance();
            opt.fixedWidth = size[0];
            opt.fixedHeight = size[1];
            opt.placeholder = R.drawable.placeholder_img;
            // re-show the info window once the image is loaded, so it gets redrawn with the image
            ((MIAImageView) view.findViewById(R.id.image)).setImageListener(new MIAImageView.ImageListener() {
                @Override
                public void onImageLoaded() {
                    // Example: the first load for index 3 adds 3 and re-shows the window. The
                    // re-show inflates a new view and loads again, but 3 is already listed, so
                    // that second callback does nothing.
                    if (!MIAMapView.this.loaded.contains(position)){
                        MIAMapView.this.loaded.add(position);
                        marker.showInfoWindow();
                    }
                }
            });
            ((MIAImageView) view.findViewById(R.id.image)).loadImage(url, "", opt);
            ((TextView) view.findViewById(R.id.disclosure)).setTypeface(FontManager.getInstance(this.getContext()).getFont("webFont"));
            ((TextView) view.findViewById(R.id.disclosure)).setTextColor(0xFF000000);
            ((TextView) view.findViewById(R.id.disclosure)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ((TextView) view.findViewById(R.id.disclosure)).setText(this.getUnicodeValue("f054"));
        } else {
            // Returning null lets the map draw its default contents for this marker.
            return null;
        }
        return view;
    }

    /**
     * The map fires this for taps on the map surface, not for taps on markers.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (this.onMapListener != null) {
            this.onMapListener.onClickListener();
        }
    }

    /**
     * Runs each time the fragment delivers the map. If a map is already held, its markers are
     * cleared and userAdded is reset so the user pin is drawn again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Debug.log("# MIALocationComponent : onMapReady !!!");
        if (map != null) {
            map.clear();
            this.userAdded = false;
        }
        map = googleMap;
        // Padding is 12 dp left and right, 48 dp on top and none at the bottom, converted by
        // density. At density 2.0 that is 24, 96, 24 and 0 px. Bounds fitting and map controls
        // keep clear of it.
        map.setPadding((int) (12 * (getContext().getResources().getDisplayMetrics().density)), (int) (48 * (getContext().getResources().getDisplayMetrics().density)), (int) (12 * (getContext().getResources().getDisplayMetrics().density)), (int) (0 * (getContext().getResources().getDisplayMetrics().density)));
        map.setInfoWindowAdapter(this);
        map.setOnMapClickListener(this);
        // The scroll and zoom setters only change flags, so they take effect here and must be
        // called before the map becomes ready.
        map.getUiSettings().setZoomGesturesEnabled(zoomEnabled);
        map.getUiSettings().setZoomControlsEnabled(zoomEnabled);
        map.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
        // Launches the intent the OnLoadMarkerView supplies for the tapped marker's list position,
        // and does nothing when no provider is set.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (MIAMapView.this.onLoadMarkerView != null) {
                    String pos = marker.getSnippet();
                    // The user pin has no data row, so tapping its window opens nothing.
                    if (!pos.equalsIgnoreCase("user")) {
                        int markerPosition = Integer.parseInt(pos);
                        try {
                            Intent intent = MIAMapView.this.onLoadMarkerView.getMarkerIntent(markerPosition);
                            try {
                                // Copies legacy_args from the host activity's intent into the new
                                // one. A failure there is caught, so the launch still goes ahead
                                // without it.
                                Object object = Utils.getBundleValue(MIAMapView.this.activity.getIntent(), "legacy_args");
                                String string = object.toString();
                                Utils.copyBundleValue("legacy_args", string, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MIAMapView.this.fragmentActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Builds markers and cameras 500 ms after the map is ready. The user position is built
        // first so it can be included in the positions bounds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MIAMapView.this.buildUserBoundsAndCamera();
                MIAMapView.this.buildPositionsBoundsAndCamera();
                MIAMapView.this.centerOnRegion();
            }
        }, 250 * 2);
    }

    /**
     * One-shot flag: the next measure pass after it is set recenters the map once and clears it.
     */
    private boolean canMeasure = false;

    public void setCanMeasure(boolean value){
        this.canMeasure = value;
    }

    /**
     * The view is measured normally first, so centerOnRegion runs only after the new size is
     * known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.canMeasure) {
            this.canMeasure = false;
            this.centerOnRegion();
        }
    }


    /**
     * Reads the last known location. A latitude or longitude of 0, which getGPS also returns when
     * no fix exists, counts as no location and leaves userBounds and userCamera null.
     */
    private void buildUserBoundsAndCamera() {
        userPosition = null;
        userBounds = null;
        userCamera = null;
        if (showUserLocation) {
            double gpsPos[] = this.getGPS();
            this.userPosition = new MIAMapViewItem(new LatLng(gpsPos[0], gpsPos[1]), R.drawable.icon_pin);
            if (this.userPosition.getPosition().latitude != 0 && this.userPosition.getPosition().longitude != 0) {
                // The user marker is added once until the map is cleared, although this method
                // runs on every map-ready.
                if (!this.userAdded) {
                    this.userAdded = true;
                    this.addMarkerOnScreen(this.userPosition, true);
                }
                try {
                    // Bounds of a single point; newLatLngBounds with 4 dp padding centers on it.
                    this.userBounds = new LatLngBounds(this.userPosition.getPosition(), this.userPosition.getPosition());
                    this.userCamera = CameraUpdateFactory.newLatLngBounds(this.userBounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a marker for each item whose latitude and longitude are both non-zero, and gathers
     * those points together with the user position into one bounds.
     */
    private void buildPositionsBoundsAndCamera() {
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        if (this.userPosition != null && this.userPosition.getPosition().latitude != 0 && this.userPosition.getPosition().longitude != 0) {
            latLngBuilder.include(this.userPosition.getPosition());
        }
        if (positions != null) {
            for (MIAMapViewItem item : positions) {
                if (item.getPosition().latitude != 0 && item.getPosition().longitude != 0) {
                    this.addMarkerOnScreen(item, false);
                    latLngBuilder.include(item.getPosition());
                }
            }
        }
        // build() throws when nothing was included, leaving positionsCamera null, so
        // centerOnRegion may fall back to userCamera.
        this.positionsBounds = null;
        this.positionsCamera = null;
        try {
            this.positionsBounds = latLngBuilder.build();
            this.positionsCamera = CameraUpdateFactory.newLatLngBounds(this.positionsBounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snippet is the link back to the data: "user", or the item's list position as decimal
     * text, e.g. "3".
     */
    private void addMarkerOnScreen(MIAMapViewItem item, boolean isUser) {
        MarkerOptions itemMarker = new MarkerOptions();
        LatLng position = item.getPosition();
        itemMarker.position(position);
        if (isUser) {
            itemMarker.snippet("user");
        } else {
            itemMarker.snippet(String.valueOf(item.getList_position()));
        }
        // The icon resource is expected to load as a BitmapDrawable, since its bitmap is
        // recoloured below.
        BitmapDrawable markerDrawable = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(item.getMarkerIcon(), 1f, fragmentActivity);
        // These defaults stay if the row is missing, lacks category_info, color or icon, or fails
        // to parse; any exception in the lookup keeps them.
        int color = Color.WHITE;
        String icon = "f05a";
        BitmapDescriptor btmp;
        if (!isUser) {
            try {
                // A row may be a LinkedTreeMap or a HashMap, and a HashMap is converted so both
                // are read the same way. Any other type leaves data null, so the lookup throws and
                // the defaults are used.
                Object object = this.ds_data.get(item.getList_position());
                LinkedTreeMap<String, Object> data = null;
                if (object instanceof LinkedTreeMap){
                    data = (LinkedTreeMap<String, Object>) object;
                }else if (object instanceof HashMap){
                    data = HashMapUtils.hashMapToLinkedTreeMap((HashMap<String, Object>)object);
                }
                LinkedTreeMap<String, Object> category_values = (LinkedTreeMap<String, Object>) data.get("category_info");
                color = ColorParser.parseColor(category_values.get("color").toString(), 1);
                icon = category_values.get("icon").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap bitmap = markerDrawable.getBitmap();
            btmp = BitmapDescriptorFactory.fromBitmap(addPinIcon(icon, color, bitmap));
            itemMarker.icon(btmp);
        } else {
            Bitmap bitmap = addUserPinIcon();
            btmp = BitmapDescriptorFactory.fromBitmap(bitmap);
            itemMarker.icon(btmp);
        }
        itemMarker.title(item.getText());
        // The options are dropped if no map is held yet.
        if (this.map != null) {
            this.map.addMarker(itemMarker);
        }
    }

    /**
     * Returns a recoloured copy of the pin: the pin is tinted, a filled circle of the same colour
     * is drawn near its top, and the icon text is centered in that circle.
     */
    private Bitmap addPinIcon(String icon, int color, Bitmap bitmap) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // getConfig can return null for some bitmap formats, so ARGB_8888 is used then.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap; copying also leaves the source drawable's bitmap
        // unchanged.
        bitmap = bitmap.copy(bitmapConfig, true);
        final Canvas canvas = new Canvas(bitmap);
        final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // LightingColorFilter multiplies each pixel's channels by the pin colour, so redrawing the
        // bitmap onto itself tints it.
        ColorFilter filter = new LightingColorFilter(color, 1);
        colorPaint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, colorPaint);
        // Example of the brightness test: pure red gives 255*299/1000 = 76, so the icon is white;
        // yellow gives (76245+149685)/1000 = 225, which is above 127, so the icon is black.
        final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // black or white icon depending on the brightness of the pin colour
        iconPaint.setColor((Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 127 ? Color.BLACK : Color.WHITE);
        // 14 sp converted to pixels with scaledDensity, so the icon follows the user's font scale.
        final float size = (getContext().getResources().getDisplayMetrics().scaledDensity * 14);
        iconPaint.setTextSize(size);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        iconPaint.setTypeface(FontManager.getInstance(this.getContext()).getFont("webFont"));
        iconPaint.getTextBounds(icon, 0, icon.length(), bounds);
        // The diameter is 80% of the width, centered at half the width on both axes, so the circle
        // fills the top square of the pin. For a 100 px pin that is an 80 px circle centered at
        // (50, 50).
        float circleWidth = bitmap.getWidth() / 1.25f;
        float circleX = bitmap.getWidth() / 2.0f;
        float circleY = bitmap.getWidth() / 2.0f;
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(color);
        canvas.drawCircle(circleX, circleY, circleWidth / 2.0f, circlePaint);
        // Only the two listed codes are turned into glyphs; any other icon value is drawn as
        // given. The baseline is the centre minus the text bounds' centre Y, which centers the
        // glyph vertically; circleX works here because it equals circleY.
        canvas.drawText(icon.equalsIgnoreCase("f05a") || icon.equalsIgnoreCase("f007") ? getUnicodeValue(icon) : icon, circleX, circleX - bounds.exactCenterY(), iconPaint);
        return bitmap;
    }

    /**
     * Draws a 24 dp square of three concentric discs: a half-transparent black one 1 px larger
     * than the white one at 90% of the width, then a blue one at 70%. At density 2.0 that is 48
     * px, with radii 22.6, 21.6 and 16.8.
     */
    private Bitmap addUserPinIcon() {
        float side = 24 * getResources().getDisplayMetrics().density;
        Bitmap.Config configuration = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap((int) side, (int) side, configuration);
        Canvas canvas = new Canvas(bitmap);
        final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(0x7F000000);
        Paint bianco = new Paint(Paint.ANTI_ALIAS_FLAG);
        bianco.setColor(0xFFFFFFFF);
        int blu = 0xFF3498DB;
        Paint pino = new Paint(Paint.ANTI_ALIAS_FLAG);

        pino.setColor(blu);
        float circleExtWidth = bitmap.getWidth() * 0.9f;
        float circleIntWidth = bitmap.getWidth() * 0.7f;

        float circleCenter = bitmap.getWidth() / 2.0f;
        float circleFilledExt = bitmap.getWidth() / 2.0f;
        float circleFilledInt = bitmap.getWidth() / 2.0f;

        canvas.drawCircle(circleCenter, circleFilledExt, circleExtWidth / 2.0f + 1.0f, colorPaint);
        canvas.drawCircle(circleCenter, circleFilledExt, circleExtWidth / 2.0f, bianco);
        canvas.drawCircle(circleCenter, circleFilledInt, circleIntWidth / 2.0f, pino);
        return bitmap;
    }

    /**
     * Looks up the entity text for a code and decodes it with Html.fromHtml. Any failure returns
     * an empty string, so nothing is drawn for that glyph.
     */
    private String getUnicodeValue(String code) {
        String value = "";
        try {
            String unicode = Utils.getIconCharacter(code);
            value = Html.fromHtml(unicode).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Prefers the positions camera, which already includes the user, over the user-only one. If
     * neither exists, nothing moves and firstTimeMove stays true. Exceptions are caught and
     * logged, e.g. when called before the map is held or before it has been laid out.
     */
    public void centerOnRegion() {
        Debug.log("# MIALocationComponent : centerOnRegion !!!");
        try {
            if (this.firstTimeMove) {
                if (this.positionsCamera != null) {
                    this.map.moveCamera(this.positionsCamera);
                } else if (this.userCamera != null) {
                    this.map.moveCamera(this.userCamera);
                }
            } else {
                if (this.positionsCamera != null) {
                    this.map.animateCamera(this.positionsCamera);
                } else if (this.userCamera != null) {
                    this.map.animateCamera(this.userCamera);
                }
            }
            if (this.positionsCamera != null || this.userCamera != null) {
                this.firstTimeMove = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the enabled providers from last to first and takes the first non-null last known
     * location, querying only while location permission is held. Returns {latitude, longitude}, or
     * {0, 0} when none is found.
     */
    private double[] getGPS() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location l = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (LocationProvider.hasLocationPermissions(getContext())) {
                l = lm.getLastKnownLocation(providers.get(i));
            }
            if (l != null) break;
        }
        double[] gps = new double[]{0.0, 0.0};
        if (l != null) {
            gps[0] = l.getLatitude();
            gps[1] = l.getLongitude();
        }
        return gps;
    }

    /**
     * The listener is notified on each tap on the map surface.
     */
    public void setOnMapListener(OnMapListener onMapListener) {
        this.onMapListener = onMapListener;
    }

    /**
     * Stored only; it is applied to the gesture settings in onMapReady.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Controls both zoom gestures and the zoom buttons, and is applied in onMapReady.
     */
    public void setZoomControlEnable(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * Without this provider, tapping an info window launches nothing.
     */
    public void setOnLoadMarkerView(OnLoadMarkerView onLoadMarkerView) {
        this.onLoadMarkerView = onLoadMarkerView;
    }

    public interface OnMapListener {
        void onClickListener();
    }

    /**
     * getMarkerIntent receives the list position parsed from the tapped marker's snippet.
     */
    public interface OnLoadMarkerView {
        Intent getMarkerIntent(int index);

        View getMarkerView(int index, Marker marker);
    }

}
