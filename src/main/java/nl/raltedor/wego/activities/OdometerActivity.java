/*
 * Lets the user enter an odometer reading for a resource and report it. The resource id, the
 * allowed bounds and a suggested reading arrive as Intent extras, and the Odometer view starts at
 * the suggestion. The update button accepts a reading only inside the inclusive bounds, otherwise
 * it shows an alert naming both bounds. A valid reading is sent by BmuService.reportOdo on a
 * background thread behind a non-cancelable spinner; on success the activity sets RESULT_OK and
 * finishes. The back key does nothing, and bounds, suggestion and shown value are kept across
 * recreation.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.GregorianCalendar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.views.Odometer;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.date.DateFormatter;

public class OdometerActivity extends DeelautoActivity {
    @SuppressWarnings("unused")
	private static final String LOG_TAG = "OdometerActivity";
    
	/**
	 * Both bounds are inclusive: with 1000 and 1200, readings 1000 and 1200 are accepted while
	 * 1201 shows the alert.
	 */
	private int odoLowerBound;
	private int odoUpperBound;
	private int odoSuggestion;
	private int resourceId;
    private Odometer mOdometer;
    private TextView mValueDisplay;
    /**
     * Mirrors the view's value; refreshed by the change listener, after creation and before saving
     * state.
     */
    private int mOdometerValue;
	private ProgressDialog progDialog;
	private Activity currentActivity;

    // keys used to store and restore the odometer state
    private static final String KEY_ODO_LOWER_BOUND = "nl.raltedor.wego.odometer.OdoLowerBound";
    private static final String KEY_ODO_UPPER_BOUND = "nl.raltedor.wego.odometer.OdoUpperBound";
    private static final String KEY_ODO_SUGGESTION = "nl.raltedor.wego.odometer.OdoSuggestion";
    private static final String KEY_VALUE = "nl.raltedor.wego.odometer.OdometerValue";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.odometer_layout);
        
        this.currentActivity = this;
		tracker.trackPageView("/OdometerActivity");
        
		this.progDialog = new ProgressDialog(this);
		this.progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progDialog.setMessage(getString(R.string.spinner_txt_update_odometer));
		// The spinner cannot be closed by the user while the report is running.
		this.progDialog.setCancelable(false);
		
		mOdometer = (Odometer) findViewById( R.id.odometer );
        mValueDisplay = (TextView) findViewById(R.id.main_valuedisplay);
        // set default display text
        mValueDisplay.setText(String.format(getString(R.string.value_on_date), DateFormatter.convertToString(new GregorianCalendar(),"dd MMM HH:mm")));
        
        Bundle params = getIntent().getExtras();
        
        // Bundle.getInt returns 0 for a missing key, so an absent extra becomes 0.
        this.resourceId = params.getInt("resourceId");
        this.odoLowerBound = params.getInt("PARAM_ODO_START");
        this.odoUpperBound = params.getInt("PARAM_ODO_END");
        this.odoSuggestion = params.getInt("PARAM_ODO_SUGGESTION");
        // The suggested reading is the starting value shown on the odometer.
        mOdometerValue = this.odoSuggestion;
        mOdometer.setValue( mOdometerValue );
        
        mOdometer.setOnValueChangeListener(new Odometer.OnValueChangeListener() {
			@Override
			public void onValueChange(Odometer sender, int value) {
				updateOdometerValue();
			}
        });
        
		// add listener to update odometer button
		Button updateButton = (Button) this.findViewById(R.id.buttonUpdateOdometer);
		updateButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The check reads the view directly, not mOdometerValue.
				if( mOdometer.getValue() >= odoLowerBound && mOdometer.getValue() <= odoUpperBound)
					performUpdateOdometer();
				else{
					AlertDialogManager.showAlertDialog(
							currentActivity, 
							currentActivity.getString(R.string.title_invalid_odo),
							String.format(currentActivity.getString(R.string.message_invalid_odo),
									odoLowerBound,
									odoUpperBound
								) 
							);
				}
				
			}
		});
		
		// Saved values are applied after the extras were read, so they override the extras and the
		// suggestion.
		if( savedInstanceState != null){
            mOdometerValue = savedInstanceState.getInt(KEY_VALUE);
            mOdometer.setValue( mOdometerValue );
            this.odoLowerBound = savedInstanceState.getInt(KEY_ODO_LOWER_BOUND);
            this.odoUpperBound = savedInstanceState.getInt(KEY_ODO_UPPER_BOUND);
            this.odoSuggestion = savedInstanceState.getInt(KEY_ODO_SUGGESTION);
 		}
		
		// Syncs the field with whatever value the view now shows.
		updateOdometerValue();
    }
    
    private void updateOdometerValue()
    {
    	mOdometerValue     = mOdometer.getValue();
	}

	@Override
    public void onSaveInstanceState( Bundle outState )
    {
		super.onSaveInstanceState(outState);
    	// Re-read from the view so the latest reading is saved even if no change event arrived.
    	mOdometerValue     = mOdometer.getValue();
        outState.putInt( KEY_VALUE,     mOdometerValue     );
        outState.putInt( KEY_ODO_LOWER_BOUND,     this.odoLowerBound     );
        outState.putInt( KEY_ODO_UPPER_BOUND,     this.odoUpperBound     );
        outState.putInt( KEY_ODO_SUGGESTION,     this.odoSuggestion     );
    }
	
	private void performUpdateOdometer() {
		progDialog.show();
		CreateBookingTask task = new CreateBookingTask();
		// resourceId goes first and the reading second, matching params[0] and params[1] in
		// doInBackground.
		task.execute(this.resourceId,this.mOdometer.getValue());

	}	
	
	private class CreateBookingTask extends AsyncTask<Integer,Integer,Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			return ((WeGoApplication)getApplicationContext()).getBmuService().reportOdo(params[0],params[1]);
		}


		@Override
		protected void onPostExecute(Boolean result) {
			
			if(progDialog != null)
				progDialog.cancel();
			
			// A null or false result leaves the activity open with no message, so the user can
			// press update again.
			if (result != null && result) {
		        Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_odometer_updated_succesfully),Toast.LENGTH_LONG).show();
	             // set result to OK
				currentActivity.setResult(Activity.RESULT_OK);

		        // finish this activity
				currentActivity.finish();
			}
		}
	}

	/**
	 * super is not called, so the back key never finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		// disable back key
	}
	
	@Override
	protected void onPause() {
	    super.onPause();

		// The spinner is closed whenever the activity pauses; a task that completes later calls
		// cancel on the already dismissed dialog.
		if(this.progDialog != null)
			this.progDialog.dismiss();
	}

}
