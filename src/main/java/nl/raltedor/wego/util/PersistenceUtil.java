/*
 * Saves one object to an app-private file with Java serialization and reads it back. The object
 * graph must be Serializable.
 */
package nl.raltedor.wego.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PersistenceUtil {
	private static final String LOG_TAG = "PersistenceUtil";

	public static void persist(Object o, Context context, String fileName) throws Exception {
		// MODE_PRIVATE replaces any existing file of that name.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(o);
			os.close();
		} finally {
			// Closes the file even if serialisation throws; the exception still reaches the
			// caller.
			fos.close();
		}
	}

	public static Object reload(Context context, String fileName) throws Exception {
		Object retval = null;

		// Throws FileNotFoundException if nothing was ever persisted under this name; the caller
		// must cast the result.
		FileInputStream fis = context.openFileInput(fileName);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			retval = is.readObject();
			is.close();
		} finally {
			fis.close();
		}

		return retval;
	}
}
