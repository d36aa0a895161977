/*
 * Gets the car either from the booking BookingSelector holds, with no network call, or by fetching
 * it through the application's BMU service in a background task while a spinner shows. Both ways
 * end in showResource, which fills the fuel type and fuel card code fields. The spinner is
 * dismissed when the screen pauses as well as when the fetch ends.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.util.BookingSelector;

/**
 * Shows how to refuel the car of the extra "resourceId": its fuel type and fuel card code, and a
 * way to the gas-station map.
 */
public class FuelHelpActivity extends DeelautoActivity {

	private ProgressDialog progDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_help);

		tracker.trackPageView("/FuelHelpActivity");

		findViewById(R.id.buttonFuelStations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FuelHelpActivity.this, GazStationsAvitivity.class));
			}
		});

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// The id is compared with the selected booking's resource id to choose between the two
		// ways of getting the car.
		int resourceId = getIntent().getExtras().getInt("resourceId");
		// The selected booking's car is used when it is this car; otherwise the car is fetched.
		if (BookingSelector.getInstance().getSelectedBooking() != null
				&& resourceId == BookingSelector.getInstance().getSelectedBooking().getResourceId()) {
			// The selected booking's resource is used as a car without a fetch.
			showResource((CarResource) BookingSelector.getInstance().getSelectedBooking().getResource());
		} else {
			progDialog.setMessage(getString(R.string.spinner_retreiving_resource));
			progDialog.show();
			new GetResourceTask().execute(resourceId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from staying attached to a screen that is going
		// away.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private void showResource(CarResource resource) {
		((TextView) findViewById(R.id.textViewFuelType)).setText(resource.getFuel());
		((TextView) findViewById(R.id.textViewFuelCardCode)).setText(resource.getFuelCardCode());
	}

	private class GetResourceTask extends AsyncTask<Integer, Integer, CarResource> {

		@Override
		protected CarResource doInBackground(Integer... params) {
			// Runs on a worker thread; params[0] is the id given to execute, and the result is
			// treated as a car.
			return (CarResource) ((WeGoApplication) getApplicationContext()).getBmuService().getResource(params[0]);
		}

		@Override
		protected void onPostExecute(CarResource result) {
			// onPostExecute runs on the main thread, so the views can be filled here.
			progDialog.cancel();
			showResource(result);
		}
	}
}
