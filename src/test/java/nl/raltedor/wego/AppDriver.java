package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.app.TabActivity;
import android.content.ContentValues;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import nl.raltedor.wego.communication.GoogleCommunicator;
import nl.raltedor.wego.communication.WennetCommunicator;
import nl.raltedor.wego.service.GoogleService;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import stubs.CalendarProviderStandIn;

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

	/** The screens started, with the application of the test that started them. */
	private static final Map<ActivityController<?>, Application> screens = new HashMap<ActivityController<?>, Application>();

	/** Keeps the screen so that a later test can close it. */
	public static <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
		screens.put(screen, app());
		return screen;
	}

	/**
	 * Closes the screens that earlier tests in this JVM left open (their timers would go on posting
	 * to the main looper) and forgets the app's singletons, as a new process would.
	 */
	private static void freshProcess() {
		for (Iterator<Map.Entry<ActivityController<?>, Application>> it = screens.entrySet().iterator(); it.hasNext();) {
			Map.Entry<ActivityController<?>, Application> screen = it.next();
			if (screen.getValue() != app()) {
				it.remove();
				try {
					screen.getKey().pause().stop().destroy();
				} catch (RuntimeException alreadyClosed) {
					// closed by the app itself
				}
			}
		}
		forgetSingletons();
	}

	/** Starts the launcher activity the manifest names, as the home screen does. */
	public static Activity launch() {
		freshProcess();
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = track(Robolectric.buildActivity(type, intent)).setup().get();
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

	private static Application servicesOf;
	private static int startId;
	private static final Map<String, Service> services = new HashMap<String, Service>();

	/**
	 * Starts the services the app asked to start (Robolectric only records the requests): each is
	 * created once and then gets every start command; an intent naming no component starts none.
	 */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		if (servicesOf != app()) {
			servicesOf = app();
			services.clear();
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() != null) {
				Service service = services.get(intent.getComponent().getClassName());
				try {
					if (service == null) {
						Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
						service = Robolectric.buildService(type, intent).create().get();
						services.put(type.getName(), service);
					}
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				service.onStartCommand(intent, 0, ++startId);
			}
		}
	}

	/**
	 * From a fresh start, signs in as a business user of the provider with that id (its settings
	 * name the BMU stand-in) with the seeded password; returns the screen the login leads to.
	 */
	public static Activity signIn(String providerId, String email) {
		launch();
		shadowOf(listDialog()).clickOnItem(1);
		Activity screen = next();
		((TextView) screen.findViewById(R.id.text_edit_provider_id)).setText(providerId);
		screen.findViewById(R.id.button_select_provider).performClick();
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		screen = next();
		((TextView) screen.findViewById(R.id.loginNameText)).setText(email);
		((TextView) screen.findViewById(R.id.passwordText)).setText("geheim");
		screen.findViewById(R.id.buttonLogin).performClick();
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return next();
	}

	/** Delivers a push message as the push service does (an ordered broadcast), one at a time. */
	public static void push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
		app().sendOrderedBroadcast(intent.setPackage(app().getPackageName()).putExtra("message", message), null);
		idle();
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

	/** Runs the app until it asks to start an activity, and starts it. */
	/** Puts the device at a place: its location providers are on and report it. */
	public static void locate(double lat, double lon) {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setAccuracy(10);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).simulateLocation(location);
		}
	}

	/** Clicks the view as a finger does: its own click, its list row's or its nearest clickable parent's. */
	public static void click(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (!v.hasOnClickListeners()) {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
					return;
				}
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	/** A finger put down at (x, y) and moved by (dx, dy) in a tenth of a second. */
	public static void drag(Activity activity, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** Taps the map on the first marker whose title contains the text. */
	public static void tapMarker(Activity activity, String text) {
		MapView map = find(activity.getWindow().getDecorView(), MapView.class);
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < items.size(); i++) {
					if (items.getItem(i).getTitle() != null && items.getItem(i).getTitle().contains(text)) {
						Point at = map.getProjection().toPixels(items.getItem(i).getPoint(), null);
						long t = SystemClock.uptimeMillis();
						map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
						map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
						idle();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("No marker shows \"" + text + "\"");
	}

	/** The first view of that type in the tree. */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The next activity the app asks to start once its background work is done, started. */
	public static Activity awaitNext() {
		idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return next();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/** The latest dialog shown with a list of choices (passing over a late question without one). */
	public static AlertDialog listDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && ((AlertDialog) shown.get(i)).getListView() != null) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no dialog with choices shown");
	}

	/** Whether a dialog with this title or message was shown. */
	public static boolean dialogShown(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && texts(dialog.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** From a fresh launch: business use, the provider id chosen; returns the login screen. */
	public static Activity chooseProvider(String providerId) {
		launch();
		shadowOf(listDialog()).clickOnItem(1);
		Activity screen = next();
		((TextView) screen.findViewById(R.id.text_edit_provider_id)).setText(providerId);
		screen.findViewById(R.id.button_select_provider).performClick();
		return awaitNext();
	}

	/** Types name and password on the login screen and taps login. */
	public static void typeLogin(Activity login, String name, String password) {
		((TextView) login.findViewById(R.id.loginNameText)).setText(name);
		((TextView) login.findViewById(R.id.passwordText)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
	}

	/** Provider chosen and logged in with a one-role account; returns the main tabs, their tasks done. */
	public static Activity logIn(String providerId, String name) {
		typeLogin(chooseProvider(providerId), name, "geheim");
		Activity tabs = awaitNext();
		awaitTasks();
		return tabs;
	}

	/** The platform's part when another screen covers this one: pauses and stops it (and the tab it shows). */
	public static void cover(Activity activity) {
		if (activity instanceof ActivityGroup) {
			cover(((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity());
		}
		Instrumentation platform = InstrumentationRegistry.getInstrumentation();
		platform.callActivityOnPause(activity);
		platform.callActivityOnStop(activity);
	}

	/** Runs the app until the background tasks it has queued so far (one at a time) are done. */
	public static void awaitTasks() {
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done.set(true);
			}
		}.execute();
		idleUntil(done::get);
	}

	/**
	 * Logs in from the launcher as a business user of the provider (password geheim) and returns
	 * the main tabs. Forgets what an earlier test left in the app's singletons first.
	 */
	public static TabActivity loginAs(String providerId, String username) {
		for (Class<?> type : new Class<?>[] { GoogleService.class, GoogleCommunicator.class, WennetCommunicator.class }) {
			try {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		BookingRequestBuilder.getInstance().clear();
		BookingSelector.getInstance().setSelectedBooking(null);
		// the instruction-video question was answered on an earlier start
		app().getSharedPreferences("preferences", 0).edit().putString("PARAM_QUESTION_INSTRUCTION_VIDEO", "nee").commit();
		launch();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity providers = next();
		((TextView) providers.findViewById(R.id.text_edit_provider_id)).setText(providerId);
		providers.findViewById(R.id.button_select_provider).performClick();
		Activity login = awaitNext();
		((TextView) login.findViewById(R.id.loginNameText)).setText(username);
		((TextView) login.findViewById(R.id.passwordText)).setText("geheim");
		login.findViewById(R.id.buttonLogin).performClick();
		return (TabActivity) awaitNext();
	}

	/** Opens the tab at that index, as a tap on its label does, and returns its activity. */
	public static Activity tab(TabActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Installs the device's calendar stand-in with one calendar, "Agenda". */
	public static void installCalendar() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayName", "Agenda");
		app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
	}
}
