package nl.raltedor.wego.model.comparators;

import java.util.Comparator;

import nl.raltedor.wego.model.Booking;

/**
 * Orders bookings by the end of their actual time frame, earliest first.
 */
public class EndDateBookingsComparator implements Comparator<Booking> {

	@Override
	public int compare(Booking lhs, Booking rhs) {
		return lhs.getActual().getEndDate().compareTo(rhs.getActual().getEndDate());
	}
}
