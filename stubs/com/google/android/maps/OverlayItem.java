// Stand-in for the Google Maps add-on's OverlayItem: keeps the state the app reads; draws nothing.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** One marked point of an ItemizedOverlay. */
public class OverlayItem {

    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** The marker must have its bounds set; null means the overlay's default marker. */
    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }
}
