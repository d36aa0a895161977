package nl.raltedor.wego.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handling of GCM messages. This class forwards the events to the
 * {@link GCMIntentService}
 * 
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {

		// The wake lock is taken before the service starts. Result OK marks the broadcast as
		// handled.
		GCMIntentService.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}
}
