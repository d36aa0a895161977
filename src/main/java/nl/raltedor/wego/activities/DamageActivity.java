/*
 * Lets a user confirm a car's damage state before use and send damage photos by email. onCreate
 * finds the car from the selected booking, then from the pending booking request, and otherwise
 * loads it in the background by the "resourceId" extra. showDamage then shows the known damage and
 * asks whether it is unchanged. Yes reports no damage and closes with Damage=false; no reports new
 * damage and keeps the screen open for photos, a call or an email. onActivityResult turns the
 * gallery's result into a multi-image email and closes with Damage=true once the email or call
 * returns.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.DamageCarType;
import nl.raltedor.wego.model.Resource;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public class DamageActivity extends DeelautoActivity {

	private static final String LOG_TAG = "DamageActivity";

	/**
	 * Request codes that onActivityResult uses to tell results apart; the camera code has no case
	 * there, so returning from the camera leaves the screen as it is.
	 */
	private static final int REQUEST_CODE_CAMERA = 0;
	private static final int REQUEST_CODE_EMAIL = 1;
	private static final int REQUEST_IMAGE_PICKER = 2;
	private static final int REQUEST_CALL_WEGO = 3;

	/**
	 * Holds this activity so the anonymous listeners can use it as a Context and finish it.
	 */
	private Activity currentActivity;
	private SharedPreferences prefs;
	private ProgressDialog progDialog;
	private CarResource carResource;
	/**
	 * When non-null, the booking is reported and its owner is mailed instead of the car resource's
	 * owner.
	 */
	private Booking selectedBooking;
	/**
	 * Shared by both buttons of the damage dialog; the which argument tells them apart.
	 */
	private DialogInterface.OnClickListener reportDamageDialogClickListener;
	private Button sendButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.damage_layout);

		currentActivity = this;
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		tracker.trackPageView("/DamageActivity");

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// The starting intent must carry extras; a missing "resourceId" key gives 0, and the id is
		// only used when no booking or request supplies the car.
		int resourceId = getIntent().getExtras().getInt("resourceId");

		reportDamageDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Yes means the known damage is still accurate, so NoDamage is reported and the
				// screen closes at once without waiting for the report task.
				case DialogInterface.BUTTON_POSITIVE:
					performReportIssue(DamageCarType.NoDamage);
					finish(false);
					break;

				// No reports NewDamage and keeps the screen open, so the user can add photos, call
				// or email.
				case DialogInterface.BUTTON_NEGATIVE:
					performReportIssue(DamageCarType.NewDamage);
					break;
				}
			}
		};

		Button buttonTakePicture = (Button) findViewById(R.id.buttonDamageTakePicture);
		buttonTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCameraActivity(REQUEST_CODE_CAMERA);
			}
		});

		sendButton = (Button) findViewById(R.id.buttonDamageSendPicture);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the app's own gallery screen; it returns the chosen file paths as a string
				// list under "images".
				Intent intent = new Intent(currentActivity, CustomGalleryActivity.class);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_IMAGE_PICKER);
			}
		});

		Button callWegoButton = (Button) findViewById(R.id.buttonCallWego);
		boolean hasTelephoneFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		// INVISIBLE keeps the button's layout space on devices without telephony.
		callWegoButton.setVisibility(hasTelephoneFeature ? View.VISIBLE : View.INVISIBLE);
		if (callWegoButton.isEnabled()) {
			callWegoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String uri = "tel:" + PreferencesUtil.getServicePhoneNumber(prefs, currentActivity);
					// ACTION_CALL places the call directly; when it returns, either OK or
					// canceled, the screen finishes with Damage=true.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivityForResult(intent, REQUEST_CALL_WEGO);
				}

			});
		}

		selectedBooking = BookingSelector.getInstance().getSelectedBooking();
		if (selectedBooking != null) {
			// The cast requires the booking's resource to be a CarResource.
			carResource = (CarResource) selectedBooking.getResource();
			showDamage(carResource);
		} else if (BookingRequestBuilder.getInstance().getBookingRequest() != null
				&& BookingRequestBuilder.getInstance().getBookingRequest().getResource() != null) {
			carResource = (CarResource) BookingRequestBuilder.getInstance().getBookingRequest().getResource();
			showDamage(carResource);
		} else {
			performGetResource(resourceId);
		}

	}

	/**
	 * Always sets RESULT_OK and passes the damage answer back to the caller in the "Damage" extra.
	 */
	private void finish(boolean damage) {
		Intent intent = new Intent();
		intent.putExtra("Damage", damage);
		currentActivity.setResult(RESULT_OK, intent);
		currentActivity.finish();
	}

	private void performGetResource(int resourceId) {
		progDialog.setMessage(getString(R.string.spinner_retreiving_resource));
		progDialog.show();

		GetResourceTask task = new GetResourceTask();
		task.execute(resourceId);
	}

	private void performReportIssue(DamageCarType damageCarType) {
		// A booking is reported in preference to the bare car; if both are null, nothing is
		// reported and no spinner is shown.
		Object objectForReport = selectedBooking != null ? selectedBooking : carResource;
		if (objectForReport != null) {
			progDialog.setMessage(getString(R.string.spinner_reporting_issue));
			progDialog.show();

			ReportIssueTask task = new ReportIssueTask();
			task.execute(objectForReport, damageCarType);
		}
	}

	private void showDamage(CarResource resource) {
		EditText editTextKnownDamage = (EditText) findViewById(R.id.editTextKnownDamage);
		// The known-damage field is read-only display.
		editTextKnownDamage.setEnabled(false);

		// Missing or blank known damage is replaced by the no-damage message, and the same text is
		// then formatted into the dialog.
		if (StringUtils.hasText(resource.getKnownDamage())) {
			editTextKnownDamage.setText(resource.getKnownDamage());
		} else {
			editTextKnownDamage.setText(getString(R.string.message_no_damage));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) forces an answer, so leaving the dialog always goes through one of
		// the two report paths.
		builder.setMessage(String.format(getString(R.string.dialog_damage_current_situation), editTextKnownDamage.getText()))
				.setCancelable(false).setTitle(R.string.dialog_damage_title)
				.setPositiveButton(getString(R.string.dialog_answer_yes), reportDamageDialogClickListener)
				.setNegativeButton(getString(R.string.dialog_answer_no), reportDamageDialogClickListener).show();
	}

	private void startCameraActivity(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Loads the car by id off the main thread; onPostExecute stores it in carResource before
	 * showDamage, which the dialog and email code read later.
	 */
	private class GetResourceTask extends AsyncTask<Integer, Integer, CarResource> {

		@Override
		protected CarResource doInBackground(Integer... params) {
			return (CarResource) ((WeGoApplication) getApplicationContext()).getBmuService().getResource(params[0]);
		}

		@Override
		protected void onPostExecute(CarResource result) {
			carResource = result;
			progDialog.dismiss();

			showDamage(carResource);
		}
	}

	private class ReportIssueTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean retval;

			// Turns the choice into the text "true" for NewDamage or "false" for NoDamage; any
			// other value sends the text "null".
			DamageCarType damageCarType = (DamageCarType) params[1];
			String carDamaged = null;
			switch (damageCarType) {
			case NewDamage:
				carDamaged = Boolean.TRUE.toString();
				break;
			case NoDamage:
				carDamaged = Boolean.FALSE.toString();
				break;
			default:
				carDamaged = "null";
				break;
			}

			// A booking or a resource goes to the matching service call; any other object skips
			// the service and yields true.
			if (params[0] instanceof Booking) {
				retval = ((WeGoApplication) getApplicationContext()).getBmuService().reportIssue((Booking) params[0], "Damage", carDamaged, null);
			} else if (params[0] instanceof Resource) {
				retval = ((WeGoApplication) getApplicationContext()).getBmuService().reportIssue((Resource) params[0], "Damage", carDamaged, null);
			} else {
				retval = true;
			}
			return retval;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the spinner opened by performReportIssue.
			progDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner is closed whenever the screen pauses, even while a task is still running.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "Result code = " + resultCode + " request code = " + requestCode);
		// Outer switch on result, inner on request: call and email end the screen with Damage=true
		// whether OK or canceled, while the picker only acts on OK.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CALL_WEGO:
			case REQUEST_CODE_EMAIL:
				finish(true);
				break;

			case REQUEST_IMAGE_PICKER:
				// The picker must return extras holding the "images" list.
				List<String> imagePaths = data.getExtras().getStringArrayList("images");

				Log.d(LOG_TAG, imagePaths.toString());

				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { PreferencesUtil.getEmailDamageSupport(prefs, currentActivity) });

				List<String> ccAddresses = new ArrayList<String>();
				String userMail = ((WeGoApplication) getApplicationContext()).getBmuService().getUser().getEmailAddress();
				// Copies go by PreferencesUtil.isWeGo: when true only the user's address can be
				// added, when false only the owner's, so the list holds at most one address.
				if (StringUtils.hasText(userMail) && PreferencesUtil.isWeGo(prefs)) {
					ccAddresses.add(userMail);
				}

				String ownerMail = "";
				// Without a booking the owner comes from carResource, so the car must be loaded by
				// now.
				if (selectedBooking != null) {
					ownerMail = selectedBooking.getOwner().getEmailAddress();
				} else {
					ownerMail = carResource.getOwner().getEmailAddress();
				}

				if (StringUtils.hasText(ownerMail) && !PreferencesUtil.isWeGo(prefs)) {
					ccAddresses.add(ownerMail);
				}

				// The CC extra is only set when at least one address qualified.
				if (CollectionUtils.isFilled(ccAddresses)) {
					intent.putExtra(Intent.EXTRA_CC, ccAddresses.toArray(new String[] {}));
				}

				// The subject gets the plate; the body gets name, location, plate and the current
				// time, in that order.
				intent.putExtra(Intent.EXTRA_SUBJECT, String.format(currentActivity.getString(R.string.mail_damage_subject),
						carResource.getLicensePlateNumber()));
				intent.putExtra(Intent.EXTRA_TEXT, String.format(currentActivity.getString(R.string.mail_damage_body), carResource.getName(), carResource.getLocationText(), carResource.getLicensePlateNumber(),
						DateFormatter.convertToString(new GregorianCalendar())));

				// Each chosen path becomes a file Uri, so three paths give three attachments in
				// EXTRA_STREAM.
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (String imagePath : imagePaths) {
					uris.add(Uri.fromFile(new File(imagePath)));
				}

				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

				// The mail client's result comes back as REQUEST_CODE_EMAIL and finishes with
				// Damage=true.
				startActivityForResult(intent, REQUEST_CODE_EMAIL);
				break;
			}
			break;
		case RESULT_CANCELED:
			switch (requestCode) {
			case REQUEST_CALL_WEGO:
			case REQUEST_CODE_EMAIL:
				finish(true);
				break;
			}
			break;

		}
	}
}
