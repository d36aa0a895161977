package nl.raltedor.wego.activities;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.MapActivity;

/**
 * Base for the map screens. A MapActivity cannot extend TrackedActivity, so it holds its own
 * tracker.
 */
public abstract class DeelautoMapActivity extends MapActivity {

	protected GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
