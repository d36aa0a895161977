/*
 * Starts the app by choosing where the user goes first. onCreate loads a splash bitmap in the
 * background, starts a thread for push registration, and reads the stored provider id. With no id,
 * a dialog asks for private or business use. With an id, CheckPreferencesTask may first fetch and
 * store newer provider preferences, and then performLogin runs. performLogin either logs in
 * automatically with the stored credentials, behind a spinner, or opens the login screen with
 * resetApp set.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.listeners.TaskCompletedListener;
import nl.raltedor.wego.activities.tasks.LoginTask;
import nl.raltedor.wego.communication.WennetCommunicator;
import nl.raltedor.wego.model.ProviderPreferences;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;

public class SetupActivity extends Activity {
	
	private static final String LOG_TAG = "SetupActivity";
	private SharedPreferences prefs;
	/**
	 * Holds this activity as a Context so the anonymous listeners and inner tasks can pass it
	 * without writing SetupActivity.this.
	 */
	private Context currentActivity;
	/**
	 * Only set on the automatic-login path of performLogin, where it is handed to LoginTask.
	 */
	private ProgressDialog progDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.currentActivity = this;
		prefs = getSharedPreferences("preferences",MODE_PRIVATE);

		// The bitmap is read off the UI thread. onPostExecute applies it to this activity's window
		// only when it is non-null.
		LoadSplashscreenTask loadSplashscreenTask = new LoadSplashscreenTask(getWindow());
		loadSplashscreenTask.execute();
		
		// registerDevice runs on a plain thread so its service start and GCM checks do not hold up
		// onCreate; it touches no views.
		new Thread() {
		     public void run() {
		    	 registerDevice();
		     }
		  }.start();
		
		String providerId;
		// getString throws ClassCastException when the key holds another type. An int such as 7
		// becomes "7", while a negative value (including the -1 default when the key is absent)
		// becomes null.
		try {
			providerId = prefs.getString("paramProviderId", null);
		} catch(ClassCastException e) {
			// older installs stored the provider id as an int
			int id = prefs.getInt("paramProviderId", -1);
			if(id < 0) {
				providerId = null;
			} else {
				providerId = ""+id;
			}
		}
		
		// A null id leads to the user-type dialog; any non-null id, including one converted from
		// an int, goes straight to the check or to login.
		if(providerId == null) {
			
			Log.d(LOG_TAG,"Provider unknown. Ask for it.");
			
	    	List<String> options = new ArrayList<String>();
	    	options.add(getString(R.string.option_private));
	    	options.add(getString(R.string.option_business));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, because this branch has no other path onward: only a
			// choice leads to login or provider selection.
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.dialog_choose_type_of_user));
			builder.setItems(options.toArray(new String[]{}), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Item indices follow the order the options were added: 0 is private, 1 is
					// business.
					switch(item) {
					case 0: 
						Log.d(LOG_TAG,"Private use choosen");
						// The defaults are written before performLogin, which then reads its login
						// settings from the same prefs.
						PreferencesUtil.saveDefaults(prefs);
		    			performLogin();
		    			break;
					case 1:
						Log.d(LOG_TAG,"Business use choosen.");
						performSelectProvider();
						break;
					}
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The remote check is skipped for provider "1" (compared ignoring case) or when
			// PARAM_CHECK_CMS_PROVIDER is stored as false; a missing flag counts as true. When the
			// task runs, login waits until its onPostExecute.
			if(!"1".equalsIgnoreCase(providerId) && prefs.getBoolean("PARAM_CHECK_CMS_PROVIDER", true)) {
				CheckPreferencesTask task = new CheckPreferencesTask();
				task.execute(providerId);
			} else {
				performLogin();
			}
		}
		
	}

	/**
	 * Automatic login needs paramLoginAutomatically (true when missing) and a non-empty email and
	 * password. If any of these is missing, the login screen opens with resetApp=true.
	 */
	private void performLogin() {
		String loginName = prefs.getString("paramLoginEmailAddress", null);
		String password = prefs.getString("paramLoginPassword", null);
		if(prefs.getBoolean("paramLoginAutomatically",true) && StringUtils.hasText(loginName) && StringUtils.hasText(password)) {
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage( getString(R.string.spinner_message_logging_in) );
			progDialog.show();

    		// The listener picks the next screen: failure opens LoginActivity, and success opens
    		// the main activity class that the application supplies.
    		LoginTask login = new LoginTask(currentActivity, progDialog, new TaskCompletedListener() {

				@Override
				public void completedUnsuccesfully() {
					startActivity(new Intent(currentActivity,LoginActivity.class));
				}

				@Override
				public void completedSuccesfully() {
					startActivity(new Intent(currentActivity,((WeGoApplication)getApplicationContext()).getMainActivity()));
				}
    			
    		});

    		login.execute(new String[] {loginName,password});
		} else {
			Bundle params = new Bundle();
			params.putBoolean("resetApp", true);
			Intent loginIntent = new Intent(this,LoginActivity.class);
			loginIntent.putExtras(params);
			startActivity(loginIntent);
		}
	}
	
	private void performSelectProvider() {
		startActivity(new Intent(this,ProviderSelectActivity.class));
	}
	

	private class CheckPreferencesTask extends AsyncTask<String, Integer, ProviderPreferences> {

		private String error;
		
		@Override
		protected ProviderPreferences doInBackground(String... params) {
			ProviderPreferences retval = null;
			try {
				retval = WennetCommunicator.getInstance(prefs, currentActivity).getPreferences(params[0]);
			} catch (Exception e) {
				this.error = e.getMessage();
			}
			return retval;
		}
		

		@Override
		protected void onPostExecute(final ProviderPreferences result) {
			
			// Fetched preferences are saved only when isNewVersion reports them as newer. A null
			// result with a stored message shows an alert. A null result with no message (for
			// example, an exception whose message is null) shows nothing.
			if (result != null) {
				if (PreferencesUtil.isNewVersion(prefs, result)) {
					Log.d(LOG_TAG,"New version received of preferences for provider id = "+result.getProviderId());
					PreferencesUtil.save(prefs, result, currentActivity);
				}
			} else if (error != null) {
				AlertDialogManager.showAlertDialog(currentActivity,
						getString(R.string.alert_error_provider_id_title), getString(R.string.alert_error_provider_id_message));
			}
			
			// Login runs on every outcome, so a failed or skipped preferences update does not stop
			// startup.
			performLogin();

		}
	}
	

	private class LoadSplashscreenTask extends AsyncTask<Object, Integer, Bitmap> {
		private Window window;
		
		public LoadSplashscreenTask(Window window) {
			this.window = window;
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			return PreferencesUtil.getSplashScreen(prefs,currentActivity);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			if(result != null) {
				window.setBackgroundDrawable(new BitmapDrawable(result));
			}
		}
	}
	
	private void registerDevice() {
		// This C2DM register intent is sent on every start, whatever enablePushNotifications
		// says.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", ((WeGoApplication)getApplicationContext()).getGCMSenderId());
		startService(registrationIntent);
		
		
		// GCM registration runs only when enablePushNotifications is true or missing.
		if(prefs.getBoolean("enablePushNotifications", true)) {
			Log.d(LOG_TAG, "Starting registration for push notifications");
	
			// These calls throw when the device or manifest does not support GCM, before any
			// registration starts; the app then goes on without push.
			try {
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "No push notifications: " + e.getMessage());
				return;
			}
			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.d(LOG_TAG, regId);
			// An empty registration id means this device holds none yet, so registration starts
			// with the application's sender id; otherwise the existing id is kept.
			if (regId.equals("")) {
				GCMRegistrar.register(this, ((WeGoApplication)getApplicationContext()).getGCMSenderId());
			} else {
				Log.d(LOG_TAG, "Already registered");
			}
		}
	}

	
}
