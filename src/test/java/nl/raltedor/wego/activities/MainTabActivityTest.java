/*
 * Checks which tabs MainTabActivity offers per role and provider, and that a tab-switch broadcast
 * moves it. Users log in through AppDriver and the tab labels are compared as one list string.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends WithStandIns {

	private static String tabs(MainTabActivity tabs) {
		return AppDriver.texts(tabs.getTabWidget()).toString();
	}

	@Test
	public void driverTabsAndTheTabSwitchBroadcast() {
		MainTabActivity tabs = (MainTabActivity) AppDriver.logIn("3", "driver@example.com");
		assertEquals("[Home, Reserveren, Reserveringen, Beoordelen]", tabs(tabs));
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);

		Intent toTab = new Intent("nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB");
		// With PARAM_SELECTED_TAB 2 the tabs move to the reservation list.
		app().sendBroadcast(toTab.putExtra("PARAM_SELECTED_TAB", 2));
		AppDriver.idle();
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof ReservationList);
		// Lets the list's loading finish before the next broadcast.
		AppDriver.awaitTasks();
		// Without the extra the switch falls back to tab 0.
		app().sendBroadcast(new Intent("nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB"));
		AppDriver.idle();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		AppDriver.cover(tabs);
	}

	@Test
	public void ownerTabsAndWeGoDirectTabs() {
		MainTabActivity tabs = (MainTabActivity) AppDriver.logIn("3", "owner@example.com");
		assertEquals("[Home, Beschikbaarheid, Verhuur, Mijn auto's]", tabs(tabs));
		AppDriver.cover(tabs);
		// The stored provider is removed before logging in again with provider 6474, where a
		// driver gets three tabs.
		AppDriver.prefs().edit().remove("paramProviderId").commit();
		tabs = (MainTabActivity) AppDriver.logIn("6474", "driver@example.com");
		assertEquals("[Home, Reserveren, Beoordelen]", tabs(tabs));
		AppDriver.cover(tabs);
	}
}
