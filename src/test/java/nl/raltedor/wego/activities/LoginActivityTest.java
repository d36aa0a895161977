/*
 * Drives the login screen end to end through AppDriver under Robolectric, on top of WithStandIns,
 * and checks results only through what Android records: toasts, shown dialogs, the intents the app
 * started and the tab labels. Each test picks a provider, types credentials or taps buttons, then
 * idles the main looper until the expected effect shows. The private helpers turn the next started
 * intent into an "action data" string and fake a vertical swipe over the whole window.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.WithStandIns;
import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithStandIns {

	@Test
	public void bothRolesChooseOwnerAndTheTabsFollow() {
		// A user with both roles gets a role choice after logging in; item 0 is the renter choice,
		// so tapping item 1 picks the other role.
		AppDriver.typeLogin(AppDriver.chooseProvider("3"), "both@example.com", "geheim");
		AppDriver.idleUntil(() -> AppDriver.dialogShown(app().getString(R.string.dialog_choose_role)));
		AlertDialog choice = AppDriver.listDialog();
		assertEquals("Als huurder", shadowOf(choice).getItems()[0]);
		shadowOf(choice).clickOnItem(1);
		MainTabActivity tabs = (MainTabActivity) AppDriver.next();
		// Choosing item 1 must leave no driver role on the logged-in user, and the tabs must be
		// the owner's four.
		assertNull(((WeGoApplication) app()).getBmuService().getUser().getDriverRole());
		assertEquals("[Home, Beschikbaarheid, Verhuur, Mijn auto's]", AppDriver.texts(tabs.getTabWidget()).toString());
		AppDriver.cover(tabs);
	}

	@Test
	public void wrongPasswordShowsTheMessageAndClearsItAndAnEmptyNameSendsNothing() {
		Activity login = AppDriver.chooseProvider("3");
		AppDriver.typeLogin(login, "driver@example.com", "fout");
		// The login answer arrives later, so the test idles until a toast appears instead of
		// checking at once.
		AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app().getString(R.string.message_invalid_login)));
		// After a refused login the password field is emptied and no other screen is started.
		assertEquals("", ((TextView) login.findViewById(R.id.passwordText)).getText().toString());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Forgets the first attempt's dialogs, whose progress dialog would otherwise still be the
		// latest one and fail the check below for the wrong reason.
		ShadowDialog.reset();
		AppDriver.typeLogin(login, "", "geheim");
		AppDriver.idle();
		// With an empty name no request starts, which shows as no progress dialog and no new
		// activity.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static String opened() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call checks
		// exactly one launch, in the order the clicks made them.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	private static void swipe(Activity activity, boolean up) {
		View root = activity.getWindow().getDecorView();
		// Up moves from 80% to 20% of the window height, down the other way; for a 1000-pixel
		// window an up swipe presses at y=800 and lifts at y=200.
		float from = root.getHeight() * (up ? 0.8f : 0.2f), to = root.getHeight() * (up ? 0.2f : 0.8f);
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp and x=1, so only the vertical distance tells the gesture
		// apart.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, from, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, to, 0));
	}

	@Test
	public void infoLinksPagesAndSwipe() {
		AppDriver.launch();
		// Item 0 of the first launch dialog leads straight to the login screen.
		shadowOf(AppDriver.listDialog()).clickOnItem(0);
		Activity login = AppDriver.next();
		login.findViewById(R.id.buttonInfo).performClick();
		assertTrue(AppDriver.next() instanceof DisclaimerActivity);
		login.findViewById(R.id.buttonNotRegistered).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.wego.example/aanmelden", opened());
		login.findViewById(R.id.buttonPasswordForgotten).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.wego.example/wachtwoord-vergeten", opened());

		ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.ViewFlipperLogin);
		swipe(login, true);
		assertEquals(1, flipper.getDisplayedChild());
		// The same join button first opens the renters' page, and after the toggle loads the
		// owners' page into the web view it opens the owners' page; its target follows the text
		// shown.
		login.findViewById(R.id.buttonWordLid).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.wego.example/huurders", opened());
		login.findViewById(R.id.buttonHuurderVerhuurder).performClick();
		assertEquals("file:///android_asset/Verhuurders.html",
				shadowOf((android.webkit.WebView) login.findViewById(R.id.wVHuurdersVerhuurders)).getLastLoadedUrl());
		login.findViewById(R.id.buttonWordLid).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.wego.example/verhuurders", opened());
		swipe(login, false);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void registerLinkOnlyForWeGoAndTerschellingWithItsOwnAddress() {
		prefs().edit().putString("paramProviderId", "3").commit();
		Activity login = AppDriver.start(new Intent(app(), LoginActivity.class));
		// For provider 3 the not-registered button is hidden; for provider 6474 it shows and opens
		// the address stored under PARAM_URL_SUBSCRIBE rather than a fixed one.
		assertFalse(login.findViewById(R.id.buttonNotRegistered).isShown());

		prefs().edit().putString("paramProviderId", "6474").putString("PARAM_URL_SUBSCRIBE", "https://eiland.example/lid").commit();
		login = AppDriver.start(new Intent(app(), LoginActivity.class));
		login.findViewById(R.id.buttonNotRegistered).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://eiland.example/lid", opened());
	}
}
