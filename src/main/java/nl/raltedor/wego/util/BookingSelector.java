package nl.raltedor.wego.util;

import nl.raltedor.wego.model.Booking;

/**
 * Holds the booking the user picked, so the next screen shows it without fetching it again.
 */
public final class BookingSelector {

	private static BookingSelector instance;

	private Booking selectedBooking;

	private BookingSelector() {
	}

	public synchronized static BookingSelector getInstance() {
		if (instance == null) {
			instance = new BookingSelector();
		}
		return instance;
	}

	public Booking getSelectedBooking() {
		return selectedBooking;
	}

	public void setSelectedBooking(Booking selectedBooking) {
		this.selectedBooking = selectedBooking;
	}

	/**
	 * True when a booking is selected and it has this id.
	 */
	public boolean isEqualsTo(int bookingId) {
		return selectedBooking != null && selectedBooking.getBookingId() == bookingId;
	}
}
