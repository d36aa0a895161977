/*
 * Date helpers for the booking screens: scanning a date out of free text, day differences,
 * rounding to quarter hours, day bounds and past/future tests. Several methods change the Calendar
 * passed in and return that same object rather than a copy.
 */
package nl.raltedor.wego.util;

import android.content.Context;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.util.date.DateFormatter;

public class DateUtils {

	/**
	 * Returns the last date found in the text, or null if none parses.
	 */
	public final static Calendar scan(String s) {
		Calendar retval = null;

		// Turns e.g. "14 uur 30" into "14:30" so the text fits the pattern below.
		s = s.replaceAll(" uur ", ":");

		if (s != null && s.length() >= 14) {
			char[] chars = new char[s.length()];

			s.getChars(0, s.length(), chars, 0);

			// Looks at every 14-character window for the shape dd-MM-yy HH:mm; later matches
			// overwrite earlier ones.
			for (int i = 0; i <= (chars.length - 14); i++) {
				// Zoek per karakter naar het patroon 01-01-20 20:00
				if (chars[i + 2] == '-' && chars[i + 5] == '-' && chars[i + 8] == ' ' && chars[i + 11] == ':') {
					try {
						// E.g. "12-03-13 14:30" becomes "12-03-2013 14:30:00" after inserting the
						// century and seconds.
						StringBuffer sb = new StringBuffer(s.substring(i, i + 14));
						sb.insert(6, "20");
						sb.append(":00");

						retval = DateFormatter.convertCalendarFromString(sb.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Counts calendar days gc1 minus gc2, ignoring time of day; both are measured from 1 January
	 * of the later year. E.g. 2 Jan 2013 and 31 Dec 2012 give 1 - (-366 + 365) = 2. Both must be
	 * GregorianCalendar instances for the casts.
	 */
	public static int subtractDays(Calendar gc1, Calendar gc2) {
		int days1 = 0;
		int days2 = 0;
		int year;

		int maxYear = Math.max(gc1.get(Calendar.YEAR), gc2.get(Calendar.YEAR));

		GregorianCalendar gctmp = (GregorianCalendar) gc1.clone();
		year = gctmp.get(Calendar.YEAR);
		while (year < maxYear) {
			days1 -= gctmp.getActualMaximum(Calendar.DAY_OF_YEAR);
			gctmp.add(Calendar.YEAR, 1);
			year = gctmp.get(Calendar.YEAR);
		}

		gctmp = (GregorianCalendar) gc2.clone();
		year = gctmp.get(Calendar.YEAR);

		while (year < maxYear) {
			days2 -= gctmp.getActualMaximum(Calendar.DAY_OF_YEAR);
			gctmp.add(Calendar.YEAR, 1);
			year = gctmp.get(Calendar.YEAR);
		}

		days1 += gc1.get(Calendar.DAY_OF_YEAR) - 1;
		days2 += gc2.get(Calendar.DAY_OF_YEAR) - 1;

		return days1 - days2;
	}

	/**
	 * Always moves forward, even on an exact quarter: 10:07 becomes 10:15, but 10:15 becomes
	 * 10:30; seconds are left as they are.
	 */
	public static Calendar ceilTime(Calendar date) {
		int rest = date.get(Calendar.MINUTE) % 15;

		date.add(Calendar.MINUTE, 15 - rest);

		return date;
	}

	/**
	 * E.g. 10:07 becomes 10:00; seconds are left as they are.
	 */
	public static Calendar floorTime(Calendar date) {
		int rest = date.get(Calendar.MINUTE) % 15;

		date.add(Calendar.MINUTE, -rest);

		return date;
	}

	/**
	 * cal2 minus cal1, truncated toward zero: 90 s gives 1 and -90 s gives -1.
	 */
	public static int minutesBetween(Calendar cal1, Calendar cal2) {
		long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		return (int) ((diff / 1000f) / 60);
	}

	public static String dayAsString(Context context, int day) {
		String retval = "Unknown";

		switch (day) {
		case Calendar.SUNDAY:
			retval = context.getString(R.string.day_1);
			break;
		case Calendar.MONDAY:
			retval = context.getString(R.string.day_2);
			break;
		case Calendar.TUESDAY:
			retval = context.getString(R.string.day_3);
			break;
		case Calendar.WEDNESDAY:
			retval = context.getString(R.string.day_4);
			break;
		case Calendar.THURSDAY:
			retval = context.getString(R.string.day_5);
			break;
		case Calendar.FRIDAY:
			retval = context.getString(R.string.day_6);
			break;
		case Calendar.SATURDAY:
			retval = context.getString(R.string.day_7);
			break;
		}

		return retval;
	}

	public static Calendar getEndOfDay(Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, 23);
		date.set(Calendar.MINUTE, 59);
		date.set(Calendar.SECOND, 59);
		date.set(Calendar.MILLISECOND, 999);

		return date;
	}

	public static Calendar getStartOfDay(Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		return date;
	}

	public static boolean isInPast(Calendar date) {
		// Because of truncation, a date less than a minute ahead also counts as past, e.g. 30 s
		// ahead gives 0.
		return minutesBetween(date, new GregorianCalendar()) >= 0;
	}

	public static boolean isInFuture(Calendar date) {
		return !isInPast(date);
	}
}
