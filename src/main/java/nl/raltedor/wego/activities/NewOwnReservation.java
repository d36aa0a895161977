/*
 * Lets a car owner book time on their own first car. onCreate builds a default time frame starting
 * at the floored current time, or restores one saved under KEY_TIME_FRAME, then clears the shared
 * BookingRequestBuilder singleton and seeds it with that time frame and the owner's first car. The
 * Ready menu item validates the builder and starts CreateBookingTask, which calls
 * BmuService.createBooking on a background thread while a spinner shows. On success it broadcasts
 * a switch to tab 0, which MainTabActivity's receiver handles.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.GregorianCalendar;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.ValidationException;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.DateUtils;

public class NewOwnReservation extends StartEndTimeActivity {
	
	private static final String LOG_TAG = "NewOwnReservation";
	private ProgressDialog progDialog;
	private Activity currentActivity;
	/**
	 * The same TimeFrame object is passed to the superclass and to the builder.
	 */
	private TimeFrame timeFrame;
	
	@Override   
	public void onCreate(Bundle savedInstanceState) {
		
		// set default timeframe starting at floor(now)
		this.timeFrame = new TimeFrame(DateUtils.floorTime(new GregorianCalendar()));
		
		// A saved time frame replaces the default; it was written from the builder's request in
		// onSaveInstanceState.
		if (savedInstanceState != null) {  
			this.timeFrame=(TimeFrame) savedInstanceState.getSerializable("KEY_TIME_FRAME");
		}
		setContentView(R.layout.own_reservation);
		
		// The inner task uses currentActivity for strings and for sending the broadcast.
		this.currentActivity = this;
		super.onCreate(savedInstanceState,this.timeFrame);

		tracker.trackPageView("/NewOwnReservation");
		this.progDialog = new ProgressDialog(this);
		this.progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progDialog.setMessage(getString(R.string.spinner_txt_create_booking));
		
		// reset the builder
		BookingRequestBuilder.getInstance().clear();
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);

		// get the first carResource
		List<CarResource> cars = ((WeGoApplication)getApplicationContext()).getBmuService().getCarsOwner();
		// Only the car at index 0 is used; with an empty list no resource is set on the builder
		// and the labels keep their layout text.
		if (cars.size() >= 1) {
			CarResource car = cars.get(0);
			BookingRequestBuilder.getInstance().setResource(car);

			TextView label = (TextView) this.findViewById(R.id.textViewCarType);
			label.setText(car.getName());

			TextView locationLabel = (TextView) this.findViewById(R.id.textViewCarLocation);
			locationLabel.setText(car.getLocationText());
		}			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ready_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
        if (item.getItemId() == R.id.menuItemReady) {
        	// validate throws ValidationException when the request is incomplete; its message is
        	// shown as a toast and no request is sent.
        	try {
				// validate
				BookingRequestBuilder.getInstance().validate();
				
				performReservationRequest();
				
				// The event is tracked once the request has been started, not after it succeeds.
				tracker.trackEvent("Clicks", "ReserveNowButton", "clicked", 100);
			} catch (ValidationException e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
        }else{
        	retval = super.onOptionsItemSelected(item);
        }
        
        return retval;
	}
	
	private void performReservationRequest(){

		// create booking
		CreateBookingTask task = new CreateBookingTask();
		// The spinner is shown before execute so it is visible while doInBackground runs;
		// onPostExecute cancels it.
		this.progDialog.show();
		task.execute(BookingRequestBuilder.getInstance().getBookingRequest());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		((WeGoApplication)getApplicationContext()).getBmuService().saveState(outState);
		
		// save the timeframe
		BookingRequest request = BookingRequestBuilder.getInstance().getBookingRequest(); 
		// The time frame is read from the builder's request rather than from the field.
		TimeFrame timeFrame = request.getTimeFrame();
		outState.putSerializable("KEY_TIME_FRAME", timeFrame);
	}

	
	private class CreateBookingTask extends AsyncTask<BookingRequest,Integer,Boolean> {
		
		@Override
		protected Boolean doInBackground(BookingRequest... params) {
			return ((WeGoApplication)getApplicationContext()).getBmuService().createBooking(params[0]);
		}


		@Override
		protected void onPostExecute(Boolean result) {
			
			progDialog.cancel();
			
			// On false only the spinner is closed; no message is shown.
			if(result){
		        Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_availability_updated_succesfully),Toast.LENGTH_LONG).show();
		        
				// Tab 0 is the Home tab, since MainTabActivity adds Home first.
				Intent intent = new Intent("nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB");
				intent.putExtra("PARAM_SELECTED_TAB", 0);
				currentActivity.sendBroadcast(intent);
			}
		}
	}
}
