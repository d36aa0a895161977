/*
 * Rebuilds the table of bookings each time the screen resumes or refresh is tapped: a background
 * task calls getBookings and the main thread then replaces every row. The four protected getters
 * are the points a subclass overrides to change the layout, spinner text, empty text and which
 * bookings are fetched. Opening a row stores the booking in BookingSelector, the shared slot the
 * next screen reads, before that screen starts.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.StringUtils;

/**
 * Lists the user's coming bookings, reloaded on every return to the screen. A tap opens the
 * booking: the ride screen while it is under way, otherwise the edit screen.
 */
public class ReservationList extends DeelautoListActivity {

	private static final String LOG_TAG = "ReservationList";

	private ProgressDialog progDialog;
	private TableLayout reservationsTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayout is called before any view lookup, so an overriding layout must still contain
		// reservations_table and buttonRefresh.
		setContentView(getLayout());

		// The page name comes from the runtime class, so a subclass is tracked under its own name,
		// e.g. "/RentListActivity".
		tracker.trackPageView("/" + getClass().getSimpleName());

		reservationsTable = (TableLayout) findViewById(R.id.reservations_table);

		Button refresh = (Button) findViewById(R.id.buttonRefresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The message is set once; every refresh shows this same dialog again.
		progDialog.setMessage(getString(getSpinnerMessage()));
	}

	/* What RentListActivity changes: layout, texts and the bookings listed. */
	protected int getLayout() {
		return R.layout.reservation_list;
	}

	protected int getSpinnerMessage() {
		return R.string.spinner_retreiving_bookings;
	}

	protected int getEmptyMessage() {
		return R.string.message_no_booking_found;
	}

	/**
	 * Called on the background thread by DownloadBookingsTask, so an override may wait on the
	 * network but must not touch views.
	 */
	protected List<Booking> getBookings() {
		return ((WeGoApplication) getApplicationContext()).getBmuService().getFutureBookings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows the bookings as they are after returning from the
		// screens a row opens.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Each call starts a new task; two quick taps run two downloads, and whichever finishes last
	 * decides the table's rows.
	 */
	private void refresh() {
		progDialog.show();
		new DownloadBookingsTask().execute();
	}

	private class DownloadBookingsTask extends AsyncTask<Object, Integer, List<Booking>> {

		@Override
		protected List<Booking> doInBackground(Object... params) {
			return getBookings();
		}

		@Override
		protected void onPostExecute(List<Booking> bookings) {
			// The table is filled before the spinner is cancelled, so the user never sees the old
			// rows without it.
			fillReservationsTable(bookings);
			progDialog.cancel();
		}
	}

	private void fillReservationsTable(List<Booking> bookings) {
		// Old rows are removed first, so an empty result leaves a blank table rather than stale
		// rows.
		reservationsTable.removeAllViews();
		// When isFilled is false only the toast shows and no rows are added.
		if (!CollectionUtils.isFilled(bookings)) {
			Toast.makeText(getApplicationContext(), getString(getEmptyMessage()), Toast.LENGTH_SHORT).show();
			return;
		}

		for (final Booking booking : bookings) {
			// Every booking's resource is treated as a car for the row's texts.
			CarResource resource = (CarResource) booking.getResource();
			// The table is given as parent only for layout parameters; the row is attached by the
			// addView call below.
			View row = getLayoutInflater().inflate(R.layout.booking_row, reservationsTable, false);

			((TextView) row.findViewById(R.id.bookingStartEndTime)).setText(booking.getActual().toString());
			((TextView) row.findViewById(R.id.carDescription)).setText(resource.getName());
			((TextView) row.findViewById(R.id.carLicensePlate)).setText(resource.getLicensePlateNumber());
			((TextView) row.findViewById(R.id.carOptions)).setText(resource.getOptions());
			((TextView) row.findViewById(R.id.carLocation)).setText(resource.getLocationText());
			((TextView) row.findViewById(R.id.bookingStatus)).setText(StringUtils.getStatus(this, booking.getStatus()));
			((TextView) row.findViewById(R.id.bookingRemark)).setText(booking.getRemark());
			// The check mark shows a booking the provider has accepted.
			row.findViewById(R.id.bookingImageChecked).setVisibility(
					BookingStatus.accepted.equals(booking.getStatus()) ? View.VISIBLE : View.INVISIBLE);

			// booking is final per loop pass, so each row's listener keeps its own booking.
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(LOG_TAG, "Clicked on " + booking.getBookingId());
					showBooking(booking);
				}
			});
			reservationsTable.addView(row);
		}
	}

	private void showBooking(Booking booking) {
		// Stored before the next screen starts so it can read the booking from BookingSelector;
		// the ride screen also gets the id as an extra.
		BookingSelector.getInstance().setSelectedBooking(booking);
		Intent intent;
		if (booking.isActualRide()) {
			intent = new Intent(this, ActualRideActivity.class);
			intent.putExtra("bookingId", booking.getBookingId());
		} else {
			intent = new Intent(this, EditReservationActivity.class);
		}
		startActivity(intent);
	}
}
