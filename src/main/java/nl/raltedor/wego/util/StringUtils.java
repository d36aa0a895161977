package nl.raltedor.wego.util;

import android.content.Context;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.BookingStatus;
import nl.raltedor.wego.model.CalendarSchedule;

/**
 * Helpers that turn enum values and resource names into display strings.
 */
public final class StringUtils {

	/**
	 * Get the calendar schedule.
	 * 
	 * @param context
	 * @param schedule
	 * @return
	 */
	public static String getCalendarSchedule(final Context context, final CalendarSchedule schedule) {
		String retval;
		// schedule must not be null, because switching on a null enum throws NullPointerException.
		switch (schedule) {
		case Weekly:
			retval = context.getString(R.string.value_schedule_weekly);
			break;
		case Incidentally:
			retval = context.getString(R.string.value_schedule_incidentally);
			break;
		case Unknown:
		default:
			retval = context.getString(R.string.value_schedule_unknown);
			break;
		}
		return retval;
	}

	/**
	 * Get the status.
	 * 
	 * @param context
	 * @param status
	 * @return
	 */
	public static String getStatus(final Context context, final BookingStatus status) {
		// Statuses not listed below keep this "unknown" text.
		String retval = context.getString(R.string.value_status_unknown);

		switch (status) {
		case requested:
			retval = context.getString(R.string.value_status_requested);
			break;
		case accepted:
			retval = context.getString(R.string.value_status_accepted);
			break;
		case rejected:
			retval = context.getString(R.string.value_status_rejected);
			break;
		case started:
			retval = context.getString(R.string.value_status_started);
			break;
		case ended:
			retval = context.getString(R.string.value_status_ended);
			break;
		case aborted:
			retval = context.getString(R.string.value_status_aborted);
			break;
		case revoked:
			retval = context.getString(R.string.value_status_revoked);
			break;
		case canceled:
			retval = context.getString(R.string.value_status_canceled);
			break;
		case finished:
			retval = context.getString(R.string.value_status_finished);
			break;
		case blocked:
			retval = context.getString(R.string.value_status_blocked);
			break;
		default:
			break;
		}

		return retval;
	}

	/**
	 * Check if the string has text and returns false for null, empty or "null".
	 * 
	 * @param s
	 * @return
	 */
	public static boolean hasText(String s) {
		boolean retval = false;
		// Blank strings and "null" in any case are false. The "null" check is not trimmed, so "
		// null " counts as text.
		if (s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s)) {
			retval = true;
		}
		return retval;
	}

	/**
	 * Replace the unprintable characters in a string.
	 * 
	 * @param inputString
	 * @return
	 */
	public static String replaceUnprintables(final String inputString) {
		// Every char that is not a letter or digit becomes '_', so "a b-1" gives "a_b_1".
		// Non-ASCII letters are kept.
		StringBuffer sb = new StringBuffer(inputString);
		for (int i = 0; i < sb.length(); i++) {
			if (!Character.isLetterOrDigit(sb.charAt(i))) {
				sb.setCharAt(i, '_');
			}
		}
		return sb.toString();
	}

	/**
	 * Get a string resource by name, preferring the provider specific one.
	 * 
	 * @param context
	 * @param aString
	 * @return
	 */
	public static String getStringResourceByName(final Context context, final String aString, final String wegoProviderId) {
		String name;
		if (hasText(wegoProviderId)) {
			// With id "6469" and "title", the provider-specific name tried first is "_6469_title".
			name = "_" + wegoProviderId + "_" + aString;
		} else {
			name = aString;
		}
		String packageName = context.getPackageName();
		int resourceId = context.getResources().getIdentifier(name, "string", packageName);
		// 0 means no such resource; fall back to the plain name.
		if (resourceId == 0) {
			resourceId = context.getResources().getIdentifier(aString, "string", packageName);
		}
		// When neither resource exists, the name itself is returned as the text.
		name = resourceId != 0 ? context.getString(resourceId) : aString;
		return name;
	}

	/**
	 * Get a string resource by name.
	 * 
	 * @param context
	 * @param aString
	 * @return
	 */
	public static String getStringResourceByName(final Context context, final String aString) {
		return getStringResourceByName(context, aString, null);
	}

}
