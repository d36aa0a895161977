package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.activities.FindCarTest.DRIVER;
import static nl.raltedor.wego.activities.FindCarTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.service.BMUService;
import nl.raltedor.wego.util.BookingSelector;
import stubs.StandIns;

/** Jobs of issue 6 that book: create, WeGo Direct, the reservations list, edit and cancel. */
@RunWith(RobolectricTestRunner.class)
public class BookCarTest {

	private StandIns standIns;

	@Before
	public void startStandIns() throws Exception {
		standIns = StandIns.start(app());
		// Each test gets a calendar on the device, so events() has a provider to query and a
		// booking can be tied to a calendar.
		AppDriver.installCalendar();
	}

	@After
	public void stopStandIns() {
		standIns.stop();
	}

	/**
	 * The cast assumes the Robolectric application is a WeGoApplication; any other type throws
	 * ClassCastException.
	 */
	private static BMUService bmu() {
		return ((WeGoApplication) app()).getBmuService();
	}

	/** Minutes from midnight today. */
	private static long at(long millis) {
		// Integer division truncates, so a time 90.5 minutes after day(0, 0) gives 90; a time
		// before it gives a negative count.
		return (millis - day(0, 0).getTimeInMillis()) / 60000;
	}

	/** A period as events() and bookings() show it. */
	private static String span(int days, int from, int to) {
		// Both ends are measured from the same base, so span(1, 17, 18) is at(day(1, 17)) and
		// at(day(1, 18)) joined by a dash, matching the format of events() and bookings().
		return at(day(days, from).getTimeInMillis()) + "-" + at(day(days, to).getTimeInMillis());
	}

	/** The device calendar's events as "start-end/reminder minutes", in minutes after midnight today. */
	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		// The sort order "dtstart" makes the list come out by start time, so expected strings can
		// list events in time order.
		try (Cursor c = app().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, "dtstart")) {
			while (c.moveToNext()) {
				String reminder = "";
				// Reminders are matched to the event through its _id as event_id.
				try (Cursor r = app().getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, "event_id = ?",
						new String[] { c.getString(c.getColumnIndex("_id")) }, null)) {
					// Only the first reminder row is used; an event without one gets no "/minutes"
					// suffix.
					reminder = r.moveToNext() ? "/" + r.getInt(r.getColumnIndex("minutes")) : "";
				}
				events.add(at(c.getLong(c.getColumnIndex("dtstart"))) + "-" + at(c.getLong(c.getColumnIndex("dtend"))) + reminder);
			}
		}
		return events;
	}

	/** The driver's coming bookings at the server as "car start-end" in minutes after midnight today. */
	private static List<String> bookings() {
		List<String> list = new ArrayList<String>();
		// The order is whatever getFutureBookings returns, and the actual start and end are shown
		// rather than any other time frame of the booking.
		for (Booking b : bmu().getFutureBookings()) {
			list.add(b.getResourceId() + " " + at(b.getActual().getStartDate().getTimeInMillis()) + "-" + at(b.getActual().getEndDate().getTimeInMillis()));
		}
		return list;
	}

	/** Opens CreateReservation for the car in that row of the home list, answering the calendar question. */
	private static Activity reserve(String provider, int days, int hour, int row, int calendar) {
		// Taps the row, confirms its dialog with the positive button and takes the screen that
		// opens; the calendar question must then offer exactly these two items, so calendar 0
		// means no calendar and 1 the device calendar.
		ListView home = FindCarTest.carList(FindCarTest.newReservation(provider, days, hour), R.id.buttonHomeAddress);
		FindCarTest.tapRow(home, row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity create = AppDriver.next();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Geen agenda, Agenda]", java.util.Arrays.toString(shadowOf(ask).getItems()));
		shadowOf(ask).clickOnItem(calendar);
		return create;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the button's listener posts, so the next assertion sees its effect.
		AppDriver.idle();
	}

	/**
	 * schedule is the item index in the repeat dialog (1 shows "Dagelijks"); Calendar.MONTH is
	 * already zero-based, as updateDate expects.
	 */
	private static void repeat(Activity create, int schedule, Calendar until) {
		create.findViewById(R.id.buttonRepeatBooking).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(schedule);
		create.findViewById(R.id.buttonRepeatEndDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void createBookingWithFavouriteRepeatAndDeviceCalendar() {
		// Provider "3", tomorrow at 17:00, home-list row 1 and calendar item 1, so the booking is
		// also written to the device calendar.
		Activity create = reserve("3", 1, 17, 1, 1);
		assertEquals("Fiat 500 Damrak", text(create, R.id.labelCarAlias));
		assertTrue(text(create, R.id.labelStartTime).endsWith(" 17:00") && text(create, R.id.labelEndTime).endsWith(" 18:00"));
		create.findViewById(R.id.buttonFavorite).performClick();
		// Car 2 is the car in that row, the id the bookings below show.
		assertTrue(DeelautoPersistencyManager.getInstance(app()).isFavoriteCar(2));
		assertEquals(app().getString(R.string.button_remove_favorite), text(create, R.id.buttonFavorite));

		// an end date before the booking's end is refused
		repeat(create, 1, day(0, 0));
		// The refused end date leaves the label empty and a toast explains why.
		assertEquals("", text(create, R.id.labelRepeatEndDate));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kies een einddatum"));
		// Daily until day 3 gives three occurrences, on days 1, 2 and 3.
		repeat(create, 1, day(3, 0));
		assertEquals("Dagelijks", text(create, R.id.labelRepeatBooking));

		create.findViewById(R.id.buttonReserveNow).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.awaitNext() instanceof ReservationList);
		assertEquals("[1 " + span(1, 10, 13) + ", 2 " + span(1, 17, 18) + ", 2 " + span(2, 17, 18) + ", 2 " + span(3, 17, 18) + "]",
				bookings().toString());
		// Only the new bookings get calendar events, each with a 15-minute reminder.
		assertEquals("[" + span(1, 17, 18) + "/15, " + span(2, 17, 18) + "/15, " + span(3, 17, 18) + "/15]", events().toString());
	}

	@Test
	public void refusedBookingShowsTheServerMessageAndKeepsTheChosenRepeat() {
		// the Yaris is taken on day 3
		Activity create = reserve("3", 1, 14, 2, 1);
		// Daily until day 8 runs into the day the Yaris is taken, so the server refuses the whole
		// series.
		repeat(create, 1, day(8, 0));
		String until = text(create, R.id.labelRepeatEndDate);
		create.findViewById(R.id.buttonReserveNow).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AppDriver.idleUntil(() -> "Auto is in die periode al bezet".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal opens no new screen; the driver stays on the create screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("[]", events().toString());
		assertEquals("[1 " + span(1, 10, 13) + "]", bookings().toString());
		create.findViewById(R.id.buttonRepeatBooking).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Choosing another schedule keeps the end date picked before.
		assertEquals(until, text(create, R.id.labelRepeatEndDate));
	}

	@Test
	public void amsterdamAsksForTheAgreementFirst() {
		// Provider "6473" with calendar item 0, so no device events are written.
		Activity create = reserve("6473", 1, 14, 1, 0);
		create.findViewById(R.id.buttonReserveNow).performClick();
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_reservation_agreement), shadowOf(agreement).getMessage());
		// The negative button of the agreement dialog opens the conditions in a WebActivity.
		click(agreement, DialogInterface.BUTTON_NEGATIVE);
		Intent conditions = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), conditions.getComponent().getClassName());
		// Tapping reserve again shows the agreement once more; accepting it leads to the
		// confirmation.
		create.findViewById(R.id.buttonReserveNow).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_reservation_confirmation), shadowOf(confirm).getMessage());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.awaitNext() instanceof ReservationList);
		assertEquals("[1 " + span(1, 10, 13) + ", 2 " + span(1, 14, 15) + "]", bookings().toString());
	}

	@Test
	public void wegoDirectChecksInStraightFromTheMap() throws Exception {
		// The phone is placed before login so the map finds the cars near it.
		AppDriver.locate(52.3745, 4.898);
		Activity map = AppDriver.tab(AppDriver.loginAs("6474", DRIVER), 1);
		// Markers load in the background; waits until all three are on the map.
		AppDriver.idleUntil(() -> FindCarTest.markers(FindCarTest.map(map)).size() == 3);
		FindCarTest.tapCar(map, "Zoe Javastraat");
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Nu gebruiken, Details]", FindCarTest.choices(choices).toString());
		// The positive button is "Nu gebruiken", which asks for a confirmation, accepted on the
		// next line.
		click(choices, DialogInterface.BUTTON_POSITIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.awaitNext() instanceof MainTabActivity);
		assertEquals(app().getString(R.string.message_checked_in_succesfully), ShadowToast.getTextOfLatestToast());
		Booking ride = bmu().getCurrentRide();
		assertEquals(4, ride.getResourceId());
		// The ride must have started within two minutes of now.
		assertTrue(Math.abs(ride.getActual().getStartDate().getTimeInMillis() - System.currentTimeMillis()) < 120000);
	}

	private static ViewGroup rows(Activity list) {
		return (ViewGroup) list.findViewById(R.id.reservations_table);
	}

	@Test
	public void reservationsListShowsTheComingBookingsAndOpensThem() {
		Activity list = AppDriver.tab(AppDriver.loginAs("3", DRIVER), 2);
		// Waits for exactly one row and taps it.
		assertTrue(open(list, 1, 0) instanceof EditReservationActivity);
		View row = rows(list).getChildAt(0);
		// The first text of the row is skipped; the next five cover car, plate, equipment, address
		// and status.
		assertEquals("[Polo Damrak, 12-ABC-3, Airco, Bluetooth, , Damrak 1, Amsterdam, Geaccepteerd]",
				AppDriver.texts(row).subList(1, 6).toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bookingImageChecked).getVisibility());
		// Opening a row selects its booking in the BookingSelector singleton, which the cancel
		// below reads.
		assertEquals(1, BookingSelector.getInstance().getSelectedBooking().getResourceId());

		// Cancels straight at the server, so only a refresh shows the empty list.
		assertTrue(bmu().cancelBooking(BookingSelector.getInstance().getSelectedBooking()));
		list.findViewById(R.id.buttonRefresh).performClick();
		AppDriver.idleUntil(() -> app().getString(R.string.message_no_booking_found).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).getChildCount());
	}

	/** Books the car from that day and hour for an hour, as CreateReservation does, with a device calendar event. */
	private static void book(int car, int days, int hour) {
		// Calendar id 1 is stored before createBooking, so the booking also gets a device calendar
		// event.
		app().getSharedPreferences("preferences", 0).edit().putInt("paramUserCalendarId", 1).commit();
		BookingRequest request = new BookingRequest();
		request.setResource(bmu().getResource(car));
		TimeFrame period = new TimeFrame(day(days, hour));
		request.setTimeFrame(period);
		assertTrue(bmu().createBooking(request));
	}

	/** Taps the row of the list once it has its rows, and returns the screen it opens. */
	private static Activity open(Activity list, int count, int row) {
		// Rows arrive asynchronously; the count must match exactly before a row is tapped.
		AppDriver.idleUntil(() -> rows(list).getChildCount() == count);
		rows(list).getChildAt(row).performClick();
		return AppDriver.next();
	}

	@Test
	public void editedTimesAreSavedAtTheServerAndInTheDeviceCalendar() {
		TabActivity main = AppDriver.loginAs("3", DRIVER);
		book(1, 1, 14);
		Activity edit = open(AppDriver.tab(main, 2), 2, 1);
		// Moving the end to 17:00 makes the booking run from 14 to 17.
		FindCarTest.pick(edit, R.id.endDateTimepicker, day(1, 17));
		shadowOf(edit).clickMenuItem(R.id.menuItemReady);
		Activity list = AppDriver.awaitNext();
		assertTrue(list instanceof ReservationList);
		String booked = "[1 " + span(1, 10, 13) + ", 1 " + span(1, 14, 17) + "]";
		assertEquals(booked, bookings().toString());
		assertEquals("[" + span(1, 14, 17) + "/15]", events().toString());

		// a change the server refuses keeps the booking as it was
		edit = open(list, 2, 1);
		// A start at 12:00 overlaps the car's booking from 10 to 13, so the server refuses it.
		FindCarTest.pick(edit, R.id.startDateTimepicker, day(1, 12));
		shadowOf(edit).clickMenuItem(R.id.menuItemReady);
		AppDriver.idleUntil(() -> "Auto is in die periode al bezet".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(booked, bookings().toString());
		assertEquals("[" + span(1, 14, 17) + "/15]", events().toString());
	}

	@Test
	public void rideUnderWayIsCancelledFromTheRideScreen() {
		TabActivity main = AppDriver.loginAs("3", DRIVER);
		// Books car 2 today from the next whole hour.
		book(2, 0, new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 1);
		// the driver moved its start to some minutes ago
		Booking booking = bmu().getFutureBookings().get(0);
		Calendar start = new GregorianCalendar();
		// A start five minutes ago makes the booking a ride under way.
		start.add(Calendar.MINUTE, -5);
		booking.getActual().setStartDate(start);
		assertTrue(bmu().alterBooking(booking));

		// Today's ride comes before tomorrow's booking, so row 0 opens the ride screen.
		Activity ride = open(AppDriver.tab(main, 2), 2, 0);
		assertTrue(ride instanceof ActualRideActivity);
		View cancel = ride.findViewById(R.id.buttonDeleteReservation);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		// The screen finishes once the cancel has gone through.
		AppDriver.idleUntil(ride::isFinishing);
		assertEquals("[1 " + span(1, 10, 13) + "]", bookings().toString());
		assertEquals("[]", events().toString());
	}

	private static int cancelShown(Booking booking, String provider) {
		// The provider id decides the rules; it is stored before the screen starts so the screen
		// sees it.
		app().getSharedPreferences("preferences", 0).edit().putString("paramProviderId", provider).commit();
		BookingSelector.getInstance().setSelectedBooking(booking);
		Intent intent = new Intent(app(), ActualRideActivity.class).putExtra("bookingId", booking.getBookingId());
		return AppDriver.start(intent).findViewById(R.id.buttonDeleteReservation).getVisibility();
	}

	@Test
	public void rideScreenOffersCancelOnlyWhereTheRulesAllow() {
		AppDriver.loginAs("3", DRIVER);
		Booking booking = bmu().getFutureBookings().get(0);
		assertEquals(View.VISIBLE, cancelShown(booking, "3"));
		// Even with its start moved back to midnight today, provider "3" still shows the cancel
		// button.
		booking.getActual().setStartDate(day(0, 0));
		assertEquals(View.VISIBLE, cancelShown(booking, "3"));
		// Provider "1" hides it for the same booking.
		assertEquals(View.GONE, cancelShown(booking, "1"));
		booking.setStatus(BookingStatus.started);
		// A booking with status started hides it for provider "3" too.
		assertEquals(View.GONE, cancelShown(booking, "3"));
	}
}
