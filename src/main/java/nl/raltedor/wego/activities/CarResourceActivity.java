/*
 * Shows the details of one car, including name, model, plate, seats, options, location, fuel,
 * notes, rates and pictures. It links to gas stations, the car's calendar and a reservation
 * screen. The car is taken from the booking in BookingSelector or the request in
 * BookingRequestBuilder when its id matches the resourceId extra. Otherwise GetResourceTask
 * fetches it. Every path ends in showResource, which fills the layout, or shows a not-found
 * message and finishes when no car was obtained. PreferencesUtil checks on the private preferences
 * decide whether the calendar button shows and which menu is inflated. They also decide whether
 * the financial section is hidden and whether load percentage replaces the fuel card code.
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
import android.widget.TextView;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.views.GalleryView;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;

public class CarResourceActivity extends DeelautoActivity {

	private static final String LOG_TAG = "CarResourceActivity";

	private SharedPreferences prefs;
	private ProgressDialog progDialog;

	private CarResource carResource;
	private Activity currentActivity;

	/**
	 * Read from the intent extras on a fresh start and written into the saved instance state.
	 */
	private int resourceId;

	/**
	 * String.valueOf on a Class gives "class " plus the full name. The key is therefore "class
	 * nl.raltedor.wego.activities.CarResourceActivity.resourceId".
	 */
	private static final String PERSISTENCE_KEY_RESOURCE_ID = String.valueOf(CarResourceActivity.class) + ".resourceId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_resource);
		currentActivity = this;

		tracker.trackPageView("/CarResourceActivity");

		prefs = getSharedPreferences("preferences", MODE_PRIVATE);

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A recreated instance finishes straight away, so view wiring and the car lookup below run
		// only on a fresh start.
		if (savedInstanceState != null) {
			finish();
		} else {
			// The intent must carry extras; a missing key gives 0, which matches no car unless one
			// has id 0.
			resourceId = getIntent().getExtras().getInt("resourceId");
			TextView gasStations = (TextView) this.findViewById(R.id.labelGasStations);
			gasStations.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent newIntent = new Intent(currentActivity, GazStationsAvitivity.class);
					startActivity(newIntent);
				}
			});
			// first see if this resource in current selected booking object
			if (BookingSelector.getInstance().getSelectedBooking() != null && resourceId == BookingSelector.getInstance().getSelectedBooking().getResourceId()) {
				// The match uses the booking's getResourceId; the booking's resource object is
				// then cast to CarResource and shown.
				carResource = (CarResource) BookingSelector.getInstance().getSelectedBooking().getResource();
				showResource();
			} else if (BookingRequestBuilder.getInstance().getBookingRequest() != null
					&& BookingRequestBuilder.getInstance().getBookingRequest().getResource() != null
					&& BookingRequestBuilder.getInstance().getBookingRequest().getResource().getId() == resourceId) {
				carResource = (CarResource) BookingRequestBuilder.getInstance().getBookingRequest().getResource();
				showResource();
			} else {
				// Fetches in the background; showResource then runs from the task's onPostExecute
				// instead of here.
				performGetResource(resourceId);
			}

			Button carCalendarButton = (Button) findViewById(R.id.buttonCarCalendar);
			// Hidden when isUsingWeGoDirect is true; the same check selects the options menu
			// below.
			carCalendarButton.setVisibility(PreferencesUtil.isUsingWeGoDirect(prefs) ? View.GONE : View.VISIBLE);
			carCalendarButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// carResource is read when clicked, not when the listener is made, so it
					// reflects a car set later by GetResourceTask.
					IntentUtil.performShowCarCalendar(currentActivity, carResource);

				}
			});
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key built from the class name, as described at its declaration.
		outState.putInt(PERSISTENCE_KEY_RESOURCE_ID, resourceId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private void performGetResource(int resourceId) {
		progDialog.setMessage(this.getString(R.string.spinner_retreiving_resource));
		progDialog.show();
		GetResourceTask task = new GetResourceTask();
		task.execute(resourceId);
	}

	private class GetResourceTask extends AsyncTask<Integer, Integer, CarResource> {

		@Override
		protected CarResource doInBackground(Integer... params) {
			return (CarResource) ((WeGoApplication) getApplicationContext()).getBmuService().getResource(params[0]);
		}

		@Override
		protected void onPostExecute(CarResource result) {
			carResource = result;
			// A null result still reaches showResource, which then takes the not-found path and
			// finishes.
			progDialog.cancel();
			showResource();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// home_menu when isUsingWeGoDirect is true, otherwise reserve_menu.
		inflater.inflate(PreferencesUtil.isUsingWeGoDirect(prefs) ? R.menu.home_menu : R.menu.reserve_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		// Only the reserve item is handled here; any other item goes to the superclass, and its
		// result is returned.
		if (item.getItemId() == R.id.menuItemReserve) {
			Intent newIntent = new Intent(CarResourceActivity.this, CreateReservation.class);
			startActivity(newIntent);
		} else {
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	private void showResource() {
		// Null only when the background fetch returned no car; the message is shown and the
		// activity closes.
		if (carResource == null) {
			AlertDialogManager.displayMessage(this, this.getString(R.string.message_car_not_found));
			finish();
		} else {
			if (PreferencesUtil.isTerschelling(prefs)) {
				findViewById(R.id.financialSection).setVisibility(View.GONE);
			}

			TextView label = (TextView) findViewById(R.id.labelCarAlias);
			label.setText(carResource.getName());

			label = (TextView) findViewById(R.id.labelCarModelType);
			label.setText(carResource.getModel());

			label = (TextView) findViewById(R.id.labelCarRegistrationNumber);
			label.setText(carResource.getLicensePlateNumber());

			label = (TextView) findViewById(R.id.labelNrOfSeats);
			// Concatenating with an empty string turns the seat count into a String, so setText
			// displays it as text.
			label.setText(carResource.getNumberOfSeats() + "");

			label = (TextView) findViewById(R.id.labelCarOptions);
			label.setText(carResource.getOptions());

			label = (TextView) findViewById(R.id.labelCarLocation);
			label.setText(carResource.getLocationText());

			label = (TextView) findViewById(R.id.labelCarFuelType);
			label.setText(carResource.getFuel());

			label = (TextView) findViewById(R.id.labelCarFualCardCode);
			label.setText(carResource.getFuelCardCode());

			if (PreferencesUtil.isTerschelling(prefs)) {
				// label still refers to the fuel card field, so here the load percentage replaces
				// the card code; 75 becomes "75%".
				label.setText(String.format("%1$s%%", carResource.getLoadPercentage()));
			}

			label = (TextView) findViewById(R.id.labelCarNotes);
			label.setText(carResource.getNotes());

			label = (TextView) findViewById(R.id.labelCarOptions);
			label.setText(carResource.getOptions());

			label = (TextView) findViewById(R.id.labelCarKilometerRate);
			// The currency_value string resource is the format pattern applied to each rate below.
			label.setText(String.format(this.getString(R.string.currency_value), carResource.getKilometerRate()));

			label = (TextView) findViewById(R.id.labelCarHourRate);
			label.setText(String.format(this.getString(R.string.currency_value), carResource.getHourRate()));

			label = (TextView) findViewById(R.id.labelCarCostsPerDay);
			label.setText(String.format(this.getString(R.string.currency_value), carResource.getRatePerDay()));

			label = (TextView) findViewById(R.id.labelCarCostsPerWeek);
			label.setText(String.format(this.getString(R.string.currency_value), carResource.getRatePerWeek()));

			label = (TextView) findViewById(R.id.labelCarCostsPerWeekend);
			label.setText(String.format(this.getString(R.string.currency_value), carResource.getRatePerWeekend()));

			GalleryView galleryView = (GalleryView) findViewById(R.id.home_etelage);
			// The car's picture list is handed to the gallery view for display.
			galleryView.setPictureList(carResource.getPictures());
		}

	}

}
