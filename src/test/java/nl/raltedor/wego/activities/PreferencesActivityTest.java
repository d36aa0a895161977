/*
 * Checks the settings screen: each control writes its preference key and has its effect elsewhere
 * in the app. Before each test StandIns starts and a calendar content provider is registered
 * holding one calendar named Persoonlijk, which the calendar choice then lists; after each test
 * AppDriver.awaitTasks lets the app's background work finish before StandIns stops. The screen is
 * reached either from a logged-in tab's menu or by starting PreferencesActivity directly.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.prefs;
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

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import stubs.CalendarProviderStandIn;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private StandIns standIns;
	private Activity screen;

	@Before
	public void startStandIns() throws Exception {
		standIns = StandIns.start(app());
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayName", "Persoonlijk");
		// This one calendar is what item 1 of the calendar dialog picks below, and the id stored
		// for it must be 1.
		app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
	}

	@After
	public void stopStandIns() {
		AppDriver.awaitTasks();
		standIns.stop();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	private SeekBar seekBar(int id) {
		return (SeekBar) screen.findViewById(id);
	}

	@Test
	public void eachSettingIsKeptAndUsed() {
		screen = LogoutAndResetTest.menu((TabActivity) AppDriver.logIn("3", "driver@example.com"), R.id.menuItemSettings);
		// One tap each on these four check boxes must leave their keys false, as the loop below
		// asserts.
		tap(R.id.checkLoginRemember);
		tap(R.id.checkLoginAutomatically);
		tap(R.id.checkEnablePushNotifications);
		// Progress 100 must store a radius of 20000.
		seekBar(R.id.seekBarRadius).setProgress(100);
		tap(R.id.checkSearchAllCars);
		tap(R.id.checkUseCalendar);
		// Turning the calendar on asks which calendar; item 1 is Persoonlijk.
		shadowOf(AppDriver.listDialog()).clickOnItem(1);
		assertEquals("Persoonlijk", ((TextView) screen.findViewById(R.id.labelCalendarName)).getText().toString());
		tap(R.id.checkUseNotifications);
		for (String off : new String[] { "paramRememberMe", "paramLoginAutomatically", "enablePushNotifications",
				"paramUseNotifications" }) {
			// The key is the assertion message, and the default of true makes a missing key fail
			// as well.
			assertFalse(off, prefs().getBoolean(off, true));
		}
		assertTrue(prefs().getBoolean("PARAM_SEARCH_ALL_CARS", false));
		assertEquals(20000, prefs().getInt("paramRadius", 0));
		assertEquals(1, prefs().getInt("paramUserCalendarId", -1));
		// Searching all cars disables the radius bar.
		assertFalse(seekBar(R.id.seekBarRadius).isEnabled());
		tap(R.id.buttonVersion);
		assertTrue(AppDriver.next() instanceof DisclaimerActivity);

		AppDriver.launch();
		Activity login = AppDriver.awaitNext();
		assertTrue(login instanceof LoginActivity);
		// With remember-me and automatic login off, the next launch shows the login screen with no
		// name filled in.
		assertEquals("", ((TextView) login.findViewById(R.id.loginNameText)).getText().toString());
	}

	@Test
	public void pushBackOnLogsOutAndNoCalendarDropsTheReminders() {
		prefs().edit().putBoolean("enablePushNotifications", false).putInt("paramUserCalendarId", 1)
				.putBoolean("paramUseNotifications", false).commit();
		screen = AppDriver.start(new Intent(app(), PreferencesActivity.class));
		tap(R.id.labelCalendarName);
		// Item 0 means no calendar: the calendar id and the reminder setting are both removed, and
		// the reminder check box is disabled.
		shadowOf(AppDriver.listDialog()).clickOnItem(0);
		assertFalse(prefs().contains("paramUserCalendarId") || prefs().contains("paramUseNotifications"));
		assertFalse(screen.findViewById(R.id.checkUseNotifications).isEnabled());

		// Turning push back on logs out: the login screen starts and automatic login is switched
		// off.
		tap(R.id.checkEnablePushNotifications);
		assertTrue(prefs().getBoolean("enablePushNotifications", false));
		assertTrue(AppDriver.next() instanceof LoginActivity);
		assertFalse(prefs().getBoolean("paramLoginAutomatically", true));
	}

	@Test
	public void radiusStepsAndThePublishIntervalOnlyForSrail() {
		prefs().edit().putString("paramProviderId", "3").commit();
		screen = AppDriver.start(new Intent(app(), PreferencesActivity.class));
		assertEquals(View.GONE, screen.findViewById(R.id.publishMyLocationLayout).getVisibility());
		// Provider 3 hides location publishing; its radius bar starts at 16, and progress 50
		// stores 11000.
		assertEquals(16, seekBar(R.id.seekBarRadius).getProgress());
		seekBar(R.id.seekBarRadius).setProgress(50);
		assertEquals(11000, prefs().getInt("paramRadius", 0));

		prefs().edit().putString("paramProviderId", "6469").commit();
		screen = AppDriver.start(new Intent(app(), PreferencesActivity.class));
		assertTrue(screen.findViewById(R.id.publishMyLocationLayout).isShown());
		// Provider 6469 shows the publishing controls with the interval bar at 18; progress 0
		// stores an interval of 5 and writes 5 into the label's %d.
		assertEquals(18, seekBar(R.id.seekbarPublicLocationFrequency).getProgress());
		seekBar(R.id.seekbarPublicLocationFrequency).setProgress(0);
		assertEquals(5, prefs().getInt("PARAM_PUBLISH_MY_LOCATION_INTERVAL", 0));
		assertEquals(app().getString(R.string.label_publish_location_frequency).replace("%d", "5"),
				((TextView) screen.findViewById(R.id.labelPublishInterval)).getText().toString());
	}
}
