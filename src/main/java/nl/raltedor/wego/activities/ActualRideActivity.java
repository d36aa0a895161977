/*
 * Shows the ride under way for one booking and lets the user extend its end time, cancel it, call
 * the service number or the next driver, and open the car, damage and fuel-help screens. onCreate
 * reads the booking id and either takes the booking from BookingSelector or fetches it in
 * GetBookingTask; both paths end in showBooking, which fills the views and wires the listeners.
 * Server calls run in AsyncTasks through getBmuService(). Their onPostExecute handlers update the
 * shared booking, requestedEndTime and bookedEndTime fields and close the single progress dialog
 * on the main thread.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.DateUtils;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public class ActualRideActivity extends DeelautoActivity {

	/**
	 * Used only to build the tracked page path, so views of this screen are recorded as
	 * /ReservationReadonlyActivity.
	 */
	private static final String LOG_TAG = "ReservationReadonlyActivity";
	private TextView requestedEndTimeView;
	/**
	 * End time picked with the seek bar; it starts as the booked end and is capped at the start of
	 * the successor booking.
	 */
	private Calendar requestedEndTime;
	/**
	 * Booked end saved just before an update is sent, so that a refused update can put it back.
	 */
	private Calendar bookedEndTime;
	private Booking booking;
	
	private ProgressDialog progDialog;
	/**
	 * The activity itself, kept for the anonymous listeners and tasks that need a Context or call
	 * finish.
	 */
	private Activity currentActivity;

	private SharedPreferences prefs;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actual_ride);	
		currentActivity = this;
		prefs = getSharedPreferences(WeGoPreferences.PREFS_DATA_STORAGE, MODE_PRIVATE);
		super.tracker.trackPageView("/" + LOG_TAG);

		// Created before performGetBooking below, which shows this dialog when the booking has to
		// be fetched.
		progDialog = new ProgressDialog(ActualRideActivity.this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// get the booking id
		Bundle extras = getIntent().getExtras(); 
		// Senders must put the id here as an int; Bundle.getInt returns 0 when the key is absent.
		int bookingId = extras.getInt(WeGoPreferences.PARAM_BOOKING_ID);
		performGetBooking(bookingId);
		
		final Button callWegoButton = (Button) findViewById(R.id.buttonCallWego);
		// Shown only on devices with telephony; INVISIBLE keeps the button's layout space, unlike
		// GONE.
		callWegoButton.setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? View.VISIBLE : View.INVISIBLE); 
		if (callWegoButton.isEnabled()) {
			callWegoButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// ACTION_CALL dials straight away without a confirming dialer screen, which on
	            	// Android needs the CALL_PHONE permission.
	            	String uri = "tel:" + PreferencesUtil.getServicePhoneNumber(prefs, currentActivity);
	            	Intent intent = new Intent(Intent.ACTION_CALL);
	            	intent.setData(Uri.parse(uri));
	            	startActivity(intent);
	            }
	        });
		}

		final Button callNextDriverButton = (Button) findViewById(R.id.buttonCallNextDriver);
		callNextDriverButton.setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? View.VISIBLE : View.INVISIBLE); 
		if (callNextDriverButton.isEnabled()) {
			callNextDriverButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The next driver's number is fetched off the main thread, and
	            	// CallNextUserTask dials it when it arrives.
	            	new CallNextUserTask().execute();
	            }
	        });
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed when the screen leaves the foreground so the dialog does not stay tied to a
		// hidden window; a task that finishes later still calls cancel on it.
		if (this.progDialog != null) {
			this.progDialog.dismiss();
		}
	}

	/**
	 * Needs booking to be set. Every call re-reads it and rebuilds all texts and listeners, which
	 * is how the screen refreshes after an update, whether accepted or refused.
	 */
	private void showBooking() {

		// The resource must be a CarResource, or this cast throws.
		final CarResource resource = (CarResource) booking.getResource();
		// All times on this screen come from booking.getActual(), whose end date an update
		// changes.
		TimeFrame timeFrame = booking.getActual();

		// date + time
		TextView startDateTime = (TextView) findViewById(R.id.startDateTime);
		startDateTime.setText(DateFormatter.convertToString(timeFrame.getStartDate(), WeGoPreferences.DATE_TIME_FORMAT));
				
		TextView endDateTime = (TextView) findViewById(R.id.endDateTime);
		endDateTime.setText(DateFormatter.convertToString(timeFrame.getEndDate(), WeGoPreferences.DATE_TIME_FORMAT));
		 
		Button carDetailsButton = (Button) findViewById(R.id.buttonCarDetails);
		carDetailsButton.setText(resource.getBrand() + " (" + resource.getLicensePlateNumber() +")");
		carDetailsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){ 
				performShowResource(resource); 
			}
		});
		
		// show car location
		Button carLocationButton = (Button) findViewById(R.id.buttonCarLocation);	
		carLocationButton.setText(resource.getLocationText());

		// delete button
		Button deleteButton = (Button) findViewById(R.id.buttonDeleteReservation);
		// Visibility reflects isAbleToCancel at the moment the screen is drawn; the click checks
		// again because the start time may have passed in the meantime.
		deleteButton.setVisibility(isAbleToCancel()?View.VISIBLE:View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){ 
				if (isAbleToCancel()) {
					performRemoveBooking();
				}
			}
		});

		// update button
		final Button updateButton = (Button) findViewById(R.id.buttonUpdateReservation);
		// Stays disabled until the seek bar gives a requested end whose rounded difference from
		// the booked end is nonzero.
		updateButton.setEnabled(false);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){ 
				// The booking is changed in place before the server answers; a refusal puts the
				// booked end back.
				bookedEndTime = booking.getActual().getEndDate();
				booking.getActual().setEndDate(requestedEndTime);
				performUpdateBooking(booking);
			}
		});

		// show time
		Calendar actualTime = DateUtils.ceilTime(new GregorianCalendar());
		TextView textViewActualTime = (TextView) findViewById(R.id.textViewActualTime);
		textViewActualTime.setText(DateFormatter.convertToString(actualTime, WeGoPreferences.TIME_FORMAT));
		
		// show actual "end" time (this will be the calculated start time of the successor booking)
		Calendar actualEndTime = booking.getStartSuccessorBooking().getStartDate();
		TextView textViewActualBookingEndTime = (TextView) findViewById(R.id.textViewActualEndTime);
		textViewActualBookingEndTime.setText(DateFormatter.convertToString(actualEndTime, WeGoPreferences.TIME_FORMAT));
		
		// show requested end time
		requestedEndTimeView = (TextView) findViewById(R.id.textViewStartTimeSuccessor);
		// Starts equal to the booked end, so the rounded difference the listener checks stays zero
		// until the bar moves.
		requestedEndTime = booking.getActual().getEndDate();
		requestedEndTimeView.setText(DateFormatter.convertToString(requestedEndTime, WeGoPreferences.TIME_FORMAT));

		
		// listener to update time, start in middle.
		SeekBar seekBarEndTime = (SeekBar) findViewById(R.id.seekBarEndTime);
		// On the first call no listener is set yet, so moving the bar to the middle fires no
		// change and requestedEndTime keeps the booked end.
		seekBarEndTime.setProgress(50);
		seekBarEndTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	      
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
				
				// Worked example: 120 minutes to the successor's start gives a unit of 1.2, so
				// position 40 means 48 minutes, which roundUp turns into 45; position 50 means 60.
				int minutes = roundUp((int) (calculateUnit()*value));
				Calendar extendedTime = new GregorianCalendar();

				// The base is chosen the same way as in calculateUnit: from now while the booked
				// end is still ahead, otherwise from the booked end, so the full bar reaches about
				// the successor's start.
				if (extendedTime.before(booking.getActual().getEndDate())) {
			     	// increase upon current time 
					extendedTime.add(Calendar.MINUTE, minutes);
			     	requestedEndTime = DateUtils.ceilTime(extendedTime);
				}
				else {
			     	// increase upon end time 
					extendedTime = (Calendar) booking.getActual().getEndDate().clone();
					extendedTime.add(Calendar.MINUTE, minutes);
			     	requestedEndTime = DateUtils.ceilTime(extendedTime);
				}
				
		     	// successor
		     	Calendar successor = booking.getStartSuccessorBooking().getStartDate();
		     	// Caps the request at the successor's start, however far the bar goes.
		     	if (requestedEndTime.after(successor)) {
		     		// to the successor
		     		requestedEndTime = booking.getStartSuccessorBooking().getStartDate();
		     	}

		     	requestedEndTimeView.setText(DateFormatter.convertToString(requestedEndTime, WeGoPreferences.TIME_FORMAT));
		     	
		     	// update button enabled?
		     	minutes = roundUp(DateUtils.minutesBetween(booking.getActual().getEndDate(),  requestedEndTime));
		     	updateButton.setEnabled(minutes != 0);
			}	    
		 });
		
		
		// show damages
		Button damageButton = (Button) findViewById(R.id.buttonDamage);
		damageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				performShowDamage((CarResource) booking.getResource());
			}
		});
		
		// fuel help
		Button fuelHelpButton = (Button) findViewById(R.id.buttonFuelHelp);
		fuelHelpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				performFuelHelp((CarResource) booking.getResource());
			}
		});
	}
	
	/**
	 * Gives the minutes per seek bar step. It takes the span up to the successor's start, counted
	 * from now or from the booked end if that has already passed, and splits it into 100 steps; 90
	 * minutes gives 0.9. A span of zero means every position adds nothing.
	 */
	private float calculateUnit() {
		Calendar actualTime = new GregorianCalendar();
		
		int minutes;
		if (actualTime.before(booking.getActual().getEndDate())) {
			// total - current time
			minutes = DateUtils.minutesBetween(actualTime, booking.getStartSuccessorBooking().getStartDate());
		}
		else {
			// total - booked end time time
			minutes = DateUtils.minutesBetween(booking.getActual().getEndDate(), booking.getStartSuccessorBooking().getStartDate());
		}
		// The float cast keeps the fraction, since integer division would turn 90 into 0.
		return (float) (minutes) / 100;
	}

	/**
	 * The parameter is the same booking as the field, already carrying the requested end.
	 */
	private void performUpdateBooking(Booking booking) {
		progDialog.setMessage(getString(R.string.spinner_update_booking));
	    progDialog.show();
	    UpdateBookingTask updateBookingTask = new UpdateBookingTask();
	    updateBookingTask.execute(booking);
	}
	
	/**
	 * The car, damage and fuel-help screens each receive the resource id as an int under the
	 * literal key resourceId.
	 */
	private void performShowResource(CarResource resource) {
		Bundle bundle = new Bundle();
		bundle.putInt("resourceId", resource.getId());
		Intent newIntent = new Intent(this, CarResourceActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
	}
	
	private void performShowDamage(CarResource resource) {
		Bundle bundle = new Bundle();
		bundle.putInt("resourceId", resource.getId());
		Intent newIntent = new Intent(this, DamageActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
	}
	
	private void performFuelHelp(CarResource resource) {
		Bundle bundle = new Bundle();
		bundle.putInt("resourceId", resource.getId());
		Intent newIntent = new Intent(this, FuelHelpActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
	}
	 
	private void performRemoveBooking() {
		progDialog.setMessage(getString(R.string.spinner_removing_booking));
	    progDialog.show();
	    RemoveBookingTask removeBookingTask = new RemoveBookingTask();
	    removeBookingTask.execute(booking);
	}

	private void performGetBooking(int bookingId) {
		// use the already selected booking if it matches, otherwise fetch it
		if (BookingSelector.getInstance().isEqualsTo(bookingId)) {
			// The booking is taken synchronously on this path, so the progress dialog is never
			// shown.
			booking = BookingSelector.getInstance().getSelectedBooking();
			showBooking();
		}
		else {
			progDialog.setMessage(getString(R.string.spinner_retreiving_booking));
			progDialog.show();
			GetBookingTask getBookingTask = new GetBookingTask();
			getBookingTask.execute(bookingId);
		}
	}
	

	/**
	 * AsyncTask to get a Booking.
	 */
	private class GetBookingTask extends AsyncTask<Integer, Integer, Booking> {
		@Override
		protected Booking doInBackground(Integer... params) {
			// Runs off the main thread; only onPostExecute touches the views.
			return ((WeGoApplication) getApplicationContext()).getBmuService().getBooking(params[0]);
		}

		@Override
		protected void onPostExecute(Booking result) {
			// onPostExecute runs on the main thread, so the field is set before the views are
			// drawn from it.
			booking = result;
			progDialog.cancel();
			showBooking();
		}
	}

	/**
	 * AsyncTask to update a Booking.
	 */
	private class UpdateBookingTask extends android.os.AsyncTask<Booking, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Booking... params) {
			// The booking sent already holds the requested end that the update click set.
			return ((WeGoApplication) getApplicationContext()).getBmuService().alterBooking(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progDialog.cancel();

			// On a false result the booked end is shown again; ErrorMessageReceiver shows why.
			if (result) {
				// showBooking redraws from the changed booking, so the screen shows the new end.
				showBooking();
				Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_booking_updated_succesfully), Toast.LENGTH_LONG).show();
			} else {
				booking.getActual().setEndDate(bookedEndTime);
				showBooking();
			}
		}
	}

	
	private class CallNextUserTask extends android.os.AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().getPhoneNumberNextDriver();
		}

		@Override
		protected void onPostExecute(String result) {
			progDialog.cancel();
			// Dials only when a number with text came back; otherwise nothing happens and no
			// message is shown.
			if (StringUtils.hasText(result)) {
				String uri = "tel:" + result;
		    	Intent intent = new Intent(Intent.ACTION_CALL);
		    	intent.setData(Uri.parse(uri));
		    	startActivity(intent);
			}
		}
	}
	
	
	/**
	 * AsyncTask to remove a Booking. 
	 */
	private class RemoveBookingTask extends android.os.AsyncTask<Booking, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Booking... params) {
			return ((WeGoApplication) getApplicationContext()).getBmuService().cancelBooking(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The activity finishes only when cancelling succeeded; ErrorMessageReceiver shows why
			// it failed.
			progDialog.cancel();
			if (result) {
				currentActivity.finish();
			}
		}
	}

	/**
	 * Rounds to the nearest multiple of 15, with a remainder of 8 or more going up: 22 gives 15
	 * and 23 gives 30. Java's remainder keeps the sign of n, so -20 gives -15.
	 */
	private int roundUp(int n) {
		int m = n % 15;
		if (m < 8) {
			// round down
			return n - m;
		} else {
			// round up
			return n + 15 - m;
		}
	}
	/**
	 * Is a booking able to be cancelled
	 * @return true if the booking has not started yet, or (for other providers than WeGo) is requested or accepted
	 */
	private boolean isAbleToCancel() {
		boolean canBeCancelled = true;
		// Checked again on each call, so once the start time passes, a booking for which
		// PreferencesUtil.isWeGo holds loses the option, and for other providers the status
		// decides.
		if (!DateUtils.isInFuture(booking.getActual().getStartDate())) {
			// for WeGo, a started reservation can never be cancelled
			if (PreferencesUtil.isWeGo(prefs)) {
				canBeCancelled = false;
			}
			else if (!(BookingStatus.requested.equals(booking.getStatus()) || BookingStatus.accepted.equals(booking.getStatus()))) {
				// otherwise only requested or accepted bookings can be cancelled
				canBeCancelled = false;
			}
		}
		return canBeCancelled;
	}
}
