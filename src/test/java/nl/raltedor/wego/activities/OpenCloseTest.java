/*
 * Opens and closes a car from the home screen through RideBase's helpers and checks each step
 * twice: in the dialogs and screens the app shows, and in the booking and car records the server
 * holds. Opening asks for the kind of use under PROVIDER, then about damage, then the odometer,
 * then cleanliness; closing either pauses or ends the ride.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.views.Odometer;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.util.BookingSelector;

/** Opening and closing the car from home. */
public class OpenCloseTest extends RideBase {

	private String reports() throws Exception {
		// The car's reports as one JSON string, so the tests can look for single fields such as
		// Damage=false with contains.
		return car(6).getJSONArray("Reports").toString();
	}

	@Test
	public void openingAsksUseAndDamageBeginsHereThenAsksOdometerAndCleaning() throws Exception {
		home(RIDER, PROVIDER);
		click(home, R.id.buttonOpen);
		// Under PROVIDER opening first asks private or business use; item 1 is business, checked
		// below in the booking's Usage.
		assertEquals(Arrays.asList("Privé", "Zakelijk"), Arrays.asList(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(1);
		damageUnchanged();
		waitForStatus(RIDER, "started");
		assertEquals("Zakelijk", booking(RIDER).getString("Usage"));
		assertEquals("((53.2,6.5))", car(6).getString("CurrentGeoLocation"));
		assertTrue(reports().contains("Damage=false"));

		Activity odometer = started();
		assertTrue(odometer instanceof OdometerActivity);
		// The odometer screen gets a start of 31000 and an end of 32000; the value set below,
		// 31250, lies between them.
		assertEquals(31000, odometer.getIntent().getIntExtra("PARAM_ODO_START", 0));
		assertEquals(32000, odometer.getIntent().getIntExtra("PARAM_ODO_END", 0));
		// the cleaning question follows the odometer, once
		assertNull(dialog());
		((Odometer) odometer.findViewById(R.id.odometer)).setValue(31250);
		click(odometer, R.id.buttonUpdateOdometer);
		idleUntil(odometer::isFinishing);
		AppDriver.returnResult(odometer, home);
		String clean = app().getString(R.string.dialog_car_clean);
		// Counting the showing alert dialogs with this title proves the cleaning question appears
		// exactly once, not once per return to home.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
				&& clean.equals(shadowOf((AlertDialog) d).getTitle().toString())).count());
		assertEquals(clean, shadowOf(dialog()).getTitle().toString());
		// Item 2 must be recorded as Clean=OutsideAndInside in the car's reports.
		shadowOf(dialog()).clickOnItem(2);
		idleUntil(() -> {
			try {
				return reports().contains("Clean=OutsideAndInside");
			} catch (Exception e) {
				// The wait's callback can't throw the checked JSON exception, so it is rethrown
				// unchecked and stops the wait.
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void useAskedOnlyWhereRelevantAndDamageCheckedOnlyBeforeTheRide() {
		home(RIDER, DIRECT);
		click(home, R.id.buttonOpen);
		damageUnchanged();
		waitForStatus(RIDER, "started");
		click(home, R.id.buttonSluiten);
		// Negative on the close question pauses the ride instead of ending it.
		answer(AlertDialog.BUTTON_NEGATIVE);
		waitForStatus(RIDER, "paused");
		// Home must see the paused status before the second open, or it would act on the started
		// booking.
		idleUntil(() -> BookingSelector.getInstance().getSelectedBooking().getStatus() == BookingStatus.paused);

		click(home, R.id.buttonOpen);
		waitForStatus(RIDER, "started");
		// Reopening a paused ride skips the damage screen.
		assertFalse(AppDriver.next() instanceof DamageActivity);
	}

	@Test
	public void closingOnWeGoDirectAsksWhetherOthersMayUseItAndEndsTheRide() {
		home(RIDER, DIRECT);
		click(home, R.id.buttonOpen);
		damageUnchanged();
		waitForStatus(RIDER, "started");
		click(home, R.id.buttonSluiten);
		assertEquals(app().getString(R.string.dialog_car_available_others), shadowOf(dialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForStatus(RIDER, "ended");
		idleUntil(() -> shown(home, R.id.relativeLayoutNoActualRide));
	}

	@Test
	public void aRefusedCloseSaysSo() {
		home(RIDER, PROVIDER);
		// Closing before opening is refused: the toast carries the server's reason and the booking
		// stays accepted.
		click(home, R.id.buttonSluiten);
		idleUntil(() -> toasted(R.string.message_could_not_close_car));
		assertTrue(AppDriver.toasts().contains("Rit is niet begonnen"));
		assertEquals("accepted", booking(RIDER).optString("Status"));
	}
}
