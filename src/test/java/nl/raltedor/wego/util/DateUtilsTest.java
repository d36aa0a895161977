/*
 * Pins down three DateUtils behaviours by example: scan returns the last date and time found in
 * free text, or null when there is none; subtractDays counts calendar days as first minus second;
 * and ceilTime moves a Calendar in place to the next quarter hour.
 */
package nl.raltedor.wego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void scanTakesTheLastDateInTheTextAndReadsUurAsColon() {
		// Two dates appear, and the later one in the text wins: 03-04-14 09:30 is read
		// day-month-year as 3 April 2014 at 9:30.
		Calendar found = DateUtils.scan("Van 01-02-13 20 uur 00 tot 03-04-14 09:30 geboekt");
		assertEquals(new GregorianCalendar(2014, Calendar.APRIL, 3, 9, 30, 0).getTimeInMillis(),
				found.getTimeInMillis());
		assertNull(DateUtils.scan("geen datum in deze tekst"));
	}

	@Test
	public void subtractDaysCountsAcrossTheTurnOfTheYear() {
		assertEquals(1, DateUtils.subtractDays(new GregorianCalendar(2026, Calendar.JANUARY, 1),
				new GregorianCalendar(2025, Calendar.DECEMBER, 31)));
		// 2024 is a leap year, so 1 January 2024 lies 366 days before 1 January 2025.
		assertEquals(-366, DateUtils.subtractDays(new GregorianCalendar(2024, Calendar.JANUARY, 1),
				new GregorianCalendar(2025, Calendar.JANUARY, 1)));
	}

	@Test
	public void ceilTimeGoesToTheNextQuarterEvenOnAQuarter() {
		Calendar c = new GregorianCalendar(2026, Calendar.MARCH, 1, 10, 7, 0);
		// ceilTime is applied twice to the same object: 10:07 becomes 10:15, and because a time
		// already on a quarter still moves on, the second call gives 10:30.
		assertEquals(15, DateUtils.ceilTime(c).get(Calendar.MINUTE));
		assertEquals(30, DateUtils.ceilTime(c).get(Calendar.MINUTE));
		c.set(Calendar.MINUTE, 50);
		// The return value is ignored because c itself changes; 10:50 rolls over the hour to
		// 11:00.
		DateUtils.ceilTime(c);
		assertEquals(11, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
	}
}
