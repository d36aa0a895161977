/*
 * Asks for a provider id and fetches that provider's settings off the UI thread. The button shows
 * a spinner and starts GetPreferencesTask. Its background step asks WennetCommunicator for the
 * preferences, and onPostExecute, back on the UI thread, closes the spinner. A non-null result is
 * saved with PreferencesUtil and LoginActivity is opened with a resetApp extra. If the fetch threw
 * instead, an alert is shown.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import nl.raltedor.wego.R;
import nl.raltedor.wego.communication.WennetCommunicator;
import nl.raltedor.wego.model.ProviderPreferences;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.PreferencesUtil;

public class ProviderSelectActivity extends Activity {

    private SharedPreferences prefs;
    private EditText providerIdText;
    private ProgressDialog progDialog;
    private Context currentActivity;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_layout);
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        currentActivity = this;
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(getString(R.string.spinner_message_retreiving_data));

        providerIdText = (EditText) findViewById(R.id.text_edit_provider_id);
        Button selectProviderButton = (Button) findViewById(R.id.button_select_provider);
        selectProviderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entered text is sent as typed, even when empty.
                performGetPreferences(providerIdText.getText().toString());
            }
        });
    }

    /**
     * Passes resetApp = true in the extras to LoginActivity.
     */
    private void performLogin() {
        Bundle params = new Bundle();
        params.putBoolean("resetApp", true);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtras(params);
        startActivity(loginIntent);
    }

    /**
     * A new task is created on every click, because one AsyncTask instance can run only once.
     */
    private void performGetPreferences(String providerId) {
        progDialog.show();
        GetPreferencesTask task = new GetPreferencesTask();
        task.execute(providerId);
    }

    private class GetPreferencesTask extends AsyncTask<String, Integer, ProviderPreferences> {

        /**
         * Set on the background thread when the fetch throws, and read later in onPostExecute.
         */
        private String error;

        @Override
        protected ProviderPreferences doInBackground(String... args) {
            ProviderPreferences retval = null;
            try {
                retval = WennetCommunicator.getInstance(prefs, currentActivity).getPreferences(args[0]);
            } catch (Exception ex) {
                error = ex.getMessage();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(ProviderPreferences result) {
            progDialog.cancel();

            // If the fetch returns null without throwing, only the spinner closes and nothing else
            // is shown.
            if (result != null) {
                PreferencesUtil.save(prefs, result, currentActivity);
                // Login opens only once the provider's settings are saved.
                performLogin();
            } else if (error != null) {
                // The exception text is not shown; the user sees a fixed provider-id alert and
                // can try another id.
                AlertDialogManager.showAlertDialog(currentActivity, getString(R.string.alert_error_provider_id_title), getString(R.string.alert_error_provider_id_message));
            }
        }
    }
}
