/*
 * Keeps device calendar events in step with car bookings through the Android calendar content
 * provider. addCalendarEvent writes an event into the calendar chosen in chooseCalendar, stored
 * under "paramUserCalendarId", and can add a reminder. Later, update and delete find that event
 * again by rebuilding its title from resource name and booking id, since no event id is stored.
 * The title format string is therefore the only link between a booking and its event.
 */
package nl.raltedor.wego.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.CalendarItem;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.model.comparators.CalendarComparator;

public class CalendarUtils {
    private static final String LOG_TAG = "CalendarUtils";
    private static Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
    private static Uri REMINDERS_URI = Uri.parse("content://com.android.calendar/reminders");
    private static Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");

    public static void addCalendarEvent(SharedPreferences prefs, Context context, BookingRequest br, int bookingId) {
        addCalendarEvent(prefs, context, br.getTimeFrame(), br, bookingId);
    }

    public static void addCalendarEvent(SharedPreferences prefs, Context context, TimeFrame tf, BookingRequest br, int bookingId) {
        // -1 means no calendar chosen; then, or when the booking id is not positive, nothing is
        // written.
        int calendarId = prefs.getInt("paramUserCalendarId", -1);

        if (calendarId != -1 && bookingId > 0) {
            boolean useReminders = prefs.getBoolean("paramUseNotifications", true);

            ContentResolver cr = context.getContentResolver();
            CarResource res = (CarResource) br.getResource();

            ContentValues cv = new ContentValues();
            cv.put(Events.DTSTART, tf.getStartDate().getTimeInMillis());
            cv.put(Events.DTEND, tf.getEndDate().getTimeInMillis());
            // This title is the lookup key used by getCalendarEvent, so both must format the same
            // name and booking id.
            cv.put(Events.TITLE, String.format(context.getString(R.string.calendar_event_title), res.getName(),
                    bookingId));
            cv.put(Events.DESCRIPTION, String.format(context.getString(R.string.calendar_event_description),
                    (StringUtils.hasText(br.getRemark()) ? br.getRemark() : ""), res.getName(), res.getLicensePlateNumber(),
                    res.getLocationText()));
            cv.put(Events.CALENDAR_ID, calendarId);
            cv.put((Events.EVENT_LOCATION), br.getResource().getLocationText());
            cv.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri result = cr.insert(EVENTS_URI, cv);
            // The inserted row's id is the last segment of the returned URI, e.g. ".../events/42"
            // gives 42.
            long eventID = Long.parseLong(result.getLastPathSegment());

            if (useReminders) {
                ContentValues rv = new ContentValues();
                // Reminder fires 15 minutes before the event start as an alert.
                rv.put(Reminders.MINUTES, 15);
                rv.put(Reminders.EVENT_ID, eventID);
                rv.put(Reminders.METHOD, Reminders.METHOD_ALERT);

                cr.insert(REMINDERS_URI, rv);
            }
        }
    }

    public static void deleteCalendarEvent(Context context, Booking b) {
        int eventId = getCalendarEvent(context, b);
        if (eventId >= 0) {
            Uri deleteUri = ContentUris.withAppendedId(EVENTS_URI, eventId);
            ContentResolver cr = context.getContentResolver();
            cr.delete(deleteUri, null, null);
        }
    }

    public static void updateCalendarEvent(Context context, Booking b) {
        int eventId = getCalendarEvent(context, b);

        if (eventId >= 0) {
            ContentResolver cr = context.getContentResolver();
            ContentValues cv = new ContentValues();

            cv.put(Events.DTSTART, b.getActual().getStartDate().getTimeInMillis());
            // Only start and end are changed, taken from the booking's actual time frame; title
            // and description stay as written.
            cv.put(Events.DTEND, b.getActual().getEndDate().getTimeInMillis());
            Uri updateUri = ContentUris.withAppendedId(EVENTS_URI, eventId);
            cr.update(updateUri, cv, null, null);
        }
    }

    /**
     * Returns the id of the first event whose title matches exactly, or -1 when none does; with
     * duplicate titles only the first row returned is used.
     */
    private static int getCalendarEvent(Context context, Booking b) {
        String title = String.format(context.getString(R.string.calendar_event_title), b.getResource().getName(), b.getBookingId());

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(EVENTS_URI, new String[] { Events._ID }, "(" + Events.TITLE + " = ?)", new String[] { title },
                null);

        if (cur.moveToNext()) {
            int id = cur.getInt(0);
            cur.close();
            return id;
        }
        cur.close();
        return -1;
    }

    /**
     * Returns the display name of the calendar with this id, or null if no such calendar exists.
     */
    public static String getCalenderName(Context context, int calendarId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(CALENDARS_URI, new String[] { Calendars.CALENDAR_DISPLAY_NAME }, "(" + Calendars._ID + " = ?)",
                new String[] { "" + calendarId }, null);

        if (cur.moveToNext()) {
            String name = cur.getString(0);
            cur.close();
            return name;
        }
        cur.close();
        return null;
    }

    public static void chooseCalendar(final SharedPreferences prefs, Context context) {
        ContentResolver cr = context.getContentResolver();

        final List<CalendarItem> options = new ArrayList<CalendarItem>();
        List<CalendarItem> unsortedOptions = new ArrayList<CalendarItem>();

        try {
            Cursor cur = cr.query(CALENDARS_URI, new String[] { Calendars.CALENDAR_DISPLAY_NAME, Calendars._ID }, null, null,
                    null);

            // The "no calendar" entry, id -1, is always first and stays unsorted; only real
            // calendars are sorted below it.
            options.add(new CalendarItem(-1, context.getString(R.string.option_no_calendar_item)));
            while (cur.moveToNext()) {
                unsortedOptions.add(new CalendarItem(cur.getLong(1), cur.getString(0)));
            }
            cur.close();
        } catch (SQLiteException e1) {
            Log.e(LOG_TAG, e1.getMessage());
            // On a query failure the method returns without showing a dialog, leaving the
            // preferences unchanged.
            return;
        }

        Collections.sort(unsortedOptions, new CalendarComparator());
        options.addAll(unsortedOptions);

        List<String> stringOptions = new ArrayList<String>();
        for (CalendarItem ci : options) {
            stringOptions.add(ci.getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setTitle(context.getString(R.string.dialog_choose_calendar));

        // The clicked index maps straight into options, so stringOptions must keep the same order
        // as options.
        builder.setItems(stringOptions.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                SharedPreferences.Editor editor = prefs.edit();
                long calendarId = options.get(item).getId();

                // Choosing "no calendar" removes both the calendar id and the notification flag;
                // the flag then reads as true again by default.
                if (calendarId == -1) {
                    editor.remove("paramUserCalendarId");
                    editor.remove("paramUseNotifications");
                } else {
                    editor.putInt("paramUserCalendarId", (int) calendarId);
                }
                editor.commit();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
