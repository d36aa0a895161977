/*
 * Shows the owner's cars in a list. onCreate shows a spinner and starts DownloadResourcesTask,
 * which fetches the cars with BmuService.getCarsOwner on a background thread. onPostExecute wraps
 * the result in a CarResourcesAdapter using the resource_row layout, attaches it to the ListView
 * and closes the spinner.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.adapters.CarResourcesAdapter;
import nl.raltedor.wego.model.CarResource;

public class OwnerResourcesListActivity extends DeelautoActivity {

	private static final String LOG_TAG = "OwnerResourcesListActivity";
	
	private ProgressDialog progDialog;
	private Activity currentActivity;
	private ListView resourcesTable;

	private CarResourcesAdapter resourcesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The home_location layout is used; its list is found by the resources_home_location_table
		// id.
		setContentView(R.layout.home_location);
		
		this.currentActivity = this;
		tracker.trackPageView("/OwnerResourcesListActivity");
		
        this.resourcesTable = (ListView) findViewById(R.id.resources_home_location_table);

		// instantiate progress dialog
		this.progDialog = new ProgressDialog(this);
		this.progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progDialog.setMessage(getString(R.string.spinner_retreiving_resources));
		// Shown before the download starts and dismissed in onPostExecute or onDestroy, but only if
		// it is still showing.
		this.progDialog.show();

        // create task to download and add resources to the list
        DownloadResourcesTask task = new DownloadResourcesTask();
    
        // start the task
        task.execute();
        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed only if still showing, since onPostExecute may already have closed it.
		if (progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}

    /**
     * AsyncTask to perform the resources download
     *
     */
    private class DownloadResourcesTask extends AsyncTask<Object,Integer,List<CarResource>> {

		@Override
		protected List<CarResource> doInBackground(Object... params) {
            return ((WeGoApplication)getApplicationContext()).getBmuService().getCarsOwner();
		}


		@Override
		protected void onPostExecute(List<CarResource> result) {
			
			// A new adapter is built from each completed download, replacing any previous one on
			// the list.
			resourcesAdapter = new CarResourcesAdapter(currentActivity,R.layout.resource_row, result);
			resourcesTable.setAdapter(resourcesAdapter);

			
            // The same isShowing check means whichever of this and onDestroy runs first closes the
            // dialog.
            if(progDialog != null && progDialog.isShowing()) {
            	progDialog.dismiss();
            }			

		}
		
    }

}
