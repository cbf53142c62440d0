// Stand-in for GoogleMap of the Google Maps Android API (com.google.android.gms.maps), not the
// library: written from this app's calls because no registry serves an android.support build of it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws no tiles: it keeps the camera, markers, circles, padding and listeners, and
 * places points on its view with the Web Mercator projection (256 dp per world width at zoom 0).
 * A tap on a marker moves the camera there and shows the marker's info window (from the adapter,
 * else the title and snippet); a tap on the info window calls the info window click listener; a
 * tap elsewhere closes the info window and calls the map click listener with the tapped point.
 */
public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    final View view;
    private final Context context;
    private final float density;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private View infoWindow;

    GoogleMap(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.view = new Surface(context);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /** Nothing is drawn, so the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    /** Removes every marker, circle and the open info window. */
    public void clear() {
        markers.clear();
        circles.clear();
        hideInfoWindow();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Called by Marker.showInfoWindow: builds the window from the adapter (getInfoWindow, else
     * getInfoContents in a plain frame, else title and snippet; nothing without a title) and puts
     * it above the marker on the map's view.
     */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(context);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(context);
            int inset = (int) (8 * density);
            frame.setPadding(inset, inset, inset, inset);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float[] point = toScreen(marker.getPosition() != null ? marker.getPosition() : target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (point[0] - window.getMeasuredWidth() / 2f);
        params.topMargin = (int) (point[1] - 48 * density - window.getMeasuredHeight());
        ((ViewGroup) view).addView(window, params);
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            ((ViewGroup) view).removeView(infoWindow);
            infoWindow = null;
        }
    }

    private void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            float[] point = toScreen(marker.getPosition());
            // A marker's pin stands on its point: about 48 dp wide and 48 dp high above it.
            if (Math.abs(x - point[0]) <= 24 * density && y <= point[1] + 8 * density && y >= point[1] - 48 * density) {
                target = marker.getPosition();
                showInfoWindow(marker);
                return;
            }
        }
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** Centres the bounds and zooms so they fit the padded view, once the view has a size. */
    private void fitBounds(LatLngBounds bounds, int padding) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        target = fromWorld((west + east) / 2, (north + south) / 2);
        double width = view.getWidth() - paddingLeft - paddingRight - 2 * padding;
        double height = view.getHeight() - paddingTop - paddingBottom - 2 * padding;
        if (width > 0 && height > 0) {
            double fit = Math.min(east > west ? width / ((east - west) * 256 * density) : Double.MAX_VALUE,
                    south > north ? height / ((south - north) * 256 * density) : Double.MAX_VALUE);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        }
    }

    private double scale() {
        return 256 * density * Math.pow(2, zoom);
    }

    private float centerX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    private float[] toScreen(LatLng point) {
        return new float[] {
                (float) ((worldX(point.longitude) - worldX(target.longitude)) * scale() + centerX()),
                (float) ((worldY(point.latitude) - worldY(target.latitude)) * scale() + centerY())};
    }

    private LatLng fromScreen(float x, float y) {
        return fromWorld(worldX(target.longitude) + (x - centerX()) / scale(), worldY(target.latitude) + (y - centerY()) / scale());
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The map's view: turns taps into onTap. */
    private final class Surface extends FrameLayout {
        private final int touchSlop;
        private float downX, downY;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** As the map's own drawing surface does, it takes the room its parent offers, even when wrapping. */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                onTap(event.getX(), event.getY());
            }
            return true;
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
