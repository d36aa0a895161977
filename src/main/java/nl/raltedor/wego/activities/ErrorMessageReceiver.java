package nl.raltedor.wego.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import nl.raltedor.wego.util.StringUtils;

/**
 * Shows the extra "message" to the user: the BMU errors BMUCommunicator and IntentUtil send here,
 * and the "nl.raltedor.wego.DISPLAY_MESSAGE" broadcasts of push messages.
 */
public class ErrorMessageReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "ErrorMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (StringUtils.hasText(message)) {
			Log.d(LOG_TAG, "Message " + intent.getIntExtra("messageId", 0) + ": " + message);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
