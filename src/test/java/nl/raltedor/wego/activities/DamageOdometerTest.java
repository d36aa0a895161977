package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.views.Odometer;
import nl.raltedor.wego.util.date.DateFormatter;
import stubs.PictureStoreStandIn;

/** Damage during the ride (from home) and the odometer question after opening the car. */
public class DamageOdometerTest extends RideBase {

	/**
	 * True once car 6's Reports array, rendered as JSON text, contains the given fragment, for
	 * example "Damage=true". Because it matches on a substring, a report holding the fragment
	 * anywhere passes. Tests poll this through idleUntil, since the report is sent asynchronously.
	 */
	private boolean reported(String report) {
		return car(6).optJSONArray("Reports").toString().contains(report);
	}

	/**
	 * Opens the damage screen from home for a ride that has a provider. It checks that the car's
	 * known damage fills the text field and is repeated in the dialog asking about new damage. The
	 * dialog is left open for the caller to answer.
	 */
	private Activity damage() {
		home(RIDER, PROVIDER);
		click(home, R.id.buttonPechofSchade);
		Activity damage = started();
		assertEquals("Deuk in het linkerportier", text(damage, R.id.editTextKnownDamage));
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Deuk in het linkerportier"));
		return damage;
	}

	@Test
	public void newDamageIsReportedAndItsPicturesMailed() throws Exception {
		Robolectric.setupContentProvider(PictureStoreStandIn.class, PictureStoreStandIn.AUTHORITY);
		// An empty file is enough: only its path travels through the store and into the mail's
		// stream extra.
		File picture = new File(app().getCacheDir(), "kras.png");
		new FileOutputStream(picture).close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		// Gives the gallery exactly one image, which is why the grid's first child is the one
		// tapped further down.
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Activity damage = damage();
		// The negative answer means there is new damage: a Damage=true report is sent and the
		// screen stays open for pictures.
		answer(AlertDialog.BUTTON_NEGATIVE);
		idleUntil(() -> reported("Damage=true"));
		assertFalse(damage.isFinishing());
		click(damage, R.id.buttonDamageTakePicture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent().getAction());

		click(damage, R.id.buttonDamageSendPicture);
		Activity gallery = started();
		click(gallery, R.id.selectBtn);
		// Pressing select with nothing chosen only shows a toast. The gallery stays open, so the
		// second press after tapping the thumbnail is the one that returns.
		assertTrue(toasted(R.string.message_select_image));
		((GridView) gallery.findViewById(R.id.PhoneImageGrid)).getChildAt(0).findViewById(R.id.thumbImage).performClick();
		click(gallery, R.id.selectBtn);
		// Hands the gallery's result back to the damage screen, which then builds the mail with
		// the chosen picture.
		AppDriver.returnResult(gallery, damage);
		Intent mail = sent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "schade@wego.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Schademelding auto 90-NPR-1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body must name the car, its address, its plate and today's date as dd-MM-yyyy.
		// The date is computed at assert time, so a run across midnight could see a different day.
		for (String part : new String[] { "Up Grote Markt", "Grote Markt 1, Groningen", "kenteken 90-NPR-1",
				DateFormatter.convertToString(new GregorianCalendar(), "dd-MM-yyyy") }) {
			assertTrue(body, body.contains(part));
		}
		assertEquals(Uri.fromFile(picture), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

		// Feeding the mail app's RESULT_OK back to the damage screen makes it finish with
		// Damage=true in its result intent.
		shadowOf(damage).receiveResult(mail, Activity.RESULT_OK, null);
		assertTrue(damage.isFinishing());
		assertTrue(shadowOf(damage).getResultIntent().getBooleanExtra("Damage", false));
	}

	@Test
	public void noNewDamageIsReportedAndTheScreenCloses() {
		Activity damage = damage();
		// The positive answer means no new damage: a Damage=false report is sent and the screen
		// closes at once without asking for pictures.
		answer(AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> reported("Damage=false"));
		assertTrue(damage.isFinishing());
		assertFalse(shadowOf(damage).getResultIntent().getBooleanExtra("Damage", true));
	}

	/** Opens the car on a provider without the use question; the odometer question follows. */
	private Activity odometer() {
		// The DIRECT provider has no use question, so after opening the car and confirming the
		// damage is unchanged, the odometer screen is the next one started.
		home(RIDER, DIRECT);
		click(home, R.id.buttonOpen);
		damageUnchanged();
		Activity odometer = started();
		// The odometer starts at the car's last known reading, 31000. This is also the lower bound
		// the next tests hit.
		assertEquals(31000, ((Odometer) odometer.findViewById(R.id.odometer)).getValue());
		return odometer;
	}

	@Test
	public void aReadingWithinTheBoundsIsReportedAndTheScreenCloses() {
		Activity odometer = odometer();
		((Odometer) odometer.findViewById(R.id.odometer)).setValue(31250);
		click(odometer, R.id.buttonUpdateOdometer);
		idleUntil(odometer::isFinishing);
		assertEquals(31250, car(6).optInt("Odometer"));
		assertTrue(toasted(R.string.message_odometer_updated_succesfully));
		assertEquals(Activity.RESULT_OK, shadowOf(odometer).getResultCode());
	}

	@Test
	public void aReadingOutsideTheBoundsShowsThemAndStays() {
		Activity odometer = odometer();
		// 30999 and 32001 sit one below and one above the accepted range of 31000 to 32000, so
		// both sides of the bounds check are hit.
		for (int reading : new int[] { 30999, 32001 }) {
			((Odometer) odometer.findViewById(R.id.odometer)).setValue(reading);
			click(odometer, R.id.buttonUpdateOdometer);
			assertEquals(app().getString(R.string.title_invalid_odo), shadowOf(dialog()).getTitle().toString());
			assertEquals("De kilometerstand moet tussen 31000 en 32000 liggen.", shadowOf(dialog()).getMessage().toString());
			// Dismissing the error dialog leaves the screen ready for the next reading.
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		// Back does not close the odometer question, and car 6 keeps its old reading of 31000
		// because neither invalid value was sent.
		odometer.onBackPressed();
		assertFalse(odometer.isFinishing());
		assertEquals(31000, car(6).optInt("Odometer"));
	}
}
