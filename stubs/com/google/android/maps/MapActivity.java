// Stand-in for the Google Maps add-on's MapActivity: keeps the state the app reads; draws nothing.
package com.google.android.maps;

import android.app.Activity;

/** Base of the activities that show a MapView. */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();

    protected boolean isLocationDisplayed() {
        return false;
    }
}
