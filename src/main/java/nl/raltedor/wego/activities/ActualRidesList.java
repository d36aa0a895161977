/*
 * Lists the bookings that count as actual rides as clickable table rows, each opening the ride
 * detail screen. onCreate wires the refresh button and builds the spinner dialog. onResume and the
 * button both call refresh, which shows the spinner and starts DownloadReservationsTask. That
 * task's onPostExecute rebuilds the table on the UI thread and cancels the spinner. Row clicks and
 * the automatic open both go through showBooking, which stores the booking in the shared
 * BookingSelector singleton before starting ActualRideActivity, so the detail screen is reached
 * the same way either way.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.util.BookingSelector;

public class ActualRidesList extends DeelautoActivity {

	private static final String LOG_TAG = "ActualRidesList";

	private ProgressDialog progDialog;
	private Activity currentActivity;
	private TableLayout reservationsTable;
	/**
	 * Set once the lone actual ride has been opened automatically and never reset, so later
	 * refreshes on this instance, such as on returning from the detail screen, leave the list
	 * showing.
	 */
	private boolean rideOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_list);
		currentActivity = this;

		tracker.trackPageView("/ActualRidesList");

		reservationsTable = (TableLayout) this.findViewById(R.id.reservations_table);

		Button refresh = (Button) this.findViewById(R.id.buttonRefresh);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();

			}
		});

		// Built once here and reused by every refresh; onPause dismisses it so it is not left
		// showing while the activity is in the background.
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(this.getString(R.string.spinner_retreiving_actual_rides));

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so coming back from the
		// detail screen reloads the list.
		refresh();
	}

	private void refresh() {
		progDialog.show();
		DownloadReservationsTask task = new DownloadReservationsTask();
		task.execute();
	}

	private class DownloadReservationsTask extends AsyncTask<Object, Integer, List<Booking>> {

		@Override
		protected List<Booking> doInBackground(Object... params) {

			// Runs off the UI thread and fetches all future bookings from the application's
			// BmuService; picking out actual rides happens later in fillReservationsTable.
			return ((WeGoApplication) getApplicationContext()).getBmuService().getFutureBookings();

		}

		@Override
		protected void onPostExecute(List<Booking> bookings) {
			// onPostExecute runs on the UI thread, which the view changes in fillReservationsTable
			// require.
			fillReservationsTable(bookings);
			progDialog.cancel();
		}
	}

	private void fillReservationsTable(List<Booking> bookingList) {
		// Old rows are removed first, so each refresh replaces the table rather than appending to
		// it.
		this.reservationsTable.removeAllViews();
		Resources r = this.getResources();
		int padding_in_dp = 1;
		// One dp converted to whole pixels and used as a multiplier; at density 2.0 dip is 2,
		// giving t1 a width of 100 px and left padding of 40 px, while at density 1.5 the cast
		// truncates 1.5 to 1, the same as density 1.0.
		int dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, r.getDisplayMetrics());

		int numberOfActualRides = 0;
		List<Booking> actualRides = new ArrayList<Booking>();
		for (int current = 0; current < bookingList.size(); current++) {
			// Final so the click listener created below captures this iteration's booking.
			final Booking booking = bookingList.get(current);
			if (booking.isActualRide()) {
				CarResource resource = (CarResource) booking.getResource();
				TableRow row = new TableRow(this);
				row.setBackgroundResource(android.R.drawable.list_selector_background);

				TextView t1 = new TextView(this);
				t1.setText(booking.getActual().toString());
				t1.setTypeface(null, Typeface.BOLD);
				t1.setTextSize(11);
				t1.setWidth(50 * dip);
				t1.setPadding(20 * dip, 0, 0, 0);

				TextView t2 = new TextView(this);
				t2.setText(resource.getName() + " " + booking.getStatus());
				t2.setTypeface(null, Typeface.BOLD);
				t2.setTextSize(11);
				t2.setWidth(150 * dip);

				row.addView(t1);
				row.addView(t2);
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(LOG_TAG, "Clicked on " + booking.getBookingId());
						showBooking(booking);
					}

				});
				this.reservationsTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Matches are collected so the single one can be opened after the loop has
				// finished.
				actualRides.add(booking);
				numberOfActualRides++;
			}

		}
		// Zero matches only shows a toast and leaves the table empty. More than one leaves the
		// user to pick a row. A single ride opens by itself only once, so back shows the list.
		if (numberOfActualRides == 0) {
			Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_no_actual_ride_found),
					Toast.LENGTH_SHORT).show();
		} else if (numberOfActualRides == 1 && !rideOpened) {
			// there is only one relevant actual ride show details immediately
			rideOpened = true;
			showBooking(actualRides.get(0));
		}

	}

	private void showBooking(Booking b) {
		// Stores the full booking in the shared BookingSelector singleton; the intent itself
		// carries only the numeric bookingId.
		BookingSelector.getInstance().setSelectedBooking(b);
		Bundle params = new Bundle();
		params.putInt("bookingId", b.getBookingId());
		Intent newIntent = new Intent(ActualRidesList.this, ActualRideActivity.class);
		newIntent.putExtras(params);
		startActivity(newIntent);

	}

}
