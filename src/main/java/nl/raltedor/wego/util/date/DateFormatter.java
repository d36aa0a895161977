package nl.raltedor.wego.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats and parses dates with SimpleDateFormat in Dutch, so "dd MMM" gives "05 mrt".
 */
public final class DateFormatter {

	/**
	 * The pattern DateUtils.scan builds its strings in.
	 */
	private static final String DEFAULT_PATTERN = "dd-MM-yyyy HH:mm:ss";

	private static final Locale LOCALE = new Locale("nl", "NL");

	public static String convertToString(Calendar calendar) {
		return convertToString(calendar, DEFAULT_PATTERN);
	}

	/**
	 * Shows the calendar's own fields, in its own time zone.
	 */
	public static String convertToString(Calendar calendar, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, LOCALE);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static Calendar convertCalendarFromString(String date) throws ParseException {
		return convertCalendarFromString(date, DEFAULT_PATTERN);
	}

	/**
	 * Reads the date in the default time zone.
	 */
	public static Calendar convertCalendarFromString(String date, String pattern) throws ParseException {
		Calendar retval = new GregorianCalendar();
		retval.setTime(new SimpleDateFormat(pattern, LOCALE).parse(date));
		return retval;
	}
}
