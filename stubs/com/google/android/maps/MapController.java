// Stand-in for the Google Maps add-on's MapController: keeps the state the app reads; draws nothing.
package com.google.android.maps;

/** Moves and zooms its MapView. The move is immediate: there is no animation to wait for. */
public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point);
    }

    /** Returns the zoom level the map took (clamped to the levels a map has). */
    public int setZoom(int zoomLevel) {
        return mapView.zoomTo(zoomLevel);
    }
}
