package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.views.CarAvailabilityDayView;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.date.DateFormatter;
import stubs.StandIns;

/** Jobs of issue 6 that find a car: the period, the map, the lists, place search, details, calendar. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {

	/**
	 * The account used by most tests; homeListIsMeasuredFromTheUsersOwnAddress signs in as a
	 * different user to get a different home address.
	 */
	static final String DRIVER = "driver@example.com";
	private StandIns standIns;

	@Before
	public void startStandIns() throws Exception {
		standIns = StandIns.start(app());
	}

	@After
	public void stopStandIns() {
		standIns.stop();
	}

	/** Sets a period control through the picker it opens, as the user does. */
	static void pick(Activity screen, int control, Calendar to) {
		screen.findViewById(control).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The control opens either a date or a time picker. Only the fields that picker owns are
		// copied from the target, so a date and a time pick together are needed to set a full
		// start.
		if (dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		} else {
			((TimePickerDialog) dialog).updateTime(to.get(Calendar.HOUR_OF_DAY), to.get(Calendar.MINUTE));
		}
		// Confirming, and then idling the main looper, lets the screen apply the new value before
		// the caller reads it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	/**
	 * A calendar the given number of days from now, at the exact hour with minutes, seconds and
	 * milliseconds cleared. For example, day(1, 11) is tomorrow at 11:00:00.000 in the default
	 * time zone.
	 */
	static Calendar day(int days, int hour) {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The new-reservation tab with its period set to start that day at that hour. */
	static Activity newReservation(String provider, int days, int hour) {
		// Tab 1 of the signed-in main screen is the new-reservation tab. The start is set by date
		// first and then by time.
		Activity screen = AppDriver.tab(AppDriver.loginAs(provider, DRIVER), 1);
		pick(screen, R.id.startDateDatepicker, day(days, hour));
		pick(screen, R.id.startDateTimepicker, day(days, hour));
		return screen;
	}

	/** The list screen the button opens, once its cars are in. */
	static ListView carList(Activity from, int button) {
		from.findViewById(button).performClick();
		// The button opens a new screen whose list fills in asynchronously. Waiting for a non-null
		// adapter keeps callers from reading an empty list.
		ListView list = (ListView) AppDriver.next().findViewById(R.id.resources_home_location_table);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	static List<String> row(ListView list, int position) {
		// Renders the row's view fresh from the adapter with no view to recycle, and collects its
		// texts in order.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Taps a row and returns the choices it offers. */
	static AlertDialog tapRow(ListView list, int position) {
		// Builds the row's view and clicks it. Whatever dialog that shows last is returned.
		list.getAdapter().getView(position, null, list).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The choices a dialog's buttons offer. */
	static List<String> choices(AlertDialog dialog) {
		List<String> choices = new ArrayList<String>();
		// Buttons are read in the order positive, negative, neutral, and hidden ones are left out.
		// So "[Reserveren, Agenda, Details]" means all three are shown, while "[Agenda, Details]"
		// means the positive one is hidden.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
				choices.add(dialog.getButton(which).getText().toString());
			}
		}
		return choices;
	}

	static MapView map(Activity screen) {
		return (MapView) screen.findViewById(R.id.mapCurrentLocation);
	}

	/** The map's markers by title, each with the layer it is on (the current location has no title). */
	static Map<String, Overlay> markers(MapView map) {
		// Insertion order follows the map's overlays and then each overlay's items. Overlays that
		// are not itemized add nothing, because the loop condition fails at once.
		Map<String, Overlay> markers = new LinkedHashMap<String, Overlay>();
		for (Overlay overlay : map.getOverlays()) {
			for (int i = 0; overlay instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) overlay).size(); i++) {
				OverlayItem item = ((ItemizedOverlay<?>) overlay).getItem(i);
				if (item.getTitle() != null) {
					// The key is title and snippet joined by " / ". Two items with the same key
					// keep only the later overlay.
					markers.put(item.getTitle() + " / " + item.getSnippet(), overlay);
				}
			}
		}
		return markers;
	}

	/** Taps the car's marker, then its balloon. */
	static void tapCar(Activity screen, String title) {
		// The balloon's title must be clicked after the marker; tapping the marker alone only
		// opens the balloon.
		AppDriver.tapMarker(screen, title);
		AppDriver.click(map(screen).findViewById(R.id.balloon_item_title));
	}

	@Test
	public void newReservationOpensEachPlaceWithItsPeriod() {
		Activity screen = AppDriver.tab(AppDriver.loginAs("3", DRIVER), 1);
		TimeFrame period = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
		// The default start is measured against the clock. It may lie up to a minute in the past
		// or up to fifteen minutes ahead, and it must fall on a quarter hour such as 10:15 or
		// 10:30.
		long ahead = period.getStartDate().getTimeInMillis() - System.currentTimeMillis();
		assertTrue(ahead > -60000 && ahead <= 15 * 60000 && period.getStartDate().get(Calendar.MINUTE) % 15 == 0);

		pick(screen, R.id.startDateDatepicker, day(1, 11));
		pick(screen, R.id.startDateTimepicker, day(1, 11));
		// Moving the start to tomorrow 11:00 moves the end with it, to 12:00, one hour later.
		// Comparing whole minutes ignores the seconds in the stored times.
		assertEquals(day(1, 12).getTimeInMillis() / 60000, period.getEndDate().getTimeInMillis() / 60000);
		pick(screen, R.id.endDateTimepicker, day(1, 14));
		// Changing only the end time leaves the start at 11:00.
		assertEquals(day(1, 11).getTimeInMillis() / 60000, period.getStartDate().getTimeInMillis() / 60000);
		assertEquals("11:00", ((TextView) screen.findViewById(R.id.startDateTimepicker)).getText().toString());
		assertEquals("14:00", ((TextView) screen.findViewById(R.id.endDateTimepicker)).getText().toString());

		int[] buttons = { R.id.buttonCurrentLocation, R.id.buttonFavorites, R.id.buttonChoosePlace };
		Class<?>[] screens = { CurrentLocation.class, FavoriteResourcesActivity.class, SearchPlaceActivity.class };
		// Each place button opens its own screen while the booking request keeps the very same
		// time-frame object. So the period chosen here is the one each place screen searches with.
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
			assertSame(period, BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame());
		}
		// the Polo is booked tomorrow from 10 to 13
		ListView home = carList(screen, R.id.buttonHomeAddress);
		// The unavailable Polo is listed first and titled with the not-available message instead
		// of its name. The Fiat follows as row 1.
		assertEquals(app().getString(R.string.message_car_not_available), row(home, 0).get(0));
		assertEquals("Fiat 500 Damrak", row(home, 1).get(0));
	}

	@Test
	public void mapShowsTheCarsAroundTheDeviceAndSearchesAgainWhenMoved() {
		AppDriver.locate(52.3745, 4.898);
		Activity screen = newReservation("3", 3, 10);
		screen.findViewById(R.id.buttonCurrentLocation).performClick();
		Activity current = AppDriver.next();
		MapView map = map(current);
		// The device is placed at Damrak, and the map is ready once three titled markers exist:
		// the Zoe, the Yaris and the Damrak garage.
		AppDriver.idleUntil(() -> markers(map).size() == 3);
		// The centre prints in microdegrees: 52.3745 and 4.898 become 52374500 and 4898000.
		assertEquals("52374500,4898000", map.getMapCenter().toString());

		// the Yaris is booked then: on a layer of its own; the two cars at Damrak are one garage
		Map<String, Overlay> markers = markers(map);
		Overlay available = markers.get("3.0 km (90%) Zoe Javastraat / Javastraat 50, Amsterdam");
		Overlay booked = markers.get("2.2 km  Yaris Museumplein / Museumplein 6, Amsterdam");
		// A car already booked for the period is put on a different layer from the available cars.
		// The garage marker shares the available layer.
		assertTrue(available != null && booked != null && available != booked);
		assertSame(available, markers.get("Damrak 1, Amsterdam / 2 auto's"));


		tapCar(current, "Zoe Javastraat");
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's title is the marker's full title, with distance and charge, and all three
		// choices are offered for a free car.
		assertEquals("3.0 km (90%) Zoe Javastraat", shadowOf(choices).getTitle());
		assertEquals("[Reserveren, Agenda, Details]", choices(choices).toString());
		choices.dismiss();

		// Tapping the garage's balloon opens a list of its cars instead of a dialog. The list is
		// expected to hold the two cars parked there.
		tapCar(current, "Damrak 1, Amsterdam");
		Activity garage = AppDriver.next();
		assertTrue(garage instanceof GarageResourcesListActivity);
		AppDriver.idleUntil(() -> ((ListView) garage.findViewById(R.id.resources_home_location_table)).getCount() == 2);

		// zoomed out to 11 and moved about 9 km east: the search reaches 100 km
		for (int i = 0; i < 3; i++) {
			current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
		}
		assertEquals(11, map.getZoomLevel());
		AppDriver.drag(current, 260, 420, -200, 0);
		// The wider search is only seen once a car from Haarlem appears among the markers. The
		// wait fails if the map does not search again after the drag.
		AppDriver.idleUntil(() -> markers(map).toString().contains("Corsa Haarlem"));
	}

	@Test
	public void carListsShowDistanceSeatsOptionsCostsAndFavourites() {
		// Marks car 2, the Fiat, as a favourite before the lists are built. The star and the
		// favourites list check this.
		DeelautoPersistencyManager.getInstance(app()).addFavoriteCar(2);
		Activity screen = newReservation("3", 1, 11);
		ListView home = carList(screen, R.id.buttonHomeAddress);
		assertEquals(4, home.getCount());
		// The unavailable row still shows distance, seats, options, address and prices. The empty
		// entry is a text view that holds no text.
		assertEquals("[Niet beschikbaar in deze periode, 0.9 km · 5 zitplaatsen · Airco, Bluetooth, , Damrak 1, Amsterdam, "
				+ "€ 4.50 per uur · € 0.25 per km · € 45.00]", row(home, 0).toString());
		View fiat = home.getAdapter().getView(1, null, home);
		assertEquals(View.VISIBLE, fiat.findViewById(R.id.imageStar).getVisibility());
		// The star is hidden with INVISIBLE rather than GONE, so rows keep the same layout whether
		// or not the car is a favourite.
		assertEquals(View.INVISIBLE, home.getAdapter().getView(0, null, home).findViewById(R.id.imageStar).getVisibility());

		AlertDialog choices = tapRow(home, 1);
		assertEquals("[Reserveren, Agenda, Details]", choices(choices).toString());
		choices.dismiss();
		// an unavailable car says so and cannot be reserved
		assertEquals("[Agenda, Details]", choices(tapRow(home, 0)).toString());
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		// Tapping the unavailable row shows a message dialog and then the choices dialog. The
		// message is therefore the second-to-last dialog shown.
		assertEquals(app().getString(R.string.message_car_not_available), shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage());

		ListView favourites = carList(screen, R.id.buttonFavorites);
		assertEquals(1, favourites.getCount());
		assertEquals("Fiat 500 Damrak", row(favourites, 0).get(0));
	}

	@Test
	public void homeListIsMeasuredFromTheUsersOwnAddress() {
		// This user has two roles. Signing in raises the role choice, and the first item is picked
		// before the main screen opens.
		AppDriver.typeLogin(AppDriver.chooseProvider("3"), "both@example.com", "geheim");
		AppDriver.idleUntil(() -> AppDriver.dialogShown(app().getString(R.string.dialog_choose_role)));
		shadowOf(AppDriver.listDialog()).clickOnItem(0);
		ListView home = carList(AppDriver.tab((TabActivity) AppDriver.next(), 1), R.id.buttonHomeAddress);
		// both@example.com lives at Javastraat 50, where the Zoe stands
		assertEquals("Zoe Javastraat", row(home, 0).get(0));
		// The distance is measured from the user's home address at Javastraat 50, so the Zoe
		// parked there is 0.0 km away and heads the list.
		assertTrue(row(home, 0).get(1), row(home, 0).get(1).startsWith("0.0 km"));
	}

	@Test
	public void placeSearchShowsTheChosenPlaceWithTheCarsAroundIt() {
		Activity screen = AppDriver.tab(AppDriver.loginAs("3", DRIVER), 1);
		screen.findViewById(R.id.buttonChoosePlace).performClick();
		Activity search = AppDriver.next();
		((TextView) search.findViewById(R.id.placeName)).setText("Rijks");
		search.findViewById(R.id.buttonSearchPlaces).performClick();
		ListView places = (ListView) search.findViewById(R.id.placesList);
		// The place search runs asynchronously. Exactly one result is expected for "Rijks".
		AppDriver.idleUntil(() -> places.getCount() == 1);
		assertEquals("Rijksmuseum, Museumstraat 1, Amsterdam", places.getAdapter().getItem(0));
		// Only the position matters to the handler here, so a null view and id 0 are enough.
		places.performItemClick(null, 0, 0);
		Activity place = AppDriver.next();
		MapView map = map(place);
		AppDriver.idleUntil(() -> markers(map).size() == 2);
		// The map centres on the chosen place, 52.36 and 4.8852 in microdegrees, rather than on
		// the device.
		assertEquals("52360000,4885200", map.getMapCenter().toString());
		assertTrue(markers(map).containsKey("0.3 km  Yaris Museumplein / Museumplein 6, Amsterdam"));

		// no place service: the place's spinner closes, and a search tells the user
		standIns.google.stop();
		places.performItemClick(null, 0, 0);
		AppDriver.next();
		AppDriver.awaitTasks();
		// With the place service stopped, opening the place must still close its progress dialog
		// once the background tasks are done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The toast count is taken before the search, so the wait only passes on a toast that the
		// failed search itself shows.
		int toasts = ShadowToast.shownToastCount();
		search.findViewById(R.id.buttonSearchPlaces).performClick();
		AppDriver.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void carDetailsShowEveryFieldAndLeadOn() {
		ListView home = carList(newReservation("3", 1, 11), R.id.buttonHomeAddress);
		// Row 2 is the Yaris, and the neutral button is Details.
		tapRow(home, 2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Activity details = AppDriver.next();
		// Every text under the details background is listed in order, empty ones included, so an
		// added, missing or moved field fails this.
		assertEquals("[Yaris Museumplein, Toyota Yaris, 56-GHJ-7, 5, Airco, Kinderzitje, Hybride, , Museumplein 6, Amsterdam, Hybride, 3456, "
				+ "Tankstations in de buurt, € 0.20, € 3.50, € 35.00, € 0.00, € 0.00, Sleutel bij de buren op nummer 8, Agenda van de auto]",
				texts(details.findViewById(R.id.backgroundView)).toString());
		// The inner group's two children are counted as the expected entries for this car.
		assertEquals(2, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.home_etelage)).getChildAt(0)).getChildCount());

		// Reserve, the calendar button and the gas-station label each start their own screen. The
		// calendar receives the car's resource id, 3.
		shadowOf(details).clickMenuItem(R.id.menuItemReserve);
		assertEquals(CreateReservation.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		details.findViewById(R.id.buttonCarCalendar).performClick();
		assertEquals(3, shadowOf(app()).getNextStartedActivity().getIntExtra("resourceId", 0));
		details.findViewById(R.id.labelGasStations).performClick();
		assertEquals(GazStationsAvitivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	private static List<String> days(Activity calendar) {
		List<String> days = new ArrayList<String>();
		ViewGroup table = (ViewGroup) calendar.findViewById(R.id.calendar_table);
		// Only every second child of the calendar table is read as a day row; day names come from
		// the row's dayDescription view.
		for (int i = 0; i < table.getChildCount(); i += 2) {
			days.add(((TextView) table.getChildAt(i).findViewById(R.id.dayDescription)).getText().toString());
		}
		return days;
	}

	/** For each day shown, how many parts of it the day's bar colours. */
	private static List<Integer> parts(Activity calendar) {
		List<Integer> days = new ArrayList<Integer>();
		ViewGroup table = (ViewGroup) calendar.findViewById(R.id.calendar_table);
		try {
			// The bar's private parts list is read by reflection, because its size is the only
			// visible trace of how many periods colour a day. A missing or renamed field becomes
			// an IllegalStateException.
			Field parts = CarAvailabilityDayView.class.getDeclaredField("parts");
			parts.setAccessible(true);
			for (int i = 0; i < table.getChildCount(); i += 2) {
				days.add(((List<?>) parts.get(table.getChildAt(i).findViewById(R.id.dayAvailability))).size());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return days;
	}

	@Test
	public void carCalendarShowsAWeekFromTheStartAndMovesByWeek() {
		ListView home = carList(newReservation("3", 1, 11), R.id.buttonHomeAddress);
		// The negative button is Agenda. It opens the car's calendar starting from the period's
		// day.
		tapRow(home, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity calendar = AppDriver.next();
		AppDriver.idleUntil(() -> days(calendar).size() == 7);
		// The first day shown is tomorrow, the day the period starts, and its label ends in dd MMM
		// yyyy.
		assertTrue(days(calendar).get(0).endsWith(DateFormatter.convertToString(day(1, 0), "dd MMM yyyy")));
		// the Yaris is booked on day 3 and its owner uses it on day 5
		assertEquals("[0, 0, 1, 0, 1, 0, 0]", parts(calendar).toString());

		String first = days(calendar).get(0);
		calendar.findViewById(R.id.buttonNextWeek).performClick();
		// The next week has loaded once its first day differs and day 3 no longer carries the
		// booking of the first week.
		AppDriver.idleUntil(() -> !days(calendar).get(0).equals(first) && parts(calendar).get(2) == 0);
		String second = days(calendar).get(0);
		// the booking request keeps its own start
		assertEquals(day(1, 11).getTimeInMillis() / 60000,
				BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame().getStartDate().getTimeInMillis() / 60000);
		// A drag to the left pages forward like the next button. A drag to the right, further
		// down, pages back.
		AppDriver.drag(calendar, 250, 300, -200, 0);
		AppDriver.idleUntil(() -> !days(calendar).get(0).equals(second));
		String third = days(calendar).get(0);
		calendar.findViewById(R.id.buttonPreviousWeek).performClick();
		AppDriver.idleUntil(() -> days(calendar).get(0).equals(second));
		AppDriver.drag(calendar, 50, 300, 200, 0);
		AppDriver.idleUntil(() -> days(calendar).get(0).equals(first));
		// Two forward steps give three different weeks, so paging moves by a week each time and
		// not by zero.
		assertFalse(second.equals(third));
	}
}
