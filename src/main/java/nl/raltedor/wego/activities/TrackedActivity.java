package nl.raltedor.wego.activities;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Base for screens that record page views and events in the analytics session LoginActivity
 * starts.
 */
public abstract class TrackedActivity extends Activity {

	protected GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

}
