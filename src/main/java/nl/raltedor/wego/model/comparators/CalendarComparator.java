/*
 * Sorts the calendar choices alphabetically by name without regard to case, so "home" and "Home"
 * compare as equal.
 */
package nl.raltedor.wego.model.comparators;

import java.util.Comparator;

import nl.raltedor.wego.model.CalendarItem;

/**
 * Orders calendars by name, ignoring case.
 */
public class CalendarComparator implements Comparator<CalendarItem> {

	@Override
	public int compare(CalendarItem lhs, CalendarItem rhs) {
		return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
	}
}
