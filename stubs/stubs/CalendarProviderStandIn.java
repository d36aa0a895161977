// Stand-in for the device's calendar provider (content://com.android.calendar): calendars, events
// and reminders in an in-memory SQLite database, with the columns CalendarUtils reads and writes.
// Runs and tests install it into Robolectric with
// Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar")
// and add calendars by inserting into content://com.android.calendar/calendars.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProviderStandIn extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";
	private static final String[] TABLES = { "calendars", "events", "reminders" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// no name: the database lives in memory for as long as the provider
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT)");
				// Only these event columns exist. Columns the real provider accepts, such as
				// duration, rrule or allDay, therefore make insertOrThrow fail here.
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
						+ " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER NOT NULL, dtend INTEGER,"
						+ " eventTimezone TEXT NOT NULL)");
				db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, minutes INTEGER, method INTEGER)");
			}

			@Override
			public void onConfigure(SQLiteDatabase db) {
				db.setForeignKeyConstraintsEnabled(true);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown calendar uri " + uri);
		}
		return code;
	}

	/** The selection, narrowed to the row when the uri names one. */
	private static String where(Uri uri, String selection) {
		if (match(uri) % 2 == 0) {
			return selection;
		}
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	/** The selection's arguments, followed by the row's id when the uri names one. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) % 2 == 0) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		args[n] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code % 2 == 1) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[code / 2], null, values);
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are removed at once, and an event's reminders go with it through the cascade. The
		// real provider instead marks an event deleted for an app caller and leaves its removal to
		// the sync adapter.
		int count = helper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
