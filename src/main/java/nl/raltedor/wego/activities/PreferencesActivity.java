/*
 * Shows and edits the app settings kept in the private "preferences" file. In onCreate each
 * checkbox and seek bar reads its key, then writes any change back with commit. The calendar views
 * are instead refreshed by onSharedPreferenceChanged, which runs once directly and again after
 * later writes to the file, until onDestroy unregisters it. Turning push notifications on, "forget
 * me" and reset all log out through the application's service and then jump to the login or setup
 * screen. The radius and publish-interval seek bars map their 0 to 100 progress onto fixed value
 * ranges.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.util.CalendarUtils;
import nl.raltedor.wego.util.PreferencesUtil;

/**
 * Preferences screen activity
 *
 */
public class PreferencesActivity extends DeelautoActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String LOG_CAT = "PreferencesActivity";
    private CheckBox useCalendar;
    private CheckBox useCalendarNotifications;    
    private TextView calendarName;
    /**
     * The same preferences object is read by every click and seek-bar handler and by
     * onSharedPreferenceChanged.
     */
    private SharedPreferences prefs;
    /**
     * Holds this activity so the anonymous listeners can pass it where a Context or Activity is
     * needed.
     */
    private Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_layout);

        currentActivity = this;
        this.tracker.trackPageView("/PreferencesActivity");

        this.prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        // Any later write to this preferences file, until the screen is destroyed, reruns
        // onSharedPreferenceChanged, including writes from this screen's own handlers. That keeps
        // the calendar views in step with paramUserCalendarId.
        this.prefs.registerOnSharedPreferenceChangeListener(this);

        final CheckBox checkLoginRemember = (CheckBox) findViewById(R.id.checkLoginRemember);
        // An unset key shows as checked, because the default is true.
        checkLoginRemember.setChecked(prefs.getBoolean("paramRememberMe", true));
        checkLoginRemember.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("paramRememberMe", checkLoginRemember.isChecked());
                editor.commit();
            }
        });

        final CheckBox checkLoginAutomatically = (CheckBox) findViewById(R.id.checkLoginAutomatically);
        checkLoginAutomatically.setChecked(prefs.getBoolean("paramLoginAutomatically", true));
        checkLoginAutomatically.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("paramLoginAutomatically", checkLoginAutomatically.isChecked());
                editor.commit();
            }
        });

        final CheckBox checkEnablePushNotifications = (CheckBox) findViewById(R.id.checkEnablePushNotifications);
        checkEnablePushNotifications.setChecked(prefs.getBoolean("enablePushNotifications", true));
        checkEnablePushNotifications.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enablePushNotifications", checkEnablePushNotifications.isChecked());
                editor.commit();

                // When this is turned on, a GCM registration is requested only if no registration
                // id is stored yet.
                if (checkEnablePushNotifications.isChecked()) {
                    // Make sure the device has the proper dependencies.
                    GCMRegistrar.checkDevice(currentActivity);

                    // Make sure the manifest was properly set.
                    GCMRegistrar.checkManifest(currentActivity);

                    // Get GCM registration id
                    final String regId = GCMRegistrar.getRegistrationId(currentActivity);

                    // Check if regid already presents
                    if (regId.equals("")) {
                        // Registration is not present, register now with GCM           
                        GCMRegistrar.register(currentActivity, ((WeGoApplication) getApplicationContext()).getGCMSenderId());
                    }
                    // Logout and the jump to login happen whether or not a new registration was
                    // started.
                    performLogout();
                } else {
                    // Turning this off unregisters from GCM but keeps the user logged in.
                    GCMRegistrar.unregister(currentActivity);
                }
            }
        });

        // The calendar label and the use-calendar checkbox share this listener. The checkbox's
        // toggle is never saved here; its shown state is always reset from paramUserCalendarId by
        // onSharedPreferenceChanged.
        View.OnClickListener chooseCalendarListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CalendarUtils.chooseCalendar(prefs, currentActivity);
            }
        };
        calendarName = (TextView) findViewById(R.id.labelCalendarName);
        calendarName.setOnClickListener(chooseCalendarListener);

        useCalendar = (CheckBox) findViewById(R.id.checkUseCalendar);
        useCalendar.setOnClickListener(chooseCalendarListener);

        useCalendarNotifications = (CheckBox) findViewById(R.id.checkUseNotifications);
        useCalendarNotifications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("paramUseNotifications", cb.isChecked());
                editor.commit();
            }
        });

        // Called with a null key to fill the calendar views once. It must come after the three
        // calendar views are looked up, because the method uses all of them.
        onSharedPreferenceChanged(prefs, null);

        Button logoutButton = (Button) findViewById(R.id.buttonForgetMe);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), currentActivity.getString(R.string.message_login_removed), Toast.LENGTH_LONG).show();
                // Only the stored email and password are removed; paramRememberMe keeps its value.
                prefs.edit().remove("paramLoginEmailAddress").remove("paramLoginPassword").commit();

                performLogout();
            }
        });

        Button resetButton = (Button) findViewById(R.id.buttonResetApp);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performResetApp();
            }
        });

        final TextView radiusView = (TextView) findViewById(R.id.textViewRadius);
        int value = this.prefs.getInt("paramRadius", WeGoPreferences.PARAM_DEFAULT_VALUE_RADIUS);
        // Inverse of the listener's mapping. A stored value 9000 above the minimum gives 100 *
        // 9000 / 18000 = 50. The cast truncates, so a value 250 above the minimum gives 1.38,
        // which becomes 1.
        int progress = (int) (100f * (value - WeGoPreferences.PARAM_MIN_VALUE_RADIUS) / 18000.0f);
        // The label shows the value divided by 1000 as a float.
        radiusView.setText(String.format(getString(R.string.label_radius), (value / 1000f)));
        final SeekBar seekBarRadius = (SeekBar) findViewById(R.id.seekBarRadius);
        // The listener is attached only after this call, so setting the starting position writes
        // nothing back.
        seekBarRadius.setProgress(progress);
        seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Each progress change is saved, whether it came from the user or not. Progress p
            // becomes min + 250 * round(p * 0.72). So p = 50 gives 36 steps (min + 9000), p = 1
            // gives 1 step (min + 250) and p = 100 gives 72 steps (min + 18000).
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius runs from 2000 to 20000 in steps of 250
                int radius = WeGoPreferences.PARAM_MIN_VALUE_RADIUS + 250 * Math.round(progress * 18000.0f / 100f / 250f);
                radiusView.setText(String.format(getString(R.string.label_radius), (radius / 1000f)));

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("paramRadius", radius);
                editor.commit();
            }
        });

        final CheckBox checkSearchAllCars = (CheckBox) findViewById(R.id.checkSearchAllCars);
        checkSearchAllCars.setChecked(prefs.getBoolean("PARAM_SEARCH_ALL_CARS", false));
        // While searching all cars, the radius bar is disabled, but its stored value stays.
        seekBarRadius.setEnabled(!checkSearchAllCars.isChecked());

        checkSearchAllCars.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("PARAM_SEARCH_ALL_CARS", checkSearchAllCars.isChecked());

                seekBarRadius.setEnabled(!checkSearchAllCars.isChecked());
                editor.commit();
            }
        });

        Button versionButton = (Button) findViewById(R.id.buttonVersion);
        // If the package lookup fails, the error is logged and the button keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionButton.setText(String.format(getString(R.string.button_version), pInfo.versionName, pInfo.versionCode));
        } catch (Exception ex) {
            Log.e(LOG_CAT, ex.getMessage());
        }
        versionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, DisclaimerActivity.class);
                startActivity(intent);
            }
        });                
        View publishLocationLayout = findViewById(R.id.publishMyLocationLayout);
        // The layout may not contain this view. In that case the whole publish-interval block is
        // skipped. When the view is present, it is shown only if PreferencesUtil.isSrail(prefs) is
        // true.
        if(publishLocationLayout != null) {
            publishLocationLayout.setVisibility(PreferencesUtil.isSrail(prefs)? View.VISIBLE: View.GONE);
            final TextView intervalView = (TextView) findViewById(R.id.labelPublishInterval);
            int interval = this.prefs.getInt("PARAM_PUBLISH_MY_LOCATION_INTERVAL", WeGoPreferences.PARAM_DEFAULT_VALUE_PUBLISH_MY_LOCATION_INTERVAL);
            // Progress is 100 * (interval - min) / 55, truncated. For example, min + 28 gives
            // 50.9, which becomes 50.
            progress = (int) (100f * (interval - WeGoPreferences.PARAM_MIN_VALUE_PUBLISH_MY_LOCATION_INTERVAL) / 55.0f);
            intervalView.setText(String.format(getString(R.string.label_publish_location_frequency), interval));
            final SeekBar seekBarPublicFrequency = (SeekBar) findViewById(R.id.seekbarPublicLocationFrequency);
            seekBarPublicFrequency.setProgress(progress);
            seekBarPublicFrequency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {            

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        Log.d(LOG_CAT, "progress="+ progress);
                        // Progress p becomes min + round(p * 0.55). For example, p = 50 gives
                        // round(27.5) = 28, and p = 100 gives min + 55.
                        int publishInterval = WeGoPreferences.PARAM_MIN_VALUE_PUBLISH_MY_LOCATION_INTERVAL + Math.round(progress * 55.0f / 100f);
                        intervalView.setText(String.format(getString(R.string.label_publish_location_frequency), publishInterval));
                        Log.d(LOG_CAT, "publishInterval="+ publishInterval +" for preferences "+prefs.toString());
                        
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("PARAM_PUBLISH_MY_LOCATION_INTERVAL", publishInterval);
                        editor.commit();
                    }
             });            
        }

    }

    /**
     * Logs out through the application's service, then starts LoginActivity with CLEAR_TOP. If a
     * LoginActivity is already in the task, the activities above it are finished.
     */
    private void performLogout() {
        ((WeGoApplication) getApplicationContext()).getBmuService().logout();

        Intent homeIntent = new Intent(currentActivity, LoginActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);

    }

    /**
     * The order is: log out, clear the stored settings through PreferencesUtil.resetApp, broadcast
     * the APP_RESET action for any receivers, then start SetupActivity with CLEAR_TOP.
     */
    private void performResetApp() {
        ((WeGoApplication) getApplicationContext()).getBmuService().logout();

        PreferencesUtil.resetApp(prefs);

        Intent i = new Intent("nl.raltedor.wego.APP_RESET");
        this.sendBroadcast(i);

        Intent homeIntent = new Intent(currentActivity, SetupActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so later writes no longer touch this activity's
        // views.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key argument is ignored, so every preference change refreshes all calendar views. A
        // stored id of -1, which is also the default when unset, means no calendar. Any id of 0 or
        // more counts as chosen.
        int calendarId = sharedPreferences.getInt("paramUserCalendarId", -1);
        useCalendar.setChecked(calendarId > -1);

        if (useCalendar.isChecked()) {
            calendarName.setText(CalendarUtils.getCalenderName(currentActivity, calendarId));
        } else {
            calendarName.setText(currentActivity.getString(R.string.option_no_calendar_item));
        }


        // With no calendar the notifications box is disabled, but it still shows
        // paramUseNotifications, which defaults to true.
        useCalendarNotifications.setEnabled(useCalendar.isChecked());
        useCalendarNotifications.setChecked(sharedPreferences.getBoolean("paramUseNotifications", true));
    }
}
