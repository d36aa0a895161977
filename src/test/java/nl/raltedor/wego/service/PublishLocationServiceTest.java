/*
 * Tests PublishLocationService through the settings screen of provider "6469", which shows the
 * publishing options. Setup starts StandIns, simulates a GPS fix, signs in DRIVER, waits until the
 * server has that position, then opens the settings and keeps the interval seek bar. A new
 * interval publishes the current location at once. A destroyed service stops listening for both
 * location and settings changes. A location that fails to send is kept by
 * DeelautoPersistencyManager and sent on a later run.
 */
package nl.raltedor.wego.service;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static nl.raltedor.wego.AppDriver.next;
import static nl.raltedor.wego.AppDriver.startServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SeekBar;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PublishLocationServiceTest {

	private static final String DRIVER = "driver@example.com";
	private StandIns standIns;
	private SeekBar interval;

	@Before
	public void signIn() throws Exception {
		standIns = StandIns.start(app());
		// The fix is simulated before signing in, so the first publication already has a position
		// to send.
		locate(52.09, 5.11);
		Activity main = AppDriver.signIn("6469", DRIVER);
		idleUntil(() -> published(52.09, 5.11));
		Activity home = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemSettings));
		Activity settings = next();
		// The interval seek bar exists only if this layout is visible for the provider.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.publishMyLocationLayout).getVisibility());
		interval = (SeekBar) settings.findViewById(R.id.seekbarPublicLocationFrequency);
	}

	@After
	public void stop() {
		standIns.stop();
	}

	private static void locate(double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// the listeners get it on the main looper: before the service's next run reads it
		AppDriver.idle();
	}

	private boolean published(double lat, double lon) {
		startServices();
		// lastLocation is null until the server receives a location, with latitude at index 0 and
		// longitude at index 1.
		double[] at = standIns.bmu.lastLocation(DRIVER);
		return at != null && at[0] == lat && at[1] == lon;
	}

	@Test
	public void aNewIntervalPublishesTheDriversLocationAtOnce() {
		locate(52.1, 5.12);
		interval.setProgress(0);
		// Progress 0 stores an interval of 5. The 15 is only getInt's fallback for a missing key.
		assertEquals(5, app().getSharedPreferences("preferences", 0).getInt("PARAM_PUBLISH_MY_LOCATION_INTERVAL", 15));
		idleUntil(() -> published(52.1, 5.12));
	}

	@Test
	public void aStoppedServiceNoLongerListensToTheLocationNorToTheSettings() throws Exception {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		ServiceController<PublishLocationService> service = Robolectric.buildService(PublishLocationService.class).create();
		// The freshly created service registers itself as a location listener, and the test waits
		// for that before destroying it.
		idleUntil(() -> shadowOf(manager).getLocationUpdateListeners().contains(service.get()));
		service.destroy();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(service.get()));
		// Changing the interval after destroy, then sleeping 300 ms and idling, gives any
		// background reaction time; the listener must still be absent afterwards.
		interval.setProgress(0);
		Thread.sleep(300);
		AppDriver.idle();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(service.get()));
	}

	@Test
	public void aLocationThatCouldNotBeSentIsSentTheNextTime() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored for the second half.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		DeelautoPersistencyManager kept = DeelautoPersistencyManager.getInstance(app());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		locate(52.2, 5.2);
		interval.setProgress(0);
		// With no network, the publication fails and the position is kept as the only stored user
		// location.
		idleUntil(() -> kept.getUserLocations().size() == 1);
		assertEquals(52.2, kept.getUserLocations().get(0).getLocation().getLatitude(), 0);
		// The no-network toast carries the suffix " (Netwerk)".
		assertTrue(ShadowToast.showedToast(app().getString(R.string.message_no_network_available) + " (Netwerk)"));
		// The server still holds the position from setup, so nothing reached it.
		assertArrayEquals(new double[] { 52.09, 5.11 }, standIns.bmu.lastLocation(DRIVER), 0);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		locate(52.3, 5.3);
		interval.setProgress(100);
		// Once the network is back, the next run empties the kept list and the server ends with
		// the newest position.
		idleUntil(() -> kept.getUserLocations().isEmpty() && published(52.3, 5.3));
	}
}
