package nl.raltedor.wego.activities;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.Booking;

/**
 * The owner's list: the coming rents of the owner's cars, shown and opened as ReservationList
 * does.
 */
public class RentListActivity extends ReservationList {

	@Override
	protected int getLayout() {
		return R.layout.rent_list;
	}

	@Override
	protected int getSpinnerMessage() {
		return R.string.spinner_retreiving_rents;
	}

	@Override
	protected int getEmptyMessage() {
		return R.string.message_no_rents_found;
	}

	@Override
	protected List<Booking> getBookings() {
		return ((WeGoApplication) getApplicationContext()).getBmuService().getFutureRents();
	}
}
