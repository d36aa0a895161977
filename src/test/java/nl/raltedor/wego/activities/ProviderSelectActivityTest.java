/*
 * Robolectric tests for choosing a business provider by its id. A known id stores that provider's
 * settings and leads to LoginActivity. An unknown id shows an error alert, stores no provider and
 * keeps the user on the same screen for another try. Both tests run against the servers that
 * WithStandIns supplies as `standIns`. They read their results back from the app's shared
 * preferences through AppDriver.prefs and PreferencesUtil.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;
import nl.raltedor.wego.R;
import nl.raltedor.wego.util.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ProviderSelectActivityTest extends WithStandIns {

	@Test
	public void knownProviderSettingsAreSavedThenTheLoginScreen() {
		// chooseProvider walks the whole setup flow for provider "3", and the screen it ends on
		// must be the login screen.
		assertTrue(AppDriver.chooseProvider("3") instanceof LoginActivity);
		assertEquals("3", prefs().getString("paramProviderId", null));
		// The stored host URI must equal the standIns field's bmuUri, so the provider data fetched
		// for "3" names the running BMU server.
		assertEquals(standIns.bmuUri, PreferencesUtil.getHostUri(prefs()));
		assertEquals("Wego", PreferencesUtil.getNamespaceBmu(prefs()));
		assertEquals("WeGo-Public", PreferencesUtil.getApplicationCodeBmu(prefs()));
		assertEquals("logo_navigation_3.png", prefs().getString("PARAM_LOGO_NAVIGATION_BAR", null));
		assertEquals("[Privé, Zakelijk]", PreferencesUtil.getTypesOfUse(prefs()).toString());
		assertTrue(PreferencesUtil.isTypeOfUseRelevant(prefs()));
		assertEquals("020-5550103", PreferencesUtil.getServicePhoneNumber(prefs(), app()));
		assertEquals("https://www.example.org/testaanbieder/aanmelden", PreferencesUtil.getUrlSubscribe(prefs()));
	}

	@Test
	public void unknownProviderShowsTheAlertAndLetsTheUserTryAgain() {
		AppDriver.launch();
		// Item 1 of the first list dialog is the business option (SetupActivityTest checks the
		// order), which opens the provider screen.
		shadowOf(AppDriver.listDialog()).clickOnItem(1);
		Activity screen = AppDriver.next();
		((TextView) screen.findViewById(R.id.text_edit_provider_id)).setText("999");
		screen.findViewById(R.id.button_select_provider).performClick();
		// The id check finishes in the background, so the test waits for the error alert's title
		// before asserting that no screen started and no id was saved.
		AppDriver.idleUntil(() -> AppDriver.dialogShown(app().getString(R.string.alert_error_provider_id_title)));
		assertNull(AppDriver.next());
		assertNull(prefs().getString("paramProviderId", null));

		((TextView) screen.findViewById(R.id.text_edit_provider_id)).setText("3");
		// The same screen instance gets a second, valid id, so the screen must still work after a
		// refused one.
		screen.findViewById(R.id.button_select_provider).performClick();
		assertTrue(AppDriver.awaitNext() instanceof LoginActivity);
	}
}
