/*
 * Publishes the device's location to a remote service at a user-set interval of minutes. On
 * creation it sends the user to the location settings if GPS is off, takes the last GPS fix as a
 * starting value and starts a timer. Each tick listens to the GPS and network providers for 30
 * seconds, updating lastKnownLocation through onLocationChanged. The same tick resends stored
 * locations that failed earlier and then sends the current one. Any preference change restarts the
 * timer, and onDestroy cancels it and drops the listener.
 */
package nl.raltedor.wego.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.model.UserLocation;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;

public class PublishLocationService extends Service implements OnSharedPreferenceChangeListener, LocationListener {
	private static final String LOG_TAG = "PublishLocationService";
	/**
	 * Milliseconds the listener stays registered after each tick; it is also passed as the minimum
	 * time between updates.
	 */
	private static final int TIME_GPS_ON = 30000;
	private static final int DELAY_REFRESH_TIMER = 0;

	private DeelautoPersistencyManager persistencyManager;
	private SharedPreferences prefs;
	private Timer refreshTimer;
	private Location lastKnownLocation;
	private LocationManager locationManager;
	/**
	 * Minimum movement between updates, in metres: 50 * 25 = 1250.
	 */
	private static final int LISTENER_DISTANCE = 50 * 25;

	/**
	 * Holds this service; the same object is passed to every requestLocationUpdates and
	 * removeUpdates call, so each removal matches the earlier requests.
	 */
	private LocationListener currentInstance;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate the service after killing it; the timer only lives while
		// the process does.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.currentInstance = this;

		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);

		persistencyManager = DeelautoPersistencyManager.getInstance(this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// A disabled GPS does not stop startup; the settings screen is opened from a service
		// context, which is why the intent needs FLAG_ACTIVITY_NEW_TASK.
		boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled) {
			Toast.makeText(this, "Activeer je GPS", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// May be null if GPS never had a fix; RefreshTask then publishes nothing new until an
		// update arrives.
		lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		startTimer(prefs);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		this.startTimer(sharedPreferences);
		Log.d(LOG_TAG, "New interval");
	}

	/**
	 * Cancels any previous timer before creating a new one, so only one schedule runs; returns the
	 * interval in minutes.
	 */
	private int startTimer(SharedPreferences prefs) {
		int interval = prefs.getInt("PARAM_PUBLISH_MY_LOCATION_INTERVAL", WeGoPreferences.PARAM_DEFAULT_VALUE_PUBLISH_MY_LOCATION_INTERVAL);
		if (this.refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// The stored value is in minutes, e.g. 5 gives a period of 300000 ms, and it must be
		// positive because Timer rejects a period of zero or less; the first run starts at once.
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), DELAY_REFRESH_TIMER, interval * 60L * 1000L);
		return interval;
	}

	@Override
	public void onDestroy() {
		refreshTimer.cancel();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		locationManager.removeUpdates(currentInstance);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Define a listener that responds to location updates
	@Override
	public void onLocationChanged(Location location) {
		// Called when a new location is found by a location provider.
		lastKnownLocation = location;
		Log.d(LOG_TAG, "Location update recevied");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Refresh task that briefly listens for location updates and publishes
	 * the pending and last known user locations with a certain interval.
	 */
	private class RefreshTask extends TimerTask {

		/**
		 * Created on the thread that builds the RefreshTask, so location requests run on that
		 * thread's looper rather than on the Timer thread, which has none.
		 */
		private Handler startUpdatingHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_GPS_ON, LISTENER_DISTANCE, currentInstance);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_GPS_ON, LISTENER_DISTANCE, currentInstance);
			}
		};

		@Override
		public void run() {
			// Updates requested here arrive later, so this run still publishes the previous fix;
			// new fixes go out on the next tick.
			startUpdatingHandler.sendEmptyMessage(0);

			// Uses its own Timer, so cancelling refreshTimer does not stop a pending switch-off.
			new Timer().schedule(new TurnOffGpsTask(), TIME_GPS_ON);

			// Locations that earlier failed to send are retried; each one is removed only when
			// locateUser returns true, and on an exception it stays stored.
			for (UserLocation uLoc : persistencyManager.getUserLocations()) {
				try {
					if (((WeGoApplication) getApplicationContext()).getBmuService().locateUser(uLoc)) {
						persistencyManager.remove(uLoc);
					}
				} catch (WeGoException wex) {
					Log.e(LOG_TAG, wex.getMessage());
				}
			}

			if (lastKnownLocation != null) {
				UserLocation userLocation = new UserLocation(new GregorianCalendar(), new nl.raltedor.wego.model.Location(
						lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));

				try {
					// A false result or an exception both store the location for retry on the next
					// tick.
					if (!((WeGoApplication) getApplicationContext()).getBmuService().locateUser(userLocation)) {
						persistencyManager.addUserLocation(userLocation);
					}
				} catch (WeGoException wex) {
					Log.e(LOG_TAG, wex.getMessage());
					persistencyManager.addUserLocation(userLocation);
				}
			}
		}
	}

	private class TurnOffGpsTask extends TimerTask {
		@Override
		public void run() {
			locationManager.removeUpdates(currentInstance);
		}
	}
}
