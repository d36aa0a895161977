// Stand-in for the Google Maps add-on's Projection: keeps the state the app reads; draws nothing.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map points and pixels of the MapView. */
public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
