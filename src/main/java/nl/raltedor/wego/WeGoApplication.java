package nl.raltedor.wego;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import nl.raltedor.wego.activities.MainTabActivity;
import nl.raltedor.wego.gcm.GCMIntentService;
import nl.raltedor.wego.service.BMUService;
import nl.raltedor.wego.service.PublishLocationService;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.PreferencesUtil;

/**
 * Holds the state shared by all screens: the BMU service of the logged-in user and the image
 * downloader.
 */
public class WeGoApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOG_TAG = "WeGoApplication";
	private static final String GA_PROJECT_ID = "UA-00000000-1";

	private BMUService bmuService;
	private ImageDownloader imageDownloader;

	@Override
	public void onCreate() {
		super.onCreate();
		imageDownloader = new ImageDownloader();
		BookingRequestBuilder.init(this);
		getPreferences().registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(getPreferences(), null);
	}

	/** Starts location publishing when the settings ask for it: at start, or once a provider's are saved. */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ((key == null || key.equals("paramProviderId") || key.equals("PARAM_PUBLISH_MY_LOCATION"))
				&& PreferencesUtil.isPublishLocationEnabled(prefs)) {
			Log.d(LOG_TAG, "Starting location publishing");
			startService(new Intent(this, PublishLocationService.class));
		}
	}

	/**
	 * Created on first use, so it reads the provider's host from the preferences as they are then.
	 */
	public synchronized BMUService getBmuService() {
		if (bmuService == null) {
			bmuService = new BMUService(getPreferences(), this);
		}
		return bmuService;
	}

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public Class<?> getMainActivity() {
		return MainTabActivity.class;
	}

	public String getGCMSenderId() {
		return GCMIntentService.SENDER_ID;
	}

	public String getGAProjectId() {
		return GA_PROJECT_ID;
	}

	/**
	 * Forgets the session: the user (with the service holding it), the booking request being built
	 * and the selected booking.
	 */
	public synchronized void clear() {
		bmuService = null;
		BookingRequestBuilder.getInstance().clear();
		BookingSelector.getInstance().setSelectedBooking(null);
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences("preferences", MODE_PRIVATE);
	}
}
