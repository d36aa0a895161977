/*
 * Acts as the client for a remote JSON service that manages cars, bookings, calendar items and
 * users. Each public method builds an invocation string from a role prefix, ids and quoted
 * arguments, then sends it through doRequest. It then reads the "result" object of the reply into
 * model objects, a boolean, an id or a list. Before every request doRequest calls validateLogin,
 * which logs in again with the credentials stored in SharedPreferences when no token timestamp
 * exists or the token is over 90 minutes old. Most failures are not thrown: they are broadcast as
 * an Intent to ErrorMessageReceiver, and the method returns false, -1, null, an empty list or a
 * partly filled object. Only login throws, with a LoginException.
 */
package nl.raltedor.wego.communication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.login.LoginException;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.activities.ErrorMessageReceiver;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.CalendarSchedule;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.DamageCarType;
import nl.raltedor.wego.model.Location;
import nl.raltedor.wego.model.Option;
import nl.raltedor.wego.model.Person;
import nl.raltedor.wego.model.Resource;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.model.User;
import nl.raltedor.wego.model.UserLocation;
import nl.raltedor.wego.model.comparators.EndDateBookingsComparator;
import nl.raltedor.wego.util.DateUtils;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep the preferences and Context given at construction. All later requests read and
 * write the token state in those same preferences, so separate instances built on the same
 * preferences share one login.
 */
public class BMUCommunicator {
	private static final String LOG_TAG = "BMUCommunicator";
	public static final String IMAGE_URI = "http://www.carshare.example";
	/**
	 * Every LABEL_ constant is a JSON key read from or written to the service. Lookups are
	 * case-sensitive, and getString/getInt on a missing key throw JSONException, which the callers
	 * turn into a broadcast.
	 */
	private static final String LABEL_ALIAS = "Alias";
	private static final String LABEL_CURRENT_GEO_LOCATION = "CurrentGeoLocation";
	private static final String LABEL_GEO = "Geo";
	private static final String LABEL_DISTANCE = "Distance";
	private static final String LABEL_FUEL_COST = "FuelCost";
	private static final String LABEL_FUEL_LEVEL = "FuelLevel";
	private static final String LABEL_REF_DISTANCE = "RefDistance";
	private static final String LABEL_FUEL_CARD_CODE = "FuelCardCode";
	private static final String LABEL_FUEL_CARD_PIN_CODE = "FuelCardPinCode";
	private static final String LABEL_MESSAGE = "message";
	private static final String LABEL_RESULT = "result";
	private static final String LABEL_OK = "OK";
	private static final String LABEL_CAR = "Car";
	/**
	 * Every date sent to or parsed from the service uses this pattern. It has minute precision on
	 * a 24-hour clock, with no seconds and no time zone, so seconds on a Calendar are dropped when
	 * formatting.
	 */
	private static final String BMU_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String LABEL_START_DT = "StartDT";
	private static final String LABEL_END_DT = "EndDT";
	private static final String LABEL_BRAND = "Brand";
	private static final String LABEL_LICENSE_PLATE_NUMBER = "LicensePlateNumber";
	private static final String LABEL_MODEL = "Model";
	private static final String LABEL_FUEL = "Fuel";
	private static final String LABEL_COLOR = "Color";
	private static final String LABEL_MANUAL = "Manual";
	private static final String LABEL_NR_SEATS = "NrSeats";
	private static final String LABEL_BOARD_COMPUTER = "BoardComputer";
	private static final String LABEL_OPTIONS = "Options";
	private static final String LABEL_CORE = "Core";
	private static final String LABEL_KNOWN_DAMAGE = "ReportDamage";
	private static final String LABEL_CAR_ADVERTISEMENT = "CarAdvertisement";
	private static final String LABEL_PRIMARY_PICTURE = "PrimaryPicture";
	private static final String LABEL_RATES_PER_HOUR = "RatesPerHour";
	private static final String LABEL_HOUR_RATE = "HourRate";
	private static final String LABEL_MAX_HOURS = "MaxHours";
	private static final String LABEL_RATES_PER_KM = "RatesPerKm";
	private static final String LABEL_KILOMETER_RATE = "KilometerRate";
	private static final String LABEL_RATES_FUEL_PER_KM = "RatesFuelPerKm";
	private static final String LABEL_MAKE = "Make";
	private static final String LABEL_LOCATIONS = "locations";
	private static final String LABEL_LICENSE = "License";
	private static final String LABEL_LOCATION_TXT = "location_txt";
	private static final String LABEL_LOCATION_GEO = "location_geo";
	private static final String LABEL_STREET = "Street";
	private static final String LABEL_DRIVER = "Driver";
	private static final String LABEL_OWNER = "Owner";
	private static final String LABEL_ATTRIBUTES = "Attributes";
	private static final String LABEL_KEY = "key";
	private static final String LABEL_VALUE = "value";
	private static final String LABEL_PICTURES = "Pictures";
	private static final String LABEL_FEATURES = "Features";
	private static final String LABEL_CD_PLAYER = "CDPlayer";
	private static final String LABEL_BLUETOOTH = "Bluetooth";
	private static final String LABEL_BOOKING_ID = "BookingId";
	private static final String LABEL_STATUS = "Status";
	private static final String LABEL_ASK_FOR_ODO = "AskForOdo";
	private static final String LABEL_UPPER = "Upper";
	private static final String LABEL_LOWER = "Lower";
	private static final String LABEL_SUGGESTION = "Suggestion";
	private static final String LABEL_REGISTRATION = "Registration";
	private static final String LABEL_START = "Start";
	private static final String LABEL_END = "End";
	private static final String LABEL_FOREIGN_TRAVEL = "ForeignTravel";
	private static final String LABEL_DOG_FREE = "DogFree";
	private static final String LABEL_AIRCO = "Airco";
	private static final String LABEL_ALL_WHEEL_DRIVE = "AllWheelDrive";
	private static final String LABEL_ELECTRIC_VEHICLE = "ElectricVehicle";
	private static final String LABEL_HYBRID = "Hybrid";
	private static final String LABEL_AUTOMATIC = "Automatic";
	private static final String LABEL_HITCH = "Hitch";
	private static final String LABEL_MATCH = "Match";
	private static final String LABEL_FULL = "Full";
	private static final String LABEL_BIKE_RACK = "BikeRack";
	private static final String LABEL_CHILD_SEAT = "ChildSeat";
	private static final String LABEL_CONVERTIBLE = "Convertible";
	private static final String LABEL_CRUISE_CONTROL = "CruiseControl";
	private static final String LABEL_POWER_STEERING = "PowerSteering";
	private static final String LABEL_SKI_RACK = "SkiRack";
	private static final String LABEL_SUNROOF = "Sunroof";
	private static final String LABEL_USB = "USB";
	private static final String LABEL_WINTER_TIRES = "WinterTires";
	private static final String LABEL_AUX_INPUT = "AUXInput";
	private static final String LABEL_NOTES = "Notes";
	private static final String LABEL_RATES_PER_DAY = "RatesPerDay";
	private static final String LABEL_RATES_PER_WEEK = "RatesPerWeek";
	private static final String LABEL_RATES_PER_WEEKEND = "RatesPerWeekend";
	private static final String LABEL_SCHEDULE = "Schedule";
	private static final String LABEL_CALENDAR_ID = "CalendarId";
	/**
	 * This and the next value are matched case-insensitively against a calendar item's Description
	 * to mark it CalendarSchedule.Incidentally. Any other text, except the exact LABEL_SCHEDULE,
	 * leaves the schedule Unknown.
	 */
	private static final String VALUE_EIGEN_GEBRUIK = "Eigen gebruik";
	private static final String VALUE_EENMALIG_EIGEN_GEBRUIK = "Eenmalig eigen gebruik";
	/**
	 * Used verbatim as the array key in Availability replies by getAvailability and
	 * getCurrentRideOwner.
	 */
	private static final String LABEL_AVAILIBILITY = "Availibility";
	private static final String LABEL_FIRST_NAME = "FirstName";
	private static final String LABEL_LAST_NAME = "LastName";
	private static final String LABEL_CARS = "Cars";
	/**
	 * The namespace most requests send. The one-argument doRequest and doRequestBookingNote fall
	 * back to LABEL_CORE instead.
	 */
	private String namespaceBmu;
	private String applicationCodeBmu;
	/**
	 * Both endpoint URLs are built once in the constructor from the host preference. A later
	 * change to the host preference is not seen until a new instance is created.
	 */
	private String loginUri;
	private String bmuUri;
	private Context context;
	/**
	 * Holds the shared login state: access_token, refresh_token, lastTokenUpdate, and the stored
	 * email address and password that relogin reuses.
	 */
	private SharedPreferences prefs;

	public BMUCommunicator(SharedPreferences prefs, Context context) {
		super();
		this.prefs = prefs;
		this.context = context;
		this.namespaceBmu = PreferencesUtil.getNamespaceBmu(prefs);
		this.applicationCodeBmu = PreferencesUtil.getApplicationCodeBmu(prefs);
		this.loginUri = String.format("%1$s/auth/login.php",
				PreferencesUtil.getHostUri(prefs));
		this.bmuUri = String.format("%1$s/index.php",
				PreferencesUtil.getHostUri(prefs));

		// Allow network access on the calling thread
		StrictMode.ThreadPolicy policy = StrictMode.ThreadPolicy.LAX;
		// A thread policy applies only to the thread that builds this object. Requests made later
		// from another thread are still governed by that thread's own StrictMode policy.
		StrictMode.setThreadPolicy(policy);

	}

	/**
	 * (Re)login with the stored credentials.
	 */
	private boolean relogin() throws LoginException {

		// Called by validateLogin when the token is missing or stale. A failure here surfaces as
		// the LoginException from login, which doRequest catches and broadcasts.
		Log.e(LOG_TAG, "Performing relogin");
		return this.login(
				prefs.getString("paramLoginEmailAddress", null),
				prefs.getString("paramLoginPassword", null));
	}

	/**
	 * Sends the push notification key only when the token has text and the enablePushNotifications
	 * preference is on; the preference counts as on when it was never set. The token travels as
	 * the named parameter device_token, which the invocation refers to by name.
	 */
	public void registerDevice(String deviceToken) {

		if (StringUtils.hasText(deviceToken)
				&& prefs.getBoolean("enablePushNotifications",
						true)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("device_token", deviceToken);
			String invocation = "Me.SetNotificationKey(device_token,'Android')";
			this.doRequest(invocation, params, this.namespaceBmu);
		}

	}

	/**
	 * Returns the car's last reported position. It uses CurrentGeoLocation when that key is
	 * present and not null, and falls back to the Geo field otherwise. On an invalid reply or a
	 * JSON error the returned Location keeps its unset coordinates.
	 */
	public Location getLastKnownLocationCar(String role, int resourceId) {

		String invocation = role + ".Car(" + resourceId + ").LocationInfo()";
		Location retval = new Location("Faringwell");
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				String locationGeo = null;
				if (!jsonResult.isNull(LABEL_CURRENT_GEO_LOCATION) && jsonResult.has(LABEL_CURRENT_GEO_LOCATION)) {
					locationGeo =  jsonResult.getString(LABEL_CURRENT_GEO_LOCATION);
				} else {
					locationGeo =  jsonResult.getString(LABEL_GEO);					
				}
				
				// Geo has the form "((lat,lon))"
				StringTokenizer tz = new StringTokenizer(locationGeo.substring(2, locationGeo.length() - 2),
						",");
				// Worked example: "((52.37,4.89))" is trimmed by two characters at each end to
				// "52.37,4.89", giving latitude 52.37 and longitude 4.89. A value shorter than
				// four characters makes substring throw instead.
				double latitude = Double.valueOf(tz.nextToken(","));
				double longitude = Double.valueOf(tz.nextToken());
				retval.setLatitude(latitude);
				retval.setLongitude(longitude);
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("car(" + resourceId + ").checkOut", e.getMessage());
		}

		return (retval);
	}

	public Location getLastKnownLocationCar(String role, int bookingId,
			int resourceId) {

		String invocation = role + ".Car(" + resourceId + ").LocationInfo()";
		Location retval = new Location("Faringwell");
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {


				Log.d("BMUCommunicator", jsonResult.toString());
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("car(" + resourceId + ").checkOut", e.getMessage());

		}

		return (retval);
	}

	/**
	 * Starts the booking's ride. The caller's position is inlined as a quoted 'lat,lon' string,
	 * and usage is sent as a named parameter so its text is never spliced into the invocation.
	 * Returns true only when isValidResponse accepts the reply.
	 */
	public boolean openCar(String role, int bookingId, Location location,
			String usage, DamageCarType damageCarType) {

		String isDamaged = "";
		switch (damageCarType) {
		case NoDamage:
			// Do not report this as new damage
			isDamaged = Boolean.FALSE.toString();
			break;
		case NewDamage:
			// Report this as new damage
			isDamaged = Boolean.TRUE.toString();
			break;

		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("usage", usage);
		// The location is concatenated with Java's double formatting. For example, latitude 52.1
		// and longitude 4.3 yield Begin('52.1,4.3',usage).
		String invocation = role + ".Booking(" + bookingId + ").Begin('"
				+ (location.getLatitude()) + "," + location.getLongitude()
				+ "',usage)";
		String response = this.doRequest(invocation, params, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Begin", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Same request pattern as checkInCar, but calls CheckOut on the car itself rather than on a
	 * booking. Any JSON failure is broadcast and yields false.
	 */
	public boolean checkOutCar(String role, int resourceId, Location location) {

		String invocation = role + ".Car(" + resourceId + ").CheckOut('"
				+ (location.getLatitude()) + "," + location.getLongitude()
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("car(" + resourceId + ").checkOut", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Ends the booking's ride at the given position. isFinished is encoded as the quoted digit '1'
	 * or '0', so the call reads, for example, End('52.1,4.3','1').
	 */
	public boolean closeCar(String role, int bookingId, Location location,
			boolean isFinished) {

		String invocation = role + ".Booking(" + bookingId + ").End('"
				+ (location.getLatitude()) + "," + location.getLongitude()
				+ "','" + (isFinished ? 1 : 0) + "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.End", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Mirrors checkOutCar for returning a car. The resourceId addresses the car directly, so no
	 * booking id is involved.
	 */
	public boolean checkInCar(String role, int resourceId, Location location) {

		String invocation = role + ".Car(" + resourceId + ").CheckIn('"
				+ (location.getLatitude()) + "," + location.getLongitude()
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("car(" + resourceId + ").checkIn", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Reports an odometer reading for the car under whichever role the user holds. The driver role
	 * is checked before the owner role, so a user holding both reports as driver.
	 */
	public boolean reportOdo(User user, int resourceId, int odo) {

		String invocation = "";
		if (user.isDriver()) {
			invocation = user.getDriverRole() + ".Car(" + resourceId
					+ ").SetOdometer(" + odo + ")";
		} else if (user.isOwner()) {
			invocation = user.getOwnerRole() + ".Car(" + resourceId
					+ ").SetOdometer(" + odo + ")";
		} else {
			// A user who is neither driver nor owner gets true without any request being sent, so
			// callers cannot tell this case from a real success.
			return true;
		}

		String response = this.doRequest(invocation, null, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking/car().ReportOdo()", e.getMessage());
		}

		return (retval);
	}

	/**
	 * The meaning of id depends on the role. For a driver it is a booking id
	 * (Booking(id).ReportIssue); for an owner it is a car id (Car(id).ReportIssue). Users with
	 * neither role get true and nothing is sent.
	 */
	public boolean reportIssue(User user, int id, String key, String value,
			String remarks) {

		String invocation = "";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("issue_key", key);
		params.put("issue_value", value);
		// All three issue fields travel as named parameters. A null or blank remark becomes "" so
		// the parameter is always present for the invocation to reference.
		params.put("issue_remarks", StringUtils.hasText(remarks) ? remarks : "");
		if (user.isDriver()) {
			invocation = user.getDriverRole() + ".Booking(" + id
					+ ").ReportIssue(issue_key,issue_value,issue_remarks)";
		} else if (user.isOwner()) {
			invocation = user.getOwnerRole() + ".Car(" + id
					+ ").ReportIssue(issue_key,issue_value,issue_remarks)";
		} else {
			return true;
		}

		String response = this.doRequest(invocation, params, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking/car(" + id + ").ReportIssue()", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Lists blocking items for one car in the given window. Revoked, canceled and aborted items
	 * are dropped. For roles starting with "Owner", only entries whose BookingId is zero or
	 * negative are kept. Each kept item gets the car attached, and the list is sorted by end date.
	 */
	public List<Booking> getAvailability(String role, Resource car,
			Calendar from, Calendar until) {

		String invocation = role + ".Car(" + car.getId() + ").Availability('"
				+ DateFormatter.convertToString(from, BMU_DATE_TIME_FORMAT)
				+ "','"
				+ DateFormatter.convertToString(until, BMU_DATE_TIME_FORMAT)
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		List<Booking> retval = new ArrayList<Booking>();
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray bookings = jsonResult.getJSONArray(LABEL_AVAILIBILITY);
				for (int idx = 0; idx < bookings.length(); idx++) {
					JSONObject jsonBooking = bookings.getJSONObject(idx);
					Booking booking = createAvailabilityItem(jsonBooking,
							jsonBooking.getInt(LABEL_BOOKING_ID));
					// For an owner role, a positive BookingId excludes the entry; for other roles
					// the id does not matter. Either way, a status of revoked, canceled or aborted
					// excludes it.
					if ((!role.startsWith("Owner") || booking
							.getBookingId() <= 0)
							&& !(BookingStatus.revoked.equals(booking
									.getStatus())
									|| BookingStatus.canceled.equals(booking
											.getStatus()) || BookingStatus.aborted
										.equals(booking.getStatus()))) {
						booking.setResource(car);
						retval.add(booking);
					}
				}

			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		}

		// The sort also runs after an exception, so a partly filled list is still returned in
		// end-date order.
		Collections.sort(retval, new EndDateBookingsComparator());
		return (retval);
	}

	/**
	 * Looks two months ahead from now and merges availability entries without a positive BookingId
	 * into one ride. The first entry for which isActualRide is true becomes the result. Its actual
	 * end date is then stretched by later entries that start before that end. Returns null when no
	 * such ride is found or the reply is invalid.
	 */
	public Booking getCurrentRideOwner(String role, Resource car) {

		Calendar from = new GregorianCalendar();
		Calendar until = (Calendar) from.clone();
		// The until Calendar is a clone, so adding two months does not move the from date used in
		// the same invocation.
		until.add(Calendar.MONTH, 2);
		String invocation = role + ".Car(" + car.getId() + ").Availability('"
				+ DateFormatter.convertToString(from, BMU_DATE_TIME_FORMAT)
				+ "','"
				+ DateFormatter.convertToString(until, BMU_DATE_TIME_FORMAT)
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		Booking retval = null;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray bookings = jsonResult.getJSONArray(LABEL_AVAILIBILITY);
				for (int idx = 0; idx < bookings.length(); idx++) {
					JSONObject jsonBooking = bookings.getJSONObject(idx);
					Booking booking = createAvailabilityItem(jsonBooking,
							jsonBooking.getInt(LABEL_BOOKING_ID));
					// Only entries whose BookingId is zero or negative take part, and
					// cancelled-type statuses are skipped, as in getAvailability.
					if (!(booking.getBookingId() > 0)
							&& !(BookingStatus.revoked.equals(booking
									.getStatus())
									|| BookingStatus.canceled.equals(booking
											.getStatus()) || BookingStatus.aborted
										.equals(booking.getStatus()))) {
						// The returned Booking is the first matching entry itself. Extending its
						// end date therefore mutates that entry's own actual TimeFrame.
						if (booking.isActualRide()) {
							if (null == retval) {
								retval = booking;
								retval.setResource(car);

							}
							if (booking.getActual().getEndDate()
									.after(retval.getActual().getEndDate())) {
								retval.getActual().setEndDate(
										booking.getActual().getEndDate());
							}
						}
						// Chains overlapping entries. For example, a ride of 10:00–12:00 followed
						// by an entry of 11:30–14:00 ends at 14:00. An entry starting at 12:30
						// would not touch it, because it starts after the current end. The outcome
						// depends on the order the server lists entries.
						if (null != retval
								&& booking.getActual()
										.getStartDate()
										.before(retval.getActual().getEndDate())) {
							if (booking.getActual().getEndDate()
									.after(retval.getActual().getEndDate())) {
								retval.getActual().setEndDate(
										booking.getActual().getEndDate());
							}
						}
					}
				}
				return (retval);
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Latitude and longitude go as named numeric parameters rather than inline text. Success means
	 * only that isValidResponse accepted the reply.
	 */
	public boolean locateUser(String role, UserLocation userLocation) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("latitude", userLocation.getLocation().getLatitude());
		params.put("longitude", userLocation.getLocation().getLongitude());
		String invocation = role + ".Location(latitude,longitude)";
		String response = this.doRequest(invocation, params, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("location", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Fetches the role's previous booking. A reply whose BookingId is null means there is none and
	 * yields null. Owner and Driver objects must both be present, or getJSONObject throws and the
	 * method returns null after broadcasting.
	 */
	public Booking getLastRide(String role) {

		String invocation = role + ".Booking.Previous()";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		Booking retval = null;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			// isValidResponse runs first and broadcasts its own error when the reply is invalid.
			// The null check only separates "no booking" from a real booking.
			if (isValidResponse(jsonResult) && !jsonResult.isNull(LABEL_BOOKING_ID)) {
				retval = createBooking(jsonResult,
						jsonResult.getInt(LABEL_BOOKING_ID));
				retval.setOwner(createPerson(jsonResult.getJSONObject(LABEL_OWNER)));
				retval.setDriver(createPerson(jsonResult.getJSONObject(LABEL_DRIVER)));

			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Previous", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Previous", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Same parsing as getLastRide, but for the booking in progress. Null is returned when there is
	 * none or on any JSON or date parse failure.
	 */
	public Booking getCurrentRide(String role) {

		String invocation = role + ".Booking.Current()";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		Booking retval = null;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult) && !jsonResult.isNull(LABEL_BOOKING_ID)) {
				retval = createBooking(jsonResult,
						jsonResult.getInt(LABEL_BOOKING_ID));
				retval.setOwner(createPerson(jsonResult.getJSONObject(LABEL_OWNER)));
				retval.setDriver(createPerson(jsonResult.getJSONObject(LABEL_DRIVER)));

			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Current", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Current", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Reads the next user's phone number from a field whose key repeats the server function name.
	 * Returns null when the reply is invalid or the key is missing.
	 */
	public String getPhoneNumberNextUser(String role) {

		String invocation = role + ".Booking.ContactNextUser()";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		String retval = null;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {
				retval = jsonResult.getString("f_driver_booking_contactnextuser");

			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("booking.Current", e.getMessage());
		}

		return (retval);
	}

	/**
	 * points is inlined as a bare number, while the note goes as the named parameter review_note,
	 * with null mapped to "". The third argument is sent as an empty quoted string.
	 */
	public boolean review(String role, int bookingId, int points,
			String reviewNote) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("review_note", null != reviewNote ? reviewNote : "");
		String invocation = role + ".Booking(" + bookingId + ").Review(" + points
				+ ",review_note,'')";
		String response = this.doRequest(invocation, params, this.namespaceBmu);
		boolean retval = false;
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				// isValidResponse has already required result to be 0, so this branch sets true
				// whenever the reply was valid.
				if (0 == jsonResult.getInt(LABEL_RESULT)) {
					retval = true;
				} else {
					retval = false;
				}

			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("Booking.Review", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Searches for cars around a location within a radius and time window. Each element of the
	 * Cars array becomes a SearchResult carrying the car, its location text, its distance in
	 * kilometres and a full-match flag. Cars that createResource rejects, by returning null, are
	 * skipped instead of failing the whole search.
	 */
	public List<SearchResult> requestSearchResources(String role,
			Location location, int radius, TimeFrame timeFrame) {

		List<SearchResult> retval = new ArrayList<SearchResult>();
		Calendar startDate;

		Calendar now = new GregorianCalendar();
		// A requested start in the past is clamped to now, so the service never receives a past
		// start. The end date is taken from the timeFrame unchanged.
		if (null != timeFrame) {
			startDate = timeFrame.getStartDate();
			if (startDate.before(now)) {
				startDate = now;
			}
		} else {
			// Without a timeFrame the start is DateUtils.ceilTime(now), and the end comes from
			// whatever TimeFrame(Calendar) sets.
			startDate = DateUtils.ceilTime(now);
			timeFrame = new TimeFrame(startDate);
		}
		if (null == location) {
			// Default to the center of Amsterdam
			location = new Location("APP");
			location.setLatitude(WeGoPreferences.LAT_AMSTERDAM);
			location.setLongitude(WeGoPreferences.LONG_AMSTERDAM);
		}

		String sStartDate = DateFormatter.convertToString(startDate,
				BMU_DATE_TIME_FORMAT);
		String sEndDate = DateFormatter.convertToString(timeFrame.getEndDate(),
				BMU_DATE_TIME_FORMAT);
		// With the WeGoDirect preference, both dates are sent as empty quoted strings. The
		// invocation then reads FindCars('(lat,lon)','radius','','','0','').
		if (PreferencesUtil.isUsingWeGoDirect(prefs)) {
			sStartDate = "";
			sEndDate = "";
		}
		// Radius values below PARAM_MIN_VALUE_RADIUS are raised to it. For example, if the minimum
		// were 500 and 200 were passed, '500' would be sent.
		if (radius < WeGoPreferences.PARAM_MIN_VALUE_RADIUS) {
			radius = WeGoPreferences.PARAM_MIN_VALUE_RADIUS;
		}
		// The location is wrapped in parentheses inside quotes, for example '(52.1,4.3)'. The last
		// two arguments are the constants '0' and ''.
		String invocation = role + ".FindCars('(" + location.getLatitude()
				+ "," + location.getLongitude() + ")'," + "'" + radius + "','"
				+ sStartDate + "','" + sEndDate + "','0','')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);


		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray carResults = jsonResult.getJSONArray(LABEL_CARS);
				for (int idx = 0; idx < carResults.length(); idx++) {

					JSONObject carResult = carResults.getJSONObject(idx);
					SearchResult searchResult = new SearchResult();

					CarResource car = this.createResource(carResult);
					if (car != null) {
						searchResult.setResource(car);
						searchResult.setLocationText(car.getLocationText());
						// RefDistance is read as a number and divided by 1000. For example, 2500
						// becomes 2.5 in the SearchResult.
						searchResult.setDistance((float) carResult
								.getDouble(LABEL_REF_DISTANCE) / 1000.0f);
						JSONObject matchResult = carResult.getJSONObject(LABEL_MATCH);
						// Only a Full value of exactly 1 marks the result as a full match. Any
						// other integer gives false, and a missing Match object throws and ends
						// the loop.
						searchResult.setMatchFull(1 == matchResult
								.getInt(LABEL_FULL));
						retval.add(searchResult);
					}

				}
			}

		} catch (JSONException e) {
			// The raw response is logged here so the reply that failed to parse can be inspected.
			// Results added before the failure are still returned.
			e.printStackTrace();
			Log.d("BMUCommunicator", response);
			Log.e(LOG_TAG, e.getMessage());
			broadcast("requestSearchResources", e.getMessage());
		}
		return (retval);
	}

	/**
	 * Makes two requests in the LABEL_CORE namespace. Booking(id).Info('') builds the booking, and
	 * Attributes.List() supplies the remark. If the second call fails, the booking from the first
	 * call is still returned, without its remark.
	 */
	public Booking getBooking(String role, int bookingId) {
		Booking retval = null;
		// Get actual data
		String invocation = role + ".Booking(" + bookingId
				+ ").Info('')";
		String response = this.doRequest(invocation);
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				retval = this.createBooking(jsonResult, bookingId);
				// Overwrites the id with the requested bookingId. createBooking already used the
				// same value, so the id never depends on the reply.
				retval.setBookingId(bookingId);

				// Get extra attributes
				invocation = role + ".Booking(" + bookingId
						+ ").Attributes.List()";
				// Reuses the same variables. A JSONException here jumps to the catch, but retval
				// was already assigned, so the caller gets the partly filled booking.
				response = this.doRequest(invocation);
				jsonResult = new JSONObject(response)
						.getJSONObject(LABEL_RESULT);
				if (isValidResponse(jsonResult)) {

					retval = this.enrichBooking(retval,
							jsonResult.getJSONArray("attributes"));
				}

			}
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBooking", e.getMessage());
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBooking", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Subscribes an email address with the provider, using the provider number both as the EndUser
	 * and as the Provider index. The request always uses the LABEL_CORE namespace, whatever the
	 * preference holds.
	 */
	public boolean subscribe(String emailAddress, int provider) {

		boolean retval = false;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email_address", emailAddress);
		String invocation = "EndUser(" + provider + ").Provider(" + provider + ").SubscribePerson(email_address)";
		String response = this.doRequest(invocation, params, BMUCommunicator.LABEL_CORE);
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			retval = isValidResponse(jsonResult);

		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("subscribe", e.getMessage());
		}

		return (retval);
	}

	
	/**
	 * Returns every booking of the role in the window. Each JSON entry goes through createBooking,
	 * and revoked, canceled and aborted entries are filtered out. A failure part way returns the
	 * bookings already collected.
	 */
	public List<Booking> getBookings(String role, Calendar from,
			Calendar until) {

		String invocation = role + ".Bookings('"
				+ DateFormatter.convertToString(from, BMU_DATE_TIME_FORMAT)
				+ "','"
				+ DateFormatter.convertToString(until, BMU_DATE_TIME_FORMAT)
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		List<Booking> retval = new ArrayList<Booking>();
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray bookings = jsonResult.getJSONArray("Bookings");
				for (int idx = 0; idx < bookings.length(); idx++) {
					JSONObject jsonBooking = bookings.getJSONObject(idx);
					Booking booking = this.createBooking(jsonBooking,
							jsonBooking.getInt(LABEL_BOOKING_ID));
					// Filters on the status parsed by createBooking. A status text that maps to no
					// BookingStatus value never reaches this check, because valueOf rejects it
					// first.
					if (!(BookingStatus.revoked.equals(booking.getStatus())
							|| BookingStatus.canceled.equals(booking
									.getStatus()) || BookingStatus.aborted
								.equals(booking.getStatus()))) {
						retval.add(booking);
					}
				}

			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Reads the role's calendar and keeps only entries with a null BookingId, which are parsed as
	 * calendar items keyed by ItemId. Entries tied to bookings are ignored here; getBookings
	 * covers those.
	 */
	public List<Booking> getCalendarItems(String role, Calendar from,
			Calendar until) {

		String invocation = role + ".Calendar('"
				+ DateFormatter.convertToString(from, BMU_DATE_TIME_FORMAT)
				+ "','"
				+ DateFormatter.convertToString(until, BMU_DATE_TIME_FORMAT)
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		List<Booking> retval = new ArrayList<Booking>();
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray bookings = jsonResult.getJSONArray("CalendarItems");
				for (int idx = 0; idx < bookings.length(); idx++) {
					JSONObject jsonBooking = bookings.getJSONObject(idx);
					// isNull is also true when the BookingId key is absent, so entries without the
					// key count as calendar items too.
					boolean isCalendarItem = jsonBooking.isNull(LABEL_BOOKING_ID);
					if (isCalendarItem) {
						Booking booking = this.createCalendarItem(jsonBooking,
								jsonBooking.getInt("ItemId"));
						// createCalendarItem always sets the status to blocked. The time test
						// keeps an item only while DateUtils.minutesBetween(its end, now) is 15 or
						// less.
						if (!(BookingStatus.revoked.equals(booking.getStatus())
								|| BookingStatus.canceled.equals(booking
										.getStatus()) || BookingStatus.aborted
									.equals(booking.getStatus()))
								&& DateUtils.minutesBetween(
										booking.getActual().getEndDate(),
										new GregorianCalendar()) <= 15) {

							retval.add(booking);
						}
					}
				}

			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Sends the same Bookings request as getBookings. The car argument is not part of the
	 * invocation; it is only attached to each kept booking as its resource.
	 */
	public List<Booking> getCalendar(String role, CarResource car,
			Calendar from, Calendar until) {

		String invocation = role + ".Bookings('"
				+ DateFormatter.convertToString(from, BMU_DATE_TIME_FORMAT)
				+ "','"
				+ DateFormatter.convertToString(until, BMU_DATE_TIME_FORMAT)
				+ "')";
		String response = this.doRequest(invocation, null, this.namespaceBmu);
		List<Booking> retval = new ArrayList<Booking>();
		try {

			JSONObject jsonResult = new JSONObject(response)
					.getJSONObject(LABEL_RESULT);
			if (isValidResponse(jsonResult)) {

				JSONArray bookings = jsonResult.getJSONArray("Bookings");
				for (int idx = 0; idx < bookings.length(); idx++) {
					JSONObject jsonBooking = bookings.getJSONObject(idx);
					Booking booking = this.createBooking(jsonBooking,
							jsonBooking.getInt(LABEL_BOOKING_ID));
					if (!(BookingStatus.revoked.equals(booking.getStatus())
							|| BookingStatus.canceled.equals(booking
									.getStatus()) || BookingStatus.aborted
								.equals(booking.getStatus()))) {
						booking.setResource(car);
						retval.add(booking);
					}
				}

			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		} catch (ParseException e) {
			Log.e(LOG_TAG, e.getMessage());
			broadcast("getBookings", e.getMessage());
		}

		return (retval);
	}

	/**
	 * Scans the key/value attribute list and copies only "Note" into the booking's remark. When
	 * several Note entries appear, the last one wins. Other keys are ignored.
	 */
	private Booking enrichBooking(Booking booking, JSONArray attributes)
			throws JSONException {

		for (int j = 0; j < attributes.length(); j++) {
			JSONObject attribute = attributes.getJSONObject(j);
			String key = attribute.getString(LABEL_KEY);
			String value = attribute.getString(LABEL_VALUE);
			if ("Note".equals(key)) {
				booking.setRemark(value);
			}
		}
		return (booking);
	}

	/**
	 * Builds a Booking from one booking JSON object. CalendarId, Status and Car are required. The
	 * actual time frame, odometer bounds and registration are set only when their fields are
	 * present. Throws JSONException for a missing required key and ParseException for a malformed
	 * date.
	 */
	private Booking createBooking(JSONObject jsonBooking, int bookingId)
			throws JSONException, ParseException {

		Booking booking = new Booking(bookingId);
		// CalendarId is read with getInt, so a booking without it fails to parse entirely.
		booking.setCalendarId(jsonBooking.getInt(LABEL_CALENDAR_ID));
		TimeFrame timeFrame = new TimeFrame();

		if (StringUtils.hasText(jsonBooking.getString(LABEL_START_DT))
				&& StringUtils.hasText(jsonBooking.getString(LABEL_END_DT))) {
			timeFrame.setStartDate(DateFormatter.convertCalendarFromString(
					jsonBooking.getString(LABEL_START_DT), BMU_DATE_TIME_FORMAT));
			timeFrame.setEndDate(DateFormatter.convertCalendarFromString(
					jsonBooking.getString(LABEL_END_DT), BMU_DATE_TIME_FORMAT));
			booking.setActual(timeFrame);
			// The successor window starts four hours after this booking ends; for example, an end
			// at 14:00 gives a successor start at 18:00. The end Calendar is cloned so that adding
			// the hours does not move the booking's own end date.
			booking.setStartSuccessorBooking(new TimeFrame(
					(Calendar) timeFrame.getEndDate().clone()));
			booking.getStartSuccessorBooking().getStartDate()
					.add(Calendar.HOUR, 4);
		}

		// The status text is lowercased before lookup. For example, "Accepted" becomes "accepted",
		// which must match a BookingStatus constant name exactly.
		booking.setStatus(BookingStatus.valueOf(jsonBooking.getString(
				LABEL_STATUS).toLowerCase()));

		// AskForOdo being present and not null is the only signal that an odometer reading is
		// required. Lower, Upper and Suggestion are then all required integers.
		booking.setOdoRequired(!jsonBooking.isNull(LABEL_ASK_FOR_ODO));
		if (booking.isOdoRequired()) {
			JSONObject odo = jsonBooking.getJSONObject(LABEL_ASK_FOR_ODO);
			booking.setOdoStart(odo.getInt(LABEL_LOWER));
			booking.setOdoEnd(odo.getInt(LABEL_UPPER));
			booking.setOdoSuggestion(odo.getInt(LABEL_SUGGESTION));
		}

		// createResource returns null on a bad Car object. In that case resource and resourceId
		// stay unset instead of the whole booking failing.
		CarResource resource = createResource(jsonBooking
				.getJSONObject(LABEL_CAR));
		if (null != resource) {
			booking.setResource(resource);
			booking.setResourceId(booking.getResource().getId());
		}

		// Registration dates are set only when both Start and End are non-null. A non-null
		// Distance overrides the odometer bounds with 0 and the distance. For example, a Distance
		// of 37 gives odoStart 0 and odoEnd 37, replacing any AskForOdo values.
		if (jsonBooking.has(LABEL_REGISTRATION)) {
			JSONObject jsonRegistration = jsonBooking
					.getJSONObject(LABEL_REGISTRATION);
			if (!(jsonRegistration.isNull(LABEL_START) || jsonRegistration
					.isNull(LABEL_END))) {
				booking.setRegistered(new TimeFrame());
				booking.getRegistered().setStartDate(
						DateFormatter.convertCalendarFromString(
								jsonRegistration.getString(LABEL_START),
								BMU_DATE_TIME_FORMAT));
				booking.getRegistered().setEndDate(
						DateFormatter.convertCalendarFromString(
								jsonRegistration.getString(LABEL_END),
								BMU_DATE_TIME_FORMAT));
			}
			if (!jsonRegistration.isNull(LABEL_DISTANCE)) {
				booking.setOdoStart(0);
				booking.setOdoEnd(jsonRegistration.getInt(LABEL_DISTANCE));
			}
		}

		return (booking);
	}

	/**
	 * Turns a calendar entry into a Booking so it can be listed next to real bookings. It always
	 * has status blocked, its remark comes from Description, and its schedule type is derived from
	 * that text. The item id doubles as the calendar id.
	 */
	private Booking createCalendarItem(JSONObject jsonBooking, int bookingId)
			throws JSONException, ParseException {

		Booking booking = new Booking(bookingId);
		// Here the calendar id is the ItemId passed in, not a CalendarId field, so
		// cancelCalendarItem and alterCalendarItem can address the item by it.
		booking.setCalendarId(bookingId);
		TimeFrame timeFrame = new TimeFrame();

		if (StringUtils.hasText(jsonBooking.getString(LABEL_START_DT))
				&& StringUtils.hasText(jsonBooking.getString(LABEL_END_DT))) {
			timeFrame.setStartDate(DateFormatter.convertCalendarFromString(
					jsonBooking.getString(LABEL_START_DT), BMU_DATE_TIME_FORMAT));
			timeFrame.setEndDate(DateFormatter.convertCalendarFromString(
					jsonBooking.getString(LABEL_END_DT), BMU_DATE_TIME_FORMAT));
			booking.setActual(timeFrame);
		}
		booking.setStatus(BookingStatus.blocked);
		booking.setRemark(jsonBooking.getString("Description"));
		booking.setCalendarSchedule(CalendarSchedule.Unknown);
		// The LABEL_SCHEDULE comparison is case-sensitive: only the exact text "Schedule" gives
		// Weekly. The two VALUE_ texts are matched ignoring case and give Incidentally.
		if (LABEL_SCHEDULE.equals(booking.getRemark())) {
			booking.setCalendarSchedule(CalendarSchedule.Weekly);
		} else if (VALUE_EIGEN_GEBRUIK
								.equalsIgnoreCase(booking.getRemark())
								|| VALUE_EENMALIG_EIGEN_GEBRUIK
										.equalsIgnoreCase(booking.getRemark())) {
			booking.setCalendarSchedule(CalendarSchedule.Incidentally);
		}

		CarResource resource = createResource(jsonBooking
				.getJSONObject(LABEL_CAR));
		if (null != resource) {
			booking.setResource(resource);
			booking.setResourceId(booking.getResource().getId());
		}

		return (booking);
	}

    /**
     * Parses an Availability entry the same way as a calendar item, with the same blocked status
     * and the same Description-based schedule. It takes the CalendarId from the JSON and attaches
     * no car; callers set the resource themselves.
     */
    private Booking createAvailabilityItem(JSONObject jsonBooking, int bookingId)
                    throws JSONException, ParseException {

        Booking booking = new Booking(bookingId);
        TimeFrame timeFrame = new TimeFrame();

        if (StringUtils.hasText(jsonBooking.getString(LABEL_START_DT))
                        && StringUtils
                                        .hasText(jsonBooking.getString(LABEL_END_DT))) {
        	timeFrame.setStartDate(DateFormatter.convertCalendarFromString(
        			jsonBooking.getString(LABEL_START_DT), BMU_DATE_TIME_FORMAT));
        	timeFrame.setEndDate(DateFormatter.convertCalendarFromString(
        			jsonBooking.getString(LABEL_END_DT), BMU_DATE_TIME_FORMAT));
            booking.setActual(timeFrame);
        }
        booking.setStatus(BookingStatus.blocked);
        booking.setRemark(jsonBooking.getString("Description"));
        booking.setCalendarSchedule(CalendarSchedule.Unknown);
        if (LABEL_SCHEDULE.equals(booking.getRemark())) {
            booking.setCalendarSchedule(CalendarSchedule.Weekly);
        } else if (VALUE_EIGEN_GEBRUIK.equalsIgnoreCase(booking.getRemark())
                        || VALUE_EENMALIG_EIGEN_GEBRUIK.equalsIgnoreCase(booking
                                        .getRemark())) {
            booking.setCalendarSchedule(CalendarSchedule.Incidentally);
        }
        // CalendarId is read last, so an entry missing it throws only after the other fields have
        // been parsed. The partly built booking is discarded.
        booking.setCalendarId(jsonBooking.getInt(LABEL_CALENDAR_ID));
        return (booking);
    }

    /**
     * Cancels the booking, always passing the quoted flag 'true' as the service argument. The
     * result is only whether the reply was valid.
     */
    public boolean cancelBooking(String role, int bookingId) {

        String invocation = role + ".Booking(" + bookingId
                        + ").Cancel('true')";
        String response = this.doRequest(invocation, null, this.namespaceBmu);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("cancelBooking", e.getMessage());
        }

        return (retval);
    }

    /**
     * Addresses the item through its car, so both the car id and the item id (the calendarId that
     * createCalendarItem sets) are needed.
     */
    public boolean cancelCalendarItem(String role, int resourceId, int itemId) {

        String invocation = role + ".Car(" + resourceId + ").CalendarItem("
                        + itemId + ").Cancel()";
        String response = this.doRequest(invocation, null, this.namespaceBmu);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("cancelCalendarItem", e.getMessage());
        }

        return (retval);
    }

    /**
     * Requests all of the role's cars using the literal argument '* ALL'. Each element goes
     * through createResource, and elements it rejects, by returning null, are skipped without
     * stopping the loop.
     */
    public List<CarResource> getCars(String role) {

        String invocation = role + ".Cars('* ALL')";
        String response = this.doRequest(invocation, null, this.namespaceBmu);
        List<CarResource> retval = new ArrayList<CarResource>();
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                JSONArray cars = jsonResult.getJSONArray(LABEL_CARS);
                for (int idx = 0; idx < cars.length(); idx++) {
                    CarResource car = createResource(cars.getJSONObject(idx));
                    if (car != null) {
                        retval.add(car);
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("getCars", e.getMessage());
        }

        return (retval);
    }

    /**
     * Sent in the LABEL_CORE namespace through the one-argument doRequest, unlike most booking
     * calls, which use namespaceBmu.
     */
    public boolean acceptBooking(String role, int bookingId) {

        String invocation = role + ".Booking(" + bookingId + ").Accept()";
        String response = this.doRequest(invocation);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("acceptBooking", e.getMessage());
        }

        return (retval);
    }

    /**
     * Same shape and namespace as acceptBooking, calling Reject instead of Accept.
     */
    public boolean rejectBooking(String role, int bookingId) {

        String invocation = role + ".Booking(" + bookingId + ").Reject()";
        String response = this.doRequest(invocation);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("rejectBooking", e.getMessage());
        }

        return (retval);
    }

    /**
     * Requests new start and end times for an existing booking. Both are formatted with
     * BMU_DATE_TIME_FORMAT, so seconds are dropped. No start clamping is done here, unlike the
     * createBooking request.
     */
    public boolean alterBooking(String role, int bookingId,
                    TimeFrame requestedTimeFrame) {

        String invocation = role
                        + ".Booking("
                        + bookingId
                        + ").Alter('"
                        + DateFormatter.convertToString(
                                        requestedTimeFrame.getStartDate(),
                                        BMU_DATE_TIME_FORMAT)
                        + "','"
                        + DateFormatter.convertToString(
                                        requestedTimeFrame.getEndDate(),
                                        BMU_DATE_TIME_FORMAT) + "')";
        String response = this.doRequest(invocation, null, this.namespaceBmu);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("alterBooking", e.getMessage());
        }

        return (retval);
    }

    /**
     * Changes a calendar item's times and description. The description goes as a named parameter,
     * with blank or null mapped to "", while both dates are inlined as quoted strings.
     */
    public boolean alterCalendarItem(String role, int carId, int itemId,
                    TimeFrame requestedTimeFrame, String description) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("description", StringUtils.hasText(description) ? description : "");
        String invocation = role + ".Car(" + carId + ").CalendarItem(" + itemId
                        + ").Alter(description,'"
                        + DateFormatter.convertToString(
                                        requestedTimeFrame.getStartDate(),
                                        BMU_DATE_TIME_FORMAT)
                        + "','"
                        + DateFormatter.convertToString(
                                        requestedTimeFrame.getEndDate(),
                                        BMU_DATE_TIME_FORMAT) + "')";
        String response = this.doRequest(invocation, params, this.namespaceBmu);
        boolean retval = false;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("alterCalendarItem", e.getMessage());
        }

        return (retval);
    }

    /**
     * Creates a booking for the resource and returns the new BookingId, or -1 when the reply is
     * invalid or cannot be parsed. option and remark are accepted but do not appear in the
     * request.
     */
    public int createBooking(String role, Option option, Resource resource,
                    TimeFrame timeFrame, String remark) {

        Calendar startDate = timeFrame.getStartDate();
        Calendar now = new GregorianCalendar();
        // A start already in the past is replaced by the current time. The timeFrame object itself
        // is not changed.
        if (now.after(startDate)) {
            startDate = now;
        }
        String sStartDate = DateFormatter.convertToString(startDate,
                        BMU_DATE_TIME_FORMAT);
        String sEndDate = DateFormatter.convertToString(timeFrame.getEndDate(),
                        BMU_DATE_TIME_FORMAT);
        // With the WeGoDirect preference both dates are sent empty, for example Create(12,'','').
        // The clamping above then has no effect on the request.
        if (PreferencesUtil.isUsingWeGoDirect(prefs)) {
            sStartDate = "";
            sEndDate = "";
        }
        String invocation = role + ".Booking.Create(" + resource.getId() + "," + "'"
                        + sStartDate + "','" + sEndDate + "')";
        String response = this.doRequest(invocation, null, this.namespaceBmu);
        // -1 stays the result for an invalid reply, a JSON error and an empty response alike.
        int bookingId = -1;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                bookingId = jsonResult.getInt(LABEL_BOOKING_ID);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("createBooking", e.getMessage());
        }

        return (bookingId);
    }

    /**
     * Creates a set of bookings in one call. Each TimeFrame becomes a {StartDT, EndDT} object in
     * the JSON array sent as the named parameter entries. Returns the BookingSetId, not an
     * individual booking id, or -1 on failure.
     */
    public int createScheduledBooking(String role, Option option,
                    Resource resource, List<TimeFrame> timeFrames, String remark) {

        Map<String, Object> params = new HashMap<String, Object>();

        List<JSONObject> entries = new ArrayList<JSONObject>();
        // An empty list still sends an empty entries array. How the service answers that decides
        // the result.
        for (TimeFrame tf : timeFrames) {
        	Map<String, String> entry = new HashMap<String, String>();
            entry.put("StartDT", DateFormatter.convertToString(tf.getStartDate(),
                            BMU_DATE_TIME_FORMAT));
            entry.put("EndDT", DateFormatter.convertToString(tf.getEndDate(),
                            BMU_DATE_TIME_FORMAT));
            entries.add(new JSONObject(entry));
        }
        params.put("entries", new JSONArray(entries));

        String invocation = role + ".BookingSet.Create(" + resource.getId()
                        + ",entries)";
        String response = this.doRequest(invocation, params, this.namespaceBmu);
        int bookingId = -1;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                bookingId = jsonResult.getInt("BookingSetId");
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("createBooking", e.getMessage());
        }

        return (bookingId);
    }

    /**
     * Creates a blocking calendar item on the car with the remark as its description. Returns the
     * new ItemId, or -1 on failure. The remark is passed as a named parameter rather than inlined.
     */
    public int createCalendarItem(String role, Resource resource,
                    TimeFrame timeFrame, String remark) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("remark", remark);
        String invocation = role + ".Car(" + resource.getId()
                        + ").CalendarItem.Create(remark,'"
                        + DateFormatter.convertToString(
                                        timeFrame.getStartDate(),
                                        BMU_DATE_TIME_FORMAT)
                        + "','"
                        + DateFormatter.convertToString(
                                        timeFrame.getEndDate(),
                                        BMU_DATE_TIME_FORMAT) + "')";
        String response = this.doRequest(invocation, params, this.namespaceBmu);
        int bookingId = -1;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                bookingId = jsonResult.getInt("ItemId");
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("createBooking", e.getMessage());
        }

        return (bookingId);
    }

    /**
     * Creating and updating a note differ only in ListCreate versus ListUpdate.
     * doRequestBookingNote builds the attribute payload for both.
     */
    public boolean createBookingNote(String role, int bookingId, String remark) {

        String invocation = role + ".Booking(" + bookingId
                        + ").Attributes().ListCreate(x_attribs)";
        return (doRequestBookingNote(invocation, remark));
    }

    public boolean updateBookingNote(String role, int bookingId, String remark) {

        String invocation = role + ".Booking(" + bookingId
                        + ").Attributes().ListUpdate(x_attribs)";
        return (doRequestBookingNote(invocation, remark));
    }

    /**
     * Sends the remark as a single attribute with key Note, group General and access Protected, in
     * the array x_attribs. enrichBooking reads the same Note key back. A blank remark returns
     * false without any request.
     */
    @SuppressWarnings("unchecked")
	private boolean doRequestBookingNote(String invocation, String remark) {

        boolean retval = false;
        if (!StringUtils.hasText(remark)) {
            return (false);
        }
        
        Map<String, String> x_attrib = new HashMap<String, String>();
        x_attrib.put("key", "Note");
        x_attrib.put("group", "General");
        x_attrib.put("access", "Protected");
        x_attrib.put("value", remark);
        Map<String, Object> params = new HashMap<String, Object>();
        List<JSONObject> x_attribs = new ArrayList<JSONObject>();
        x_attribs.add(new JSONObject(x_attrib));
        params.put("x_attribs", new JSONArray(x_attribs));
        // A null namespace makes doRequest fall back to LABEL_CORE, so notes go to the same
        // namespace as getBooking's attribute listing.
        String response = this.doRequest(invocation, params, null);
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            retval = isValidResponse(jsonResult);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("saveBookingNote", e.getMessage());
        }

        return (retval);
    }

    /**
     * Builds a car from the flat key/value attribute list of Car(id).Info(), which
     * createCarResource maps. It then fills the default location via enRichResource. Both requests
     * use LABEL_CORE, and null is returned only when the first reply is invalid or unparsable.
     */
    public Resource getResource(String role, int resourceId) {

        String invocation = role + ".Car(" + resourceId
                        + ").Info()";
        String response = this.doRequest(invocation);
        Resource retval = null;
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {

                // Resource uses a different presentation of attributes
                retval = this.createCarResource(resourceId,
                                jsonResult.getJSONArray("attributes"));
                retval = this.enRichResource(role, (CarResource) retval);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("getResource", e.getMessage());
        }

        return (retval);
    }

    /**
     * Fills the given user from Driver.Info() or Owner.Info(), depending on isDriver. The same
     * object is returned, so on failure the caller gets it back unchanged apart from any fields
     * already set.
     */
    public User getUserInfo(User user) {

        try {
            String response = this.doRequest(
                            user.isDriver() ? "Driver.Info()" : "Owner.Info()",
                            null, this.namespaceBmu);
            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {

                user.setEmailAddress(jsonResult.getString("EmailAddress"));
                // The location starts at the Amsterdam constants and is replaced only by an entry
                // whose Default is the string "1". If several are marked default, the last one
                // wins.
                user.setLocation(new Location("BMU"));
                user.getLocation().setLatitude(WeGoPreferences.LAT_AMSTERDAM);
                user.getLocation().setLongitude(WeGoPreferences.LONG_AMSTERDAM);
                if (jsonResult.has("Locations")) {
	                JSONArray locations = jsonResult.getJSONArray("Locations");
	                for (int idx = 0; idx < locations.length(); idx++) {
	                    JSONObject location = locations.getJSONObject(idx);
	                    // The coordinates here are parsed as float before being stored, which
	                    // rounds them; the car location in getLastKnownLocationCar uses double.
	                    if ("1".equals(location.getString("Default"))) {
	                        String locationGeo = location.getString("Geo");
	                        StringTokenizer tz = new StringTokenizer(
	                                        locationGeo.substring(2,
	                                                        locationGeo.length() - 2), ",");
	                        float latitude = Float.valueOf(tz.nextToken(","));
	                        float longitude = Float.valueOf(tz.nextToken());
	                        user.getLocation().setLatitude(latitude);
	                        user.getLocation().setLongitude(longitude);
	                    }
	                }
                }
                // Active is set only after the email address and all locations parsed. Any JSON
                // error before this point leaves the user's active flag as it was.
                user.setActive(true);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("getUserInfo", e.getMessage());
        }

        return (user);
    }

    /**
     * Reads a person from a JSON object. The "Code" field is stored as the email address, and Code
     * and Id are required. The phone numbers and names are copied only when present. A JSON error
     * is broadcast, and the person is returned with whatever fields were set before it.
     */
    private Person createPerson(JSONObject jsonPerson) {

        Person person = new Person();
        try {
            person.setEmailAddress(jsonPerson.getString("Code"));
            person.setId(jsonPerson.getInt("Id"));
            if (jsonPerson.has("PhoneNrMobile")) {
            	person.setTelephone1(jsonPerson.getString("PhoneNrMobile"));
            }
            if (jsonPerson.has("PhoneNrHome")) {
            	person.setTelephone2(jsonPerson.getString("PhoneNrHome"));
            }
            if (jsonPerson.has(LABEL_LAST_NAME)) {
            	person.setSurname(jsonPerson.getString(LABEL_LAST_NAME));
            }
            if (jsonPerson.has(LABEL_FIRST_NAME)) {
            	person.setForname(jsonPerson.getString(LABEL_FIRST_NAME));
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("createPerson", e.getMessage());
        }

        return (person);
    }

	/**
	 * Converts one car JSON object into a CarResource. It reads the home location, the current
	 * location, the fuel level, the Attributes block (plate, make, rates, pictures and features)
	 * and the owner. Any JSONException broadcasts the error and returns null, which getCars and
	 * requestSearchResources skip and createBooking treats as "no resource".
	 */
	private CarResource createResource(JSONObject jsonResource) {

        CarResource car = null;

        try {
            car = new CarResource(jsonResource.getInt("Id"));
            car.setName(jsonResource.getString("Code"));
            // The double negative keeps the block only when Location exists and is not null. Its
            // Address and Geo are then required, and Geo is parsed as "((lat,lon))" after dropping
            // two characters at each end.
            if (!(jsonResource.isNull("Location") || !jsonResource.has("Location"))) {
                JSONObject jsonLocation = jsonResource.getJSONObject("Location");
                car.setLocationText(jsonLocation.getString("Address"));
                String locationGeo = jsonLocation.getString(LABEL_GEO);
                StringTokenizer tz = new StringTokenizer(locationGeo.substring(2, locationGeo.length() - 2), ",");

                float latitude = Float.valueOf(tz.nextToken(","));
                float longitude = Float.valueOf(tz.nextToken());
                Location carLocation = new Location("BMU");
                carLocation.setLatitude(latitude);
                carLocation.setLongitude(longitude);
                car.setLocation(carLocation);
            }
            // The current position is set as the actual location, separate from the home location.
            // An empty string is skipped, so a car without a live position keeps actualLocation
            // unset.
            if (!(jsonResource.isNull(LABEL_CURRENT_GEO_LOCATION) || !jsonResource.has(LABEL_CURRENT_GEO_LOCATION))) {
                
            	String locationGeo = jsonResource.getString(LABEL_CURRENT_GEO_LOCATION);
                if (locationGeo.length() > 0) {

                StringTokenizer tz = new StringTokenizer(locationGeo.substring(2, locationGeo.length() - 2), ",");

                Location carLocation = new Location("BMU");
                carLocation.setLatitude(Double.valueOf(tz.nextToken(",")));
                carLocation.setLongitude(Double.valueOf(tz.nextToken()));
                car.setActualLocation(carLocation);
            }}
 
            // The fuel level must be present, not null and non-blank before getInt is tried. A
            // non-numeric value still throws and discards the whole car.
            if (!(jsonResource.isNull(LABEL_FUEL_LEVEL) || !jsonResource.has(LABEL_FUEL_LEVEL))
            		&& StringUtils.hasText(jsonResource.getString(LABEL_FUEL_LEVEL))) {
            	car.setLoadPercentage(jsonResource.getInt(LABEL_FUEL_LEVEL));
            }
            JSONObject attribs = jsonResource.getJSONObject(LABEL_ATTRIBUTES);
            car.setLicensePlateNumber(attribs.getString(LABEL_LICENSE));
            car.setColor(attribs.getString(LABEL_COLOR));
            car.setModel(attribs.getString(LABEL_MAKE) + " " + attribs.getString(LABEL_MODEL));
            car.setBrand(attribs.getString(LABEL_MAKE));
            car.setFuel(attribs.getString(LABEL_FUEL));
            // A missing, null or blank NrSeats defaults to 4 seats, the same default
            // createCarResource uses.
            if (!attribs.isNull(LABEL_NR_SEATS) && attribs.has(LABEL_NR_SEATS)
            		&& StringUtils.hasText(attribs.getString(LABEL_NR_SEATS))) {
            	car.setNumberOfSeats(attribs.getInt(LABEL_NR_SEATS));
            } else {
            	car.setNumberOfSeats(4);
            }
            if (attribs.has(LABEL_FUEL_CARD_PIN_CODE)) {
            	car.setFuelCardCode(attribs.getString(LABEL_FUEL_CARD_PIN_CODE));
            }
            if (!attribs.isNull("Description")) {
            	car.setNotes(attribs.getString("Description"));
            }
            if (!attribs.isNull(LABEL_NOTES)) {
                car.setAdvertisement(attribs.getString(LABEL_NOTES));
            }
            
            if (!attribs.isNull(LABEL_KNOWN_DAMAGE)) {
            	car.setKnownDamage(attribs.getString(LABEL_KNOWN_DAMAGE));
            }
            // Each optional rate is copied only when it is non-null and has text, so absent rates
            // keep the CarResource's initial value. For example, RatesPerKm "0.25" becomes 0.25f.
            if (!attribs.isNull(LABEL_RATES_FUEL_PER_KM) && StringUtils.hasText(attribs.getString(LABEL_RATES_FUEL_PER_KM))) {
            	car.setFuelCosts((float) attribs.getDouble(LABEL_RATES_FUEL_PER_KM));
            }
            if (!attribs.isNull(LABEL_RATES_PER_KM) && StringUtils.hasText(attribs.getString(LABEL_RATES_PER_KM))) {
            	car.setKilometerRate((float) attribs.getDouble(LABEL_RATES_PER_KM));
            }
            if (!attribs.isNull(LABEL_RATES_PER_HOUR) && StringUtils.hasText(attribs.getString(LABEL_RATES_PER_HOUR))) {
            	car.setHourRate((float) attribs.getDouble(LABEL_RATES_PER_HOUR));
            }
            if (!attribs.isNull(LABEL_RATES_PER_DAY) && StringUtils.hasText(attribs.getString(LABEL_RATES_PER_DAY))) {
            	car.setRatePerDay((float) attribs.getDouble(LABEL_RATES_PER_DAY));
            }
            if (!attribs.isNull(LABEL_RATES_PER_WEEK) && StringUtils.hasText(attribs.getString(LABEL_RATES_PER_WEEK))) {
            	car.setRatePerWeek((float) attribs.getDouble(LABEL_RATES_PER_WEEK));
            }
            if (!attribs.isNull(LABEL_RATES_PER_WEEKEND) && StringUtils.hasText(attribs.getString(LABEL_RATES_PER_WEEKEND))) {
            	car.setRatePerWeekend((float) attribs.getDouble(LABEL_RATES_PER_WEEKEND));
            }
            if (!attribs.isNull(LABEL_PICTURES)) {
            	List<String> images = new ArrayList<String>();
                JSONArray pictures = attribs.getJSONArray(LABEL_PICTURES);
                for (int i = 0; i < pictures.length(); i++ ) {
                	JSONObject pict = pictures.getJSONObject(i);
                	String url = pict.getString("url");
                	String thumbnail = null;
                	// Relative picture names are resolved against the image host
                	if (!url.startsWith("http")) {
                		// Worked example: car 12 with url "front view.jpg" gives the suffix
                		// "12/front%20view.jpg", which is appended to both the full-size and the
                		// thumbnail base paths. Only spaces are escaped.
                		String suffix = car.getId() + "/" + url.replaceAll(" ", "%20");
                		url = "http://www.carshare.example/client/_data/images/car/" + suffix;
                		thumbnail = "http://www.carshare.example/client/thumb/app/_data/images/car/" + suffix;
                	} 
                	images.add(url);
                	// A picture whose default flag is true becomes the primary picture. If several
                	// are flagged, the last one wins. For absolute URLs the thumbnail stays null.
                	if (pict.has("default") && pict.getBoolean("default")) {
                		car.setPrimaryPicture(url);
                		car.setThumbnail(thumbnail);                		
                	}
                }
                car.setPictures(images);
            }
            
            if (attribs.has(LABEL_FEATURES)) {
	            JSONObject features = attribs.getJSONObject(LABEL_FEATURES);
	            // Each true feature appends its display label followed by ", ", in the fixed order
	            // below. For example, Airco and USB give "Airco, USB, " with a trailing separator,
	            // and no true features give "".
	            StringBuffer options = new StringBuffer();
	            if (!features.isNull(LABEL_AUX_INPUT) && features.getBoolean(LABEL_AUX_INPUT)) {
	            	options.append("AUX-input, ");
	            }
	            if (!features.isNull(LABEL_AIRCO) && features.getBoolean(LABEL_AIRCO)) {
	            	options.append("Airco, ");
	            }
	            if (!features.isNull(LABEL_ALL_WHEEL_DRIVE) && features.getBoolean(LABEL_ALL_WHEEL_DRIVE)) {
	            	options.append("4x4, ");
	            }
	            if (!features.isNull(LABEL_AUTOMATIC) && features.getBoolean(LABEL_AUTOMATIC)) {
	            	options.append("Automaat, ");
	            }
	            if (!features.isNull(LABEL_BIKE_RACK) && features.getBoolean(LABEL_BIKE_RACK)) {
	            	options.append("Fietsenrek, ");
	            }
	            if (!features.isNull(LABEL_BLUETOOTH) && features.getBoolean(LABEL_BLUETOOTH)) {
	            	options.append("Bluetooth, ");
	            }
	            if (!features.isNull(LABEL_CD_PLAYER) && features.getBoolean(LABEL_CD_PLAYER)) {
	            	options.append("CD-speler, ");
	            }
	            if (!features.isNull(LABEL_CHILD_SEAT) && features.getBoolean(LABEL_CHILD_SEAT)) {
	            	options.append("Kinderzitje, ");
	            }
	            if (!features.isNull(LABEL_CONVERTIBLE) && features.getBoolean(LABEL_CONVERTIBLE)) {
	            	options.append("Cabrio, ");
	            }
	            if (!features.isNull(LABEL_CRUISE_CONTROL) && features.getBoolean(LABEL_CRUISE_CONTROL)) {
	            	options.append("Cruise-control, ");
	            }
	            if (!features.isNull(LABEL_DOG_FREE) && features.getBoolean(LABEL_DOG_FREE)) {
	            	options.append("Geen honden, ");
	            }
	            if (!features.isNull(LABEL_ELECTRIC_VEHICLE) && features.getBoolean(LABEL_ELECTRIC_VEHICLE)) {
	            	options.append("Electrisch, ");
	            }
	            if (!features.isNull(LABEL_FOREIGN_TRAVEL) && features.getBoolean(LABEL_FOREIGN_TRAVEL)) {
	            	options.append("Buitenland ok, ");
	            }
	            if (!features.isNull(LABEL_HITCH) && features.getBoolean(LABEL_HITCH)) {
	            	options.append("Trekhaak, ");
	            }
	            if (!features.isNull(LABEL_HYBRID) && features.getBoolean(LABEL_HYBRID)) {
	            	options.append("Hybride, ");
	            }
	            if (!features.isNull(LABEL_POWER_STEERING) && features.getBoolean(LABEL_POWER_STEERING)) {
	            	options.append("Stuurbekrachtiging, ");
	            }
	            if (!features.isNull(LABEL_SKI_RACK) && features.getBoolean(LABEL_SKI_RACK)) {
	            	options.append("Ski-rek, ");
	            }
	            if (!features.isNull(LABEL_SUNROOF) && features.getBoolean(LABEL_SUNROOF)) {
	            	options.append("Zonnedak, ");
	            }
	            if (!features.isNull(LABEL_USB) && features.getBoolean(LABEL_USB)) {
	            	options.append("USB, ");
	            }
	            if (!features.isNull(LABEL_WINTER_TIRES) && features.getBoolean(LABEL_WINTER_TIRES)) {
	            	options.append("Winterbanden, ");
	            }
	            car.setOptions(options.toString());
            }
            // The board computer is set to a fixed value for every car built here, whatever the
            // JSON contains.
            car.setBoardComputer("Faringwell");
            Person owner = new Person();
            car.setOwner(owner);
            if (jsonResource.has(LABEL_OWNER)) {
            	JSONObject jsonOwner = jsonResource.getJSONObject(LABEL_OWNER);
            	if (jsonOwner.has(LABEL_FIRST_NAME)) {
	            	owner.setForname(jsonOwner.getString(LABEL_FIRST_NAME));
	            }
	            if (jsonOwner.has(LABEL_LAST_NAME)) {
	            	owner.setSurname(jsonOwner.getString(LABEL_LAST_NAME));
	            }
	            owner.setEmailAddress(jsonOwner.getString("Code"));
            	owner.setId(jsonOwner.getInt("Id"));     	
            }
        } catch (JSONException e) {
            // The car id and name are included only when the Id was read before the failure.
            // Otherwise the broadcast uses id 0.
            Log.e(LOG_TAG, ((null != car ? car.getId() + "/" + car.getName() + " " : "")) + e.getMessage());
            broadcast(String.format("createResource(%1$d)", car != null ? car.getId() : 0), e.getMessage());
            car = null;
        }

        return (car);
    }

    /**
     * Fetches the resource's location list and copies the text and coordinates of the entry whose
     * is_default is 1. If several entries are default, the last one wins. The car is returned
     * whether or not the request succeeded.
     */
    private Resource enRichResource(String role, CarResource car) {

        String invocation = role + ".Resource(" + car.getId()
                        + ").Location.List()";
        String response = this.doRequest(invocation);
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                JSONArray locations = jsonResult.getJSONArray(LABEL_LOCATIONS);
                for (int idx = 0; idx < locations.length(); idx++) {
                    JSONObject location = locations.getJSONObject(idx);
                    boolean isDefault = 1 == location.getInt("is_default");
                    if (isDefault) {
                        car.setLocationText(location
                                        .getString(LABEL_LOCATION_TXT));
                        String locationGeo = location
                                        .getString(LABEL_LOCATION_GEO);
                        StringTokenizer tz = new StringTokenizer(
                                        locationGeo.substring(2,
                                                        locationGeo.length() - 2), ",");

                        float latitude = Float.valueOf(tz.nextToken(","));
                        float longitude = Float.valueOf(tz.nextToken());
                        Location carLocation = new Location("BMU");
                        carLocation.setLatitude(latitude);
                        carLocation.setLongitude(longitude);
                        car.setLocation(carLocation);
                    }
                }
                return (car);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("enRichResource", e.getMessage());
        }

        return (car);
    }

    /**
     * Maps the key/value attribute list used by Car(id).Info() onto a new CarResource; keys not
     * listed are ignored. A JSON error is broadcast, and the car built so far is returned. Unlike
     * createResource, this method never returns null.
     */
    private Resource createCarResource(int resourceId, JSONArray attributes) {

        CarResource retval = new CarResource(resourceId);
        try {

            for (int idx = 0; idx < attributes.length(); idx++) {

                JSONObject attribute = attributes.getJSONObject(idx);
                String key = attribute.getString(LABEL_KEY);
                String value = attribute.getString(LABEL_VALUE);
                if (LABEL_ALIAS.equals(key)) {
                    retval.setName(value);
                } else if (LABEL_STREET.equals(key)) {
                    retval.setLocationText(value);
                } else if (LABEL_BRAND.equals(key)) {
                    retval.setBrand(value);
                } else if (LABEL_COLOR.equals(key)) {
                    retval.setColor(value);
                } else if (LABEL_FUEL.equals(key)) {
                    retval.setFuel(value);
                } else if (LABEL_LICENSE_PLATE_NUMBER.equals(key)) {
                    retval.setLicensePlateNumber(value);
                } else if (LABEL_MODEL.equals(key)) {
                    retval.setModel(value);
                } else if (LABEL_FUEL_CARD_CODE.equals(key)) {
                    retval.setFuelCardCode(value);
                } else if (LABEL_NOTES.equals(key)) {
                    retval.setNotes(value);
                } else if (LABEL_MANUAL.equals(key)) {
                    retval.setManual(value);
                } else if (LABEL_NR_SEATS.equals(key)) {
                	if (StringUtils.hasText(value)) {
                		retval.setNumberOfSeats(Integer.valueOf(value));
                	} else {
                		retval.setNumberOfSeats(4);
                	}
                } else if (LABEL_BOARD_COMPUTER.equals(key)) {
                    retval.setBoardComputer(value);
                } else if (LABEL_OPTIONS.equals(key)) {
                    retval.setOptions(value);
                } else if (LABEL_CAR_ADVERTISEMENT.equals(key)) {
                    retval.setAdvertisement(value);
                } else if (LABEL_PRIMARY_PICTURE.equals(key)) {
                    retval.setPrimaryPicture(value);
                } else if (LABEL_KNOWN_DAMAGE.equals(key)) {
                    retval.setKnownDamage(value);
                } else if (LABEL_HOUR_RATE.equals(key)) {
                	if (StringUtils.hasText(value)) {
                		retval.setHourRate(Float.valueOf(value));
                	}
                } else if (LABEL_MAX_HOURS.equals(key)) {
                	if (StringUtils.hasText(value)) {
                		retval.setMaxHours(Integer.valueOf(value));
                	}
                } else if (LABEL_KILOMETER_RATE.equals(key)) {
                	if (StringUtils.hasText(value)) {
                		// Commas are turned into decimal points before parsing, so "0,25" becomes
                		// 0.25. Hour rates get no such replacement.
                		retval.setKilometerRate(Float.valueOf(value.replace(",", ".")));
                	}
                } else if (LABEL_FUEL_COST.equals(key)) {
                	if (StringUtils.hasText(value)) {
                		retval.setFuelCosts(Float.valueOf(value.replace(",", ".")));
                	}
                }
            }
            return (retval);

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("createCarResource", e.getMessage());
        }

        return (retval);
    }

    /**
     * Returns each Role string from Me.Roles(), in server order. The list is empty when the reply
     * is invalid, and partial if parsing fails part way.
     */
    public List<String> requestUserRoles() {

        List<String> retval = new ArrayList<String>();
        String response = this
                        .doRequest("Me.Roles()", null, this.namespaceBmu);
        try {

            JSONObject jsonResult = new JSONObject(response)
                            .getJSONObject(LABEL_RESULT);
            if (isValidResponse(jsonResult)) {
                JSONArray roles = jsonResult.getJSONArray("roles");
                for (int idx = 0; idx < roles.length(); idx++) {
                    retval.add(roles.getJSONObject(idx).getString("Role"));
                }

            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            broadcast("requestUserRoles", e.getMessage());
        }

        return (retval);
    }

    /**
     * Decides whether to log in again before a request. A lastTokenUpdate of 0 means no login was
     * ever stored; otherwise a token older than about 90 minutes is renewed. The read happens
     * under the instance lock that login also takes when writing.
     */
    private void validateLogin() throws LoginException {

        long timeInMilis = 0;
        synchronized (this) {

            timeInMilis = prefs.getLong("lastTokenUpdate", 0);

        }

        if (timeInMilis == 0) {

            /*
             * User is not yet logged in OK, do it now
             */
            this.relogin();

        } else {

            /*
             * The last login is known, renew the token when needed The token is
             * renewed every 90 minutes, if we exceed this time the token should
             * be renewed
             */

            Calendar lastTokenUpdate = new GregorianCalendar();
            // Worked example: a token saved at 10:00:20 gets the threshold 11:30:59. At 11:30:45
            // "now" becomes 11:30:00, which is not after the threshold. At 11:31:05 it becomes
            // 11:31:00, so relogin runs.
            lastTokenUpdate.setTimeInMillis(timeInMilis);
            lastTokenUpdate.add(Calendar.MINUTE, 90);
            lastTokenUpdate.set(Calendar.SECOND, 59);

            Calendar now = new GregorianCalendar();
            now.set(Calendar.SECOND, 0);

            if (now.after(lastTokenUpdate)) {

                this.relogin();
            }
        }
    }

    /**
     * login
     * 
     * @param loginName
     * @param password
     * @return true when login was successful, otherwise a LoginException will
     *         be thrown.
     * @throws LoginException
     */
    public boolean login(String loginName, String password)
                    throws LoginException {

        // Refuses to try without an active network, throwing a LoginException with the no-network
        // message. doRequest catches it through its general catch.
        if (!this.isNetworkAvailable()) {
            String message = context
                            .getString(R.string.message_no_network_available);
            Log.e(LOG_TAG, message);
            throw new LoginException(message);

        }

        try {

            HttpClient client = this.getNewHttpClient();

            String postURL = String.format(
                            "%1$s?application_code=%2$s", this.loginUri,
                            this.applicationCodeBmu);

            HttpPost post = new HttpPost(postURL);

            // Add parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", loginName));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("Login", "Login"));
            post.setEntity(new UrlEncodedFormEntity(params));
            Log.d(LOG_TAG, "url=" + post.getURI());
            Log.d(LOG_TAG, "params=" + post.getParams());
            Log.d(LOG_TAG, "username=" + loginName);

            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            JSONObject loginResult;
            String jsonResponse;

            if (null == resEntity) {
                Log.e(LOG_TAG, "No response");
                throw new LoginException(
                                context.getString(R.string.message_error_no_reply_server));
            } else {
                String responseString = EntityUtils.toString(resEntity);
                if (!StringUtils.hasText(responseString)) {
                    Log.e(LOG_TAG, "Empty response");
                    throw new LoginException(
                                    context.getString(R.string.message_invalid_response));

                } else {

                    Log.d(LOG_TAG, "Response length = " + responseString.length());

                    // When the response does not contain { then throw
                    // LoginException
                    // When the response does not contain } then throw
                    // LoginException
                    int start = responseString.indexOf('{');
                    // The token object is cut from the first '{' through the first '}' in the
                    // body. Any text around it is ignored. A body lacking either brace is treated
                    // as an invalid login.
                    int end = responseString.indexOf('}');
                    if (start >= 0 && end > 0) {
                        jsonResponse = responseString.substring(start, end + 1);

                        loginResult = new JSONObject(jsonResponse);

                        // Save the token in shared preferences
                        synchronized (this) {
                            // The tokens, the current time as lastTokenUpdate and the credentials
                            // are written in one commit. validateLogin's 90-minute window starts
                            // from this moment.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("access_token",
                                            loginResult.getString("access_token"));
                            editor.putString("refresh_token",
                                            loginResult.getString("refresh_token"));
                            editor.putLong("lastTokenUpdate",
                                            (new GregorianCalendar()).getTimeInMillis());
                            editor.putString("paramLoginEmailAddress",
                                            loginName);
                            editor.putString("paramLoginPassword",
                                            password);
                            editor.commit();
                        }
                        return (true);
                    } else {
                        Log.d(LOG_TAG, "invalid login");
                        throw new LoginException(
                                        context.getString(R.string.message_invalid_login));
                    }
                }
            }

        } catch (ClientProtocolException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new LoginException(String.format(context
                            .getString(R.string.message_error_during_login),
                            e.getMessage() != null ? e.getMessage()
                                            : "ClientProtocolException"));
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new LoginException(String.format(context
                            .getString(R.string.message_error_during_login),
                            e.getMessage() != null ? e.getMessage()
                                            : "IOException"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new LoginException(String.format(context
                            .getString(R.string.message_error_during_login),
                            e.getMessage() != null ? e.getMessage()
                                            : "JSONException"));
        } catch (Exception e) {
            // The LoginExceptions thrown inside the try above also land in this catch. The caller
            // therefore sees their message wrapped in the message_error_during_login format.
            Log.e(LOG_TAG, "HttpPost", e);
            throw new LoginException(String.format(context
                            .getString(R.string.message_error_during_login),
                            e.getMessage() != null ? e.getMessage() : "unkown"));
        }
    }

    /**
     * This shortcut always targets LABEL_CORE, not namespaceBmu. Methods using it reach a
     * different namespace from their neighbours.
     */
    private String doRequest(String bmuInvocation) {

        return (this.doRequest(bmuInvocation, null, BMUCommunicator.LABEL_CORE));
    }

    /**
     * Sends the invocation as a JSON encoded request parameter and returns the
     * raw response, or an empty string when nothing was received.
     */
    @SuppressWarnings("unchecked")
    private String doRequest(String bmuInvocation,
                    Map<String, Object> userParams, String nameSpace) {

        // Stays empty on every failure path. Callers then build a JSONObject from it, which throws
        // JSONException and leads to their own broadcast.
        StringBuffer response = new StringBuffer("");
        String url;

        if (!this.isNetworkAvailable()) {
            String message = context
                            .getString(R.string.message_no_network_available);
            broadcast("Netwerk", message);
            Log.e(LOG_TAG, message);
        } else {

            try {

                // Runs before each request. A LoginException from it is caught by the general
                // catch below, so the request is skipped and an empty string is returned.
                this.validateLogin();

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("invocation", bmuInvocation);
                params.put("bmu_rmi", "0.0");
                // A null or blank namespace is replaced with LABEL_CORE, so every request carries
                // a namespace.
                params.put("namespace", !StringUtils.hasText(nameSpace) ? BMUCommunicator.LABEL_CORE : nameSpace);
                params.put("application_code", this.applicationCodeBmu);
                params.put("access_token",
                                prefs.getString("access_token", null));
                if (null != userParams) {
                    // User parameters are merged last and so override any fixed key of the same
                    // name. Named arguments in the invocation, such as device_token, refer to
                    // these keys.
                    params.putAll(userParams);
                }
                JSONObject jsonParams = new JSONObject(params);
                Log.d(LOG_TAG, "Request = " + bmuInvocation);

                // All parameters travel as one URL-encoded JSON value in the query string of a
                // GET. For example, invocation "Me.Roles()" ends up inside ?request={...} with the
                // quotes and parentheses percent-encoded.
                url = String
                                .format("%1$s?request=%2$s", this.bmuUri, URLEncoder
                                                .encode(jsonParams.toString(), "UTF-8"));

                HttpClient client = this.getNewHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse execute = client.execute(httpGet);
                InputStream content = execute.getEntity().getContent();
                BufferedReader buffer = new BufferedReader(
                                new InputStreamReader(content));
                String s = "";
                try {
                    // Lines are appended without separators, so line breaks in the body are lost.
                    // JSON parsing does not need them.
                    while ((s = buffer.readLine()) != null) {
                        response.append(s);
                    }
                } finally {
                    buffer.close();
                }
            } catch (Exception e) {
                // Any failure, including login and I/O errors, is broadcast with its exception
                // message. The method then continues to the empty-response check, which may
                // broadcast a second message.
                broadcast("doRequest", e.getMessage());
                e.printStackTrace();
            }
            if (!StringUtils.hasText(response.toString())) {
                String message = context.getString(R.string.message_no_response_received);
                broadcast("doRequest", message);
                Log.e(LOG_TAG, message);
            }
            Log.d(LOG_TAG, "Response = " + response.toString());
        }
        return (response.toString());
    }

    /**
     * A reply is accepted only when its result is 0 and its message is exactly "OK". Anything else
     * is broadcast with the server code as messageId, after translateMessage. A missing result or
     * message key throws JSONException to the caller.
     */
    private boolean isValidResponse(JSONObject jsonResult) throws JSONException {

        int result = jsonResult.getInt(LABEL_RESULT);
        String message = jsonResult.getString(LABEL_MESSAGE);

        boolean valid = 0 == result && LABEL_OK.equals(message);
        if (!valid) {
            Log.e(LOG_TAG, result + " " + message);
            // broadcast error to activity
            Intent intent = new Intent(this.context,
                            ErrorMessageReceiver.class);
            intent.putExtra(LABEL_MESSAGE, this.translateMessage(result, message));
            intent.putExtra("messageId", result);
            this.context.sendBroadcast(intent);
        }

        return (valid);
    }

    /**
     * Formats errors as "message (method)"; for example, broadcast("getCars", "timeout") sends
     * "timeout (getCars)". messageId is always 0, which separates local errors from server codes.
     */
    private void broadcast(String method, String message) {

        // broadcast error to activity
        Intent intent = new Intent(this.context, ErrorMessageReceiver.class);
        intent.putExtra(LABEL_MESSAGE, message + " (" + method + ")");
        intent.putExtra("messageId", 0);
        this.context.sendBroadcast(intent);
    }

    /**
     * Maps known server codes to localized resource strings. For any code without a case, errorId
     * stays 0 and the server's own message is returned.
     */
    private String translateMessage(int messageId, String defaultMessage) {

        String retval = defaultMessage;
        int errorId = 0;
        switch (messageId) {
        case 10000:
            errorId = R.string.error_10000;
            break;
        case 12323:
            errorId = R.string.error_12323;
            break;
        case 12324:
            errorId = R.string.error_12324;
            break;
        case 12325:
            errorId = R.string.error_12325;
            break;
        case 12852:
            errorId = R.string.error_12852;
            break;
        case 12853:
            errorId = R.string.error_12853;
            break;
        case 13111:
            errorId = R.string.error_13111;
            break;
        case 13112:
            errorId = R.string.error_13112;
            break;
        case 13113:
            errorId = R.string.error_13113;
            break;
        case 13115:
            errorId = R.string.error_13115;
            break;
        case 13117:
            errorId = R.string.error_13117;
            break;
        case 13122:
            errorId = R.string.error_13122;
            break;
        case 13124:
            errorId = R.string.error_13124;
            break;
        case 13125:
            errorId = R.string.error_13125;
            break;
        case 13211:
            errorId = R.string.error_13211;
            break;
        case 13511:
            errorId = R.string.error_13511;
            break;
        case 13512:
            errorId = R.string.error_13512;
            break;
        case 13513:
            errorId = R.string.error_13513;
            break;
        case 13517:
            errorId = R.string.error_13517;
            break;
        case 17126:
            errorId = R.string.error_17126;
            break;
        case 17202:
            errorId = R.string.error_17202;
            break;
        }
        if (errorId > 0) {
            retval = context.getString(errorId);
        }
        return (retval);
    }

    /**
     * Uses MySSLSocketFactory's client when it can be created. Any exception from it falls back to
     * a plain DefaultHttpClient, so a new client is returned on each call.
     */
    public HttpClient getNewHttpClient() {

        DefaultHttpClient defaultHttpClient;
        try {
            defaultHttpClient = MySSLSocketFactory.getNewHttpClient(context);
        } catch (Exception e) {
            defaultHttpClient = new DefaultHttpClient();
        }
        return defaultHttpClient;
    }

    /**
     * True only when an active network exists and is connected or connecting. No active network,
     * which makes getActiveNetworkInfo return null, counts as unavailable.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                        .getActiveNetworkInfo();
        return activeNetworkInfo != null
                        && activeNetworkInfo.isConnectedOrConnecting();
    }
}
