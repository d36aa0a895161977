/*
 * Shows a map around the user's position and pins the cars that a background search finds near the
 * map centre. onCreate builds the map, the overlays and a spinner. It then picks a start location:
 * the last known fix first, else the user's stored location, with near-zero coordinates replaced
 * by Amsterdam. Each accepted fix, each pan beyond DISTANCE_CHANGE and each RefreshTask tick
 * starts a FreeResourcesTask, and moveTo and the pan listener also set centerOfMap first. The task
 * searches off the UI thread with a radius chosen from the zoom level, then groups nearby results
 * and rebuilds both car overlays. centerOfMap is the state that the pan listener, moveTo and the
 * timer share.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.activities.overlays.CurrentLocationOverlay;
import nl.raltedor.wego.activities.overlays.custom.CustomItemizedOverlay;
import nl.raltedor.wego.activities.overlays.custom.GarageOverlayItem;
import nl.raltedor.wego.activities.overlays.custom.SearchResultOverlayItem;
import nl.raltedor.wego.activities.views.PannableMapView;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.DateUtils;
import nl.raltedor.wego.util.GeoUtil;
import nl.raltedor.wego.util.PreferencesUtil;

public class CurrentLocation extends DeelautoMapActivity {

	private static final String LOG_TAG = "CurrentLocation";

	/**
	 * LISTENER_INTERVAL and LISTENER_DISTANCE are used only in onResume; onCreate registers its
	 * listener with zero time and distance limits.
	 */
	private static final int LISTENER_INTERVAL = 1000 * 10; // 10 seconds
	private static final int LISTENER_DISTANCE = 125; // 125 meter
	private static final int REFRESH_INTERVAL = 1000 * 30; // 30 seconds
	private static final int DELAY = 1000; // 1 second
	/**
	 * Compared with the result of GeoUtil.calculateDistance in the pan listener, so it is in that
	 * method's unit; smaller pans start no new search.
	 */
	private static final Double DISTANCE_CHANGE = 4.0; // distance before searching new free resources

	/**
	 * 240000 ms, the window isBetterLocation uses to call one fix much newer or much older than
	 * another.
	 */
	private static final int FOUR_MINUTES = 1000 * 60 * 4;

	private LocationManager locationManager;
	private MapController mapController;
	private Location myLocation;
	/**
	 * The point last searched around. It is written by moveTo and the pan listener and read by the
	 * pan listener and RefreshTask; it stays null until some location is found.
	 */
	private Location centerOfMap;
	private LocationListener listener;
	private OverlayItem lastOverlayItem;
	private CurrentLocationOverlay currentLocationOverlay;
	/**
	 * Green pins hold single full matches and grouped results; grey pins hold single results that
	 * are not full matches.
	 */
	private CustomItemizedOverlay<SearchResultOverlayItem> carOverlayAvailable;
	private CustomItemizedOverlay<SearchResultOverlayItem> carOverlayUnavailable;
	private Drawable markerAvailable;
	private Drawable markerUnavailable;
	private Drawable markerCurrentPosition;

	private ProgressDialog progDialog;
	private PannableMapView mapView;
	private Timer refreshTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_location);

		tracker.trackPageView("/CurrentLocation");

		// Setup layout and controls
		mapView = (PannableMapView)findViewById(R.id.mapCurrentLocation);

		mapView.setBuiltInZoomControls(true);
		mapView.setOnChangeListener(new PannableMapView.OnChangeListener() {

			@Override
			public void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom) {
				// Only a pan that moves the centre more than DISTANCE_CHANGE from the last
				// searched point replaces centerOfMap and searches; smaller pans leave both
				// untouched.
				if(GeoUtil.calculateDistance(newCenter, centerOfMap) > DISTANCE_CHANGE) {
					centerOfMap = new Location("Phone");
					// GeoPoint stores microdegrees, so 52370000 / 1E6 gives 52.37 degrees.
					centerOfMap.setLatitude(newCenter.getLatitudeE6() / 1E6);
					centerOfMap.setLongitude(newCenter.getLongitudeE6() / 1E6);
					
					mapController.animateTo(newCenter);
					
					FreeResourcesTask task = new FreeResourcesTask();
					task.execute(centerOfMap);

				}
			}
		});

		mapController = mapView.getController();
		// Zoom 14 maps to a 5000 m search radius in FreeResourcesTask.
		mapController.setZoom(14);

		mapView.setBuiltInZoomControls(true);

		markerAvailable = getResources().getDrawable(R.drawable.pin_green);
		carOverlayAvailable  = new CustomItemizedOverlay<SearchResultOverlayItem>(
				markerAvailable, mapView);
		carOverlayAvailable.setBalloonBottomOffset(20);
		mapView.getOverlays().add(carOverlayAvailable);

		markerUnavailable = getResources().getDrawable(R.drawable.pin_gray);
		carOverlayUnavailable  = new CustomItemizedOverlay<SearchResultOverlayItem>(
				markerUnavailable, mapView);
		carOverlayUnavailable.setBalloonBottomOffset(20);
		mapView.getOverlays().add(carOverlayUnavailable);

		markerCurrentPosition = getResources().getDrawable(R.drawable.marker3);
		currentLocationOverlay = new CurrentLocationOverlay(markerCurrentPosition);
		mapView.getOverlays().add(currentLocationOverlay);

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_retreiving_resources));
		// The spinner stays up until the first FreeResourcesTask reaches onPostExecute.
		progDialog.show();

		// Without a location feature the task runs with no parameters, so doInBackground falls
		// back to the user's stored location; locationManager then stays null, and onPause and
		// onResume skip it.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
			FreeResourcesTask task = new FreeResourcesTask();
			task.execute();
		} else {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
			// The settings screen is only offered; setup continues whether or not GPS is turned
			// on.
			if (!enabled){
				Toast.makeText(this, "Activeer je GPS", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);
			}

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			Log.d(LOG_TAG, "Provider = " + locationManager.getBestProvider(criteria, false));
			// With enabledOnly false, the best provider may be a disabled one, and its last known
			// location may be null.
			myLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

			listener = new LocationListener() {

				@Override
				public void onProviderDisabled(String provider) {									
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					Log.d(LOG_TAG, "Status changed");					
				}

				@Override
				public void onLocationChanged(Location location) {
					Log.d(LOG_TAG, "location changed");
					// Fixes that isBetterLocation rejects against myLocation are dropped without
					// moving the map.
					if(isBetterLocation(location, myLocation)) {
						moveTo(location);
					}
				}
			};

			// If there is no last fix, the user's stored location is used, which may also give
			// null.
			if(myLocation == null) {
				myLocation  = GeoUtil.convertToAndroid(((WeGoApplication)getApplicationContext()).getBmuService().getUser().getLocation());
			}

			if(myLocation != null) {
				// Any latitude or longitude within 0.1 of zero, including the zero of an unset
				// location, is replaced by this fixed point in Amsterdam before the map moves there.
				if(Math.abs(myLocation.getLatitude()) < .1 || Math.abs(myLocation.getLongitude()) < .1) {
					// Amsterdam
					myLocation.setLatitude(WeGoPreferences.LAT_AMSTERDAM);
					myLocation.setLongitude(WeGoPreferences.LONG_AMSTERDAM);
				}
				moveTo(myLocation);
			}

			// Both providers feed the same listener; onResume registers them again with the 10 s
			// and 125 m limits.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		}
	}

	/**
	 * Performs relocation on the map
	 * 
	 * @param location the new location
	 */
	private void moveTo(Location location) {
		// A null location is ignored, so the map, the marker and the search stay as they were.
		if(location != null) {
			// Setting centerOfMap here makes later pans measure from this fix, and the timer
			// search around it.
			centerOfMap = location;
			myLocation = location;

			// Degrees become microdegrees, for example 52.37 becomes 52370000; the int cast
			// truncates.
			GeoPoint myGeoPoint = new GeoPoint(
					(int)(location.getLatitude()*1E6), 
					(int)(location.getLongitude()*1E6));
			mapController.animateTo(myGeoPoint);

			if(lastOverlayItem != null) {
				mapView.getOverlays().remove(lastOverlayItem);
			}

			lastOverlayItem = new OverlayItem(myGeoPoint, null, null);

			// The position overlay is replaced by a new one holding only the new item, so just one
			// position marker is drawn.
			mapView.getOverlays().remove(currentLocationOverlay);
			currentLocationOverlay = new CurrentLocationOverlay(
					markerCurrentPosition); 	// drawable marker
			currentLocationOverlay.addOverlay(lastOverlayItem);
			mapView.getOverlays().add(currentLocationOverlay);

			// The spinner returns for each move and is cancelled by the task's onPostExecute.
			progDialog.show();

			FreeResourcesTask task = new FreeResourcesTask();
			task.execute(location);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected boolean isLocationDisplayed() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume always runs before onPause, so the timer is set here.
		refreshTimer.cancel();

		if(locationManager != null) {			
			locationManager.removeUpdates(listener);
		}

		if(progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set new search request
		SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// In direct mode the booking request is cleared and given a time frame that starts at the
		// current time rounded by DateUtils.ceilTime; FreeResourcesTask reads that time frame.
		if(PreferencesUtil.isUsingWeGoDirect(prefs)) {
			TimeFrame timeFrame = new TimeFrame(DateUtils.ceilTime(new GregorianCalendar()));
			BookingRequestBuilder.getInstance().clear();
			BookingRequestBuilder.getInstance().setTimeFrame(timeFrame);
		}
	
		if(locationManager != null) {			
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LISTENER_INTERVAL, LISTENER_DISTANCE, listener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LISTENER_INTERVAL, LISTENER_DISTANCE, listener);
		}

		// Cancelling the old timer keeps a single refresh schedule: the first search runs after 1
		// s, then one every 30 s.
		if(refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), DELAY, REFRESH_INTERVAL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		if(keyCode == KeyEvent.KEYCODE_I) {
			mapView.getController().setZoom(mapView.getZoomLevel() + 1);
		} else if(keyCode == KeyEvent.KEYCODE_O) {
			mapView.getController().setZoom(mapView.getZoomLevel() - 1);
		} else if(keyCode == KeyEvent.KEYCODE_S) {
			mapView.setSatellite(true);
		} else if(keyCode == KeyEvent.KEYCODE_T) {
			mapView.setTraffic(true);
		} else {
			eventConsumed = super.onKeyDown(keyCode, event);
		}
		return eventConsumed;
	}

	/**
	 * Returns true when the new fix should replace the current one. Example: the current fix is at
	 * t=0 with accuracy 50 and the new one is at t=60000 with accuracy 150. The delta of 60000 is
	 * within four minutes and the fix is 100 less accurate, but not more than 200, so it is better
	 * only if both fixes come from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetter = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > FOUR_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -FOUR_MINUTES;
			boolean isNewer = timeDelta > 0;
			// If it's been more than four minutes since the current location, use the new location
			if (isSignificantlyNewer) {
				isBetter = true;
				// If the new location is more than four minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					isBetter = true;
				}
			}
		}
		return isBetter;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same; one null does not match a named one.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Performs timed update of map
	 */
	private class RefreshTask extends TimerTask {
		public void run() {
			// The search starts on the UI thread, where centerOfMap is set.
			runOnUiThread(new Runnable() {
				public void run() {
					// Ticks are skipped while no location has set centerOfMap.
					if(centerOfMap != null) {
						FreeResourcesTask task = new FreeResourcesTask();
						task.execute(centerOfMap);
					}
				}
			});
		}
	};	

	/**
	 * Task to retrieve the availability of cars
	 */
	private class FreeResourcesTask extends AsyncTask<Location, Integer, List<SearchResult>> {

		@Override
		protected List<SearchResult> doInBackground(Location... params) {

			Location locationToSearch = null;
			// Without a location parameter the user's stored location is searched instead.
			if(params != null && params.length > 0) {
				locationToSearch = params[0];
			} else {
				locationToSearch = GeoUtil.convertToAndroid(((WeGoApplication)getApplicationContext()).getBmuService().getUser().getLocation());
			}
			
			// The time frame comes from the shared BookingRequestBuilder, which onResume resets in
			// direct mode.
			TimeFrame tf = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
			
			// The radius in metres shrinks as the zoom grows, for example zoom 12 gives 55000.
			// Zooms outside 9–16, and a null location, keep 5000.
			int radius = 5000;
			if(locationToSearch != null) {
				BookingRequestBuilder.getInstance().isStartTimeInPast();
				switch(mapView.getZoomLevel()) {
				case 9: radius = 200000; break;
				case 10: radius = 150000; break;
				case 11: radius = 100000; break;
				case 12: radius = 55000; break;
				case 13: radius = 20000; break;
				case 14: radius = 5000; break;
				case 15: radius = 3000; break;
				case 16: radius = 1000; break;
				default: radius = 5000; break;
				}
			}
			return ((WeGoApplication)getApplicationContext()).getBmuService().searchResources(GeoUtil.convertToModel(locationToSearch), tf, radius);
		}

		@Override
		protected void onPostExecute(List<SearchResult> result) {
			
			// The spinner closes whatever the result, including null.
			progDialog.cancel();
			
			// With no results the previous pins stay on the map.
			if(CollectionUtils.isFilled(result)) {
				
				Map<GeoPoint, List<SearchResult>> resultMap = new HashMap<GeoPoint, List<SearchResult>>(result.size());
				for(SearchResult sResult : result) {
					if(sResult != null && sResult.getLocation() != null) {
						GeoPoint myGeoPoint = new GeoPoint(
								(int) (sResult.getLocation().getLatitude() * 1e6),
								(int) (sResult.getLocation().getLongitude() * 1e6));
						
						// Group results that lie close together
						GeoPoint referencePoint = myGeoPoint;						
						// A result joins the first existing group key within .025 of it. HashMap
						// order decides which key that is, and distance is measured only to keys,
						// not to other group members.
						for(GeoPoint geoPoint : resultMap.keySet()) {
							if(GeoUtil.calculateDistance(myGeoPoint, geoPoint) < .025f) {
								referencePoint = geoPoint;
								break;
							}
						}
						
						List<SearchResult> results = resultMap.get(referencePoint);
						if(results == null) {
							results = new ArrayList<SearchResult>();
						}
						
						results.add(sResult);
						// Putting the list back is needed the first time a key appears, when the
						// list was just created.
						resultMap.put(referencePoint, results);
					}
				}
				
				// Both overlays are rebuilt from scratch, so pins from the previous search
				// disappear.
				if(resultMap.size() > 0) {
					mapView.getOverlays().remove(carOverlayAvailable);
					carOverlayAvailable  = new CustomItemizedOverlay<SearchResultOverlayItem>(
							markerAvailable, mapView);
					carOverlayAvailable.setBalloonBottomOffset(40);
					carOverlayAvailable.setBalloonHorizontalOffset(0);
					mapView.getOverlays().add(carOverlayAvailable);
					
					mapView.getOverlays().remove(carOverlayUnavailable);
					carOverlayUnavailable  = new CustomItemizedOverlay<SearchResultOverlayItem>(
							markerUnavailable, mapView);
					carOverlayUnavailable.setBalloonBottomOffset(40);
					carOverlayUnavailable.setBalloonHorizontalOffset(0);
					mapView.getOverlays().add(carOverlayUnavailable);
					
					for(GeoPoint geoPoint : resultMap.keySet()) {
						List<SearchResult> results = resultMap.get(geoPoint);
						// A single result goes green when it is a full match and grey otherwise; a
						// group always becomes one GarageOverlayItem in the green overlay.
						if(results.size() == 1) {
							SearchResultOverlayItem overlayItem = new SearchResultOverlayItem(CurrentLocation.this, geoPoint, results.get(0));
							SearchResult sResult = results.get(0);							
							if(sResult.isMatchFull()) {
								carOverlayAvailable.addOverlay(overlayItem);
							} else {
								carOverlayUnavailable.addOverlay(overlayItem);
							}
						} else {
							GarageOverlayItem overlayItem = new GarageOverlayItem(geoPoint, results);
							carOverlayAvailable.addOverlay(overlayItem);
						}
					}
				}
				
				// Requests a redraw so the rebuilt overlays appear.
				mapView.postInvalidate();

			}
		}
	}

}
