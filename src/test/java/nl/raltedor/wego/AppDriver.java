package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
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
