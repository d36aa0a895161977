/*
 * Starts one search in onCreate with a spinner showing. A background task calls the subclass's
 * getFreeResources with the "preferences" store on a worker thread. Back on the main thread it
 * either sets a SearchResultAdapter on the list or shows a toast. Subclasses supply both the
 * search and the activity the adapter is built with; the search is not repeated when the screen
 * resumes.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.adapters.SearchResultAdapter;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.util.CollectionUtils;

/**
 * Lists the cars a subclass finds. The search runs off the UI thread; a tap on a row offers the
 * choices of SearchResultAdapter.
 */
public abstract class ResourcesListActivity extends DeelautoListActivity {

	private ProgressDialog progDialog;
	private ListView resourcesTable;

	/**
	 * Called on a worker thread, so an implementation may wait on the network but must not touch
	 * views.
	 */
	abstract List<SearchResult> getFreeResources(SharedPreferences prefs);

	/**
	 * The activity handed to SearchResultAdapter when the list is filled.
	 */
	abstract Activity getActivityContext();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain resources_home_location_table, looked up below.
		setContentView(R.layout.home_location);

		tracker.trackPageView("/" + getClass().getSimpleName());

		resourcesTable = (ListView) findViewById(R.id.resources_home_location_table);

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_retreiving_resources));
		progDialog.show();

		new FreeResourcesTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private class FreeResourcesTask extends AsyncTask<Object, Integer, List<SearchResult>> {

		@Override
		protected List<SearchResult> doInBackground(Object... params) {
			return getFreeResources(getSharedPreferences("preferences", MODE_PRIVATE));
		}

		@Override
		protected void onPostExecute(List<SearchResult> result) {
			// onPause may already have dismissed the dialog, hence the isShowing check.
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
			// When isFilled is false the list keeps no adapter and only the toast shows.
			if (CollectionUtils.isFilled(result)) {
				resourcesTable.setAdapter(new SearchResultAdapter(getActivityContext(), R.layout.resource_row, result));
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.message_no_car_found), Toast.LENGTH_LONG).show();
			}
		}
	}
}
