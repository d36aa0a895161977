package nl.raltedor.wego.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public final class AlertDialogManager {

	/**
	 * A dialog with an OK button; a null title shows none.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * A toast, so the message stays when the caller finishes the screen right after.
	 */
	public static void displayMessage(Activity activity, String message) {
		Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
