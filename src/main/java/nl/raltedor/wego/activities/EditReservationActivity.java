/*
 * Lets the user change the time of a selected booking and toggle its car as a favourite, then
 * sends the change to the service. The booking comes from a shared selector and is read before the
 * layout and superclass setup, which receives its actual time frame. Choosing the Ready menu item
 * shows a spinner and runs UpdateTask, which alters the booking on a worker thread. On success the
 * task opens the rent list for owners or the reservation list for other users.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.ImageDownloader;

public class EditReservationActivity extends StartEndTimeActivity {

	private static final String LOG_TAG = "EditReservationActivity";

	/**
	 * Taken from BookingSelector at the start of onCreate, because its actual frame is passed to
	 * super.onCreate.
	 */
	private Booking booking;

	private TimeFrame originalFrame;
	
	private ProgressDialog progDialog;
	
	private DeelautoPersistencyManager persistencyManager;

	private Activity currentActivity;

	private ImageDownloader imageDownloader;

	private SharedPreferences prefs;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		booking = BookingSelector.getInstance().getSelectedBooking();
		setContentView(R.layout.edit_reservation);
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		super.onCreate(savedInstanceState, booking.getActual());
		currentActivity = this;
		tracker.trackPageView("/EditReservationActivity");
		// init persistency manager

		persistencyManager = DeelautoPersistencyManager.getInstance(this);
		imageDownloader = ((WeGoApplication)getApplicationContext()).getImageDownloader();
		
        final CarResource resource = (CarResource) booking.getResource();

        // The end calendar is cloned so that later changes to the booking's actual end do not move
        // this saved copy.
        originalFrame = new TimeFrame(booking.getActual().getStartDate());
        originalFrame.setEndDate((Calendar) booking.getActual().getEndDate().clone());
        
        ImageView carImageView = (ImageView) findViewById(R.id.imageCar);
        imageDownloader.download(resource.getPrimaryPicture(), carImageView);
        
        TextView nameLabel = (TextView) findViewById(R.id.labelCarAlias);
        nameLabel.setText(resource.getName());
        
        TextView seatsLabel = (TextView)findViewById(R.id.labelNrOfSeats);
        seatsLabel.setText("Zitplaatsen "+resource.getNumberOfSeats());
        
        TextView optionsLabel = (TextView)findViewById(R.id.labelCarOptions);
        optionsLabel.setText(resource.getOptions());
        
        TextView locationLabel = (TextView)findViewById(R.id.labelCarLocation);
        locationLabel.setText(resource.getLocationText());
        
        //favoriet
        final ImageView imageFavorite = (ImageView) findViewById(R.id.imageFavorite);
        final Button favoriteButton = (Button) findViewById(R.id.buttonFavorite);
        // Sets the label and star once at start; the click handler calls it again after each
        // toggle so both match the stored favourite.
        showFavoriteButton(resource.getId(), favoriteButton, imageFavorite);
        
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//favoriet toevoegen/verwijderen
				if(!persistencyManager.isFavoriteCar(resource.getId())){
					persistencyManager.addFavoriteCar(resource.getId());
				}else{
					persistencyManager.removeFavoriteCar(resource.getId());
				}
				showFavoriteButton(resource.getId(), favoriteButton, imageFavorite);
			}
		});
		
        // Created here but only shown by updateBooking, and closed in onPause or when the task
        // finishes.
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(getString(R.string.spinner_txt_update_booking));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the window if the user leaves while
		// an update runs.
		if(progDialog != null){
			progDialog.dismiss();
		}
	}
	
	private void showFavoriteButton(int resourceId, Button button, ImageView imageView){
		if(persistencyManager.isFavoriteCar(resourceId)){
			button.setText(R.string.button_remove_favorite);
			imageView.setVisibility(View.VISIBLE);
		}else{
			button.setText(R.string.button_add_favorite);
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateBooking(){
		// The spinner is shown before the task starts and cancelled in onPostExecute.
		progDialog.show();
		UpdateTask task = new UpdateTask();
		task.execute(booking);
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

		if(item.getItemId()==R.id.menuItemReady){
			updateBooking();
			// The event is recorded once the update task has been started, not when it completes.
			tracker.trackEvent("Clicks","ReserveUpdateButton","clicked",100);
		}else{
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	
	private class UpdateTask extends AsyncTask<Booking, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Booking... params) {
			return ((WeGoApplication)getApplicationContext()).getBmuService().alterBooking(booking);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progDialog.cancel();
			// On failure the spinner closes and nothing else happens, so the user stays on this
			// screen and can retry.
			if(result){
				Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_booking_updated_succesfully), Toast.LENGTH_LONG).show();
				// Owners go to the rent list, other users to the reservation list.
				if(((WeGoApplication)getApplicationContext()).getBmuService().getUser().isOwner()){
					startActivity(new Intent(currentActivity,RentListActivity.class));
				}else{
					startActivity(new Intent(currentActivity,ReservationList.class));
				}
			}
		}
	}
}
