/*
 * Shared start and helpers for the ride tests. Before each test it starts StandIns, registers
 * CalendarProviderStandIn under the "com.android.calendar" authority, sets up the phone with a
 * location at 53.2, 6.5, and marks the instruction-video question as asked. After each test it
 * stops StandIns. home(...) fills the main and home fields that damageUnchanged later needs. The
 * other helpers wrap view lookups, dialogs, toasts, the next started activity and the next
 * outgoing intent. Most of them let the main looper run through AppDriver.idle or idleUntil, so
 * background work has finished before a test asserts.
 */
package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.util.date.DateFormatter;
import stubs.CalendarProviderStandIn;
import stubs.StandIns;

/** The ride tests' start: the stand-ins, a phone in Groningen, and a user logged in before. */
@RunWith(RobolectricTestRunner.class)
public abstract class RideBase {

	protected static final String RIDER = "rider@example.com", DRIVER = "driver@example.com";
	protected static final String PROVIDER = "3", DIRECT = "6474";
	protected StandIns standIns;
	/**
	 * Both are set only by home(...): main is the tab activity from the logged-in launch and home
	 * is its current tab.
	 */
	protected Activity main, home;

	@Before
	public void phone() throws Exception {
		standIns = StandIns.start(app());
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		AppDriver.phone();
		AppDriver.located(53.2, 6.5);
		videoAsked(true);
	}

	@After
	public void stop() {
		standIns.stop();
	}

	protected static void videoAsked(boolean asked) {
		// Any non-null value marks the question as asked, and putString with null removes the key,
		// so false makes the preference absent again.
		app().getSharedPreferences("preferences", 0).edit().putString("PARAM_QUESTION_INSTRUCTION_VIDEO", asked ? "xxx" : null).commit();
	}

	/** Home once its first look at the current ride is done. */
	protected Activity home(String user, String provider) {
		main = AppDriver.launchLoggedIn(user, "geheim", provider);
		home = AppDriver.tab(main);
		// Home counts as settled either when the driver's current-ride view is visible or when the
		// compass button is hidden, whichever comes first.
		idleUntil(() -> shown(home, R.id.viewCurrentRideDriver) || !shown(home, R.id.buttonCompass));
		return home;
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static List<String> texts(Activity activity) {
		return AppDriver.texts(activity.getWindow().getDecorView());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A BMU time ("yyyy-MM-dd HH:mm") as the app shows it. */
	protected static String shown(String bmuTime, String pattern) throws Exception {
		// The input must follow "yyyy-MM-dd HH:mm", the format of the server's StartDT and EndDT.
		// With the pattern "HH:mm" only the clock time comes back, formatted by the app's own
		// DateFormatter.
		return DateFormatter.convertToString(DateFormatter.convertCalendarFromString(bmuTime, "yyyy-MM-dd HH:mm"), pattern);
	}

	protected static boolean toasted(int message) {
		return AppDriver.toasts().contains(app().getString(message));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.idle();
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so only one that is still showing is
		// returned and otherwise null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected static void answer(int button) {
		// With no dialog showing, dialog() returns null and this throws a NullPointerException.
		dialog().getButton(button).performClick();
		AppDriver.idle();
	}

	/** The next activity the app starts, started. */
	protected static Activity started() {
		// A one-element array lets the lambda hand out what it found, because a lambda can only
		// capture effectively final locals. The wait stops at the first non-null result.
		Activity[] next = new Activity[1];
		idleUntil(() -> (next[0] = AppDriver.next()) != null);
		return next[0];
	}

	/** The next intent the app sends to another app. */
	protected static Intent sent() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so successive calls give
		// successive intents in the order the app sent them.
		idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected JSONObject booking(String user) {
		try {
			// Reads the user's first booking from the server's copy, not the app's. Checked
			// exceptions become IllegalStateException, so this works inside lambdas such as
			// waitForStatus.
			return standIns.bmu.bookings(user).getJSONObject(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected JSONObject car(int id) {
		try {
			return standIns.bmu.car(id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected void waitForStatus(String user, String status) {
		// optString gives "" for a missing field, so a booking without a Status simply keeps the
		// wait going.
		idleUntil(() -> status.equals(booking(user).optString("Status")));
	}

	/** Answers the damage check that opening the car starts "unchanged"; back on home. */
	protected void damageUnchanged() {
		// Opening the car starts the damage activity first. The positive button answers its
		// dialog, and the result then goes back to home.
		Activity damage = started();
		answer(AlertDialog.BUTTON_POSITIVE);
		AppDriver.returnResult(damage, home);
	}
}
