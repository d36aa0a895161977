/*
 * Tests the home tab while a ride may be under way: the ride's times and progress, and the switch
 * to the no-ride view after the ride is cancelled and refreshed. It also covers the buttons that
 * need a ride, navigation to the car, the one-time video question, and calling WeGo. Each test
 * signs in through the base class as the rider, who has a ride, or the driver, who has none.
 * Results are checked through the intents started and the dialogs and toasts shown.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.util.BookingSelector;

/** Home during the ride: the ride under way, navigating to the car, the video and calling WeGo. */
public class HomeRideTest extends RideBase {

	@Test
	public void homeShowsTheRideUnderWayAndRefreshes() throws Exception {
		home(RIDER, PROVIDER);
		JSONObject ride = booking(RIDER);
		assertEquals("Up Grote Markt", text(home, R.id.textViewCurrentCar));
		// The start and end labels are formatted from the booking's own times with dd MMM HH:mm.
		assertEquals(shown(ride.getString("StartDT"), "dd MMM HH:mm"), text(home, R.id.textViewRitBeginTijd));
		assertEquals(shown(ride.getString("EndDT"), "dd MMM HH:mm"), text(home, R.id.textViewRitEindTijd));
		ProgressBar timeLeft = home.findViewById(R.id.progressBarTimeLeft);
		assertEquals(180, timeLeft.getMax());
		// The bar's maximum is 180. A progress of 30 up to 34 leaves room for time passing while
		// the test runs.
		assertTrue(timeLeft.getProgress() >= 30 && timeLeft.getProgress() < 35);
		// The car's picture loads asynchronously, so the test waits for a drawable.
		idleUntil(() -> ((ImageView) home.findViewById(R.id.imageViewCurrentCar)).getDrawable() != null);
		assertFalse(shown(home, R.id.relativeLayoutNoActualRide));

		// the ride is cancelled meanwhile: a refresh shows the no-ride view
		assertTrue(((WeGoApplication) app()).getBmuService().cancelBooking(BookingSelector.getInstance().getSelectedBooking()));
		click(home, R.id.buttonRefresh);
		idleUntil(() -> !shown(home, R.id.viewCurrentRideDriver));
		assertTrue(shown(home, R.id.relativeLayoutNoActualRide));
	}

	@Test
	public void withoutARideHomeShowsTheNoRideViewAndSaysSo() {
		home(DRIVER, PROVIDER);
		assertTrue(shown(home, R.id.relativeLayoutNoActualRide));
		assertTrue(texts(home).contains(app().getString(R.string.label_no_current_ride)));
		// Each button that needs a ride only toasts and starts nothing. Clearing the toasts after
		// each one keeps the next check from passing on an earlier toast.
		for (int button : new int[] { R.id.buttonOpen, R.id.buttonSluiten, R.id.buttonAutoinfo }) {
			click(home, button);
			assertTrue(toasted(R.string.message_no_actual_ride_found));
			assertNull(AppDriver.next());
			AppDriver.toasts().clear();
		}
	}

	@Test
	public void navigatingOpensTheMapAppOnTheCar() {
		home(RIDER, PROVIDER);
		click(home, R.id.buttonCompass);
		Intent map = sent();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI carries a rounded centre and then the exact coordinates, labelled with plate
		// and car name.
		assertEquals("geo:53.2,6.5?q=53.2191,6.568 (90-NPR-1, Up Grote Markt)", map.getDataString());
	}

	@Test
	public void theVideoQuestionIsAskedOnceAndHomeCallsWeGo() {
		// Marks the video question as not yet asked, so this home start raises it.
		videoAsked(false);
		home(DRIVER, PROVIDER);
		idleUntil(() -> dialog() != null);
		assertEquals(app().getString(R.string.dialog_show_video), shadowOf(dialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		// The positive answer opens the provider's video URL. The video button later opens the
		// same URL.
		String video = "https://www.example.org/testaanbieder/instructie.mp4";
		assertEquals(video, sent().getDataString());
		click(home, R.id.buttonVideo);
		assertEquals(video, sent().getDataString());
		click(home, R.id.buttonCallWego);
		Intent call = sent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-5550103", call.getDataString());

		// Starting home again and waiting 3.5 seconds of wall time checks that the question, asked
		// once, does not come back.
		AppDriver.start(new Intent(app(), HomeActivity.class));
		long asked = System.currentTimeMillis() + 3500;
		idleUntil(() -> System.currentTimeMillis() > asked);
		assertNull(dialog());
	}
}
