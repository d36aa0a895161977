/*
 * Tests push messaging through GCMRegistrar. Signing in registers the device and sends its token
 * to standIns.bmu. The settings check box unregisters the device and, when checked again,
 * registers it anew. An incoming message becomes a toast, a stored PARAM_NOTIFICATION_MESSAGE and
 * notification 1. Opening that notification leads to the review screen or to the main screen, and
 * a later message replaces the earlier one. The polling lambdas call AppDriver.startServices on
 * every round so pending service work runs before the condition is checked again.
 */
package nl.raltedor.wego.gcm;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static nl.raltedor.wego.AppDriver.next;
import static nl.raltedor.wego.AppDriver.startServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.LoginActivity;
import nl.raltedor.wego.activities.MainTabActivity;
import nl.raltedor.wego.activities.RatingAndReviewActivity;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String DRIVER = "driver@example.com";
	private StandIns standIns;
	/**
	 * The app's "preferences" file, read for the stored device_token and the pending notification
	 * message.
	 */
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		standIns = StandIns.start(app());
		prefs = app().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	@After
	public void stop() {
		standIns.stop();
	}

	/**
	 * Pending services are started before reading, so a queued token upload can happen. The result
	 * stays null until the server holds a token for DRIVER.
	 */
	private String tokenAtBmu() {
		startServices();
		return standIns.bmu.deviceToken(DRIVER);
	}

	/**
	 * Settings open from the home tab's options menu, and the check box is found on the activity
	 * that starts next.
	 */
	private CheckBox pushSetting(Activity main) {
		Activity home = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemSettings));
		return (CheckBox) next().findViewById(R.id.checkEnablePushNotifications);
	}

	@Test
	public void signUpAtStartSendsTheTokenAndTheSettingSwitchesIt() {
		Activity main = AppDriver.signIn("3", DRIVER);
		idleUntil(() -> tokenAtBmu() != null);
		String token = GCMRegistrar.getRegistrationId(app());
		// The registration id that GCMRegistrar holds must match both the stored device_token and
		// the token the server received.
		assertEquals(token, prefs.getString("device_token", null));
		assertEquals(token, tokenAtBmu());

		CheckBox push = pushSetting(main);
		push.performClick();
		AppDriver.idle();
		// Unchecking the box unregisters the device, so the registration id becomes the empty
		// string.
		assertEquals("", GCMRegistrar.getRegistrationId(app()));

		push.performClick();
		// Checking the box again sends the user to the login screen while a new registration
		// starts.
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		// The new token must differ from the first, so the wait only ends on a fresh registration.
		idleUntil(() -> tokenAtBmu() != null && !prefs.getString("device_token", "").equals(token));
		String renewed = GCMRegistrar.getRegistrationId(app());
		assertEquals(renewed, prefs.getString("device_token", null));
		login.findViewById(R.id.buttonLogin).performClick();
		// The renewed token reaches the server only after the user logs in again.
		idleUntil(() -> renewed.equals(tokenAtBmu()));
	}

	@Test
	public void aReviewMessageIsKeptShownAndOpensTheReviewScreen() throws Exception {
		AppDriver.signIn("3", DRIVER);
		String message = "Beoordeel je rit van gisteren";
		AppDriver.push(message);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> {
			startServices();
			return !shadowOf(notifications).getAllNotifications().isEmpty();
		});
		assertEquals(message, prefs.getString("PARAM_NOTIFICATION_MESSAGE", null));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// The message is posted under notification id 1, with the reservation title and the
		// message as its text.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals(app().getString(R.string.notification_title_reservation), shadowOf(notification).getContentTitle());
		assertEquals(message, shadowOf(notification).getContentText());

		// Toasts are reset so the toast checked after opening comes from opening the notification,
		// not from the message's arrival.
		ShadowToast.reset();
		notification.contentIntent.send();
		Activity review = next();
		assertTrue(review instanceof RatingAndReviewActivity);
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage())));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// Opening the review screen shows the message in an alert and a toast, and removes the
		// stored message.
		assertNull(prefs.getString("PARAM_NOTIFICATION_MESSAGE", null));
	}

	@Test
	public void aMessageWithoutTextStillGivesANotificationThatOpensTheMainScreen() throws Exception {
		AppDriver.signIn("3", DRIVER);
		// A message with null text still produces notification 1, and opening it leads to
		// MainTabActivity.
		AppDriver.push(null);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> {
			startServices();
			return shadowOf(notifications).getNotification(1) != null;
		});
		shadowOf(notifications).getNotification(1).contentIntent.send();
		assertTrue(next() instanceof MainTabActivity);
	}

	@Test
	public void pushSwitchedOffStaysOffAtTheNextStart() {
		Activity main = AppDriver.signIn("3", DRIVER);
		idleUntil(() -> tokenAtBmu() != null);
		pushSetting(main).performClick();
		AppDriver.idle();
		// After switching push off, a new launch reaches the main screen without registering
		// again, so the registration id stays empty.
		AppDriver.launch();
		idleUntil(() -> {
			startServices();
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		assertTrue(next() instanceof MainTabActivity);
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
	}

	@Test
	public void theLatestMessageReplacesTheNotificationAndAPlainOneOpensTheMainScreen() throws Exception {
		AppDriver.signIn("3", DRIVER);
		AppDriver.push("Beoordeel je rit van gisteren");
		AppDriver.push("Je reservering is bevestigd");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> {
			startServices();
			// The four effects of the second message can arrive at different moments, so they are
			// all checked in one wait.
			return "Je reservering is bevestigd".equals(prefs.getString("PARAM_NOTIFICATION_MESSAGE", null))
					&& "Je reservering is bevestigd".equals(ShadowToast.getTextOfLatestToast())
					&& shadowOf(notifications).getNotification(1) != null
					&& "Je reservering is bevestigd".equals(shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
		});
		// Only one notification remains, because the later message reuses id 1. Without a review
		// text, it opens the main screen.
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getNotification(1);
		notification.contentIntent.send();
		assertTrue(next() instanceof MainTabActivity);
	}
}
