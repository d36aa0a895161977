/*
 * Shows a map centred on a place looked up from the "googleReference" intent extra, and marks
 * bookable resources around it. onCreate sets up the map, two marker overlays and a spinner, then
 * starts GoogleDetailsTask. That task's result goes to move, which animates the map to the place
 * and starts FreeResourcesTask. FreeResourcesTask searches with a radius picked from the current
 * zoom level and rebuilds both overlays from the results. Panning far enough calls move again for
 * the new centre, so each larger pan starts a fresh search that reuses the same overlay fields and
 * spinner.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.activities.overlays.custom.CustomItemizedOverlay;
import nl.raltedor.wego.activities.overlays.custom.SearchResultOverlayItem;
import nl.raltedor.wego.activities.views.PannableMapView;
import nl.raltedor.wego.model.GooglePlace;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.service.GoogleService;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.GeoUtil;

public class GooglePlaceMapActivity extends DeelautoMapActivity {

	private final static String LOG_TAG = "GooglePlaceMapActivity";
	/**
	 * Threshold for a pan to count as a move: the new and old centres must be further apart than
	 * this, as computed by GeoUtil.calculateDistance, before a new search starts.
	 */
	private final static Double DISTANCE_CHANGE = 4.0;

	private MapController mapController;
	private PannableMapView mapView;
	private Drawable markerAvailable;
	private Drawable markerUnavailable;
	private CustomItemizedOverlay<SearchResultOverlayItem> carOverlayAvailable;
	private CustomItemizedOverlay<SearchResultOverlayItem> carOverlayUnavailable;
	private ProgressDialog progDialog;
	/**
	 * Centre that triggered the latest pan search; each such pan replaces it with a new Location.
	 */
	private Location centerOfMap;

	private SharedPreferences prefs;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.current_location);

		prefs = getSharedPreferences("preferences", MODE_PRIVATE);

		tracker.trackPageView("/GooglePlaceMapActivity");

		// The launching intent must carry extras holding this key; the reference is only handed on
		// to GoogleDetailsTask.
		String reference = getIntent().getExtras().getString("googleReference");

		Log.d(LOG_TAG, "reference=" + reference);

		mapView = (PannableMapView) findViewById(R.id.mapCurrentLocation);
		mapView.setBuiltInZoomControls(true);

		mapView.setOnChangeListener(new PannableMapView.OnChangeListener() {

			public void onChange(MapView mapView, GeoPoint newCenter,
					GeoPoint oldCenter, int newZoom, int oldZoom) {
				// Small pans, and zoom changes that keep the centre, stay under the threshold, so
				// no search starts for them.
				if (GeoUtil.calculateDistance(newCenter, oldCenter) > DISTANCE_CHANGE) {
					centerOfMap = new Location("xx");
					// Turns microdegrees back into degrees, for example 52370200 becomes 52.3702.
					centerOfMap.setLatitude(newCenter.getLatitudeE6() / 1E6);
					centerOfMap.setLongitude(newCenter.getLongitudeE6() / 1E6);
					move(centerOfMap);
				}
			}
		});

		mapController = mapView.getController();
		mapController.setZoom(14); // Zoon 1 is world view
		mapView.setBuiltInZoomControls(true);

		// Green pins mark full matches and gray pins the rest; the drawables are kept in fields so
		// FreeResourcesTask.onPostExecute can build fresh overlays with them.
		markerAvailable = getResources().getDrawable(R.drawable.pin_green);
		carOverlayAvailable = new CustomItemizedOverlay<SearchResultOverlayItem>(
				markerAvailable, mapView);
		mapView.getOverlays().add(carOverlayAvailable);

		markerUnavailable = getResources().getDrawable(R.drawable.pin_gray);
		carOverlayUnavailable = new CustomItemizedOverlay<SearchResultOverlayItem>(
				markerUnavailable, mapView);
		mapView.getOverlays().add(carOverlayUnavailable);

		// Progress dialog
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_retreiving_resources));
		// The spinner stays up through the place lookup and the resource search after it; only
		// FreeResourcesTask.onPostExecute, a failed lookup or onPause closes it.
		progDialog.show();

		GoogleDetailsTask task = new GoogleDetailsTask();
		task.execute(reference);
	}

	private void move(Location location) {
		// Turns degrees into the integer microdegrees GeoPoint needs; the cast truncates, so
		// 4.8951239 becomes 4895123.
		GeoPoint myGeoPoint = new GeoPoint(
				(int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		mapController.animateTo(myGeoPoint);
		// Shown again here because onPause may have dismissed it, and moves triggered by a pan
		// arrive with it closed.
		progDialog.show();

		FreeResourcesTask task = new FreeResourcesTask();
		task.execute(location);
	}

	/**
	 * Location listener methods
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progDialog != null && progDialog.isShowing()) {
			progDialog.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	protected boolean isLocationDisplayed() {
		return true;
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as handled, so the I, O, S and T keys are consumed here; any other key goes to
		// the superclass, whose answer is returned. S and T only ever switch the satellite and
		// traffic views on.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_I) {
			mapView.getController().setZoom(mapView.getZoomLevel() + 1);
		} else if (keyCode == KeyEvent.KEYCODE_O) {
			mapView.getController().setZoom(mapView.getZoomLevel() - 1);
		} else if (keyCode == KeyEvent.KEYCODE_S) {
			mapView.setSatellite(true);
		} else if (keyCode == KeyEvent.KEYCODE_T) {
			mapView.setTraffic(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private class FreeResourcesTask extends
			AsyncTask<Location, Integer, List<SearchResult>> {

		@Override
		protected List<SearchResult> doInBackground(Location... params) {
			// With no argument, the search falls back to the logged-in user's stored location;
			// move always passes one.
			Location location = null;
			if (params != null && params.length > 0) {
				location = params[0];
			} else {
				location = GeoUtil.convertToAndroid(((WeGoApplication) getApplicationContext())
						.getBmuService().getUser().getLocation());
			}
			TimeFrame tf = BookingRequestBuilder.getInstance()
					.getBookingRequest().getTimeFrame();
			// Radius passed to searchResources; it stays 5000 when there is no location and for
			// zoom levels outside 9 to 16.
			int radius = 5000;
			if (location != null) {
				BookingRequestBuilder.getInstance().isStartTimeInPast();
				// Zooming in narrows the search: level 9 gives 200000 and level 16 gives 1000,
				// while 14, the zoom set in onCreate, equals the default of 5000.
				int zoomLevel = mapView.getZoomLevel();
				switch (zoomLevel) {
				case 9:
					radius = 200000;
					break;
				case 10:
					radius = 150000;
					break;
				case 11:
					radius = 100000;
					break;
				case 12:
					radius = 55000;
					break;
				case 13:
					radius = 20000;
					break;
				case 14:
					radius = 5000;
					break;
				case 15:
					radius = 3000;
					break;
				case 16:
					radius = 1000;
					break;
				default:
					radius = 5000;
				}
			}
			return ((WeGoApplication) getApplicationContext()).getBmuService()
					.searchResources(GeoUtil.convertToModel(location), tf,
							radius);
		}

		@Override
		protected void onPostExecute(List<SearchResult> result) {
			// Closes the spinner whatever the outcome; when the result is null or empty, the
			// markers of the previous search stay on the map.
			progDialog.cancel();

			if (CollectionUtils.isFilled(result)) {
				// create overlay items
				// first group by location
				Map<GeoPoint, List<SearchResult>> resultMap = new HashMap<GeoPoint, List<SearchResult>>(
						result.size());
				for (SearchResult sResult : result) {
					if (sResult != null && sResult.getLocation() != null) {
						// Results are keyed by their microdegree point, so results at the same
						// coordinates are collected in one list.
						GeoPoint myGeoPoint = new GeoPoint(
								(int) (sResult.getLocation().getLatitude() * 1E6),
								(int) (sResult.getLocation().getLongitude() * 1E6));
						List<SearchResult> results = resultMap.get(myGeoPoint);
						// A key seen for the first time gets a new list; the list is put back into
						// the map either way.
						if (!CollectionUtils.isFilled(results)) {
							results = new ArrayList<SearchResult>();
						}
						results.add(sResult);
						resultMap.put(myGeoPoint, results);
					}
				}
				// add to the available or unavailable overlay, depending on the match
				if (resultMap.size() > 0) {
					// The markers of the search before are replaced.
					mapView.getOverlays().remove(carOverlayAvailable);
					carOverlayAvailable = new CustomItemizedOverlay<SearchResultOverlayItem>(markerAvailable, mapView);
					mapView.getOverlays().add(carOverlayAvailable);
					mapView.getOverlays().remove(carOverlayUnavailable);
					carOverlayUnavailable = new CustomItemizedOverlay<SearchResultOverlayItem>(markerUnavailable, mapView);
					mapView.getOverlays().add(carOverlayUnavailable);
					for (GeoPoint geoPoint : resultMap.keySet()) {
						List<SearchResult> results = resultMap.get(geoPoint);
						// only process when NOT multiple results for a location
						if (results.size() == 1) {
							SearchResult sResult = results.get(0);
							SearchResultOverlayItem overlayItem = new SearchResultOverlayItem(
									GooglePlaceMapActivity.this, geoPoint,
									sResult);
							// isMatchFull picks the overlay: a full match goes to the green layer,
							// anything else to the gray one.
							if (sResult.isMatchFull()) {
								carOverlayAvailable.addOverlay(overlayItem);
							} else {
								carOverlayUnavailable.addOverlay(overlayItem);
							}
						}
					}
				}
				// Requests a redraw so the rebuilt overlays appear.
				mapView.postInvalidate();
			}
		}

	}

	/**
	 * Resolves the reference to a place. On a WeGoException the task logs it and returns null, and
	 * then the map does not move, no search runs and the spinner closes.
	 */
	private class GoogleDetailsTask extends
			AsyncTask<String, Integer, GooglePlace> {

		@Override
		protected GooglePlace doInBackground(String... params) {
			GooglePlace place = null;
			try {
				// GoogleService is built from this activity's preferences and application context;
				// only WeGoException is caught here.
				place = GoogleService.getInstance(prefs,
						getApplicationContext()).placeDetails(params[0]);
			} catch (WeGoException e) {
				Log.e(LOG_TAG, "placeDetails", e);
			}
			return place;
		}

		@Override
		protected void onPostExecute(GooglePlace googlePlace) {
			if (googlePlace != null) {
				// The place's model location is converted to an Android Location for move, which
				// keeps the spinner open for the resource search.
				move(GeoUtil.convertToAndroid(googlePlace.getLocation()));
			} else {
				progDialog.cancel();
			}
		}

	}
}
