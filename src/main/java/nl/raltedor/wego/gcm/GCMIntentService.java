package nl.raltedor.wego.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.RatingAndReviewActivity;
import nl.raltedor.wego.activities.SetupActivity;

/**
 * Handles GCM registration and message intents one at a time on the IntentService worker thread.
 * GCMReceiver hands them over while holding a partial wake lock.
 */
public class GCMIntentService extends IntentService {

	private static final String LOG_TAG = "GCMIntentService";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * The class object serves as the lock, so the static wake lock is guarded across all instances
	 * and the static entry point.
	 */
	private static final Object LOCK = GCMIntentService.class;

	/**
	 * Shared between runIntentInService and onHandleIntent. Every acquire there is matched by one
	 * release after the intent is handled.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private SharedPreferences prefs;

	public GCMIntentService() {
		this(SENDER_ID);
	}

	public GCMIntentService(String senderId) {
		super(SENDER_ID);
		Log.d(LOG_TAG, "Registering with senderId " + SENDER_ID);
	}

	/**
	 * The wake lock is acquired before the service starts, so the CPU stays awake until
	 * onHandleIntent has run. The intent is redirected to this class and keeps its action and
	 * extras.
	 */
	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			// The lock is created once and then reused. Wake locks are reference counted by
			// default, so each acquire needs its own release.
			if (sWakeLock == null) {
				// This is called from BroadcastReceiver, there is no init.
				PowerManager pm = ((PowerManager) context
						.getSystemService(Context.POWER_SERVICE));
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"my_wakelock");
			}
		}
		sWakeLock.acquire();
		intent.setClassName(context, GCMIntentService.class.getName());
		context.startService(intent);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		prefs = getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

		try {
			String action = intent.getAction();

			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(intent);

			}
			else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				handleMessage(intent);

			}
		} finally {
			// The release is in finally, so an exception or an unmatched action still balances the
			// acquire made in runIntentInService.
			synchronized (LOCK) {
				sWakeLock.release();
			}
		}
	}

	/**
	 * A registration intent may carry an id, an unregistered flag or an error. Each is checked
	 * separately, so more than one branch can run.
	 */
	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		// registration succeeded
		if (registrationId != null) {
			Log.d(LOG_TAG, "Registered OK");
			// store preference
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("device_token", registrationId);
			// commit writes synchronously, which is acceptable because this runs on the service
			// worker thread.
			editor.commit();
			// perform server registration here
			RegisterDeviceTask task = new RegisterDeviceTask();
			// The server call runs on its own background thread, after the token is already stored
			// locally.
			task.execute(registrationId);
		}

		// unregistration succeeded
		if (unregistered != null) {
			Log.d(LOG_TAG, "Unregistered OK");
		}

		// last operation (registration or unregistration) returned an error;
		if (error != null) {
			Log.e(LOG_TAG, error);
			if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
				Log.i(LOG_TAG, "Received error: " + error);
			}
		}
	}

	/**
	 * When receiving a message send a notification to the user, creating a little
	 * application to show the message
	 * 
	 * @param intent
	 */
	private void handleMessage(Intent intent) {
		// A message without the message extra still gives a notification, with no text.
		String message = intent.getStringExtra("message");

		SharedPreferences.Editor editor = prefs.edit();
		// Only the latest message is kept; each new one overwrites the previous value.
		editor.putString("PARAM_NOTIFICATION_MESSAGE", message);
		editor.commit();

		// use the builder to construct the notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this )
				.setSmallIcon( R.drawable.app_icon_64px )
				.setContentTitle( getString( R.string.notification_title_reservation ) )
				.setContentText( message );

		Intent notificationIntent = new Intent( this, ((WeGoApplication) getApplicationContext()).getMainActivity() );

		/*
		 * Only Rating and Review messages open a dedicated screen.
		 */
		if( message != null && message.startsWith( "Beoordeel" ) ) {
			notificationIntent = new Intent( this, RatingAndReviewActivity.class );
		}

		notificationIntent.setFlags( 
				Intent.FLAG_ACTIVITY_NEW_TASK
			  | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		
		notificationIntent.putExtra( "message", message );

		// This broadcast goes out for every message, whether or not the notification is ever
		// opened.
		Intent notifyIntent = new Intent( "nl.raltedor.wego.DISPLAY_MESSAGE" );
		notifyIntent.putExtra( "message", message );
		sendBroadcast( notifyIntent );

		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create( this );
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack( SetupActivity.class );
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent( notificationIntent );
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
		// extras. Tapping an older notification therefore opens with the newest message.
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );

		mBuilder.setContentIntent( resultPendingIntent );
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

		Notification notification = mBuilder.getNotification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		// The fixed id 1 means each new message replaces the shown notification instead of adding
		// another.
		mNotificationManager.notify( 1, notification );
	}

	private String getSenderId() {
		return ((WeGoApplication) getApplicationContext()).getGCMSenderId();
	}

	/**
	 * background task to save the device token to the server side
	 */
	private class RegisterDeviceTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			((WeGoApplication) getApplicationContext())
					.getBmuService().registerDevice( params[0] );
			return true;
		}
	}
}
