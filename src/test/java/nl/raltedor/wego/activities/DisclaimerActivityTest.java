/*
 * Tests the information screen: what it shows about the app version, namespace and booking host,
 * and the call and mail buttons. The first test reaches it from the provider's info button, with
 * telephony switched on. The second test uses the WeGo path from the app's launch. There it checks
 * that a stored host preference does not change the host shown, and that the call button only
 * starts a call once the device reports telephony.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;
import nl.raltedor.wego.R;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest extends WithStandIns {

	/**
	 * Reads a TextView's text as a plain string. It fails with a cast error if the id belongs to
	 * another kind of view.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionNamespaceAndHostAndCallsAndMailsTheDeveloper() {
		// Without the telephony feature the call button starts nothing, as the second test shows,
		// so it is switched on before the screen is used.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AppDriver.chooseProvider("3").findViewById(R.id.buttonInfo).performClick();
		Activity screen = AppDriver.next();
		assertEquals("1.0 (build 1)", text(screen, R.id.textViewAppVersion));
		assertEquals("Wego", text(screen, R.id.textViewAppNameSpace));
		assertEquals(standIns.bmuUri, text(screen, R.id.textViewAppApi));

		screen.findViewById(R.id.buttonCallDeveloper).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:020-5550103", call.getAction() + " " + call.getDataString());
		screen.findViewById(R.id.buttonMailDeveloper).performClick();
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@wego.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void weGoShowsItsFixedHostAndSupportNumberAndNoTelephonyNoCall() {
		// Launching and picking the first item of the list dialog is the path by which the second
		// test selects WeGo.
		AppDriver.launch();
		shadowOf(AppDriver.listDialog()).clickOnItem(0);
		AppDriver.next();
		prefs().edit().putString("PARAM_HOST_URI", standIns.bmuUri).commit();
		Activity screen = AppDriver.start(new Intent(app(), DisclaimerActivity.class));
		assertEquals("https://booking.service.example", text(screen, R.id.textViewAppApi));

		screen.findViewById(R.id.buttonCallDeveloper).performClick();
		// Telephony is still off at this point, so the click starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		screen.findViewById(R.id.buttonCallDeveloper).performClick();
		assertEquals("tel:" + app().getString(R.string.wego_phonenumber_support),
				shadowOf(app()).getNextStartedActivity().getDataString());
	}
}
