/*
 * Shows the car and time frame that earlier screens put into the shared BookingRequestBuilder
 * request, and lets the user mark the car as a favourite, pick a repeat schedule and a repeat end
 * date, and then submit the booking. The repeat choices live in fields of this activity. They are
 * written back to the shared request only when the reserve button or the Ready menu item is used,
 * and the request is validated at that point. Submission runs through up to two dialogs: an
 * agreement dialog while hasAgreed is false, then a confirmation dialog. Confirming starts
 * CreateBookingTask, which sends the request in the background behind a spinner and opens
 * ReservationList on success.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.ValidationException;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.RepeatSchedule;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.CalendarUtils;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.date.DateFormatter;

/**
 * This class starts a request to add a bookings for a resource.
 */
public class CreateReservation extends DeelautoActivity {
	private static final String LOG_TAG = "CreateReservation";
	/**
	 * Request id passed to showDialog and matched in onCreateDialog to build the repeat end date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 999;

	private SharedPreferences prefs;
	private ProgressDialog progDialog;
	private Activity currentActivity;
	private ImageDownloader imageDownloader;
	private DeelautoPersistencyManager persistencyManager;
	private DialogInterface.OnClickListener reserveConformationDialogClickListener;
	private DialogInterface.OnClickListener agreementDialogClickListener;
	/**
	 * Gates performReservationRequest: while false, the agreement dialog is shown instead of the
	 * confirmation. It is not stored, so it is set again on every onCreate.
	 */
	private boolean hasAgreed;
	private CarResource resource;
	private TimeFrame timeFrame;
	/**
	 * Local working copy of the repeat end date; null means no end date is chosen, and
	 * showRepeatSchedule forces it to null for NoRepeat.
	 */
	private Calendar repeatEndDate;
	private RepeatSchedule repeatSchedule;
	private Button buttonRepeatEnddate;
	private TextView labelRepeatSchedule;
	private TextView labelRepeatEndDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_now);

		// These preferences feed the hasAgreed check, the conditions URL and the one-time calendar
		// question below.
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		currentActivity = this;
		tracker.trackPageView("/CreateReservation");
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_txt_create_booking));
		// Not cancelable, so the user cannot close the spinner while a booking is being sent; it
		// is closed by onPause or by CreateBookingTask.onPostExecute.
		progDialog.setCancelable(false);

		// hasAgreed starts true and becomes false only when
		// PreferencesUtil.isGemeenteAmsterdam(prefs) returns true, which makes the agreement
		// dialog appear first.
		hasAgreed = true;
		if (PreferencesUtil.isGemeenteAmsterdam(prefs)) {
			hasAgreed = false;
		}
		imageDownloader = ((WeGoApplication) getApplicationContext()).getImageDownloader();

		// Use singleton for sharing request parameters between activities.
		persistencyManager = DeelautoPersistencyManager.getInstance(this);
		// All four values come from the same shared request instance; the resource is cast to
		// CarResource, so a resource of another type would throw ClassCastException here.
		resource = (CarResource) BookingRequestBuilder.getInstance().getBookingRequest().getResource();
		repeatSchedule = BookingRequestBuilder.getInstance().getBookingRequest().getRepeatSchedule();
		repeatEndDate = BookingRequestBuilder.getInstance().getBookingRequest().getRepeatEndDate();
		timeFrame = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();

		ImageButton carImageView = (ImageButton) findViewById(R.id.imageCar);
		carImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performShowResource(resource);
			}
		});

		// Without a resource the screen has nothing to show, so setup stops and the activity
		// closes after queueing the message.
		if (resource == null) {
			// if for some reason the resource was not set, the output from request parameters
			// can't be shown.
			AlertDialogManager.displayMessage(currentActivity, getString(R.string.message_car_not_found));
			finish();

		} else {
			imageDownloader.download(resource.getPrimaryPicture(), carImageView);

			TextView aliasLabel = (TextView) findViewById(R.id.labelCarAlias);
			aliasLabel.setText(resource.getName());

			TextView licensePlateLabel = (TextView) findViewById(R.id.labelLicensePlate);
			// The format string receives the license plate first and the colour second.
			licensePlateLabel.setText(String.format(getString(R.string.value_car_license_plate), resource.getLicensePlateNumber(), resource.getColor()));

			TextView seatsLabel = (TextView) findViewById(R.id.labelNrOfSeats);
			seatsLabel.setText("Zitplaatsen " + resource.getNumberOfSeats());

			TextView optionsLabel = (TextView) findViewById(R.id.labelCarOptions);
			optionsLabel.setText(resource.getOptions());

			TextView locationLabel = (TextView) findViewById(R.id.labelCarLocation);
			locationLabel.setText(resource.getLocationText());

			TextView startTimeLabel = (TextView) findViewById(R.id.labelStartTime);
			// From here on timeFrame must be non-null whenever a resource is present, because its
			// start and end dates are formatted directly.
			startTimeLabel.setText(DateFormatter.convertToString(timeFrame.getStartDate(), "dd-MM-yyyy HH:mm"));

			TextView endTimeLabel = (TextView) findViewById(R.id.labelEndTime);
			endTimeLabel.setText(DateFormatter.convertToString(timeFrame.getEndDate(), "dd-MM-yyyy HH:mm"));

			labelRepeatSchedule = (TextView) findViewById(R.id.labelRepeatBooking);
			labelRepeatEndDate = (TextView) findViewById(R.id.labelRepeatEndDate);

			final ImageView imageFavorite = (ImageView) findViewById(R.id.imageFavorite);
			final Button favoriteButton = (Button) findViewById(R.id.buttonFavorite);
			// Sets the initial label and star visibility; the click handler toggles the stored
			// favourite state and then calls this again to redraw.
			showFavoriteButton(resource.getId(), favoriteButton, imageFavorite);
			favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!persistencyManager.isFavoriteCar(resource.getId())) {
						persistencyManager.addFavoriteCar(resource.getId());
					} else {
						persistencyManager.removeFavoriteCar(resource.getId());
					}
					showFavoriteButton(resource.getId(), favoriteButton, imageFavorite);
				}
			});

			final Button repeatButton = (Button) findViewById(R.id.buttonRepeatBooking);
			repeatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseRepeatSchedule();
				}
			});

			buttonRepeatEnddate = (Button) findViewById(R.id.buttonRepeatEndDate);
			buttonRepeatEnddate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity caches a managed dialog after the first onCreateDialog call, so
					// the default start date is worked out only on the first open.
					showDialog(DATE_DIALOG_ID);
				}
			});

			final Button reserveNowButton = (Button) findViewById(R.id.buttonReserveNow);
			reserveNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The local repeat values must be copied into the shared request before
						// validate(), so that validation checks what the user chose on this
						// screen.
						BookingRequestBuilder.getInstance().getBookingRequest().setRepeatSchedule(repeatSchedule);
						BookingRequestBuilder.getInstance().getBookingRequest().setRepeatEndDate(repeatEndDate);
						// check if all parameters met constraints before delivering request.
						BookingRequestBuilder.getInstance().validate();

						performReservationRequest();

						tracker.trackEvent("Clicks", "ReserveNowButton", "clicked", 100);
					} catch (ValidationException e) {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});

			final Button carCalendarButton = (Button) findViewById(R.id.buttonCarCalendar);
			carCalendarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.performShowCarCalendar(currentActivity, resource);
				}
			});

			// Confirmation dialog: Yes sends the booking, and No closes the activity without
			// booking.
			reserveConformationDialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							performReservationRequestNow();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							currentActivity.finish();
							break;
					}
				}
			};

			// Agreement dialog: Yes marks agreement and calls performReservationRequest again,
			// which now shows the confirmation. No closes the activity. The third button opens the
			// conditions page, and the user must press reserve again afterwards.
			agreementDialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							hasAgreed = true;
							performReservationRequest();
							break;

						case DialogInterface.BUTTON_NEUTRAL:
							// No button clicked
							currentActivity.finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// Show button clicked
							performShowAgreement();
							break;
					}
				}
			};

			// Initial render of the repeat controls; this also clears repeatEndDate and disables
			// the end date button when the schedule is NoRepeat.
			showRepeatSchedule();

			// The flag is committed before the calendar chooser opens, so the question is asked
			// only once per installation of these preferences, whatever the user answers.
			boolean hasAskedUseCalendar = prefs.getBoolean("paramAskedUseCalendar", false);
			if (!hasAskedUseCalendar) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("paramAskedUseCalendar", true);
				editor.commit();

				CalendarUtils.chooseCalendar(prefs, currentActivity);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the spinner when the activity leaves the foreground; a running CreateBookingTask
		// continues and cancels it again when it finishes.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * The list shows every RepeatSchedule value as its toString text in enum order, and the tapped
	 * text is turned back into a value with RepeatSchedule.value.
	 */
	private void chooseRepeatSchedule() {
		final List<String> options = new ArrayList<>();
		for (RepeatSchedule rs : RepeatSchedule.values()) {
			options.add(rs.toString());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_repeat_choose_schedule));
		builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				repeatSchedule = RepeatSchedule.value(options.get(item));
				showRepeatSchedule();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps the labels and the end date button in step with repeatSchedule. Any schedule other
	 * than NoRepeat keeps the end date chosen earlier.
	 */
	private void showRepeatSchedule() {
		labelRepeatSchedule.setText(repeatSchedule.toString());
		if (RepeatSchedule.NoRepeat.equals(repeatSchedule)) {
			repeatEndDate = null;
		}
		// With no end date the label is left empty rather than showing a placeholder.
		labelRepeatEndDate.setText(repeatEndDate != null ? DateFormatter.convertToString(repeatEndDate, "dd MMM yyyy") : "");
		buttonRepeatEnddate.setEnabled(!RepeatSchedule.NoRepeat.equals(repeatSchedule));
	}

	/**
	 * The button text and the visibility of the star image both follow the stored favourite state;
	 * INVISIBLE keeps the layout space of the star.
	 */
	private void showFavoriteButton(int resourceId, Button button, ImageView imageView) {
		if (persistencyManager.isFavoriteCar(resourceId)) {
			button.setText(R.string.button_remove_favorite);
			imageView.setVisibility(View.VISIBLE);
		} else {
			button.setText(R.string.button_add_favorite);
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens WebActivity on the conditions URL taken from preferences, passed under the key
	 * PARAM_WEB_URL.
	 */
	private void performShowAgreement() {
		Bundle params = new Bundle();
		params.putString("PARAM_WEB_URL", PreferencesUtil.getConditionsUrl(prefs));

		Intent newIntent = new Intent(this, WebActivity.class);
		newIntent.putExtras(params);
		startActivity(newIntent);
	}

	/**
	 * Opens the car detail screen, passing only the resource id under the key resourceId.
	 */
	private void performShowResource(CarResource resource) {
		Bundle params = new Bundle();
		params.putInt("resourceId", resource.getId());

		Intent newIntent = new Intent(this, CarResourceActivity.class);
		newIntent.putExtras(params);
		startActivity(newIntent);
	}

	private void performReservationRequest() {
		// At first call, check if user has agreed to conditions.
		// If not, show this to the user
		// If so, turn on hasAgreed and do a second call.
		// The second call, ask if user want's to finish reservation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (!hasAgreed) {
			// Not cancelable, so the back key cannot close this dialog; one of the three buttons
			// must be chosen.
			builder.setMessage(getString(R.string.dialog_reservation_agreement)).setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_answer_yes), agreementDialogClickListener)
					.setNeutralButton(getString(R.string.dialog_answer_no), agreementDialogClickListener)
					.setNegativeButton(getString(R.string.dialog_reservation_button_show_agreement), agreementDialogClickListener)
					.show();
		} else {
			builder.setMessage(getString(R.string.dialog_reservation_confirmation)).setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_answer_yes), reserveConformationDialogClickListener)
					.setNegativeButton(getString(R.string.dialog_answer_no), reserveConformationDialogClickListener)
					.show();
		}
	}

	private void performReservationRequestNow() {
		// The spinner is shown before the task starts, and the task receives the shared request
		// instance itself rather than a separate copy.
		progDialog.show();

		CreateBookingTask task = new CreateBookingTask();
		task.execute(BookingRequestBuilder.getInstance().getBookingRequest());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ready_menu, menu);
		return true;
	}

	/**
	 * The Ready item repeats the reserve button's steps. It returns true even when validation
	 * fails, because the item was handled and the toast explains why.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		if (item.getItemId() == R.id.menuItemReady) {
			try {
				BookingRequestBuilder.getInstance().getBookingRequest().setRepeatSchedule(repeatSchedule);
				BookingRequestBuilder.getInstance().getBookingRequest().setRepeatEndDate(repeatEndDate);
				// check if all parameters met constraints before delivering request.
				BookingRequestBuilder.getInstance().validate();

				performReservationRequest();

				tracker.trackEvent("Clicks", "ReserveNowButton", "clicked", 100);
			} catch (ValidationException e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
			retval = true;
		} else {
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}

	/**
	 * The picked day keeps the time of day of the booking's end. For example, with an end on day
	 * 10 at 18:00, picking day 9 is before the end and is rejected with a toast, while picking day
	 * 10 itself is accepted because it is equal, not before.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// selectedMonth is zero-based, as in Calendar, so this log shows January as 0.
			Log.d(LOG_TAG, selectedYear + "-" + selectedMonth + "-" + selectedDay);
			Calendar endDate = (Calendar) timeFrame.getEndDate().clone();
			endDate.set(Calendar.YEAR, selectedYear);
			endDate.set(Calendar.MONTH, selectedMonth);
			endDate.set(Calendar.DAY_OF_MONTH, selectedDay);
			if (endDate.before(timeFrame.getEndDate())) {
				Toast.makeText(getApplicationContext(), String.format(currentActivity.getString(R.string.message_invalid_repeat_end_date),
						DateFormatter.convertToString(timeFrame.getEndDate(), "dd MMM yyyy")), Toast.LENGTH_LONG).show();
			} else {
				repeatEndDate = endDate;
			}

			// Redraws in both cases, so after a rejected pick the label still shows the previously
			// kept end date.
			showRepeatSchedule();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DATE_DIALOG_ID return null.
		Dialog dialog = null;

		switch (id) {
			case DATE_DIALOG_ID:
				// start the picker at the repeat end date, or at the end date plus one repeat interval
				Calendar pickerDate = repeatEndDate;
				if (repeatEndDate == null) {
					pickerDate = (Calendar) timeFrame.getEndDate().clone();
					switch (repeatSchedule) {
						case Daily:
							pickerDate.add(Calendar.DAY_OF_MONTH, 1);
							break;
						case Weekly:
							pickerDate.add(Calendar.DAY_OF_MONTH, 7);
							break;
						case BiWeekly:
							pickerDate.add(Calendar.DAY_OF_MONTH, 14);
							break;
						case Monthly:
							pickerDate.add(Calendar.MONTH, 1);
							break;
					}
				}
				dialog = new DatePickerDialog(this, datePickerListener, pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
		}
		return dialog;
	}

	/**
	 * Sends the booking off the UI thread; onPostExecute runs back on the UI thread, where it can
	 * touch the dialog and start activities.
	 */
	private class CreateBookingTask extends AsyncTask<BookingRequest, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(BookingRequest... params) {
			// Only the first request is used; the Boolean result of the service call decides
			// success.
			return ((WeGoApplication) getApplicationContext()).getBmuService().createBooking(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progDialog != null) {
				progDialog.cancel();
			}
			// A null or false result only closes the spinner: no message is shown and the user
			// stays on this screen.
			if (result != null && result) {
				Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_booking_added_succesfully), Toast.LENGTH_LONG).show();

				// On success ReservationList is opened on top of this activity, which is not
				// finished here.
				startActivity(new Intent(currentActivity, ReservationList.class));
			}
		}
	}
}
