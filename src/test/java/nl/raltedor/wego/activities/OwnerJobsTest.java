package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.communication.GoogleCommunicator;
import nl.raltedor.wego.communication.WennetCommunicator;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.service.BMUService;
import nl.raltedor.wego.service.GoogleService;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import stubs.StandIns;

/** The owner's jobs, as owner@example.com (owner of car 3, "Yaris Museumplein") runs them. */
@RunWith(RobolectricTestRunner.class)
public class OwnerJobsTest {

	/**
	 * Started fresh for each test; its bmu field is queried for car 3's check-out and damage state
	 * and used to add a rent.
	 */
	private StandIns standIns;
	/**
	 * Filled by home(); null until then.
	 */
	private TabActivity main;
	private Activity home;

	@Before
	public void start() throws Exception {
		standIns = StandIns.start(app());
	}

	@After
	public void stop() {
		standIns.stop();
	}

	private static Activity nextStarted() {
		Activity[] started = new Activity[1];
		// The one-element array carries the started activity out of the lambda, which can only
		// capture effectively final locals; the wait ends once AppDriver.next() returns non-null.
		AppDriver.idleUntil(() -> (started[0] = AppDriver.next()) != null);
		return started[0];
	}

	/**
	 * Logs in from the launcher as the owner (business, provider 3), answers the video question
	 * and waits for home to show the car. The app's singletons forget an earlier test's app first.
	 */
	private Activity home() throws Exception {
		// Each listed class keeps its singleton in a static field named instance; setting it to
		// null means nothing held for an earlier test's app is reused.
		for (Class<?> type : new Class<?>[] { WennetCommunicator.class, GoogleCommunicator.class, GoogleService.class,
				DeelautoPersistencyManager.class, BookingRequestBuilder.class, BookingSelector.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppDriver.launch();
		// Item 1 of the launch dialog leads to the provider screen, where provider id 3 is typed.
		shadowOf(AppDriver.listDialog()).clickOnItem(1);
		Activity provider = AppDriver.next();
		((TextView) provider.findViewById(R.id.text_edit_provider_id)).setText("3");
		provider.findViewById(R.id.button_select_provider).performClick();
		Activity login = nextStarted();
		((TextView) login.findViewById(R.id.loginNameText)).setText("owner@example.com");
		((TextView) login.findViewById(R.id.passwordText)).setText("geheim");
		login.findViewById(R.id.buttonLogin).performClick();
		main = (TabActivity) nextStarted();
		home = tab(0);
		AlertDialog[] video = new AlertDialog[1];
		// Home counts as ready only when the car name and an availability time are shown and this
		// home's own video question is up; that question is then declined with the negative
		// button.
		AppDriver.idleUntil(() -> "Yaris Museumplein".equals(text(home, R.id.textViewCurrentcarverhuur))
				&& !text(home, R.id.textViewTijdBeschikbaarheid).isEmpty() && (video[0] = videoQuestion(home)) != null);
		video[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return home;
	}

	/** This home's video question, once shown (an earlier test's home may still ask its own). */
	private static AlertDialog videoQuestion(Activity home) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Matches on the dialog context's base context, since ShadowDialog's list can still
			// hold dialogs from earlier homes.
			if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == home) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Taps a home button that shows a spinner; waits till the spinner is gone and home refreshed. */
	private void tapAndSettle(int button) {
		TextView when = home.findViewById(R.id.textViewTijdBeschikbaarheid);
		// Blanking the availability time first means the wait can't pass on the text from before
		// the tap; it passes only once home has written it again.
		when.setText("");
		home.findViewById(button).performClick();
		// Read right after the click, the latest dialog is the spinner that tap opened.
		Dialog spinner = ShadowDialog.getLatestDialog();
		AppDriver.idleUntil(() -> !spinner.isShowing() && when.length() > 0);
	}

	private Activity tab(int index) {
		// Clicking the tab's view and idling follows the path of a user's tap, then the activity
		// now inside that tab is returned.
		main.getTabWidget().getChildTabViewAt(index).performClick();
		AppDriver.idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static BMUService bmu() {
		return ((WeGoApplication) app()).getBmuService();
	}

	private static void pick(Activity activity, int control, Calendar date) {
		activity.findViewById(control).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which Calendar.MONTH already is, so the date passes
		// through unchanged.
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	private static Calendar day(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	private static void waitForToast(int message) {
		AppDriver.idleUntil(() -> ShadowToast.showedToast(app().getString(message)));
	}

	/** The rows of a rent list, once it has loaded that many. */
	private static ViewGroup rows(Activity list, int count) {
		ViewGroup table = list.findViewById(R.id.reservations_table);
		// Waits until the table has exactly count children; a list that loads more or fewer rows
		// does not satisfy the wait.
		AppDriver.idleUntil(() -> table.getChildCount() == count);
		return table;
	}

	/** Own use of car 3 from minutes from now for an hour, saved as the owner's service saves it. */
	private static void ownUse(int minutes) {
		// With minutes of -2 the own use started two minutes ago, so home should report the car as
		// in the owner's own use.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, minutes);
		BookingRequest request = new BookingRequest();
		// The owner's first car is the resource; createBooking must report success.
		request.setResource(bmu().getCarsOwner().get(0));
		request.setTimeFrame(new TimeFrame(start));
		assertTrue(bmu().createBooking(request));
	}

	/** The days (of the year) on which the owner's own use of car 3 starts, as the server has it. */
	private static List<Integer> ownUseDays() {
		List<Integer> days = new ArrayList<Integer>();
		for (Booking booking : bmu().getAvailabilityOwner()) {
			// Only items whose remark is "Eigen gebruik" count; the server already holds one
			// starting five days from now, which the tests expect to stay.
			if ("Eigen gebruik".equals(booking.getRemark())) {
				days.add(booking.getActual().getStartDate().get(Calendar.DAY_OF_YEAR));
			}
		}
		return days;
	}

	@Test
	public void homeShowsTheCarFreeToRentAndChecksItOutAndIn() throws Exception {
		home();
		// A fresh home reports the car free to rent before any check-out.
		assertEquals(app().getString(R.string.message_owner_car_available_rent), text(home, R.id.textViewAutoBeschikbaarheid));
		tapAndSettle(R.id.buttonOpen);
		assertTrue(standIns.bmu.checkedOut(3));
		tapAndSettle(R.id.buttonSluiten);
		assertFalse(standIns.bmu.checkedOut(3));
	}

	@Test
	public void homeShowsOwnUseUnderWayAndDamageIsReportedOnTheCar() throws Exception {
		Activity home = home();
		ownUse(-2);
		home.findViewById(R.id.buttonRefresh).performClick();
		AppDriver.idleUntil(() -> app().getString(R.string.message_owner_car_available_self)
				.equals(text(home, R.id.textViewAutoBeschikbaarheid)));
		home.findViewById(R.id.buttonPechofSchade).performClick();
		assertTrue(nextStarted() instanceof DamageActivity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(() -> !standIns.bmu.damage(3).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void checkOutAndInRefusedByTheServerAreReported() throws Exception {
		home();
		// Closing before opening is refused; the first open succeeds with no open error shown, and
		// the second open is refused.
		tapAndSettle(R.id.buttonSluiten);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.message_could_not_close_car)));
		tapAndSettle(R.id.buttonOpen);
		assertFalse(ShadowToast.showedToast(app().getString(R.string.message_could_not_open_car)));
		tapAndSettle(R.id.buttonOpen);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.message_could_not_open_car)));
	}

	@Test
	public void ownUseIsSavedAsACalendarItemThenHomeTabReturns() throws Exception {
		home();
		Activity own = tab(1);
		assertEquals("Yaris Museumplein", text(own, R.id.textViewCarType));
		// Picking tomorrow as the start and confirming saves own use; the tab returns to home and
		// the server then lists own use on day 1 and day 5, in that order.
		pick(own, R.id.startDateDatepicker, day(1));
		shadowOf(own).clickMenuItem(R.id.menuItemReady);
		waitForToast(R.string.message_availability_updated_succesfully);
		AppDriver.idleUntil(() -> main.getTabHost().getCurrentTab() == 0);
		assertEquals(Arrays.asList(day(1).get(Calendar.DAY_OF_YEAR), day(5).get(Calendar.DAY_OF_YEAR)), ownUseDays());
	}

	@Test
	public void ownUseInThePastOrEndingBeforeItStartsIsRefused() throws Exception {
		home();
		Activity own = tab(1);
		// A start yesterday is refused first; then an end the day before yesterday, before the
		// start, is refused; the tab stays on 1 and the server keeps only the day-5 item.
		pick(own, R.id.startDateDatepicker, day(-1));
		shadowOf(own).clickMenuItem(R.id.menuItemReady);
		assertEquals(app().getString(R.string.message_date_not_passed), ShadowToast.getTextOfLatestToast());
		pick(own, R.id.endDateDatepicker, day(-2));
		shadowOf(own).clickMenuItem(R.id.menuItemReady);
		assertEquals(app().getString(R.string.message_end_date_not_before_start_date), ShadowToast.getTextOfLatestToast());
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(Arrays.asList(day(5).get(Calendar.DAY_OF_YEAR)), ownUseDays());
	}

	@Test
	public void aComingRentIsChangedByItsOwnerFromTheRentList() throws Exception {
		home();
		// Row 1 of the two-row list is opened and its end time set to 18:30; after saving, the
		// rent list is shown again and row 1 ends in " 18:30".
		rows(tab(2), 2).getChildAt(1).performClick();
		Activity edit = nextStarted();
		edit.findViewById(R.id.endDateTimepicker).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(18, 30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		shadowOf(edit).clickMenuItem(R.id.menuItemReady);
		Activity list = nextStarted();
		assertTrue(list instanceof RentListActivity);
		assertTrue(AppDriver.texts(rows(list, 2).getChildAt(1)).get(0).endsWith(" 18:30"));
	}

	@Test
	public void aRentUnderWayIsCancelledByItsOwnerAndAClashingChangeIsRefused() throws Exception {
		long now = System.currentTimeMillis();
		// A rent from two minutes ago for an hour makes the list three rows, and the one opened
		// shows as ActualRideActivity.
		standIns.bmu.rent("driver@example.com", 3, now - 120000, now + 3600000);
		home();
		Activity rents = tab(2);
		rows(rents, 3).getChildAt(1).performClick();
		Activity ride = nextStarted();
		assertTrue(ride instanceof ActualRideActivity);
		ride.findViewById(R.id.buttonDeleteReservation).performClick();
		AppDriver.idleUntil(ride::isFinishing);
		// After the cancel the list is refreshed and must be back to two rows.
		rents.findViewById(R.id.buttonRefresh).performClick();
		rows(rents, 2).getChildAt(1).performClick();
		// the coming rent moved onto the own use of day 5: the server refuses, the rent stays
		Activity edit = nextStarted();
		pick(edit, R.id.endDateDatepicker, day(5));
		shadowOf(edit).clickMenuItem(R.id.menuItemReady);
		// The server's refusal text is shown and the success toast is not, and after a refresh the
		// rent still ends at 17:00.
		AppDriver.idleUntil(() -> ShadowToast.showedToast("Auto is in die periode al bezet"));
		assertFalse(ShadowToast.showedToast(app().getString(R.string.message_booking_updated_succesfully)));
		rents.findViewById(R.id.buttonRefresh).performClick();
		AppDriver.idleUntil(() -> AppDriver.texts(rows(rents, 2).getChildAt(1)).get(0).endsWith(" 17:00"));
	}

	@Test
	public void noRentsShowsItsMessage() throws Exception {
		home();
		// With StandIns stopped before the rent tab loads, the list gets no rents and shows its
		// message.
		standIns.bmu.stop();
		tab(2);
		waitForToast(R.string.message_no_rents_found);
	}

	@Test
	public void myCarsListsTheOwnersCarsAndOpensOne() throws Exception {
		home();
		ViewGroup list = tab(3).findViewById(R.id.resources_home_location_table);
		// The owner has exactly one car; opening it must show the text 56-GHJ-7 somewhere in the
		// window.
		AppDriver.idleUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		Activity car = nextStarted();
		assertTrue(car instanceof CarResourceActivity);
		AppDriver.idleUntil(() -> AppDriver.texts(car.getWindow().getDecorView()).contains("56-GHJ-7"));
	}

	@Test
	public void cancelledOwnUseIsGoneAtTheServerAndFromHome() throws Exception {
		Activity home = home();
		ownUse(-2);
		home.findViewById(R.id.buttonRefresh).performClick();
		AppDriver.idleUntil(() -> app().getString(R.string.message_owner_car_available_self)
				.equals(text(home, R.id.textViewAutoBeschikbaarheid)));
		// The selected booking is the own use home now shows; cancelling it at the server leaves
		// only the day-5 item, and home goes back to free to rent.
		assertTrue(bmu().cancelBooking(BookingSelector.getInstance().getSelectedBooking()));
		assertEquals(Arrays.asList(day(5).get(Calendar.DAY_OF_YEAR)), ownUseDays());
		home.findViewById(R.id.buttonRefresh).performClick();
		AppDriver.idleUntil(() -> app().getString(R.string.message_owner_car_available_rent)
				.equals(text(home, R.id.textViewAutoBeschikbaarheid)));
	}

	@Test
	public void anOwnersCalendarItemChangedFromTheListIsThatItemAtTheServer() throws Exception {
		// logged in automatically, a user with both roles keeps both: the list shows the owned car's items
		TabActivity main = (TabActivity) AppDriver.launchLoggedIn("both@example.com", "geheim", "3");
		// Logged in automatically for provider 3; tab 2 has one row, which is opened and its end
		// set to 20:00.
		rows(AppDriver.tab(main, 2), 1).getChildAt(0).performClick();
		Activity edit = nextStarted();
		edit.findViewById(R.id.endDateTimepicker).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(20, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(edit).clickMenuItem(R.id.menuItemReady);
		waitForToast(R.string.message_booking_updated_succesfully);
		// The first future booking at the server must end at hour 20, so the change reached that
		// same item.
		assertEquals(20, bmu().getFutureBookings().get(0).getActual().getEndDate().get(Calendar.HOUR_OF_DAY));
	}
}
