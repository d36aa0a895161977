/*
 * Checks TimeFrame's defaults and bounds. A frame built from a start ends one hour later, and
 * moving the start carries the end along with it. isInTimeFrame treats both the start and the end
 * as outside the frame.
 */
package nl.raltedor.wego.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeFrameTest {

	@Test
	public void movingTheStartMovesTheEndAndKeepsTheDuration() {
		TimeFrame frame = new TimeFrame(new GregorianCalendar(2026, Calendar.MAY, 4, 10, 0, 42));
		// A start at 10:00:42 gives an end in hour 11, one hour later.
		assertEquals(11, frame.getEndDate().get(Calendar.HOUR_OF_DAY));
		frame.setStartDate(new GregorianCalendar(2026, Calendar.MAY, 4, 12, 30));
		// Moving the start to 12:30 moves the end to 13:30, so the one-hour length is kept.
		assertEquals(13, frame.getEndDate().get(Calendar.HOUR_OF_DAY));
		assertEquals(30, frame.getEndDate().get(Calendar.MINUTE));
	}

	@Test
	public void bothBoundsAreOutsideTheFrame() {
		Calendar start = new GregorianCalendar(2026, Calendar.MAY, 4, 10, 0);
		TimeFrame frame = new TimeFrame(start);
		assertFalse(frame.isInTimeFrame(frame.getStartDate()));
		assertFalse(frame.isInTimeFrame(frame.getEndDate()));
		assertTrue(frame.isInTimeFrame(new GregorianCalendar(2026, Calendar.MAY, 4, 10, 30)));
	}
}
