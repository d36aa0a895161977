/*
 * Base for the app's screens: a shared options menu, a logo cached across all instances, restore
 * of service and time-frame state, and delivery of pending notification messages. setContentView
 * inflates the layout, colors an optional background view and fills an optional logo view from the
 * static bitmap, loading it in the background when absent. A static receiver, registered in
 * onResume and unregistered in onPause, clears that logo on a reset broadcast so the next screen
 * loads it again. onSaveInstanceState and onCreate work as a pair, saving and restoring service
 * state and the booking request's time frame under "KEY_TIME_FRAME".
 */
package nl.raltedor.wego.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public abstract class DeelautoActivity extends TrackedActivity {
	private static final String LOG_TAG = "DeelautoActivity";

	/* BroadcastReceiver intent filters */
	private static IntentFilter filter;

	/* BroadcastReceiver for reset events */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Set static logo to null so that the next time you enter the
			// Deelauto the logo has changed

			logo = null;
			background = null;
		}
	};

	/**
	 * Shared by all instances; null means the next setContentView loads it again.
	 */
	private static Bitmap logo;
	private static Drawable background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only set when the activity is recreated; it reads the keys written by
		// onSaveInstanceState and needs the booking request to exist.
		if (savedInstanceState != null) {
			// restore the BMUService objects
			((WeGoApplication) getApplicationContext()).getBmuService().restoreState(savedInstanceState);
			TimeFrame timeFrame = (TimeFrame) savedInstanceState.getSerializable("KEY_TIME_FRAME");
			BookingRequestBuilder.getInstance().getBookingRequest().setTimeFrame(timeFrame);
		}

		SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);

		// intent filter for BroadcastReceiver to receive out of band
		// reset events. Only need to create once!
		synchronized (this) {
			// The filter is built on the first onCreate and reused afterwards by onResume's
			// registration.
			if (filter == null) {
				filter = new IntentFilter();
				filter.addAction("nl.raltedor.wego.APP_RESET");
			}
		}

		Bundle extras = this.getIntent().getExtras();
		// A non-blank "message" extra is shown as an alert.
		if (extras != null && StringUtils.hasText(extras.getString("message"))) {
			AlertDialogManager.showAlertDialog(this, getString(R.string.notification_alert_title), extras.getString("message"));
		}

		// The stored notification message is removed before broadcasting, so it is delivered once;
		// commit writes the removal synchronously.
		if (prefs.getString("PARAM_NOTIFICATION_MESSAGE", null) != null) {
			String message = prefs.getString("PARAM_NOTIFICATION_MESSAGE", null);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("PARAM_NOTIFICATION_MESSAGE");
			editor.commit();

			Intent callbackIntent = new Intent("nl.raltedor.wego.DISPLAY_MESSAGE");
			callbackIntent.putExtra("message", message);
			sendBroadcast(callbackIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;

		if (item.getItemId() == R.id.menuItemHome) {
			retval = true;
			IntentUtil.performGotoHome(this);
		} else if (item.getItemId() == R.id.menuItemSettings) {
			retval = true;
			Intent newIntent = new Intent(this, PreferencesActivity.class);
			this.startActivity(newIntent);
		} else if (item.getItemId() == R.id.menuItemLogout) {
			retval = true;
			((WeGoApplication) getApplicationContext()).getBmuService().logout();
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, before the receiver is registered.
		validateDates();

		// register BroadCastReceiver for reset events
		registerReceiver(receiver, filter);
	}

	protected void validateDates() {
		// Only informs the user: the booking request's start and end times are shown as HH:mm when
		// the builder reports the start time in the past.
		if (BookingRequestBuilder.getInstance().isStartTimeInPast()) {
			TimeFrame tf = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
			Toast.makeText(
					getApplicationContext(),
					String.format(getString(R.string.message_timeframe_changed), DateFormatter.convertToString(tf.getStartDate(), "HH:mm"),
							DateFormatter.convertToString(tf.getEndDate(), "HH:mm")), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so resets are only received while a screen is
		// in front.
		super.onPause();

		// unregister the BroadCastReceiver
		unregisterReceiver(receiver);
	}

	@Override
	public void setContentView(int layoutResID) {
		// An inflation error or out-of-memory finishes the activity and returns before any view
		// setup below.
		try {
			super.setContentView(layoutResID);
		} catch (InflateException ie) {
			Log.e(LOG_TAG, ie.getMessage(), ie);
			finish();
			return;
		} catch (OutOfMemoryError oome) {
			Log.e(LOG_TAG, oome.getMessage(), oome);
			finish();
			return;
		}

		// Background support
		View bgv = this.findViewById(R.id.backgroundView);
		// Both views are optional; layouts without them skip this setup.
		if (bgv != null) {
			bgv.setBackgroundColor(this.getResources().getColor(R.color.alternatingGray));
		}

		ImageView logoImage = (ImageView) findViewById(R.id.imageLogoView);
		if (logoImage != null) {
			// Uses the cached logo when present; otherwise a background task loads it and fills
			// this view.
			if (logo == null) {
				DownloadLogoTask task = new DownloadLogoTask(logoImage, this);
				task.execute();
			} else {
				logoImage.setImageBitmap(logo);
			}
		}
	}

	private class DownloadLogoTask extends AsyncTask<Object, Integer, Bitmap> {
		private ImageView logoView;
		private Context context;

		public DownloadLogoTask(ImageView logoView, Context context) {
			this.logoView = logoView;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			return PreferencesUtil.getLogoNavigationBar(DeelautoActivity.this.getSharedPreferences("preferences", MODE_PRIVATE), context);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the view and the cache empty, so the next setContentView tries
			// again.
			if (result != null) {
				logo = result;
				logoView.setImageBitmap(logo);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the values that onCreate reads back when the activity is recreated.
		super.onSaveInstanceState(savedInstanceState);

		((WeGoApplication) getApplicationContext()).getBmuService().saveState(savedInstanceState);
		TimeFrame timeFrame = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
		savedInstanceState.putSerializable("KEY_TIME_FRAME", timeFrame);
	}
}
