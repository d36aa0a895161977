/*
 * Sends the typed text to GoogleService.autocomplete on a worker thread and gets back a JSON array
 * of predictions. On the main thread each prediction's "description" becomes a row and its
 * "reference" is stored in references at the same index. A tapped row's position therefore picks
 * the reference passed to GooglePlaceMapActivity as "googleReference". A WeGoException's message
 * is shown as a toast instead, and the list is left as it was.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.service.GoogleService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the place the user types and lists the suggestions. A tap shows the cars around that
 * place on the map.
 */
public class SearchPlaceActivity extends DeelautoActivity {

	private static final String LOG_TAG = "SearchPlaceActivity";

	private EditText placeName;
	private ListView placesList;
	private ProgressDialog progDialog;

	/* Place references, in the order of the list's rows */
	private final List<String> references = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_places);

		tracker.trackPageView("/SearchPlaceActivity");

		placeName = (EditText) findViewById(R.id.placeName);
		placesList = (ListView) findViewById(R.id.placesList);

		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_retreiving_places));

		Button searchButton = (Button) findViewById(R.id.buttonSearchPlaces);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progDialog.show();
				// Each tap starts a new task with the text as typed.
				new AutocompleteTask().execute(placeName.getText().toString());
			}
		});

		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchPlaceActivity.this, GooglePlaceMapActivity.class);
				// position indexes references directly, which holds because rows and references
				// are added together below.
				intent.putExtra("googleReference", references.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	private class AutocompleteTask extends AsyncTask<String, Integer, JSONArray> {

		/**
		 * Set on the worker thread and read in onPostExecute; AsyncTask makes fields set in
		 * doInBackground visible there.
		 */
		private String error;

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				// The preferences are passed on each search, so current settings are used.
				return GoogleService.getInstance(getSharedPreferences("preferences", MODE_PRIVATE), getApplicationContext())
						.autocomplete(params[0]);
			} catch (WeGoException e) {
				Log.e(LOG_TAG, "autocomplete", e);
				error = e.getMessage();
			}
			// Reached only after an exception; onPostExecute checks error before using the result.
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray predictions) {
			progDialog.cancel();
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				return;
			}

			List<String> descriptions = new ArrayList<String>();
			// Cleared now, together with the adapter being replaced, so positions always match the
			// new rows.
			references.clear();
			for (int i = 0; i < predictions.length(); i++) {
				try {
					// If a prediction lacks either key the exception comes before anything of it
					// is added, so descriptions and references stay the same length and in step.
					JSONObject prediction = predictions.getJSONObject(i);
					String description = prediction.getString("description");
					references.add(prediction.getString("reference"));
					descriptions.add(description);
				} catch (JSONException e) {
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			}
			// Each row uses google_place_row with its text in the placeName view.
			placesList.setAdapter(new ArrayAdapter<String>(SearchPlaceActivity.this, R.layout.google_place_row, R.id.placeName, descriptions));
		}
	}
}
