/*
 * Exercises BMUService, WennetCommunicator and GoogleService directly against StandIns, without
 * any activity. setUp registers CalendarProviderStandIn, starts StandIns, and saves provider "3"'s
 * settings from WennetCommunicator into the "preferences" file. Every BMUService built afterwards
 * on that file therefore talks to standIns.bmuUri. The tests cover re-login with stored
 * credentials, the provider lookup, user roles and a wrong password, searching, booking, changing
 * and cancelling, weekly repeats, an owner's booking, the last and current ride, and place
 * searches.
 */
package nl.raltedor.wego.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.communication.WennetCommunicator;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.Location;
import nl.raltedor.wego.model.RepeatSchedule;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.model.User;
import nl.raltedor.wego.util.PreferencesUtil;
import stubs.CalendarProviderStandIn;
import stubs.StandIns;

/** The app's services against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StandInServicesTest {

	private StandIns standIns;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		standIns = StandIns.start(AppDriver.app());
		prefs = AppDriver.app().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// This must run before any BMUService is created, since the service reads the host and BMU
		// settings from these preferences.
		PreferencesUtil.save(prefs, WennetCommunicator.getInstance(prefs, AppDriver.app()).getPreferences("3"), AppDriver.app());
	}

	@After
	public void tearDown() {
		standIns.stop();
	}

	/**
	 * Builds a service on the same preferences file and requires a successful login with the
	 * password "geheim".
	 */
	private static BMUService loggedIn(String name) throws Exception {
		BMUService service = new BMUService(AppDriver.app().getSharedPreferences("preferences", Context.MODE_PRIVATE), AppDriver.app());
		assertTrue(service.login(name, "geheim"));
		return service;
	}

	private static TimeFrame daysFromNow(int days, int hour, int hours) {
		// The start is days ahead at hour:00, with seconds and milliseconds left as they are now.
		// For example, (5, 10, 2) gives 10:00 to 12:00 five days on.
		Calendar start = new GregorianCalendar();
		start.add(Calendar.DAY_OF_MONTH, days);
		start.set(Calendar.HOUR_OF_DAY, hour);
		start.set(Calendar.MINUTE, 0);
		TimeFrame frame = new TimeFrame(start);
		// The start is cloned so adding hours moves only the end. setEndDate then replaces the
		// frame's default end.
		Calendar end = (Calendar) frame.getStartDate().clone();
		end.add(Calendar.HOUR_OF_DAY, hours);
		frame.setEndDate(end);
		return frame;
	}

	private static List<Integer> ids(List<Booking> bookings) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Booking booking : bookings) {
			ids.add(booking.getBookingId());
		}
		return ids;
	}

	@Test
	public void aServiceWithoutAUserLogsInAgainWithTheStoredCredentials() {
		prefs.edit().putString("paramLoginEmailAddress", "driver@example.com").putString("paramLoginPassword", "geheim").commit();
		BMUService service = new BMUService(prefs, AppDriver.app());
		User[] user = new User[1];
		// getUser runs on its own thread while the main looper is idled until a user comes back.
		// There is no explicit login, so the stored credentials must be used.
		new Thread(() -> user[0] = service.getUser()).start();
		AppDriver.idleUntil(() -> user[0] != null);
		assertTrue(user[0].isDriver());
	}

	@Test
	public void providerSettingsNameTheBmuStandInAndAnUnknownIdIsRefused() throws Exception {
		assertEquals(standIns.bmuUri, PreferencesUtil.getHostUri(prefs));
		try {
			// An unknown provider id must throw WeGoException; returning normally fails the test.
			WennetCommunicator.getInstance(prefs, AppDriver.app()).getPreferences("999");
			fail("unknown provider accepted");
		} catch (WeGoException expected) {
		}
	}

	@Test
	public void loginFindsTheRolesAndAWrongPasswordIsRefused() throws Exception {
		User both = loggedIn("both@example.com").getUser();
		assertTrue(both.isDriver() && both.isOwner() && both.hasMultipleRoles());
		User driver = loggedIn("driver@example.com").getUser();
		assertTrue(driver.isDriver());
		assertFalse(driver.isOwner());
		BMUService service = new BMUService(prefs, AppDriver.app());
		boolean loggedIn;
		// A refused password may either return false or throw, and both count as not logged in.
		try {
			loggedIn = service.login("driver@example.com", "fout");
		} catch (Exception refused) {
			loggedIn = false;
		}
		assertFalse(loggedIn);
	}

	@Test
	public void aFoundCarIsBookedChangedAndCancelled() throws Exception {
		BMUService service = loggedIn("driver@example.com");
		TimeFrame frame = daysFromNow(5, 10, 2);
		List<SearchResult> found = service.searchResources(new Location(52.376, 4.897), frame, 5);
		assertFalse(found.isEmpty());
		BookingRequest request = new BookingRequest();
		request.setResource(found.get(0).getResource());
		request.setTimeFrame(frame);
		request.setRepeatSchedule(RepeatSchedule.NoRepeat);
		assertTrue(service.createBooking(request));
		// createBooking stores the new booking's id under lastBookingId, and -1 means none was
		// stored.
		int id = prefs.getInt("lastBookingId", -1);
		assertTrue(ids(service.getFutureBookings()).contains(id));
		// Repeating the same request for the same car and frame is refused, because the car is
		// then taken.
		assertFalse("the car is taken then", service.createBooking(request));

		Booking booking = service.getBooking(id);
		// The booking's end is changed in place by one hour, and alterBooking sends the changed
		// booking.
		booking.getActual().getEndDate().add(Calendar.HOUR_OF_DAY, 1);
		assertTrue(service.alterBooking(booking));
		// Extending 10:00-12:00 by an hour gives 13 × 60 − 10 × 60 = 180 minutes. Comparing whole
		// hours works because the frame starts on the hour.
		assertEquals(3 * 60, service.getBooking(id).getActual().getEndDate().get(Calendar.HOUR_OF_DAY) * 60
				- service.getBooking(id).getActual().getStartDate().get(Calendar.HOUR_OF_DAY) * 60);
		assertTrue(service.cancelBooking(booking));
		assertFalse(ids(service.getFutureBookings()).contains(id));
	}

	@Test
	public void aWeeklyBookingIsBookedOncePerWeekUpToItsEndDate() throws Exception {
		BMUService service = loggedIn("driver@example.com");
		TimeFrame frame = daysFromNow(20, 8, 1);
		BookingRequest request = new BookingRequest();
		request.setResource(service.getResource(5));
		request.setTimeFrame(frame);
		request.setRepeatSchedule(RepeatSchedule.Weekly);
		Calendar repeatEnd = (Calendar) frame.getStartDate().clone();
		repeatEnd.add(Calendar.DAY_OF_MONTH, 14);
		request.setRepeatEndDate(repeatEnd);
		int before = service.getFutureBookings().size();
		assertTrue(service.createBooking(request));
		// A weekly repeat with an end 14 days after the start books days 20, 27 and 34 from now,
		// three bookings.
		assertEquals(before + 3, service.getFutureBookings().size());
	}

	@Test
	public void anOwnersCalendarItemShowsInItsAvailability() throws Exception {
		BMUService service = loggedIn("owner@example.com");
		// The owner books car 3 without a repeat schedule, and the future bookings then grow by
		// exactly one.
		int before = service.getFutureBookings().size();
		BookingRequest request = new BookingRequest();
		request.setResource(service.getResource(3));
		request.setTimeFrame(daysFromNow(9, 14, 3));
		assertTrue(service.createBooking(request));
		assertEquals(before + 1, service.getFutureBookings().size());
	}

	@Test
	public void theLastRideIsKnownAndNoRideIsUnderWay() throws Exception {
		BMUService service = loggedIn("driver@example.com");
		// The driver's last ride ended before now, and no ride is under way.
		Booking last = service.getLastRide();
		assertNotNull(last);
		assertTrue(last.getActual().getEndDate().before(new GregorianCalendar()));
		assertNull(service.getCurrentRide());
	}

	@Test
	public void placesAreFoundNearbyByTextAndByReference() throws Exception {
		GoogleService places = GoogleService.getInstance(prefs, AppDriver.app());
		JSONArray stations = places.placeSearch(new Location(52.37, 4.89), 5000, "gas_station");
		assertTrue(stations.length() > 0);
		// The first station's name, used as autocomplete text, must yield at least one prediction.
		// Its reference resolves to a place within 1e-6 of the station's latitude.
		JSONArray predictions = places.autocomplete(stations.getJSONObject(0).getString("name"));
		assertTrue(predictions.length() > 0);
		Location at = places.placeDetails(predictions.getJSONObject(0).getString("reference")).getLocation();
		assertEquals(stations.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"),
				at.getLatitude(), 1e-6);
	}
}
