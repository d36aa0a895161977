// Stand-in for the device's picture store (MediaStore images, content://media/external/images/media):
// the pictures' ids and file paths in an in-memory SQLite table, as CustomGalleryActivity reads them.
// Runs and tests install it into Robolectric with
// Robolectric.setupContentProvider(PictureStoreStandIn.class, "media")
// and add a picture by inserting its file path (column "_data") into
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class PictureStoreStandIn extends ContentProvider {

	public static final String AUTHORITY = "media";
	private static final int IMAGES = 1;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// no name: the database lives in memory for as long as the provider
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static void check(Uri uri) {
		if (MATCHER.match(uri) != IMAGES) {
			throw new IllegalArgumentException("Unknown picture uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		return helper.getReadableDatabase().query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The picture store stand-in only adds and lists pictures");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The picture store stand-in only adds and lists pictures");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
