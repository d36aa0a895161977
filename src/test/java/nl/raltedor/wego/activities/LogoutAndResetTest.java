/*
 * Checks the three ways out of a logged-in session: logout from a tab's menu, forget-me in the
 * settings, and a full reset. Each test logs in as the driver with provider 3, uses menu() to open
 * a screen from the current tab's options menu, then reads the stored preferences and the next
 * started activity to see what was cleared. menu() is also used by PreferencesActivityTest.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;
import nl.raltedor.wego.R;

@RunWith(RobolectricTestRunner.class)
public class LogoutAndResetTest extends WithStandIns {

	/** Picks the menu item on the screen the tabs show, and returns the screen it opens. */
	static Activity menu(TabActivity tabs, int item) {
		// The menu belongs to the activity inside the current tab, not to the TabActivity, so the
		// click goes to that inner activity.
		Activity shown = tabs.getLocalActivityManager().getCurrentActivity();
		shadowOf(shown).clickMenuItem(item);
		Activity next = AppDriver.next();
		AppDriver.cover(tabs);
		return next;
	}

	@Test
	public void logoutFromATabScreenMenuGoesToTheLoginScreenWithAutomaticLoginOff() {
		TabActivity tabs = (TabActivity) AppDriver.logIn("3", "driver@example.com");
		Activity login = menu(tabs, R.id.menuItemLogout);
		assertTrue(login instanceof LoginActivity);
		// FLAG_ACTIVITY_CLEAR_TOP must be set so the login screen clears the screens above it
		// instead of stacking on them.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Defaulting to true makes the check fail both when the flag stays on and when the key is
		// missing.
		assertFalse(prefs().getBoolean("paramLoginAutomatically", true));
		AppDriver.launch();
		// Launching again after logout starts a screen that is asked to reset the app.
		assertTrue(AppDriver.awaitNext().getIntent().getBooleanExtra("resetApp", false));
	}

	@Test
	public void logoutFromAListScreenAndForgetMeInThePreferences() {
		TabActivity tabs = (TabActivity) AppDriver.logIn("3", "driver@example.com");
		// Tab 2 holds the reservation list; awaitTasks lets its loading finish before the menu is
		// used.
		tabs.getTabHost().setCurrentTab(2);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof ReservationList);
		AppDriver.awaitTasks();
		assertTrue(menu(tabs, R.id.menuItemLogout) instanceof LoginActivity);
		assertFalse(prefs().getBoolean("paramLoginAutomatically", true));

		// Automatic login is turned back on so the next launch goes straight to the tabs, from
		// where the settings are reached.
		prefs().edit().putBoolean("paramLoginAutomatically", true).commit();
		AppDriver.launch();
		tabs = (TabActivity) AppDriver.awaitNext();
		Activity preferences = menu(tabs, R.id.menuItemSettings);
		preferences.findViewById(R.id.buttonForgetMe).performClick();
		Activity login = AppDriver.next();
		assertTrue(login instanceof LoginActivity);
		assertFalse(prefs().getBoolean("paramLoginAutomatically", true));
		// forgotten: neither shown again nor kept for the next start
		assertEquals("", ((TextView) login.findViewById(R.id.loginNameText)).getText().toString());
		assertNull(prefs().getString("paramLoginEmailAddress", null));
		assertNull(prefs().getString("paramLoginPassword", null));
	}

	@Test
	public void resetAppForgetsSettingsAndCredentialsAndStartsAgain() {
		TabActivity tabs = (TabActivity) AppDriver.logIn("3", "driver@example.com");
		menu(tabs, R.id.menuItemSettings).findViewById(R.id.buttonResetApp).performClick();
		// The reset announces itself by broadcast before setup starts over.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent -> "nl.raltedor.wego.APP_RESET".equals(sent.getAction())));
		assertTrue(AppDriver.next() instanceof SetupActivity);
		// Provider, host and password are gone, and the first setup question is shown again.
		assertNull(prefs().getString("paramProviderId", null));
		assertNull(prefs().getString("PARAM_HOST_URI", null));
		assertNull(prefs().getString("paramLoginPassword", null));
		assertTrue(AppDriver.dialogShown(app().getString(R.string.dialog_choose_type_of_user)));
	}
}
