// Stand-in for the Google Maps add-on's MapView: keeps the state the app reads; draws nothing.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps centre, zoom level and overlays on a Mercator projection of 256-pixel tiles, as the map
 * would show them. A finger drag pans the map; a tap (down and up without a drag) goes to the
 * overlays, topmost first, until one handles it. Children with MapView.LayoutParams stay on their
 * point.
 */
public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    /**
     * Overlays here only receive taps; unlike the real MapView, this stub never draws them.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final int touchSlop;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private boolean builtInZoomControls;
    private boolean satellite;
    private boolean traffic;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * These three setters only store a flag; unlike the real MapView, the stub shows no zoom
     * controls, satellite imagery or traffic.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void setSatellite(boolean on) {
        satellite = on;
    }

    public void setTraffic(boolean on) {
        traffic = on;
    }

    public Projection getProjection() {
        return new Projection() {
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.set((int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0),
                        (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0));
                return out;
            }

            public GeoPoint fromPixels(int x, int y) {
                return toGeoPoint(worldX(center) + x - getWidth() / 2.0, worldY(center) + y - getHeight() / 2.0);
            }
        };
    }

    void moveTo(GeoPoint point) {
        center = point;
        requestLayout();
    }

    int zoomTo(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        requestLayout();
        return zoomLevel;
    }

    /**
     * Only a single finger is handled: a drag pans and a tap goes to the overlays. The real
     * MapView also zooms on pinch and double tap, which this stub does not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                // The map follows the finger: the centre moves the other way.
                moveTo(toGeoPoint(worldX(center) + lastX - event.getX(), worldY(center) + lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
            break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point at = getProjection().toPixels(params.point, null);
                int x = at.x + params.x - child.getMeasuredWidth() / 2;
                int y = at.y + params.y - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, zoomLevel);
    }

    private double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private GeoPoint toGeoPoint(double worldX, double worldY) {
        double lon = worldX / worldSize() * 360 - 180;
        lon = ((lon + 540) % 360) - 180;
        double y = Math.max(0, Math.min(worldSize(), worldY));
        double lat = 90 - 360 * Math.atan(Math.exp((y / worldSize() - 0.5) * 2 * Math.PI)) / Math.PI;
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    /** Places a child with its bottom centre on a point of the map, moved by x and y pixels. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public GeoPoint point;
        public int x;
        public int y;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
        }
    }
}
