package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drives the app as a user does, for the tests and the start command: starts activities from the
 * intents the app sends, and runs the main looper while the app's background tasks finish.
 */
public final class AppDriver {

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity the manifest names, as the home screen does. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start, started; null when it asked for none. */
	public static Activity next() {
		idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : start(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idle();
		}
	}

	/** The texts a user sees in the view tree, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The phone can place calls and find its place (the app hides or skips those otherwise). */
	public static void phone() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
	}

	/** The phone's location providers are on and last found it at this place. */
	public static void located(double lat, double lon) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	/** Hands the result of a finished activity to the one that started it for a result. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** The texts of the toasts shown so far. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (android.widget.Toast toast : shadowOf(app()).getShownToasts()) {
			texts.add(org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text"));
		}
		return texts;
	}

	/** Starts the app as a user who logged in on that provider before (automatic login); returns the main tabs. */
	public static Activity launchLoggedIn(String email, String password, String providerId) {
		app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("paramProviderId", providerId)
				.putString("paramLoginEmailAddress", email).putString("paramLoginPassword", password).commit();
		forgetSingletons();
		launch();
		Activity[] main = new Activity[1];
		idleUntil(() -> (main[0] = next()) instanceof ActivityGroup);
		return main[0];
	}

	/** The activity of the main tabs' current tab. */
	public static Activity tab(Activity main) {
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Robolectric gives each test a new application in the same class loader: drops the app's
	 * singletons, which would keep the settings and state of the test before.
	 */
	public static void forgetSingletons() {
		for (Class<?> type : new Class<?>[] { nl.raltedor.wego.communication.WennetCommunicator.class,
				nl.raltedor.wego.communication.GoogleCommunicator.class, nl.raltedor.wego.service.GoogleService.class,
				nl.raltedor.wego.util.BookingSelector.class, nl.raltedor.wego.persistency.DeelautoPersistencyManager.class }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(type, "instance", null);
		}
	}
}
