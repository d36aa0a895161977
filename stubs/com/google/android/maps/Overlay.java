// Stand-in for the Google Maps add-on's Overlay: keeps the state the app reads; draws nothing.
package com.google.android.maps;

/** A layer on a MapView. */
public abstract class Overlay {

    /** A tap on the map at p; true when this overlay handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
