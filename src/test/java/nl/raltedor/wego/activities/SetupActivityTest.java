/*
 * Tests the first start of the app. The type-of-user dialog sends private use to the login screen
 * with provider "1" and the "WeGo-Public" application code, and sends business use to the provider
 * screen. A saved provider with a lower PARAM_VERSION gets its settings fetched again and logs in
 * automatically. A provider id stored as an int is read and rewritten as a String. An equal
 * version keeps the stored settings, and a failed or disabled automatic login opens the login
 * screen instead.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.AlertDialog;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;
import nl.raltedor.wego.R;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends WithStandIns {

	/**
	 * The launch must land on SetupActivity, and its list dialog must offer private then business
	 * in that order; the item indexes used by callers depend on this.
	 */
	private static void chooseTypeOfUser(int item) {
		assertTrue(AppDriver.launch() instanceof SetupActivity);
		AlertDialog dialog = AppDriver.listDialog();
		assertEquals(app().getString(R.string.dialog_choose_type_of_user), shadowOf(dialog).getTitle());
		assertEquals(app().getString(R.string.option_private), shadowOf(dialog).getItems()[0]);
		assertEquals(app().getString(R.string.option_business), shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void privateUseSavesWeGoDefaultsAndGoesToTheLoginScreen() {
		chooseTypeOfUser(0);
		Activity next = AppDriver.next();
		assertTrue(next instanceof LoginActivity);
		assertNotNull(next.findViewById(R.id.loginNameText));
		assertEquals("1", prefs().getString("paramProviderId", null));
		assertEquals("WeGo-Public", prefs().getString("PARAM_APPLICATION_CODE_BMU", null));
	}

	@Test
	public void businessUseGoesToTheProviderScreen() {
		chooseTypeOfUser(1);
		Activity next = AppDriver.next();
		assertTrue(next instanceof ProviderSelectActivity);
		assertNotNull(next.findViewById(R.id.text_edit_provider_id));
	}

	/**
	 * Seeds the preferences as if provider "3" had been chosen before, with a version number, a
	 * login, and a host URI on port 1 of the loopback address that only a refresh replaces.
	 */
	private static void savedProvider(int version, String password) {
		prefs().edit().putString("paramProviderId", "3").putInt("PARAM_VERSION", version)
				.putString("PARAM_HOST_URI", "http://127.0.0.1:1").putString("paramLoginEmailAddress", "driver@example.com")
				.putString("paramLoginPassword", password).commit();
	}

	@Test
	public void savedProviderGetsNewerSettingsAndLogsInAutomatically() {
		savedProvider(1, "geheim");
		AppDriver.launch();
		Activity tabs = AppDriver.awaitNext();
		assertTrue(tabs instanceof MainTabActivity);
		AppDriver.cover(tabs);
		// Version 1 is below 2, so the settings were fetched again. The version becomes 2 and the
		// port-1 host is replaced by the running server's URI.
		assertEquals(2, prefs().getInt("PARAM_VERSION", 0));
		assertEquals(standIns.bmuUri, prefs().getString("PARAM_HOST_URI", null));
	}

	@Test
	public void anOlderInstallsNumericProviderIdIsCheckedAndLogsInAutomatically() {
		// The provider id sits under the same key but as an int. After launch it must be readable
		// as the String "3".
		prefs().edit().putInt("paramProviderId", 3).putString("paramLoginEmailAddress", "driver@example.com")
				.putString("paramLoginPassword", "geheim").commit();
		AppDriver.launch();
		assertTrue(AppDriver.awaitNext() instanceof MainTabActivity);
		assertEquals("3", prefs().getString("paramProviderId", null));
	}

	@Test
	public void equalVersionIsKeptAndAFailedOrDisabledAutomaticLoginOpensTheLoginScreen() {
		savedProvider(2, "fout");
		// With version 2 already stored, nothing is refetched, so the stored namespace "Oud" must
		// survive the launch.
		prefs().edit().putString("PARAM_HOST_URI", standIns.bmuUri).putString("PARAM_NAMESPACE_BMU", "Oud").commit();
		AppDriver.launch();
		// The stored password "fout" is refused by the server, so the automatic login ends on the
		// login screen.
		assertTrue(AppDriver.awaitNext() instanceof LoginActivity);
		assertEquals("Oud", prefs().getString("PARAM_NAMESPACE_BMU", null));

		// The right password with paramLoginAutomatically set to false still opens the login
		// screen, this time with the resetApp extra set to true.
		prefs().edit().putString("paramLoginPassword", "geheim").putBoolean("paramLoginAutomatically", false).commit();
		AppDriver.launch();
		Activity login = AppDriver.awaitNext();
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.getIntent().getBooleanExtra("resetApp", false));
	}
}
