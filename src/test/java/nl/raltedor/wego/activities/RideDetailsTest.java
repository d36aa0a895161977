/*
 * Tests the ride-details screen, opened from home's textViewVerlengen, and the ActualRidesList
 * screen. The RIDER's booked ride is extended with the seek bar up to the next booking's start,
 * its call buttons and sub-screens are opened, and it is cancelled. With no network, extending and
 * cancelling both leave the ride as it was. Once the ride has started, the cancel button is
 * hidden. Server state is read through standIns.bmu, and app state through BookingSelector's
 * selected booking.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.SeekBar;
import android.widget.TableLayout;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.util.BookingSelector;

/** The ride's details (from home's "Verlengen") and the actual rides list. */
public class RideDetailsTest extends RideBase {

	/**
	 * click idles the looper after the click, and started waits until the details activity has
	 * actually been started.
	 */
	private Activity details() {
		click(home, R.id.textViewVerlengen);
		return started();
	}

	@Test
	public void detailsExtendUpToTheNextBookingCallAndCancel() throws Exception {
		home(RIDER, PROVIDER);
		Activity ride = details();
		assertTrue(texts(ride).contains("Volkswagen (90-NPR-1)"));
		assertTrue(texts(ride).contains("Grote Markt 1, Groningen"));
		// The other user's next booking bounds the extension. Moving the seek bar to progress 100
		// puts the end as far as allowed, and the successor's start time is then shown in HH:mm
		// and saved as the new EndDT.
		String next = standIns.bmu.bookings("next@example.com").getJSONObject(0).getString("StartDT");
		((SeekBar) ride.findViewById(R.id.seekBarEndTime)).setProgress(100);
		assertEquals(shown(next, "HH:mm"), text(ride, R.id.textViewStartTimeSuccessor));
		click(ride, R.id.buttonUpdateReservation);
		idleUntil(() -> toasted(R.string.message_booking_updated_succesfully));
		assertEquals(next, booking(RIDER).getString("EndDT"));

		click(ride, R.id.buttonCallNextDriver);
		// sent() consumes intents in order, so each click is followed by its own sent() before the
		// next click.
		assertEquals("tel:0656789012", sent().getDataString());
		click(ride, R.id.buttonCallWego);
		Intent call = sent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-5550103", call.getDataString());
		click(ride, R.id.buttonDamage);
		assertTrue(started() instanceof DamageActivity);
		click(ride, R.id.buttonFuelHelp);
		assertTrue(started() instanceof FuelHelpActivity);
		click(ride, R.id.buttonCarDetails);
		Activity car = started();
		assertTrue(car instanceof CarResourceActivity);
		// The car-details screen receives the booking's car as the resourceId extra, 6 here, with
		// 0 meaning the extra is missing.
		assertEquals(6, car.getIntent().getIntExtra("resourceId", 0));

		click(ride, R.id.buttonDeleteReservation);
		// The cancellation must reach the server first; only then does the details screen finish
		// itself.
		waitForStatus(RIDER, "canceled");
		idleUntil(ride::isFinishing);
	}

	@Test
	public void aFailedExtensionOrCancelLeavesTheRideAsBooked() throws Exception {
		home(RIDER, PROVIDER);
		Activity ride = details();
		Booking booked = BookingSelector.getInstance().getSelectedBooking();
		// The end is cloned so that a later in-place change to the booking's own Calendar cannot
		// make the comparison trivially equal.
		Calendar end = (Calendar) booked.getActual().getEndDate().clone();
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the app sees no connection, so both the update and the
		// delete below fail.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((SeekBar) ride.findViewById(R.id.seekBarEndTime)).setProgress(100);
		click(ride, R.id.buttonUpdateReservation);
		// awaitTasks lets the failed background work finish before the end date is compared; there
		// is no success toast to wait for.
		AppDriver.awaitTasks();
		assertEquals(end, booked.getActual().getEndDate());

		click(ride, R.id.buttonDeleteReservation);
		AppDriver.awaitTasks();
		assertFalse(ride.isFinishing());
	}

	@Test
	public void onceTheRideBeganItCannotBeCancelled() {
		home(RIDER, PROVIDER);
		click(home, R.id.buttonOpen);
		shadowOf(dialog()).clickOnItem(0);
		damageUnchanged();
		waitForStatus(RIDER, "started");
		// The wait covers both the server status and the app's selected booking, because the
		// details screen reads the selected booking.
		idleUntil(() -> BookingSelector.getInstance().getSelectedBooking().getStatus() == BookingStatus.started);
		assertFalse(shown(details(), R.id.buttonDeleteReservation));
	}

	@Test
	public void theActualRidesListOpensTheOneRideUnderWay() {
		AppDriver.launchLoggedIn(RIDER, "geheim", PROVIDER);
		Activity list = AppDriver.start(new Intent(app(), ActualRidesList.class));
		Activity ride = started();
		assertTrue(ride instanceof ActualRideActivity);
		// The list starts the ride screen with the rider's single booking's id. The table then
		// holds exactly one row, containing the text checked below.
		assertEquals(booking(RIDER).optInt("BookingId"), ride.getIntent().getIntExtra("bookingId", 0));
		assertEquals(1, ((TableLayout) list.findViewById(R.id.reservations_table)).getChildCount());
		assertTrue(texts(list).contains("Up Grote Markt accepted"));

		// back from the ride, the list stays
		ride.finish();
		// Returning to the list is replayed as restart, start and resume on the covered activity.
		// It must not start the ride screen a second time.
		AppDriver.cover(list);
		Instrumentation platform = InstrumentationRegistry.getInstrumentation();
		platform.callActivityOnRestart(list);
		platform.callActivityOnStart(list);
		platform.callActivityOnResume(list);
		AppDriver.awaitTasks();
		assertNull(AppDriver.next());
	}

	@Test
	public void withoutARideUnderWayTheListSaysSo() {
		AppDriver.launchLoggedIn(DRIVER, "geheim", PROVIDER);
		Activity list = AppDriver.start(new Intent(app(), ActualRidesList.class));
		// DRIVER has no ride under way (StandInServicesTest also finds getCurrentRide null for
		// this user), so the list only toasts and stays empty.
		idleUntil(() -> toasted(R.string.message_no_actual_ride_found));
		assertEquals(0, ((TableLayout) list.findViewById(R.id.reservations_table)).getChildCount());
		assertNull(AppDriver.next());
	}
}
