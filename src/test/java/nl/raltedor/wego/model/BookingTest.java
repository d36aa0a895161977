/*
 * Checks Booking.isActualRide on a ride whose start, end and margin are all measured from now. The
 * cases show that the ride counts as actual when now lies between its start and end, each widened
 * by the margin. A ride starting in 10 minutes needs a margin of at least 10, and one that ended
 * 20 minutes ago is past even with a margin of 15.
 */
package nl.raltedor.wego.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class BookingTest {

	private static Booking rideFromNow(int startMinutes, int endMinutes, int margin) {
		Calendar start = new GregorianCalendar();
		start.add(Calendar.MINUTE, startMinutes);
		TimeFrame actual = new TimeFrame(start);
		Calendar end = new GregorianCalendar();
		end.add(Calendar.MINUTE, endMinutes);
		actual.setEndDate(end);
		Booking booking = new Booking(1);
		booking.setActual(actual);
		booking.setMargin(margin);
		return booking;
	}

	@Test
	public void aRideIsActualWithinItsFrameWidenedByTheMargin() {
		assertTrue(rideFromNow(-30, 30, 0).isActualRide());
		assertFalse(rideFromNow(10, 70, 0).isActualRide());
		// The start is 10 minutes ahead, and a margin of 15 moves it 5 minutes into the past, so
		// now falls inside the ride.
		assertTrue(rideFromNow(10, 70, 15).isActualRide());
		assertFalse(rideFromNow(-70, -10, 0).isActualRide());
		assertTrue(rideFromNow(-70, -10, 15).isActualRide());
		// The end was 20 minutes ago, and a margin of 15 only moves it to 5 minutes ago, so now
		// falls outside the ride.
		assertFalse(rideFromNow(-90, -20, 15).isActualRide());
	}
}
