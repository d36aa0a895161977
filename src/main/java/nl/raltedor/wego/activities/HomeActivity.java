/*
 * Home screen for drivers and car owners. It shows the current booking or the owner's car and runs
 * the open and close flows for that car. GetCurrentBookingTask fetches the ride in the background,
 * stores it in currentRide, and showActualRide rebuilds the views from it; a Timer started in
 * onResume repeats this every 90 seconds. Opening a car moves through several steps: type of use,
 * then the damage check (for a result), then doOpen, then EndOpenCarTask, then
 * performPostQuestions (odometer for a result, then cleaning). Closing runs a close or check-in
 * task and refreshes after 6 seconds. currentRide, currentCar and the two process flags survive
 * recreation through onSaveInstanceState and onCreate.
 */
package nl.raltedor.wego.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.activities.views.CustomButton;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.DamageCarType;
import nl.raltedor.wego.model.Resource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.model.User;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.DateUtils;
import nl.raltedor.wego.util.GeoUtil;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PersistenceUtil;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public class HomeActivity extends DeelautoActivity {

	private static final String LOG_TAG = "HomeActivity";

	/**
	 * The key is the class's toString plus a suffix, for example "class
	 * nl.raltedor.wego.activities.HomeActivity.currentRide". Renaming or moving the class changes
	 * every key, and values saved under the old keys are no longer found.
	 */
	private static final String PERSISTENCE_KEY_CURRENT_RIDE = String.valueOf(HomeActivity.class)
				+ ".currentRide";

	private static final String PERSISTENCE_KEY_CURRENT_CAR = String.valueOf(HomeActivity.class) + ".currentCar";

	/**
	 * Unlike the ride and car keys, this key and the odometer key name Bundle entries written in
	 * onSaveInstanceState and read back in onCreate, not PersistenceUtil entries.
	 */
	private static final String PERSISTENCE_KEY_HAS_CLEAN_PROCESS_PASSED = String.valueOf(HomeActivity.class)
			+ ".hasCleanProcessPassed";

	private static final String PERSISTENCE_KEY_HAS_ODO_PROCESS_PASSED = String.valueOf(HomeActivity.class)
			+ ".hasOdoProcessPassed";

	/**
	 * Milliseconds: onResume refreshes the booking every 90 seconds, starting 1 second after
	 * resume.
	 */
	private static final int REFRESH_INTERVAL = 90000;
	private static final int DELAY = 1000;

	/**
	 * The spinner for opening is closed and the booking refreshed 3000 ms after the request;
	 * closing waits twice as long, 6000 ms.
	 */
	private static final int DIALOG_INTERVAL_OPEN_CAR = 3000;
	private static final int DIALOG_INTERVAL_CLOSE_CAR = DIALOG_INTERVAL_OPEN_CAR * 2;

	/**
	 * These codes tell the two results apart in onActivityResult, so they must stay different.
	 */
	private static final int REQUEST_CODE_DAMAGE = 1232637;
	private static final int REQUEST_CODE_ODO = 2123337;

	/**
	 * This activity as a Context, for anonymous listeners and inner tasks where "this" would name
	 * the inner object.
	 */
	private Context currentActivity;

	private LocationManager locationManager;
	private TextView extendRide;
	private Button compassButton;
	private Button adversity;

	private ProgressDialog progDialog;

	/**
	 * Starts true so the cleaning question is skipped. Only performShowDamage clears it, for an
	 * accepted ride, and picking a cleaning option sets it again.
	 */
	private boolean hasCleanProcessPassed = true;

	/**
	 * Becomes true only when OdometerActivity returns RESULT_OK; while false, performPostQuestions
	 * asks for the odometer before cleaning.
	 */
	private boolean hasOdoProcessPassed;

	/**
	 * Loads the owner's cars off the UI thread and writes the first car's name into the given
	 * view. If CollectionUtils.isFilled rejects the list, the view keeps its old text.
	 */
	private class ShowCarNameTask extends AsyncTask<String, Void, List<CarResource>> {

		TextView aliasView;

		public ShowCarNameTask(TextView aliasView) {
			super();
			this.aliasView = aliasView;
		}

		@Override
		protected List<CarResource> doInBackground(String... urls) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().getCarsOwner();
		}

		protected void onPostExecute(List<CarResource> result) {
			if (CollectionUtils.isFilled(result)) {
				aliasView.setText(result.get(0).getName());
			}
		}
	}

	/**
	 * Writes the start of the first availability booking of the owner, formatted as day, short
	 * month and 24-hour time, into the given view. The view is cleared by the caller first, so it
	 * stays empty when nothing comes back.
	 */
	private class ShowAvailabilityCarTask extends AsyncTask<Integer, Void, List<Booking>> {

		TextView availabilityView;

		public ShowAvailabilityCarTask(TextView availabilityView) {
			super();
			this.availabilityView = availabilityView;
		}

		@Override
		protected List<Booking> doInBackground(Integer... urls) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().getAvailabilityOwner();
		}

		@Override
		protected void onPostExecute(List<Booking> result) {
			if (CollectionUtils.isFilled(result)) {
				availabilityView.setText(DateFormatter.convertToString(result.get(0).getActual()
						.getStartDate(), "dd MMM HH:mm"));
			}
		}
	}

	/**
	 * The refresh path, used by the refresh button, RefreshTask and EndOpenCarTask. The error
	 * field carries a WeGoException from the background thread to onPostExecute. There it leads to
	 * a toast and a logout instead of a view update.
	 */
	private class GetCurrentBookingTask extends AsyncTask<Integer, Integer, Booking> {

		private WeGoException error;

		@Override
		protected Booking doInBackground(Integer... params) {
			Booking currentRide;
			try {
				error = null;
				currentRide = ((WeGoApplication) getApplicationContext()).getBmuService()
						.getCurrentRide();
			} catch (WeGoException e) {
				currentRide = null;
				error = e;
			}

			return currentRide;
		}

		@Override
		protected void onPostExecute(Booking result) {
			if (error != null) {
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				performLogout();
			} else {
				// A null result is stored too, so an ended ride clears the ride views.
				// BookingSelector, however, is only updated for a non-null ride and keeps the last
				// one.
				currentRide = result;
				if (result != null) {
					BookingSelector.getInstance().setSelectedBooking(result);
				}
				showActualRide();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		currentActivity = this;

		// Reset before the optional restore below, so a fresh start always asks for the odometer
		// when the ride needs it.
		hasOdoProcessPassed = false;

		// A non-null Bundle means the activity is being recreated. Ride and car come from
		// PersistenceUtil, and a failure there is broadcast and logged, leaving them null. The two
		// flags come from the Bundle, where getBoolean gives false for a missing key.
		if (savedInstanceState != null) {
			// I was swapped out, latest state available, simply reload
			try {
				currentRide = (Booking) PersistenceUtil.reload(currentActivity,
						PERSISTENCE_KEY_CURRENT_RIDE);
				currentCar = (CarResource) PersistenceUtil.reload(currentActivity,
						PERSISTENCE_KEY_CURRENT_CAR);
			} catch (Exception e) {
				IntentUtil.broadcast(currentActivity, e.getMessage());
				Log.e(LOG_TAG, e.getMessage(), e);
			}
			hasCleanProcessPassed = savedInstanceState
					.getBoolean(PERSISTENCE_KEY_HAS_CLEAN_PROCESS_PASSED);
			hasOdoProcessPassed = savedInstanceState
					.getBoolean(PERSISTENCE_KEY_HAS_ODO_PROCESS_PASSED);
		}

		// Must be set before the PreferencesUtil calls below, which all read from these
		// preferences.
		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		tracker.trackPageView("/HomeActivity");

		// One spinner is shared by every flow; each flow sets its own message before show().
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		imageDownloader = ((WeGoApplication) getApplicationContext()).getImageDownloader();

		CustomButton buttonSearch = (CustomButton) findViewById(R.id.buttonSearch);
		// The search button exists only in WeGoDirect mode.
		buttonSearch.setVisibility(PreferencesUtil.isUsingWeGoDirect(prefs) ? View.VISIBLE
				: View.GONE);
		buttonSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(currentActivity, CurrentLocation.class);
				startActivity(newIntent);
			}
		});

		CustomButton buttonVideo = (CustomButton) findViewById(R.id.buttonVideo);
		// The video button is shown only when an instruction movie URL is configured.
		buttonVideo.setVisibility(StringUtils.hasText(PreferencesUtil
				.getUrlInstructionMovie(prefs)) ? View.VISIBLE : View.GONE);
		buttonVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showVideo();
			}
		});

		Button fuelHelp = (Button) findViewById(R.id.buttonbenzineinfo);
		fuelHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {

				Intent newIntent = new Intent(currentActivity, GazStationsAvitivity.class);
				startActivity(newIntent);
			}

		});

		Button openCar = (Button) findViewById(R.id.buttonOpen);
		openCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				performOpenCar();
			}

		});

		// In WeGoDirect mode a dialog asks whether the car may be used by others. Yes closes with
		// isFinished true, no with false; outside that mode the car closes with false and no
		// question.
		Button closeCar = (Button) findViewById(R.id.buttonSluiten);
		closeCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				if (PreferencesUtil.isUsingWeGoDirect(prefs)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
					builder.setTitle(R.string.dialog_title_close)
							.setMessage(R.string.dialog_car_available_others).setCancelable(false)
							.setPositiveButton(R.string.dialog_answer_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog,
												final int which) {
											performCloseCar(true);
										}
									})
							.setNegativeButton(R.string.dialog_answer_no,
									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
											performCloseCar(false);
										}
									}).show();
				} else {
					performCloseCar(false);
				}
			}

		});

		View carDetails = findViewById(R.id.buttonAutoinfo);
		carDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				performShowResource();
			}
		});
		// The car image opens the same details screen as the info button.
		carDetails = findViewById(R.id.imageViewCurrentCar);
		carDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				performShowResource();
			}
		});

		extendRide = (TextView) findViewById(R.id.textViewVerlengen);
		extendRide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				if (currentRide != null)
					startActualRideView();
			}
		});

		TextView updateAvailability = (TextView) findViewById(R.id.textViewBeschikbaarheidWijzigen);
		updateAvailability.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				// Changing availability is possible during a ride or for an owner without one.
				if (currentRide != null || getCurrentUser().isOwner())
					startNewReservation();
			}
		});

		// With a ride, damage is reported for the ride's car. An owner without a ride reports for
		// the first owned car, which is also put into BookingRequestBuilder. An owner with no cars
		// gets no reaction, and anyone else gets the no-ride toast.
		adversity = (Button) findViewById(R.id.buttonPechofSchade);
		adversity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				if (currentRide != null)
					startDamageView(currentRide.getResourceId());
				else if (getCurrentUser().isOwner()) {
					List<CarResource> cars = ((WeGoApplication) getApplicationContext())
							.getBmuService().getCarsOwner();
					if (cars.size() >= 1) {
						BookingRequestBuilder.getInstance().setResource(cars.get(0));
						startDamageView(cars.get(0).getId());
					}

				} else
					showNoCurrentRide();
			}
		});

		Button refresh = (Button) findViewById(R.id.buttonRefresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				performGetCurrentRide();
			}

		});

		compassButton = (Button) findViewById(R.id.buttonCompass);
		compassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				navigateToCar();
			}
		});

		// The layout may lack this button, hence the null check. Without telephony it becomes
		// INVISIBLE, keeping its space, and ACTION_CALL dials the service number at once.
		Button callWegoButton = (Button) findViewById(R.id.buttonCallWego);
		if (callWegoButton != null) {
			callWegoButton.setVisibility(getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TELEPHONY) ? View.VISIBLE : View.INVISIBLE);
			callWegoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					String uri = "tel:"
							+ PreferencesUtil.getServicePhoneNumber(prefs, currentActivity);
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}
			});
		}

		// Ask the user to activate GPS
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the user is sent to the location settings, but this screen still finishes
		// setting up.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, getString(R.string.message_activate_gps), Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		}
		progDialog.setMessage(getString(R.string.spinner_retreiving_actual_rides));

		// Only the positive button plays the video; the other buttons just close the dialog.
		showVideoDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					showVideo();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
				}
			}
		};
		// Ask the user to view the video
		if (StringUtils.hasText(PreferencesUtil.getUrlInstructionMovie(prefs))
				&& !StringUtils.hasText(prefs
						.getString("PARAM_QUESTION_INSTRUCTION_VIDEO", null))) {
			// Any text under this key marks the video question as asked. It is written before the
			// dialog appears, so the question is offered once even if the user leaves before it
			// shows.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PARAM_QUESTION_INSTRUCTION_VIDEO", "xxx");
			editor.commit();

			// The question appears 2500 ms after start, through ShowVideoTask.
			Timer timer = new Timer();
			TimerTask showVideoTask = new ShowVideoTask();
			timer.schedule(showVideoTask, 2500);
		}

	}

	/**
	 * Assigned in onCreate before the timer is scheduled, so it is set by the time ShowVideoTask
	 * builds the dialog.
	 */
	private DialogInterface.OnClickListener showVideoDialogClickListener;

	/**
	 * Runs on the Timer thread, which may not touch views. It therefore hands the dialog to the UI
	 * thread through runOnUiThread.
	 */
	private class ShowVideoTask extends TimerTask {

		@Override
		public void run() {
			Thread showQuestion = new Thread() {
				@Override
				public void run() {
					HomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							builder.setMessage(HomeActivity.this.getString(R.string.dialog_show_video))
									.setCancelable(false)
									.setPositiveButton(
											HomeActivity.this.getString(R.string.dialog_answer_yes),
											showVideoDialogClickListener)
									.setNegativeButton(
											HomeActivity.this.getString(R.string.dialog_answer_no),
											showVideoDialogClickListener).show();
						}

					});
				}

			};
			showQuestion.start();
		}
	}

	/**
	 * Opens the movie URL with ACTION_VIEW, leaving playback to whichever app handles that URL.
	 */
	private void showVideo() {
		String url = PreferencesUtil.getUrlInstructionMovie(prefs);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Ride and car are stored through PersistenceUtil under the class-based keys, while the flags
	 * go into the Bundle; onCreate reads both back in the same split.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			PersistenceUtil.persist(currentRide, currentActivity, PERSISTENCE_KEY_CURRENT_RIDE);
			PersistenceUtil.persist(currentCar, currentActivity, PERSISTENCE_KEY_CURRENT_CAR);
		} catch (Exception e) {
			IntentUtil.broadcast(currentActivity, e.getMessage());
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		outState.putBoolean(PERSISTENCE_KEY_HAS_CLEAN_PROCESS_PASSED, hasCleanProcessPassed);
		outState.putBoolean(PERSISTENCE_KEY_HAS_ODO_PROCESS_PASSED, hasOdoProcessPassed);
	}

	/**
	 * Hides the driver ride view as well as showing the toast, so stale ride details do not stay
	 * on screen.
	 */
	private void showNoCurrentRide() {
		findViewById(R.id.viewCurrentRideDriver).setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(),
				currentActivity.getString(R.string.message_no_actual_ride_found), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Starts DamageActivity without waiting for a result, unlike performShowDamage, so nothing is
	 * opened afterwards.
	 */
	private void startDamageView(int resourceId) {
		Bundle params = new Bundle();
		params.putInt("resourceId", resourceId);
		Intent newIntent = new Intent(this, DamageActivity.class);
		newIntent.putExtras(params);
		startActivity(newIntent);
	}

	/**
	 * Requires a non-null currentRide; its only caller checks that first.
	 */
	private void startActualRideView() {
		Bundle params = new Bundle();
		params.putInt("bookingId", currentRide.getBookingId());
		Intent newIntent = new Intent(this, ActualRideActivity.class);
		newIntent.putExtras(params);
		startActivity(newIntent);
	}

	/**
	 * Drivers get the normal reservation screen, and everyone else the own-car reservation screen.
	 */
	private void startNewReservation() {
		if (getCurrentUser().isDriver()) {
			startActivity(new Intent(this, NewReservation.class));
		} else {
			startActivity(new Intent(this, NewOwnReservation.class));
		}
	}

	/**
	 * The spinner opened here is closed in the task's onPostExecute.
	 */
	private void navigateToCar() {
		progDialog.setMessage(getString(R.string.spinner_retreiving_last_known_location));
		progDialog.show();

		@SuppressWarnings("unchecked")
		NavigateToLastKnownLocationTask task = new NavigateToLastKnownLocationTask();
		task.execute();
	}

	/**
	 * Finds where the ride's car is. For a driver it takes the location carried on the ride's
	 * resource; otherwise it asks the service for the car's last known location. With no ride the
	 * result is null and a toast follows.
	 */
	private class NavigateToLastKnownLocationTask extends
			AsyncTask<Integer, Integer, nl.raltedor.wego.model.Location> {

		private String carName;
		private String licencePlate;

		@Override
		protected nl.raltedor.wego.model.Location doInBackground(Integer... params) {
			nl.raltedor.wego.model.Location location = null;
			if (currentRide != null) {
				carName = currentRide.getResource().getName();
				licencePlate = ((CarResource) currentRide.getResource()).getLicensePlateNumber();
				if (getCurrentUser().isDriver()) {
					location = currentRide.getResource().getActualLocation();
				} else {
					location = ((WeGoApplication) getApplicationContext()).getBmuService()
							.getLastKnownLocationCar(currentRide.getResource());
				}
			}
			return location;
		}

		@Override
		protected void onPostExecute(nl.raltedor.wego.model.Location result) {
			progDialog.cancel();
			if (result != null) {
				nl.raltedor.wego.model.Location currentLocation = getCurrentLocation();
				// Builds a geo URI from the user's position and the car's position. For example, a
				// user at 52.1,5.1 and a car at 52.09,5.12 give "geo:52.1,5.1?q=52.09,5.12 (plate,
				// name)", labelled with the licence plate and car name.
				String uri = "geo:" + currentLocation.getLatitude() + ","
						+ currentLocation.getLongitude() + "?q=" + result.getLatitude() + ","
						+ result.getLongitude() + " (" + licencePlate + ", " + carName + ")";
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
			} else {
				Toast.makeText(getApplicationContext(),
						currentActivity.getString(R.string.message_no_last_known_location),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows one of three states. With a ride and a driver, it shows ride times and a progress bar.
	 * With a ride and another user, it shows the owner view with an own-use message and the end
	 * time. With no ride and an owner, it shows the owner view with a rental message and
	 * availability from the service; any other user keeps the no-ride view.
	 */
	private void showActualRide() {
		// Every ride view is hidden first (the no-ride view shown) and then only the one that
		// matches the current state is shown. Without this reset, views from an earlier state
		// would stay visible after a refresh.
		findViewById(R.id.imageNoActualRide).setVisibility(View.INVISIBLE);
		View noActualRide = findViewById(R.id.relativeLayoutNoActualRide);
		noActualRide.setVisibility(View.VISIBLE);
		findViewById(R.id.viewCurrentRideDriver).setVisibility(View.GONE);
		findViewById(R.id.viewCurrentRideOwner).setVisibility(View.GONE);
		compassButton.setVisibility(View.GONE);
		adversity.setVisibility(View.GONE);
		extendRide.setVisibility(View.VISIBLE);

		if (currentRide != null) {

			compassButton.setVisibility(View.VISIBLE);
			adversity.setVisibility(View.VISIBLE);

			if (getCurrentUser().isDriver()) {
				ImageView carImageView = (ImageView) findViewById(R.id.imageViewCurrentCar);
				imageDownloader
						.download(currentRide.getResource().getThumbnail(), carImageView);

				findViewById(R.id.viewCurrentRideDriver).setVisibility(View.VISIBLE);
				noActualRide.setVisibility(View.GONE);
				TextView startTime = (TextView) findViewById(R.id.textViewRitBeginTijd);
				TextView endTime = (TextView) findViewById(R.id.textViewRitEindTijd);

				TimeFrame timeFrame = currentRide.getActual();
				startTime.setText(DateFormatter.convertToString(timeFrame.getStartDate(),
						"dd MMM HH:mm"));
				endTime.setText(DateFormatter.convertToString(timeFrame.getEndDate(),
						"dd MMM HH:mm"));
				TextView carName = (TextView) findViewById(R.id.textViewCurrentCar);
				carName.setText(currentRide.getResource().getName());

				// The bar counts minutes. For example, a ride from 10:00 to 12:00 gives a max of
				// 120, and at 10:45 the progress is 45.
				ProgressBar timeLeft = (ProgressBar) findViewById(R.id.progressBarTimeLeft);
				timeLeft.setMax(DateUtils.minutesBetween(timeFrame.getStartDate(),
						timeFrame.getEndDate()));
				timeLeft.setProgress(DateUtils.minutesBetween(timeFrame.getStartDate(),
						new GregorianCalendar()));

				// In WeGoDirect mode the end field gets the start time, the start field shows the
				// checked-in text, the bar is full and extending is hidden.
				if (PreferencesUtil.isUsingWeGoDirect(prefs)) {
					endTime.setText(startTime.getText());
					timeLeft.setProgress(timeLeft.getMax());
					startTime.setText(getString(R.string.value_checked_in));
					extendRide.setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.viewCurrentRideOwner).setVisibility(View.VISIBLE);
				noActualRide.setVisibility(View.GONE);
				ShowCarNameTask task = new ShowCarNameTask(
						(TextView) findViewById(R.id.textViewCurrentcarverhuur));
				task.execute();
				TextView ownerMessage = (TextView) findViewById(R.id.textViewAutoBeschikbaarheid);
				ownerMessage.setText(getString(R.string.message_owner_car_available_self));

				TextView beschikbaarheid = (TextView) findViewById(R.id.textViewTijdBeschikbaarheid);
				beschikbaarheid.setText(DateFormatter.convertToString(
						currentRide.getActual().getEndDate(), "dd MMM HH:mm"));
			}

		} else if (getCurrentUser() != null && getCurrentUser().isOwner()) {

			Log.e(LOG_TAG, "Owner has no reservation on his own car");
			ShowCarNameTask task = new ShowCarNameTask(
					(TextView) findViewById(R.id.textViewCurrentcarverhuur));
			task.execute();

			findViewById(R.id.viewCurrentRideOwner).setVisibility(View.VISIBLE);
			noActualRide.setVisibility(View.GONE);
			TextView ownerMessage = (TextView) findViewById(R.id.textViewAutoBeschikbaarheid);
			ownerMessage.setText(getString(R.string.message_owner_car_available_rent));

			TextView beschikbaarheid = (TextView) findViewById(R.id.textViewTijdBeschikbaarheid);
			// Cleared before the asynchronous fill, so an old value never stays when the service
			// returns no availability.
			beschikbaarheid.setText("");
			ShowAvailabilityCarTask showAvailabilityCarTask = new ShowAvailabilityCarTask(
					beschikbaarheid);
			// The background step reads no parameters, so the single null argument is not used.
			showAvailabilityCarTask.execute(new Integer[] { null });

		}

	}

	/**
	 * Runs on the Timer thread when the close interval has passed, and only closes the spinner.
	 */
	private class CancelDialogTask extends TimerTask {

		@Override
		public void run() {
			progDialog.cancel();
		}
	}

	/**
	 * The Handler is created with this task, which doOpen builds on the UI thread, so it runs
	 * dispatchMessage on that thread. There the refresh task and the post questions can be started
	 * safely, since timer threads may not touch the UI.
	 */
	private class EndOpenCarTask extends TimerTask {

		@Override
		public void run() {
			progDialog.cancel();
			updateUI.sendEmptyMessage(0);
		}

		private Handler updateUI = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void dispatchMessage(Message msg) {
				// Every message, whatever its content, triggers a refresh and then the odometer or
				// cleaning questions.
				super.dispatchMessage(msg);
				GetCurrentBookingTask task = new GetCurrentBookingTask();
				task.execute();
				performPostQuestions();
			};

		};
	}

	/**
	 * Refreshes the booking from the timer started in onResume and after a close.
	 */
	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			@SuppressWarnings("unchecked")
			GetCurrentBookingTask task = new GetCurrentBookingTask();
			task.execute();
		}
	}

	/**
	 * A driver without a ride stops here; owners go on with their own car. The type-of-use dialog
	 * is shown only when that preference is relevant and the ride is accepted; otherwise the flow
	 * goes straight to the damage step.
	 */
	private void performOpenCar() {
		if (currentRide == null && getCurrentUser().isDriver()) {
			showNoCurrentRide();
			return;
		}

		if (getCar() != null) {
			final List<String> typesOfUse = PreferencesUtil.getTypesOfUse(prefs);
			AlertDialog.Builder typeOfUseBuilder = new AlertDialog.Builder(this);
			typeOfUseBuilder.setTitle(getString(R.string.dialog_title_type_of_use));
			typeOfUseBuilder.setCancelable(false);
			typeOfUseBuilder.setInverseBackgroundForced(true);
			// Labels are looked up by resource name in list order, so the clicked index maps back
			// to the same type key; clicking the second label stores the second key as usage.
			String[] buttonText = new String[typesOfUse.size()];
			for (int i = 0; i < typesOfUse.size(); i++) {
				buttonText[i] = StringUtils.getStringResourceByName(this, typesOfUse.get(i));
			}
			typeOfUseBuilder.setItems(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(LOG_TAG, "types of use = " + String.valueOf(typesOfUse));
					currentRide.setUsage(typesOfUse.get(which));
					performShowDamage();
				}
			});
			AlertDialog typeOfUseAlert = typeOfUseBuilder.create();

			if (PreferencesUtil.isTypeOfUseRelevant(prefs)
					&& currentRide != null
					&& currentRide.getStatus() == BookingStatus.accepted)
				typeOfUseAlert.show();
			else
				performShowDamage();
		} else {
			Toast.makeText(getApplicationContext(),
					currentActivity.getString(R.string.message_no_car_found), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * For an accepted ride, the cleaning flag is cleared and DamageActivity is started for a
	 * result; doOpen then waits for onActivityResult. Any other state opens the car at once.
	 */
	private void performShowDamage() {

		// Check for previous damage
		if (currentRide != null && currentRide.getStatus() == BookingStatus.accepted) {
			hasCleanProcessPassed = false;
			Intent damageIntent = new Intent(this, DamageActivity.class);
			Bundle params = new Bundle();
			params.putInt("resourceId", getCar().getId());
			damageIntent.putExtras(params);
			startActivityForResult(damageIntent, REQUEST_CODE_DAMAGE);
		} else {
			doOpen();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Damage check result: the "Damage" extra sets the ride's damage type and the car is
		// opened. If DamageActivity returns without RESULT_OK, the car is not opened. A confirmed
		// odometer sets its flag and continues with the next post question.
		if (requestCode == REQUEST_CODE_DAMAGE && resultCode == RESULT_OK) {

			// Record on the ride whether new damage was reported
			boolean hasNewDamage = data.getExtras().getBoolean("Damage");
			if (currentRide != null) {
				currentRide.setDamageCarType(hasNewDamage ? DamageCarType.NewDamage
						: DamageCarType.NoDamage);
			}

			doOpen();

		} else if (requestCode == REQUEST_CODE_ODO && resultCode == RESULT_OK) {

			hasOdoProcessPassed = true;
			performPostQuestions();
		}
	}

	/**
	 * Drivers open through their booking, others check out the car. EndOpenCarTask fires after
	 * 3000 ms whatever the outcome, closing the spinner and refreshing.
	 */
	private void doOpen() {
		// proceed to open car
		if (getCar() != null) {
			if (getCurrentUser().isDriver())
				progDialog.setMessage(getString(R.string.spinner_message_open));
			else
				progDialog.setMessage(getString(R.string.spinner_message_checkout));
			progDialog.show();

			if (getCurrentUser().isDriver()) {
				OpenCarTask task = new OpenCarTask();
				task.execute(currentRide);

			} else {
				CheckOutCarTask task = new CheckOutCarTask();
				task.execute(getCar());
			}

			Timer timer = new Timer();
			TimerTask cancelTask = new EndOpenCarTask();
			timer.schedule(cancelTask, DIALOG_INTERVAL_OPEN_CAR);
		}

	}

	/**
	 * Owner check-in: the service closes the car at the current location, and a false result shows
	 * a toast.
	 */
	private class CheckInCarTask extends AsyncTask<CarResource, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(CarResource... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().closeCar(
					params[0], getCurrentLocation());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplicationContext(),
						currentActivity.getString(R.string.message_could_not_close_car),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Owner check-out: the service opens the car at the current location, and a false result shows
	 * a toast.
	 */
	private class CheckOutCarTask extends AsyncTask<CarResource, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(CarResource... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().openCar(
					params[0], getCurrentLocation());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplicationContext(),
						currentActivity.getString(R.string.message_could_not_open_car),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Driver open: the service opens the car for the booking at the current location, and a false
	 * result shows a toast.
	 */
	private class OpenCarTask extends AsyncTask<Booking, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Booking... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().openCar(
					params[0], getCurrentLocation());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result)
				Toast.makeText(getApplicationContext(),
						currentActivity.getString(R.string.message_could_not_open_car),
						Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * A driver's spinner text depends on isFinished, then on WeGoDirect mode. Owners check in the
	 * car, and all other users close through their ride with isFinished. One Timer runs both
	 * follow-ups 6000 ms later: closing the spinner and refreshing the booking.
	 */
	private void performCloseCar(boolean isFinished) {
		if (currentRide == null && getCurrentUser().isDriver()) {
			showNoCurrentRide();
			return;
		}

		if (getCurrentUser().isDriver()) {
			progDialog
					.setMessage(isFinished ? getString(R.string.spinner_message_close_finished)
							: PreferencesUtil.isUsingWeGoDirect(prefs) ? getString(R.string.spinner_message_close_direct)
									: getString(R.string.spinner_message_close));

		} else {
			progDialog.setMessage(getString(R.string.spinner_message_checkin));

		}

		progDialog.show();

		if (getCurrentUser().isOwner()) {
			CheckInCarTask task = new CheckInCarTask();
			task.execute(getCar());

		} else {
			CloseCarTask task = new CloseCarTask();
			task.execute(currentRide, isFinished);
		}

		Timer timer = new Timer();
		TimerTask cancelTask = new CancelDialogTask();
		timer.schedule(cancelTask, DIALOG_INTERVAL_CLOSE_CAR);

		TimerTask refreshTasks = new RefreshTask();
		timer.schedule(refreshTasks, DIALOG_INTERVAL_CLOSE_CAR);
	}

	/**
	 * Parameters are positional: the booking first, then a Boolean for isFinished, matching
	 * execute(currentRide, isFinished).
	 */
	private class CloseCarTask extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			Booking booking = (Booking) params[0];
			Boolean isFinished = (Boolean) params[1];
			return ((WeGoApplication) getApplicationContext()).getBmuService()
					.closeCar(booking, getCurrentLocation(), isFinished.booleanValue());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplicationContext(),
						currentActivity.getString(R.string.message_could_not_close_car),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Manual refresh from the refresh button.
	 */
	private void performGetCurrentRide() {
		@SuppressWarnings("unchecked")
		GetCurrentBookingTask task = new GetCurrentBookingTask();
		task.execute();
	}

	/**
	 * After the service logout, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
	 * removes activities above an existing LoginActivity in the task.
	 */
	private void performLogout() {
		((WeGoApplication) getApplicationContext()).getBmuService().logout();

		Intent homeIntent = new Intent(currentActivity, LoginActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}

	/**
	 * Picks the best provider for fine accuracy at low power, including disabled ones (false). It
	 * converts that provider's last fix, and uses the user's stored location when the conversion
	 * gives null. The background tasks call this too.
	 */
	private nl.raltedor.wego.model.Location getCurrentLocation() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, false);
		nl.raltedor.wego.model.Location retval = GeoUtil.convertToModel(locationManager.getLastKnownLocation(provider));
		if (retval == null) {
			retval = getCurrentUser().getLocation();
		}
		return retval;
	}

	/**
	 * Owners see their first car, and others the ride's car or the no-ride toast. The resource
	 * goes both into BookingRequestBuilder and, as its id, into the intent.
	 */
	private void performShowResource() {
		Resource resource = null;
		if (getCurrentUser().isOwner()) {
			List<CarResource> cars = ((WeGoApplication) getApplicationContext()).getBmuService()
					.getCarsOwner();
			if (cars.size() >= 1) {
				resource = cars.get(0);
			}
		} else {
			if (currentRide == null) {
				showNoCurrentRide();
				return;
			}
			resource = currentRide.getResource();
		}

		if (resource != null) {
			Bundle params = new Bundle();
			params.putInt("resourceId", resource.getId());
			BookingRequestBuilder.getInstance().setResource(resource);
			Intent newIntent = new Intent(this, CarResourceActivity.class);
			newIntent.putExtras(params);
			startActivity(newIntent);
		}
	}

	/**
	 * Passes the booking's stored odometer values and suggestion; the result comes back under
	 * REQUEST_CODE_ODO.
	 */
	private void performEnterOdo(Booking booking, int resourceId) {
		Bundle params = new Bundle();
		params.putInt("bookingId", booking.getBookingId());
		params.putInt("resourceId", resourceId);
		params.putInt("PARAM_ODO_START", booking.getOdoStart());
		params.putInt("PARAM_ODO_END", booking.getOdoEnd());
		params.putInt("PARAM_ODO_SUGGESTION", booking.getOdoSuggestion());
		Intent odometerIntent = new Intent(this, OdometerActivity.class);
		odometerIntent.putExtras(params);
		startActivityForResult(odometerIntent, REQUEST_CODE_ODO);
	}

	/**
	 * Parameters are positional: booking, issue type, value. The service result is not shown to
	 * the user.
	 */
	private class ReportIssueTask extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().reportIssue(
					(Booking) params[0], (String) params[1], (String) params[2], null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * Runs after opening and after the odometer result. The odometer is asked first when required
	 * and not yet done, and cleaning only once no odometer step is pending. Cleaning options map
	 * by index: 0 inside, 1 outside, 2 both. The value is reported as a "Clean" issue, and the
	 * flag is set even when no report is sent.
	 */
	private void performPostQuestions() {

		// Display odometer; the cleaning question then waits for its result
		if (!hasOdoProcessPassed && currentRide != null && currentRide.isOdoRequired())
			performEnterOdo(currentRide, currentRide.getResourceId());
		// Ask for cleaning of car
		else if (!hasCleanProcessPassed) {
			final List<String> options = new ArrayList<String>();
			options.add(getString(R.string.option_clean_only_inside));
			options.add(getString(R.string.option_clean_only_outside));
			options.add(getString(R.string.option_clean_both));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_car_clean));
			builder.setCancelable(false);
			builder.setItems(options.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							hasCleanProcessPassed = true;
							String cleanValue = null;
							switch (item) {
							case 0:
								cleanValue = "OnlyInside";
								break;
							case 1:
								cleanValue = "OnlyOutside";
								break;
							case 2:
								cleanValue = "OutsideAndInside";
								break;
							default:
								break;
							}
							if (cleanValue != null && currentRide != null) {
								@SuppressWarnings("unchecked")
								ReportIssueTask task = new ReportIssueTask();
								task.execute(currentRide, "Clean", cleanValue);
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * A cancelled Timer cannot be reused, so onResume makes a new one each time and onPause and
	 * onStop cancel it.
	 */
	private Timer refreshTimer;

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTimer = new Timer();
		// First refresh after DELAY (1 s), then at a fixed rate every REFRESH_INTERVAL (90 s).
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), DELAY, REFRESH_INTERVAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Relies on onResume having created the timer. The spinner is also dismissed, so one still
		// open when the screen is left goes away.
		refreshTimer.cancel();
		if (progDialog != null)
			progDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	/**
	 * Cached by getCar and saved across recreation.
	 */
	private CarResource currentCar;

	/**
	 * Null means no current ride. It is set by GetCurrentBookingTask and by the restore in
	 * onCreate.
	 */
	private Booking currentRide;

	private ImageDownloader imageDownloader;

	private SharedPreferences prefs;

	/**
	 * Fills currentCar lazily: the ride's resource for drivers, otherwise the first owned car. It
	 * stays null when the owner has none. Once set, it is reused and not looked up again.
	 */
	private CarResource getCar() {

		if (currentCar == null) {
			if (getCurrentUser().isDriver())
				currentCar = (CarResource) currentRide.getResource();
			else {
				List<CarResource> cars = ((WeGoApplication) getApplicationContext()).getBmuService()
						.getCarsOwner();
				if (cars.size() >= 1) {
					currentCar = cars.get(0);
				}
			}
		}

		return currentCar;
	}

	/**
	 * Read from the service on every call instead of cached in this activity.
	 */
	private User getCurrentUser() {
		return ((WeGoApplication) getApplicationContext()).getBmuService().getUser();
	}

}
