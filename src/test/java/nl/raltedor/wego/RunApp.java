package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import nl.raltedor.wego.activities.views.Odometer;
import stubs.CalendarProviderStandIn;
import stubs.PictureStoreStandIn;
import android.database.Cursor;
import android.view.KeyEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import stubs.StandIns;

/**
 * The start command (README): installs the device's calendar and picture store stand-ins, starts
 * the stand-in servers, launches the app from its launcher
 * activity in Robolectric, carries out the steps of -Dsteps (separated by ';': "tap:TEXT" taps the
 * control or dialog item showing TEXT, "tap:#ID" the view with that id,
 * "type:ID=TEXT" types into the view with that id name, "key:CODE" presses a key
 * (KeyEvent.KEYCODE_CODE), "drag:DX,DY" drags a finger across the screen's middle, "mark:TEXT" taps
 * the map on the marker whose title holds TEXT, "date:"/"time:" as "pick:",
 * "wait:SECONDS" lets the app work, "menu:TEXT" chooses an options-menu item, "push:TEXT" delivers a
 * push message, "notification" opens the latest notification, "location:LAT,LON" places the phone,
 * "network:off" / "network:on" switches its network, "pick:yyyy-MM-dd" or "pick:HH:mm" sets the
 * date or time picker shown and confirms it, "set:ID=N" sets a slider or odometer, "tapid:ID" taps
 * the first view with that id name, "picture" adds a picture to the phone, "start:ACTIVITY" starts
 * a screen by its intent, "back" goes back) and shows the screen reached: its texts (and map
 * markers), the toasts and target/screen.png. The phone can call; a screen that closes hands its
 * result to the one below it; the intents for other apps are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	private Activity current;
	private NetworkInfo network;
	private final Deque<Activity> below = new ArrayDeque<Activity>();

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		Robolectric.setupContentProvider(PictureStoreStandIn.class, "media");
		StandIns standIns = StandIns.start(AppDriver.app());
		System.out.println("Stand-ins: BMU " + standIns.bmuUri);
		AppDriver.phone();
		device();
		current = AppDriver.launch();
		settle(2);
		String steps = System.getProperty("steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("> " + step);
			String argument = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("tap:")) {
				tap(argument);
			} else if (step.startsWith("menu:")) {
				menu(argument);
			} else if (step.startsWith("push:")) {
				AppDriver.push(argument);
			} else if (step.startsWith("location:")) {
				String[] latLon = argument.split(",");
				AppDriver.located(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
				LocationManager locations = (LocationManager) current.getSystemService(Context.LOCATION_SERVICE);
				shadowOf(locations).simulateLocation(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			} else if (step.startsWith("network:")) {
				ConnectivityManager connectivity = (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
				network = network == null ? connectivity.getActiveNetworkInfo() : network;
				shadowOf(connectivity).setActiveNetworkInfo(argument.equals("off") ? null : network);
			} else if (step.equals("notification")) {
				shadowOf((NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
						.get(0).contentIntent.send();
			} else if (step.startsWith("type:")) {
				String[] idAndText = argument.split("=", 2);
				int id = current.getResources().getIdentifier(idAndText[0], "id", current.getPackageName());
				((TextView) screen().findViewById(id)).setText(idAndText[1]);
			} else if (step.startsWith("pick:")) {
				pick(argument);
			} else if (step.startsWith("set:") || step.startsWith("seek:")) {
				String[] idAndValue = argument.split("=", 2);
				View view = screen().findViewById(screen().getResources().getIdentifier(idAndValue[0], "id", current.getPackageName()));
				if (view instanceof SeekBar) {
					((SeekBar) view).setProgress(Integer.parseInt(idAndValue[1]), true);
				} else {
					((Odometer) view).setValue(Integer.parseInt(idAndValue[1]));
				}
			} else if (step.startsWith("date:") || step.startsWith("time:")) {
				pick(argument);
			} else if (step.startsWith("key:")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + argument);
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (step.startsWith("drag:")) {
				String[] d = argument.split(",");
				View root = current.getWindow().getDecorView();
				AppDriver.drag(current, root.getWidth() / 2, root.getHeight() / 2, Float.parseFloat(d[0]), Float.parseFloat(d[1]));
			} else if (step.startsWith("mark:")) {
				AppDriver.tapMarker(current, argument);
			} else if (step.startsWith("tapid:")) {
				screen().findViewById(screen().getResources().getIdentifier(argument, "id", current.getPackageName())).performClick();
			} else if (step.equals("picture")) {
				File file = new File(current.getCacheDir(), "schade" + System.nanoTime() + ".png");
				try (FileOutputStream out = new FileOutputStream(file)) {
					Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, file.getPath());
				current.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else if (step.startsWith("start:")) {
				below.push(current);
				current = AppDriver.start(new Intent().setClassName(current, "nl.raltedor.wego.activities." + argument));
			} else if (step.equals("back")) {
				screen().onBackPressed();
			} else if (step.startsWith("swipe:")) {
				swipe(argument.equals("up"));
			} else if (step.equals("prefs")) {
				System.out.println("  " + new TreeMap<String, Object>(AppDriver.app().getSharedPreferences("preferences", 0).getAll()));
			} else if (step.equals("launch")) {
				current = AppDriver.launch();
			}
			settle(step.startsWith("wait:") ? Integer.parseInt(argument) : 2);
		}
		show();
		standIns.stop();
	}

	/** Lets the app's tasks run for a while and follows it to each screen it opens. */
	private void settle(int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			AppDriver.idle();
			AppDriver.startServices();
			Intent other = shadowOf(AppDriver.app()).peekNextStartedActivity();
			if (other != null && other.getComponent() == null) {
				System.out.println("Started: " + other.toUri(0));
			}
			Activity next = AppDriver.next();
			if (next != null) {
				below.push(current);
				current = next;
				System.out.println("  (" + current.getClass().getSimpleName() + ")");
			} else if (current.isFinishing() && !below.isEmpty()) {
				Activity done = current;
				current = below.pop();
				System.out.println("  (back to " + current.getClass().getSimpleName() + ")");
				try {
					AppDriver.returnResult(done, screen());
				} catch (RuntimeException notForResult) {
					// started without asking for a result
				}
			}
			Thread.sleep(50);
		}
	}

	/** The activity the user sees: a tab screen's current tab. */
	private Activity screen() {
		return current instanceof ActivityGroup ? ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity() : current;
	}

	private int id(String name) {
		return current.getResources().getIdentifier(name, "id", current.getPackageName());
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// only a dialog of the screen in front, not one left behind on a screen below it
		android.content.Context owner = dialog.getContext();
		while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
			owner = ((android.content.ContextWrapper) owner).getBaseContext();
		}
		return owner == current || owner == screen() || !(owner instanceof Activity) ? dialog : null;
	}

	private void tap(String text) {
		Dialog dialog = dialog();
		if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
			CharSequence[] items = shadowOf((AlertDialog) dialog).getItems();
			if (items != null && Arrays.asList(items).contains(text)) {
				shadowOf((AlertDialog) dialog).clickOnItem(Arrays.asList(items).indexOf(text));
				return;
			}
		}
		View root = dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
		View view = text.startsWith("#") ? screen().findViewById(id(text.substring(1))) : find(root, text);
		if (view == null) {
			throw new IllegalArgumentException("Nothing on the screen shows \"" + text + "\""
					+ (dialog != null ? " (a dialog is up: " + AppDriver.texts(root) + ")" : ""));
		}
		AppDriver.click(view);
	}

	/** The device: a calendar to choose, and telephony for calls. */
	private void device() {
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayName", "Persoonlijk");
		AppDriver.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	/** A vertical swipe along the left edge, where nothing is clickable. */
	private void swipe(boolean up) {
		View root = current.getWindow().getDecorView();
		float from = root.getHeight() * (up ? 0.8f : 0.2f);
		float to = root.getHeight() * (up ? 0.2f : 0.8f);
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, from, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 1, to, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 1, to, 0));
	}

	/** Chooses the options-menu item showing TEXT of the screen in front (a tab's own screen). */
	private void menu(String text) {
		Activity front = current instanceof ActivityGroup ? ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity() : current;
		RoboMenu menu = new RoboMenu(front);
		front.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (text.contentEquals(menu.getItem(i).getTitle())) {
				front.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new IllegalArgumentException(front.getClass().getSimpleName() + " has no menu item \"" + text + "\"");
	}

	/** Sets the date (yyyy-MM-dd) or time (HH:mm) picker shown and confirms it. */
	private void pick(String value) {
		Dialog dialog = dialog();
		String[] p = value.split("[-:]");
		if (dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		} else {
			((TimePickerDialog) dialog).updateTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void show() throws Exception {
		System.out.println("Screen: " + current.getClass().getSimpleName());
		View root = current.getWindow().getDecorView();
		print(AppDriver.texts(root));
		MapView map = AppDriver.find(root, MapView.class);
		if (map != null) {
			System.out.println("Map at " + map.getMapCenter() + ", zoom " + map.getZoomLevel() + "; markers per layer:");
			for (Overlay overlay : map.getOverlays()) {
				for (int i = 0; overlay instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) overlay).size(); i++) {
					OverlayItem item = ((ItemizedOverlay<?>) overlay).getItem(i);
					System.out.println("  " + map.getOverlays().indexOf(overlay) + ": " + item.getTitle() + " / " + item.getSnippet());
				}
			}
		}
		try (Cursor events = current.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null)) {
			while (events.moveToNext()) {
				System.out.println("Device calendar: " + events.getString(events.getColumnIndex("title")) + " from "
						+ new Date(events.getLong(events.getColumnIndex("dtstart"))) + " to " + new Date(events.getLong(events.getColumnIndex("dtend"))));
			}
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("Dialog:");
			root = dialog.getWindow().getDecorView();
			print(AppDriver.texts(root));
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.jumpDrawablesToCurrentState();
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		System.out.println("Toasts:");
		print(AppDriver.toasts());
	}

	private static void print(List<? extends CharSequence> texts) {
		for (CharSequence text : texts) {
			System.out.println("  " + text);
		}
	}
}
