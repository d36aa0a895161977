package nl.raltedor.wego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.DateUtils;

/**
 * Lets a driver pick a time frame, then one of four location screens. Each screen gets the time
 * frame through the shared BookingRequestBuilder.
 */
public class NewReservation extends StartEndTimeActivity {

	private static final String LOG_TAG = "NewReservation";
	
	private TimeFrame timeFrame;
	
	private Timer startTimeValidationTimer;
	
	// initial delay in milis before the first tick of the start time validation update loop
	private static final int DELAY = 1000;
	// period between ticks in milis in start time validation update loop
	private static final int VALIDATION_INTERVAL = 90000;

	@Override   
	public void onCreate(Bundle savedInstanceState) {
		
		// set default timeframe starting at ceil(now)
		this.timeFrame = new TimeFrame(DateUtils.ceilTime(new GregorianCalendar()));

		setContentView(R.layout.create_reservation);
		super.onCreate(savedInstanceState,this.timeFrame);

		tracker.trackPageView("/NewReservation");

		// reset the builder
		BookingRequestBuilder.getInstance().clear();
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);


		// get UI handles
		Button currentLocationButton = (Button) this.findViewById(R.id.buttonCurrentLocation);
		currentLocationButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startCurrentLocationView();
			}
		});
		
		Button homeLocationButton = (Button) this.findViewById(R.id.buttonHomeAddress);
		homeLocationButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startHomeLocationView();
			}
		});
		
		Button favoritesButton = (Button) this.findViewById(R.id.buttonFavorites);
		favoritesButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startFavoritesView();
			}
		});
		
		Button searchPlaceButton = (Button) this.findViewById(R.id.buttonChoosePlace);
		searchPlaceButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startSearchPlacesView();
			}
		});
	}

	/**
	 * Every start*View method stores the time frame again before leaving, so the next screen reads
	 * the one currently shown here.
	 */
	private void startCurrentLocationView() {
		// store timeframe in builder
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);
		
		Intent intent = new Intent(this,CurrentLocation.class);
		startActivity(intent);
	}

	private void startHomeLocationView(){
		// store timeframe in builder
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);
		
		Intent intent = new Intent(this,HomeLocation.class);
		startActivity(intent);
	}

	private void startFavoritesView(){
		// store timeframe in builder
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);
		
		Intent intent = new Intent(this,FavoriteResourcesActivity.class);
		startActivity(intent);
	}

	private void startSearchPlacesView(){
		// store timeframe in builder
		BookingRequestBuilder.getInstance().setTimeFrame(this.timeFrame);
		
		Intent intent = new Intent(this,SearchPlaceActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	protected void onResume() {		
		super.onResume();

		// setup the timer which periodically validates and refreshes the selected dates
		startTimeValidationTimer = new Timer();
		// The first check runs after 1 s (DELAY 1000 ms), then every 90 s (VALIDATION_INTERVAL
		// 90000 ms).
		startTimeValidationTimer.scheduleAtFixedRate(new RefreshTask(),DELAY,VALIDATION_INTERVAL);
		Log.d(LOG_TAG,"Task scheduled (onResume)");
	}
	
	@Override
	protected void onPause() {

		// stop the schedule task
		startTimeValidationTimer.cancel();		
		super.onPause();
	}	
	
	
	/**
	 * Task which is scheduled periodically to validate and refresh the selected dates on the UI thread
	 */
	private class RefreshTask extends TimerTask{
		
		/**
		 * A no-argument Handler binds to the looper of the thread that builds RefreshTask. That is
		 * the main thread in onResume, so validateDates and refreshDates run there.
		 */
		private Handler updateUI = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				Log.d(LOG_TAG,"Validating dates");

				validateDates();
				refreshDates();
			}
		};
		
		@Override
		public void run() {
			// The timer thread only posts a message; all view work happens in the handler.
			updateUI.sendEmptyMessage(0);
		} 
	}
}
