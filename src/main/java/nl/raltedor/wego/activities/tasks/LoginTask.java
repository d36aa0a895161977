/*
 * Runs the login off the UI thread and reports back on it. doInBackground calls the service with
 * the first two parameters and keeps any exception's message in error. onPostExecute then closes
 * the dialog on the UI thread and calls one of the listener's two methods. The caller must pass at
 * least two strings, name first.
 */
package nl.raltedor.wego.activities.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.listeners.TaskCompletedListener;

/**
 * Logs in with (name, password) through the application's BMUService, which stores the
 * credentials and the user's roles. Dismisses the dialog and tells the listener how it went.
 */
public class LoginTask extends AsyncTask<String, Integer, Boolean> {

	private static final String LOG_TAG = "LoginTask";

	private Context context;
	private ProgressDialog progDialog;
	private TaskCompletedListener listener;
	/**
	 * Set only when login throws on the background thread, and read afterwards in onPostExecute;
	 * it stays null when the service simply answered false.
	 */
	private String error;

	public LoginTask(Context context, ProgressDialog progDialog, TaskCompletedListener listener) {
		this.context = context;
		this.progDialog = progDialog;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean retval = false;
		try {
			retval = ((WeGoApplication) context.getApplicationContext()).getBmuService().login(params[0], params[1]);
		} catch (Exception e) {
			Log.e(LOG_TAG, "login", e);
			error = e.getMessage();
		}
		return retval;
	}

	@Override
	protected void onPostExecute(Boolean loggedIn) {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
		// A failure with a message shows that message in a long toast before the listener is told;
		// a plain refusal shows nothing.
		if (loggedIn) {
			listener.completedSuccesfully();
		} else {
			if (error != null) {
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
			listener.completedUnsuccesfully();
		}
	}
}
