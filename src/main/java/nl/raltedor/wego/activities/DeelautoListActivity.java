/*
 * Base for list screens that restores the booking time frame and service state, wires the shared
 * options menu, and paints a background and navigation logo read from the preferences. Logo and
 * background are cached in static fields, so every later screen reuses them. setContentView either
 * applies the cache or starts a background task that fills it. A broadcast receiver, registered
 * only between onResume and onPause, empties both caches on the APP_RESET action so that the next
 * layout reloads them. Time frame and service state are written in onSaveInstanceState and read
 * back in onCreate under the same key.
 */
package nl.raltedor.wego.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.date.DateFormatter;

/**
 * parent class for list activities; loads the background and logo
 * from the preferences and applies them to the layout
 *
 */
public abstract class DeelautoListActivity extends TrackedActivity {
	
	private static final String LOG_TAG = "DeelautoListActivity";
	/**
	 * Built once in onCreate and shared by all instances; it has to exist before onResume
	 * registers the receiver with it.
	 */
	private static IntentFilter filter;
	
	private static Bitmap logo;
	private static Drawable background;
	/**
	 * listener for APP_RESET
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing both caches makes the next setContentView load the images again instead of
			// reusing the old ones.
			logo = null;
			background = null;
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Only a recreated activity gets a bundle; the frame stored under KEY_TIME_FRAME is put
    	// back into the shared booking request.
    	if(savedInstanceState != null){
    		((WeGoApplication)getApplicationContext()).getBmuService().restoreState(savedInstanceState);
    		TimeFrame timeFrame = (TimeFrame) savedInstanceState.getSerializable("KEY_TIME_FRAME");
    		BookingRequestBuilder.getInstance().getBookingRequest().setTimeFrame(timeFrame);
    	}
    	    	    	
        synchronized (this) {
        	if (filter == null) {
        		filter = new IntentFilter();
        		filter.addAction("nl.raltedor.wego.APP_RESET");
			}
		}
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retval = true;
    	if(item.getItemId()==R.id.menuItemHome){
    		IntentUtil.performGotoHome(this);
    	}else if(item.getItemId()==R.id.menuItemSettings){
    		Intent newIntent = new Intent(this,PreferencesActivity.class);
    		startActivity(newIntent);
    	}else if(item.getItemId()==R.id.menuItemLogout){
    		((WeGoApplication)getApplicationContext()).clear();
    		SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
    		Editor editor = prefs.edit();
    		// Automatic login is switched off in the same preferences file before the login screen
    		// is opened.
    		editor.putBoolean("paramLoginAutomatically", false);
    		editor.commit();
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			// CLEAR_TOP brings an existing LoginActivity to the top by finishing every activity
			// above it in the back stack.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
    	}else{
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
    	// Example: a frame of 14:30 to 16:00 puts the strings "14:30" and "16:00" into the
    	// message.
    	if(BookingRequestBuilder.getInstance().isStartTimeInPast()){
    		TimeFrame tf = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
    		Toast.makeText(
				getApplicationContext(),
				String.format(
					getString(R.string.message_timeframe_changed), 
					DateFormatter.convertToString(tf.getStartDate(), "HH:mm"), 
					DateFormatter.convertToString(tf.getEndDate(), "HH:mm")
					), 
				Toast.LENGTH_LONG)
			.show();
    	}
    	// Registered on every resume and unregistered on every pause, so only the visible activity
    	// hears APP_RESET and the two calls stay paired.
    	registerReceiver(receiver , filter);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	unregisterReceiver(receiver);
    }

	@Override
	public void setContentView(int layoutResID) {
		// If inflation fails or memory runs out, the error is logged and the activity finishes;
		// the early return skips the background and logo lookups.
		try{
			super.setContentView(layoutResID);
		}catch(InflateException ie){
			Log.e(LOG_TAG, ie.getMessage(),ie);
			finish();
			return;
		}catch(OutOfMemoryError oome){
			Log.e(LOG_TAG, oome.getMessage(),oome);
			finish();
			return;
		}
		
		View backgroundView = findViewById(R.id.backgroundView);
		if(backgroundView!=null){
			// A background the view already has, for example from the layout, is kept; otherwise
			// the cached drawable is used or a load is started.
			if(backgroundView.getBackground()==null){
				if(background == null){
					DownloadBackgroundTask task = new DownloadBackgroundTask(backgroundView, this);
					task.execute();
				}else{
					backgroundView.setBackgroundDrawable(background);
				}
			}
		}
		ImageView logoView = (ImageView)findViewById(R.id.imageLogoView);
		if(logoView != null){
			if(logo == null){
				DownloadLogoTask task = new DownloadLogoTask(logoView, this);
				task.execute();
			}else{
				logoView.setImageBitmap(logo);
			}
		}
	}


	private class DownloadLogoTask extends AsyncTask<Object, Integer, Bitmap> {

		private ImageView logoView;
		private Context context;
		
		public DownloadLogoTask(ImageView logoView, Context context){
			this.logoView = logoView;
			this.context = context;
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			// This read runs on a worker thread; onPostExecute then runs on the UI thread, where
			// the view may be updated.
			return PreferencesUtil.getLogoNavigationBar(getSharedPreferences("preferences", MODE_PRIVATE),context);
			
		}


		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the cache empty, so the next screen tries to load the logo
			// again.
			if(result != null) {
				logo = result;
				logoView.setImageBitmap(logo);				
			}
		}
	}
	
	private class DownloadBackgroundTask extends AsyncTask<Object, Integer, Bitmap> {

		private View backgroundView;
		private Context context;
		
		public DownloadBackgroundTask(View backgroundView, Context context){
			this.backgroundView = backgroundView;
			this.context = context;
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			
			return PreferencesUtil.getBackground(getSharedPreferences("preferences", MODE_PRIVATE),context);
			
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only a loaded bitmap is cached; the gray fallback is applied to this view alone, so
			// later screens attempt the load again.
			if(result != null) {
				background = new BitmapDrawable(result);				
				backgroundView.setBackgroundDrawable(background); 
			}
			else{
				//set a default background
				backgroundView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		((WeGoApplication)getApplicationContext()).getBmuService().saveState(outState);
		// Paired with onCreate: the same key restores this frame into the booking request after
		// the activity is recreated.
		TimeFrame timeFrame = BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame();
		outState.putSerializable("KEY_TIME_FRAME", timeFrame);
	}
	
}
