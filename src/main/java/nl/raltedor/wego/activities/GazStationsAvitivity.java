/*
 * Shows fuel stations and charging points on a map around the user or around wherever the map has
 * been panned to. The constructor fills the static lists of fixed stations and charging poles.
 * onCreate builds the pin overlays, centers the map on a starting location and starts a
 * GasStationsTask. Further tasks start when the map is panned far enough, or when the first
 * location fix arrives. Each task runs a gas-station place search in the background with a radius
 * picked from the zoom level, then on the UI thread rebuilds every station overlay from the
 * results and the fixed lists. Location updates are registered in onResume and removed in onPause.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.activities.overlays.CurrentLocationOverlay;
import nl.raltedor.wego.activities.overlays.ImageOverlayItem;
import nl.raltedor.wego.activities.overlays.custom.GazStationsItemizedOverlay;
import nl.raltedor.wego.activities.views.PannableMapView;
import nl.raltedor.wego.model.ChargingPole;
import nl.raltedor.wego.model.EziFuelGazStation;
import nl.raltedor.wego.model.GazStation;
import nl.raltedor.wego.service.GoogleService;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.GeoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GazStationsAvitivity extends DeelautoMapActivity implements LocationListener {
	
	private static final String LOG_TAG = "GazStationsAvitivity";
	/**
	 * Threshold for re-searching after a pan, compared against GeoUtil.calculateDistance between
	 * the new map center and centerOfMap, so it is in whatever unit that method returns.
	 */
	private static final Double DISTANCE_CHANGE = 4d;
	
	/**
	 * These static lists are shared by all instances and filled again by each constructor.
	 * performShowFixedGasStations, performShowFixedChargingPoles and isEziFuelStation read them.
	 */
	private static final List<GazStation> EZI_FUEL_GAZ_STATIONS = new ArrayList<GazStation>();
	private static final List<GazStation> CHARGING_POLES = new ArrayList<GazStation>();

	/**
	 * Stays null when the device lacks the location feature, and onPause and onResume check for
	 * that before touching it.
	 */
	private LocationManager locationManager;
	/**
	 * Chosen once in onCreate from a coarse, low-power Criteria, and used only by onResume to
	 * register for updates.
	 */
	private String provider;
	private MapController mapController;
	private PannableMapView mapView;
	/**
	 * Holds this activity so the background task can hand it to GoogleService.getInstance.
	 */
	private Activity currentActivity;

	private Drawable markerCurrentPosition;
	
	/**
	 * Pins for plain search results; the three overlays below hold branded search results, the
	 * fixed stations and the charging poles. All four are cleared and refilled by every search.
	 */
	private GazStationsItemizedOverlay<ImageOverlayItem> gazStationsOverlay;
	private GazStationsItemizedOverlay<ImageOverlayItem> shellStationsOverlay;
	private GazStationsItemizedOverlay<ImageOverlayItem> eziFuelStationsOverlay;
	private GazStationsItemizedOverlay<ImageOverlayItem> chargePolesOverlay;

	private CurrentLocationOverlay currentLocationOverlay;

	private ProgressDialog progDialog;

	/**
	 * Last known user position. onLocationChanged treats null as having no fix yet, and only in
	 * that case does a fix trigger a search.
	 */
	private Location myLocation;

	private SharedPreferences prefs;

	/**
	 * Center used by the most recent search, and the point that pans are measured against. It is
	 * null when onCreate took the branch without location support.
	 */
	private Location centerOfMap;

	/**
	 * Marker that moveTo last placed for the current point, kept so the next call can remove it
	 * before adding a new one.
	 */
	private OverlayItem lastOverlayItem;

	public GazStationsAvitivity() {
		// Clearing first keeps the lists from holding every entry twice once a second instance of
		// the activity is constructed.
		EZI_FUEL_GAZ_STATIONS.clear();
		CHARGING_POLES.clear();
		// EZI fuel stations
		GazStation gasStation = new EziFuelGazStation();
		gasStation.setName("Argos ");
		gasStation.setAddress("Buikslotermeerplein 285, 1025 XD Amsterdam");
		gasStation.setLocation(52.398381, 4.940085);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Argos ");
		gasStation.setAddress("Postjesweg 527, 1062 JW Amsterdam");
		gasStation.setLocation(52.363916, 4.835439);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Argos ");
		gasStation.setAddress("Colosseumweg 470, 3075 LZ Rotterdam");
		gasStation.setLocation(51.887450, 4.523084);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Argos ");
		gasStation.setAddress("Hoefsmidstraat 40, 3194AA Rotterdam");
		gasStation.setLocation(51.872314, 4.374161);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Autoradam ");
		gasStation.setAddress("Nieuwpoortkade 5, 1055 RX Amsterdam");
		gasStation.setLocation(52.384196, 4.859621);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("BP Zwart ");
		gasStation.setAddress("Ookmeerweg 501, 1067 MP Amsterdam");
		gasStation.setLocation(52.354781, 4.769532);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Zoom 22, 9405 PS   Assen");
		gasStation.setLocation(52.992084, 6.517550);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Zwartwatersweg 133, 9402SM Assen Zoom");
		gasStation.setLocation(53.007020, 6.557674);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Lorentzstraat 5, 6716 AD Ede");
		gasStation.setLocation(52.029370, 5.644128);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Marknesserweg, 8305 AH Emmeloord");
		gasStation.setLocation(52.708889, 5.796579);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Hoofdstraat, 9601 EN Hoogezand");
		gasStation.setLocation(53.163364, 6.771485);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Wigstraat, 8223 EE Lelystad");
		gasStation.setLocation(52.523514, 5.494424);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Veenderveld 4, 2371 TV Roelofarendsveen");
		gasStation.setLocation(52.198100, 4.614754);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Smalle Zijde 2, 3903 LL Veenendaal");
		gasStation.setLocation(52.010073, 5.558034);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Gildetrom 2, 3905 TC Veenendaal");
		gasStation.setLocation(52.038187, 5.541324);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);

		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Flevoland 15, 1948 RH Beverwijk");
		gasStation.setLocation(52.473426, 4.673523);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);

		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Paterswoldseweg 139, 9727 BE Groningen");
		gasStation.setLocation(53.203371, 6.558378);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Amperestraat 6, 3846 AN Harderwijk");
		gasStation.setLocation(52.355859, 5.635866);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("A 67 Europaweg 25, 5916 RP Venlo");
		gasStation.setLocation(51.390955, 6.196248);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Gulf");
		gasStation.setAddress("Hoendiep 84, 9743 AP Groningen");
		gasStation.setLocation(53.214662, 6.531895);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Q8");
		gasStation.setAddress("Lyonstraat 30, 3047AJ Rotterdam");
		gasStation.setLocation(51.942304, 4.412767);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Tamoil");
		gasStation.setAddress("Havenweg 23\t3812 PR\tAmersfoort");
		gasStation.setLocation(52.168867, 5.367207);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Texaco Hansa ");
		gasStation.setAddress("Muiderstraatweg 59, 1111PT Diemen");
		gasStation.setLocation(52.333156, 4.981944);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Texaco");
		gasStation.setAddress("Jacques Duthillweg 851, 3065 JH Rotterdam");
		gasStation.setLocation(51.926372, 4.540519);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Texaco/DGV  (Ranzijn)");
		gasStation.setAddress("Nieuw Zeelandweg 19, 1045 AL Amsterdam");
		gasStation.setLocation(52.403076, 4.801554);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Texaco Hansa ");
		gasStation.setAddress("A. Fokkerweg 109, 1049 CM Amsterdam");
		gasStation.setLocation(52.340492,4.842145);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Portsmuiden 88, 1046 AJ Amsterdam");
		gasStation.setLocation(52.389830, 4.784097);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Pres Kennedylaan 783, 1079 MS Amsterdam");
		gasStation.setLocation(52.340547, 4.896787);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Crogtdijk 10, 4825 BA Breda");
		gasStation.setLocation(51.602058, 4.776265);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Zutphensestraatweg 144, 6971 ET Brummen");
		gasStation.setLocation(52.035562, 6.090090);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Rietveldenweg 13, 5222 AP Den Bosch");
		gasStation.setLocation(51.696647, 5.283964);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Rijksweg A2, 6245 LZ Eijsden");
		gasStation.setLocation(50.779775, 5.726171);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Hurksestraat 44, 5652 AL Eindhoven");
		gasStation.setLocation(51.435940, 5.429582);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Jupiterweg 9, 8938 AD Leeuwarden");
		gasStation.setLocation(53.196390, 5.844354);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Hoogeveenseweg 44, 7943KA Meppel");
		gasStation.setLocation(52.690822, 6.225106);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Schipholdijk 253, 1438 AC Oude Meer");
		gasStation.setLocation(52.292145, 4.790542);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Stepvelden 23, 4704 RM Roosendaal");
		gasStation.setLocation(51.554143, 4.463942);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Energieweg 1-3, 9482WH Tynaarlo");
		gasStation.setLocation(53.085697, 6.599230);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Zydelweg 53, 1421 TC Uithoorn");
		gasStation.setLocation(52.244411, 4.818040);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("B. Norbruislaan 71, 3555 ED Utrecht");
		gasStation.setLocation(52.119986, 5.075829);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Henegouwerweg 26, 2741KS Waddinxveen");
		gasStation.setLocation(52.045237, 4.661034);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Enkweg 56, 8131 VJ Wijhe");
		gasStation.setLocation(52.380150, 6.130973);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Edisonstraat 20, 6902PK Zevenaar");
		gasStation.setLocation(51.938920, 6.085893);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Thomas a Kempisstraat, 8022AC Zwolle");
		gasStation.setLocation(52.517268, 6.107642);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("v Marumstraat 18, 1098 RP Amsterdam");
		gasStation.setLocation(52.350571, 4.939213);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Matenpoort 11, 7328 JN Apeldoorn");
		gasStation.setLocation(52.205022, 5.984513);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Delftsestraatweg 72, 2645AC Delfgauw");
		gasStation.setLocation(52.011537, 4.399320);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Carstendijk 144, 7916RB Elim");
		gasStation.setLocation(52.768877, 6.888139);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("TinQ");
		gasStation.setAddress("Oldenzaalsestraat 581, 7558PX Hengelo");
		gasStation.setLocation(52.281507, 6.841383);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		gasStation = new EziFuelGazStation();
		gasStation.setName("Total");
		gasStation.setAddress("Burg. J. de Jonglaan 201, 3042 NG Rotterdam");
		gasStation.setLocation(51.930937,4.435557);
		EZI_FUEL_GAZ_STATIONS.add(gasStation);
		
		// Charging poles
		GazStation chargePole = new ChargingPole();
		chargePole.setName("E-laad AL133");
		chargePole.setAddress("Duindoornstraat 4, 8881 CC West Terschelling");
		chargePole.setLocation(53.361840521, 5.215042081);
		CHARGING_POLES.add(chargePole);
		
		chargePole = new ChargingPole();
		chargePole.setName("Driivz 30354");
		chargePole.setAddress("");
		chargePole.setLocation(53.361841, 5.215042);
		CHARGING_POLES.add(chargePole);
		
		chargePole = new ChargingPole();
		chargePole.setName("Driivz 30355");
		chargePole.setAddress("");
		chargePole.setLocation(53.383714, 5.284476);
		CHARGING_POLES.add(chargePole);
		
		chargePole = new ChargingPole();
		chargePole.setName("Driivz 30377");
		chargePole.setAddress("");
		chargePole.setLocation(53.441401, 5.634636);
		CHARGING_POLES.add(chargePole);
		
		chargePole = new ChargingPole();
		chargePole.setName("Driivz 30408");
		chargePole.setAddress("");
		chargePole.setLocation(53.365775, 5.212879);
		CHARGING_POLES.add(chargePole);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_location);
		currentActivity = this;
		// The same preferences object is later passed to GoogleService.getInstance inside the
		// background task.
		prefs = this.getSharedPreferences("preferences", Activity.MODE_PRIVATE);

		tracker.trackPageView("/GazStationsAvitivity");

		mapView = (PannableMapView) findViewById(R.id.mapCurrentLocation);
		mapView.setBuiltInZoomControls(true);
		// Fires on pans and zooms. A search runs only when the center has moved more than
		// DISTANCE_CHANGE from the last searched center, so many small pans add up until that
		// threshold is crossed.
		mapView.setOnChangeListener(new PannableMapView.OnChangeListener() {
			
			@Override
			public void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom) {
				// only trigger a map update if we moved more than DISTANCE_CHANGE from the center
				if(GeoUtil.calculateDistance(newCenter,centerOfMap) > DISTANCE_CHANGE)
				{
					// centerOfMap is rebuilt from the new center, so the next comparison measures
					// from this search and not from the previous pan step. GeoPoint stores
					// microdegrees: a latitudeE6 of 52398381 divided by 1E6 gives 52.398381.
					centerOfMap = new Location("xx");
					centerOfMap.setLatitude(newCenter.getLatitudeE6()/1E6);
					centerOfMap.setLongitude(newCenter.getLongitudeE6()/1E6);
					// Passing false only animates the map, without moving the current-location
					// marker.
					moveTo(newCenter,false);
					// A fresh task is created each time, because an AsyncTask instance can be
					// executed only once.
					GasStationsTask gasStationsTask = new GasStationsTask();
					gasStationsTask.execute(centerOfMap);
				}
			}
		});
		mapController = mapView.getController();
		// With zoom 14 the first search uses the case-14 radius of 5000, unless the zoom changes
		// before doInBackground reads it.
		mapController.setZoom(14);
		mapView.setBuiltInZoomControls(true);

		Drawable marker = getResources().getDrawable(R.drawable.gazstation_pin);
		// The shared pin drawable is the overlay's default marker, while each ImageOverlayItem
		// added later also carries its own drawable.
		gazStationsOverlay = new GazStationsItemizedOverlay<ImageOverlayItem>(marker, mapView);
		mapView.getOverlays().add(gazStationsOverlay);

		marker = getResources().getDrawable(R.drawable.ezi_fuel_pin);
		eziFuelStationsOverlay = new GazStationsItemizedOverlay<ImageOverlayItem>(marker, mapView);
		mapView.getOverlays().add(eziFuelStationsOverlay);

		marker = getResources().getDrawable(R.drawable.shell_pin);
		shellStationsOverlay = new GazStationsItemizedOverlay<ImageOverlayItem>(marker, mapView);
		mapView.getOverlays().add(shellStationsOverlay);

		marker = getResources().getDrawable(R.drawable.charging_pole);
		chargePolesOverlay = new GazStationsItemizedOverlay<ImageOverlayItem>(marker, mapView);
		mapView.getOverlays().add(chargePolesOverlay);
		
		markerCurrentPosition = this.getResources().getDrawable(R.drawable.marker3);
		currentLocationOverlay = new CurrentLocationOverlay(markerCurrentPosition);
		// Overlays draw in list order, so adding the current-location overlay last puts the user's
		// marker above every station pin.
		mapView.getOverlays().add(currentLocationOverlay);
		
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_retreiving_resources));
		
		// Without the location feature the task runs with no arguments, and doInBackground falls
		// back to the user's stored location.
		if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)){
		    GasStationsTask gasStationsTask = new GasStationsTask();
		    gasStationsTask.execute();
		}
		else
		{
			/* Use the LocationManager class to obtain GPS locations */
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
			boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// The settings screen opens on top of this activity while the rest of onCreate keeps
			// running, so the map is still built with a last-known or stored location.
			if (!enabled) {
				// Give the user a toast
				Toast.makeText(this, "Activeer je GPS", Toast.LENGTH_SHORT).show();
				// Start an intent to take the user to the GPS settings
			    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    startActivity(intent);
			}
			
			// Define the criteria how to select the location provider
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
	
			provider = locationManager.getBestProvider(criteria, false);
	
			// Reads the GPS provider's cached fix directly instead of the provider chosen above,
			// and it can be null, for example before any fix.
			myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			  
			if(myLocation == null){
				// Falls back to the location on the application's user record, converted into an
				// android Location.
				myLocation = GeoUtil.convertToAndroid(((WeGoApplication)getApplicationContext()).getBmuService().getUser().getLocation());
			}

			centerOfMap = myLocation;
			// Degrees become integer microdegrees, truncated by the cast: 4.940085 times 1E6
			// becomes 4940085.
			GeoPoint myGeoPoint = new GeoPoint((int)(myLocation.getLatitude()*1E6),(int)(myLocation.getLongitude()*1E6));
			moveTo(myGeoPoint, true);
		    
		    // The initial search is centered on the same point the map was just moved to.
		    GasStationsTask gasStationsTask = new GasStationsTask();
		    gasStationsTask.execute(centerOfMap);
			
		}
		
	}

	
	@Override
	public void onLocationChanged(Location location) {

		// Only the first fix moves the map and starts a search. Later fixes just update
		// myLocation, so map and results follow pans rather than the user's movement.
		if(myLocation == null ){
		 // we have no fix add the point on the map for the current user
			  GeoPoint myGeoPoint = new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
				
				moveTo(myGeoPoint, true);
	
			    // The dialog is shown only on this path, not by the other code that starts a task.
			    progDialog.show();
			    GasStationsTask gasStationsTask = new GasStationsTask();
			    gasStationsTask.execute(location);
		}
		myLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
		  // Stops callbacks while paused. onResume registers them again, so the two calls stay
		  // paired across the lifecycle.
		  locationManager.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationManager != null) {
			    // Asks the chosen provider for updates at most every 400 ms and only after at
			    // least 1 meter of movement, delivered to onLocationChanged.
			    locationManager.requestLocationUpdates(provider, 400, 1, this);
		}
	}

	@Override
	protected boolean isLocationDisplayed() {
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	

	/**
	 * Fetches places in the background and rebuilds the station overlays on the UI thread. Each
	 * run replaces the previous results instead of adding to them.
	 */
	private class GasStationsTask extends AsyncTask<Location, Integer, JSONArray> {

		/**
		 * Set only when the search throws WeGoException, and read in onPostExecute to show a
		 * toast. The array returned in that case is null.
		 */
		private String error;

		@Override
		protected JSONArray doInBackground(Location... params) {
			Location location;
			// An explicit location wins. A call with no arguments, as on devices without location
			// support, uses the stored user location instead.
			if (params != null && params.length > 0) {
				location = params[0];
			} else {
				location = GeoUtil.convertToAndroid(((WeGoApplication)getApplicationContext()).getBmuService().getUser().getLocation());
			}

			// Stays 25000 only when location is null; any non-null location overwrites it in the
			// switch below.
			int radius = 25000;

			if(location != null)
			{
				BookingRequestBuilder.getInstance().isStartTimeInPast();
				// search radius depends on the zoom level of the map
				switch (mapView.getZoomLevel())
				{
					case 16:
						radius =  1000 ;
						break;
					case 15:
						radius =  3000 ;
						break;
					case 14:
						radius =  5000 ;
						break;
					case 13:
						radius = 20000 ;
						break;
					case 12:
						radius = 55000 ;
						break;
					case 11:
						radius = 100000;
						break;
					case 10:
						radius = 150000;
						break;
					case 9:
						radius = 200000;
						break;
					default:
						radius =   5000;
				}
				
			}

			try {
				final GoogleService googleService = GoogleService.getInstance(prefs, currentActivity);
				// Searches places of type gas_station within the radius around the location. The
				// results come back as a JSONArray that onPostExecute reads.
				return googleService.placeSearch(GeoUtil.convertToModel(location), radius, "gas_station");
			} catch (WeGoException e) {
				Log.e(LOG_TAG, "searchResources", e);
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray resources) {
			JSONObject jsobject;
			// The error toast does not stop the rest of the method, so the overlays are still
			// cleared and the fixed entries are still drawn after a failed search.
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
			// The markers of the search before are replaced.
			gazStationsOverlay.clear();
			shellStationsOverlay.clear();
			eziFuelStationsOverlay.clear();
			chargePolesOverlay.clear();
			if (resources != null && resources.length() > 0) {
				// Each result is read for geometry.location lat/lng, name and vicinity. A result
				// missing any of these throws JSONException, which shows a toast and skips only
				// that entry.
				for (int i = 0; i < resources.length(); i++) {
					Location location = new Location("Google");
					try {
						jsobject = resources.getJSONObject(i);
						JSONObject locObject = jsobject.getJSONObject("geometry").getJSONObject("location");
						location.setLatitude(locObject.getDouble("lat"));
						location.setLongitude(locObject.getDouble("lng"));
						String placeName = jsobject.getString("name");
						String placeVicinity = jsobject.getString("vicinity");
						GeoPoint myGeoPoint = new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6));
						// A result within 0.025, as measured by GeoUtil.calculateDistance, of a
						// fixed station is dropped, because performShowFixedGasStations draws that
						// station with its own pin.
						if(!isEziFuelStation(location))
						{
							// The name is lowercased before the substring test, so matching
							// ignores case. Matches go to shellStationsOverlay and all other
							// results go to the plain overlay.
							if (placeName.toLowerCase().contains("shell")) {
								shellStationsOverlay.addOverlay(new ImageOverlayItem(myGeoPoint, placeName, placeVicinity, getResources().getDrawable(R.drawable.shell_pin)));
							} else {
								
								gazStationsOverlay.addOverlay(new ImageOverlayItem(myGeoPoint, placeName, placeVicinity, getResources().getDrawable(R.drawable.gazstation_pin)));
							}
						}
					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
						Log.e(LOG_TAG, e.getMessage(), e);
					}
				}
			}
			// The fixed stations and charging poles are added again after every search, whether or
			// not it succeeded.
			performShowFixedGasStations();
			performShowFixedChargingPoles();
			// postInvalidate asks the map to redraw with the rebuilt overlays.
			mapView.postInvalidate();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        if (keyCode == KeyEvent.KEYCODE_I) {
			mapView.getController().setZoom(mapView.getZoomLevel()+1);
        }
        else if (keyCode == KeyEvent.KEYCODE_O) {
			mapView.getController().setZoom(mapView.getZoomLevel()-1);
        }
        else if (keyCode == KeyEvent.KEYCODE_S) {      
        	mapView.setSatellite(true);
        }
        else if (keyCode == KeyEvent.KEYCODE_T) {      
        	mapView.setTraffic(true);
        }
        else {
        	return super.onKeyDown(keyCode, event);
        }
        return true;
	}

	/**
	 * Adds every fixed station from the static list to eziFuelStationsOverlay. This runs after the
	 * overlays are cleared in onPostExecute, so the stations are not added twice.
	 */
	private void performShowFixedGasStations() {
		for (GazStation gasStation : EZI_FUEL_GAZ_STATIONS) {
			// The same degree-to-microdegree conversion used for search results, truncating toward
			// zero.
			GeoPoint myGeoPoint = new GeoPoint((int)(gasStation.getLocation().getLatitude()*1E6),(int)(gasStation.getLocation().getLongitude()*1E6));
			eziFuelStationsOverlay.addOverlay(new ImageOverlayItem(myGeoPoint, gasStation.getName(), gasStation.getAddress(), getResources().getDrawable(R.drawable.ezi_fuel_pin)));

		}
	}
	
	/**
	 * Does for CHARGING_POLES what performShowFixedGasStations does for the stations, using the
	 * charging_pole drawable.
	 */
	private void performShowFixedChargingPoles() {
		for (GazStation chargingPole : CHARGING_POLES) {
			GeoPoint myGeoPoint = new GeoPoint((int)(chargingPole.getLocation().getLatitude()*1E6),(int)(chargingPole.getLocation().getLongitude()*1E6));
			chargePolesOverlay.addOverlay(new ImageOverlayItem(myGeoPoint, chargingPole.getName(), chargingPole.getAddress(), getResources().getDrawable(R.drawable.charging_pole)));
		}
	}

	/**
	 * Linear scan that returns true on the first fixed station closer than 0.025 to the location,
	 * and false when none is, including when the list is empty.
	 */
	private static boolean isEziFuelStation(Location location) {
		for (GazStation gazStation : EZI_FUEL_GAZ_STATIONS) {
			if(GeoUtil.calculateDistance(location, gazStation.getLocation()) < 0.025){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Always animates the map to the point. When the flag is true, it also places a new marker for
	 * that point in currentLocationOverlay and keeps it in lastOverlayItem.
	 */
	private void moveTo(GeoPoint geopoint,boolean addOverlayForCurrentPoint)
	{
		mapController.animateTo(geopoint);
		
		if(addOverlayForCurrentPoint){
			if(lastOverlayItem != null)
			{
				mapView.getOverlays().remove(lastOverlayItem);
			}
			
			// The item has null title and snippet because it only marks a position.
			lastOverlayItem = new OverlayItem(geopoint, null, null);
			
			currentLocationOverlay.addOverlay(lastOverlayItem);
		}
	}
}
