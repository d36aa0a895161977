/*
 * Keeps two tables in one SQLite file: favourite cars as a set of resource ids, and user locations
 * as rows with time, provider and coordinates. Each method gets the database from the helper when
 * it runs, so the first use creates the tables through onCreate. Locations go in through
 * addUserLocation, come out in insert order through getUserLocations, and are deleted through
 * remove. Favourites are added, tested, listed and removed by id.
 */
package nl.raltedor.wego.persistency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import nl.raltedor.wego.model.Location;
import nl.raltedor.wego.model.UserLocation;

/**
 * Keeps the favourite cars and the user locations not yet published in a database on the device,
 * so they survive a restart.
 */
public final class DeelautoPersistencyManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "deelauto.db";
	/**
	 * onCreate runs only when the file does not exist yet. A change to the tables reaches existing
	 * installs only with a higher version and steps in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_FAVORITE_CAR = "favorite_car";
	private static final String TABLE_USER_LOCATION = "user_location";

	private static DeelautoPersistencyManager instance;

	private final Context context;

	private DeelautoPersistencyManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One manager per application; a new application (a new process) gets its own.
	 */
	public synchronized static DeelautoPersistencyManager getInstance(Context context) {
		// The application context is kept rather than the one passed in. Comparing it detects a
		// new application object, and the old helper is closed before it is replaced.
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new DeelautoPersistencyManager(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making resource_id the primary key means each car appears at most once.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITE_CAR + " (resource_id INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE " + TABLE_USER_LOCATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "timestamp INTEGER NOT NULL, provider TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addFavoriteCar(int resourceId) {
		ContentValues values = new ContentValues();
		values.put("resource_id", resourceId);
		// CONFLICT_IGNORE makes adding a favourite that already exists do nothing, instead of
		// failing.
		getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE_CAR, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFavoriteCar(int resourceId) {
		getWritableDatabase().delete(TABLE_FAVORITE_CAR, "resource_id = ?", new String[] { String.valueOf(resourceId) });
	}

	public boolean isFavoriteCar(int resourceId) {
		Cursor cur = getReadableDatabase().query(TABLE_FAVORITE_CAR, new String[] { "resource_id" }, "resource_id = ?",
				new String[] { String.valueOf(resourceId) }, null, null, null);
		try {
			// True when any row matched. The cursor is closed even if reading it throws.
			return cur.moveToFirst();
		} finally {
			cur.close();
		}
	}

	public List<Integer> getFavoriteCars() {
		List<Integer> retval = new ArrayList<Integer>();
		// Ordered by resource id, so the list is ascending, for example 12, 40, 305.
		Cursor cur = getReadableDatabase().query(TABLE_FAVORITE_CAR, new String[] { "resource_id" }, null, null, null, null,
				"resource_id");
		try {
			while (cur.moveToNext()) {
				retval.add(cur.getInt(0));
			}
		} finally {
			cur.close();
		}
		return retval;
	}

	public void addUserLocation(UserLocation userLocation) {
		ContentValues values = new ContentValues();
		// Stored as epoch milliseconds, the same number that remove later matches on.
		values.put("timestamp", userLocation.getTimestamp().getTimeInMillis());
		values.put("provider", userLocation.getLocation().getProvider());
		values.put("latitude", userLocation.getLocation().getLatitude());
		values.put("longitude", userLocation.getLocation().getLongitude());
		getWritableDatabase().insert(TABLE_USER_LOCATION, null, values);
	}

	/**
	 * A fresh list, oldest first, so the caller may remove entries while it walks through it.
	 */
	public List<UserLocation> getUserLocations() {
		List<UserLocation> retval = new ArrayList<UserLocation>();
		Cursor cur = getReadableDatabase().query(TABLE_USER_LOCATION,
				new String[] { "timestamp", "provider", "latitude", "longitude" }, null, null, null, null, "_id");
		try {
			while (cur.moveToNext()) {
				GregorianCalendar timestamp = new GregorianCalendar();
				timestamp.setTimeInMillis(cur.getLong(0));
				Location location = new Location(cur.getString(1));
				location.setLatitude(cur.getDouble(2));
				location.setLongitude(cur.getDouble(3));
				retval.add(new UserLocation(timestamp, location));
			}
		} finally {
			cur.close();
		}
		return retval;
	}

	/**
	 * Removes the stored locations with the same time and coordinates.
	 */
	public void remove(UserLocation userLocation) {
		// The provider column plays no part in the match. Every row equal on all three values is
		// deleted, so two identical readings both go in one call. Coordinates must match exactly,
		// as they do for values read back through getUserLocations.
		SQLiteStatement statement = getWritableDatabase().compileStatement(
				"DELETE FROM " + TABLE_USER_LOCATION + " WHERE timestamp = ? AND latitude = ? AND longitude = ?");
		try {
			statement.bindLong(1, userLocation.getTimestamp().getTimeInMillis());
			statement.bindDouble(2, userLocation.getLocation().getLatitude());
			statement.bindDouble(3, userLocation.getLocation().getLongitude());
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}
}
