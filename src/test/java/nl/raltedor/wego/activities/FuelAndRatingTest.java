/*
 * Tests two screens of a ride. The first is fuel help, reached through home and the ride screen,
 * with its map of stations and charging poles. The second is the rating tab for the user's last
 * ride. The map test reads each overlay layer's titles by index and waits for the layers to fill.
 * It then checks that moving the map or opening it again adds no duplicates to the fixed stations
 * and poles. The rating tests check that a star and a note are stored on the last booking, and
 * that nothing is sent when the user has no ride to rate.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.app.TabActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;

/** Fuel help and the gas-station map during the ride; rating the last ride. */
public class FuelAndRatingTest extends RideBase {

	/**
	 * Titles of every item on one overlay layer, in layer order. It fails with a cast error if
	 * that layer is not itemized, and out of range if the map has fewer layers.
	 */
	private static List<String> titles(MapView map, int layer) {
		ItemizedOverlay<?> items = (ItemizedOverlay<?>) map.getOverlays().get(layer);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			titles.add(items.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void fuelHelpShowsTheCardAndFuelAndTheMapTheStationsNearby() {
		// The device location is set before the map opens, so the map centres on latitude 52.36,
		// checked below as 52360000 microdegrees.
		AppDriver.located(52.36, 4.89);
		home(RIDER, PROVIDER);
		click(home, R.id.textViewVerlengen);
		click(started(), R.id.buttonFuelHelp);
		Activity fuel = started();
		assertEquals("Benzine", text(fuel, R.id.textViewFuelType));
		assertEquals("6789", text(fuel, R.id.textViewFuelCardCode));
		click(fuel, R.id.buttonFuelStations);
		Activity stations = started();
		MapView map = stations.findViewById(R.id.mapCurrentLocation);
		// Layer 1 fills last, asynchronously. The other layers are read only after it is
		// non-empty.
		idleUntil(() -> !titles(map, 1).isEmpty());
		assertEquals(Arrays.asList("BP Nassaukade", "Tango Overtoom", "TinQ Haarlemmerweg"), titles(map, 0));
		assertEquals(Arrays.asList("Shell Wibautstraat"), titles(map, 2));
		assertTrue(titles(map, 1).containsAll(Arrays.asList("Argos ", "Total", "Texaco Hansa ")));
		assertTrue(titles(map, 3).containsAll(Arrays.asList("E-laad AL133", "Driivz 30408")));
		assertEquals(1, titles(map, 4).size());
		assertEquals(52360000, map.getMapCenter().getLatitudeE6());

		// moved about 9 km, then opened once more: each fixed station and pole is shown once
		int fixed = titles(map, 1).size() + titles(map, 3).size();
		for (int i = 0; i < 3; i++) {
			stations.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
		}
		AppDriver.drag(stations, 260, 420, -200, 0);
		AppDriver.awaitTasks();
		assertEquals(fixed, titles(map, 1).size() + titles(map, 3).size());
		// The fuel screen is still open under the map, so clicking its button again opens a fresh
		// map screen.
		click(fuel, R.id.buttonFuelStations);
		MapView again = started().findViewById(R.id.mapCurrentLocation);
		idleUntil(() -> !titles(again, 1).isEmpty());
		AppDriver.awaitTasks();
		assertEquals(fixed, titles(again, 1).size() + titles(again, 3).size());
	}

	private Activity rating(String user) {
		home(user, PROVIDER);
		((TabActivity) main).getTabHost().setCurrentTabByTag(app().getString(R.string.tabspec_rating_and_review));
		return AppDriver.tab(main);
	}

	@Test
	public void theLastRideIsRatedAndThanked() throws Exception {
		Activity rating = rating(DRIVER);
		JSONObject last = booking(DRIVER);
		String label = "Laatste rit: " + shown(last.getString("StartDT"), "dd MMM HH:mm");
		// The last ride is fetched asynchronously, so the test waits for the label.
		idleUntil(() -> label.equals(text(rating, R.id.labelLastRide)));
		assertEquals("Yaris Museumplein", text(rating, R.id.labelCarDescription));
		click(rating, R.id.buttonStar4);
		((EditText) rating.findViewById(R.id.reviewNote)).setText("Prima auto");
		click(rating, R.id.buttonSendReview);
		assertTrue(started() instanceof RatingAndReviewThanksActivity);
		// Four stars and the note are read back from the stored booking, not from the screen.
		assertEquals(4, booking(DRIVER).getInt("Rating"));
		assertEquals("Prima auto", booking(DRIVER).getString("Review"));
	}

	@Test
	public void withoutALastRideSendingDoesNothing() {
		Activity rating = rating(RIDER);
		// With no earlier ride, a toast says so and the label shows the same message.
		idleUntil(() -> toasted(R.string.message_no_previous_ride_found));
		assertEquals(app().getString(R.string.message_no_previous_ride_found), text(rating, R.id.labelLastRide));
		click(rating, R.id.buttonStar5);
		click(rating, R.id.buttonSendReview);
		// Sending starts nothing, and the rider's booking keeps no rating: optInt yields 0 when
		// the key is absent.
		assertNull(AppDriver.next());
		assertEquals(0, booking(RIDER).optInt("Rating"));
	}
}
