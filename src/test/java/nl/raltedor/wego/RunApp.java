package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.time.Duration;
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
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.widget.TextView;

import stubs.CalendarProviderStandIn;
import stubs.StandIns;

/**
 * The start command (README): starts the stand-in servers, launches the app from its launcher
 * activity in Robolectric, carries out the steps of -Dsteps (separated by ';': "tap:TEXT" taps the
 * control or dialog item showing TEXT, "type:ID=TEXT" types into the view with that id name,
 * "wait:SECONDS" lets the app work; "menu:TITLE" picks an options-menu item, "swipe:up|down" swipes
 * the screen, "seek:ID=PROGRESS" moves a seek bar, "launch" starts the app again from its launcher, "prefs" prints the preferences file)
 * and shows the screen reached: its texts and target/screen.png. Intents for other apps are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	private Activity current;

	@Test
	public void run() throws Exception {
		StandIns standIns = StandIns.start(AppDriver.app());
		System.out.println("Stand-ins: BMU " + standIns.bmuUri);
		device();
		current = AppDriver.launch();
		settle(2);
		String steps = System.getProperty("steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("> " + step);
			String argument = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("tap:")) {
				tap(argument);
			} else if (step.startsWith("type:")) {
				String[] idAndText = argument.split("=", 2);
				int id = current.getResources().getIdentifier(idAndText[0], "id", current.getPackageName());
				((TextView) current.findViewById(id)).setText(idAndText[1]);
			} else if (step.startsWith("menu:")) {
				menu(argument);
			} else if (step.startsWith("swipe:")) {
				swipe(argument.equals("up"));
			} else if (step.startsWith("seek:")) {
				String[] idAndValue = argument.split("=", 2);
				int id = current.getResources().getIdentifier(idAndValue[0], "id", current.getPackageName());
				((SeekBar) current.findViewById(id)).setProgress(Integer.parseInt(idAndValue[1]));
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent intent = shadowOf(AppDriver.app()).peekNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("Opened outside the app: " + intent.getAction() + " " + intent.getDataString());
			}
			Activity next = AppDriver.next();
			if (next != null) {
				System.out.println("  opened " + next.getClass().getSimpleName());
				current = next;
			}
			Thread.sleep(50);
		}
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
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
		View view = find(root, text);
		if (view == null) {
			throw new IllegalArgumentException("Nothing on the screen shows \"" + text + "\"");
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The device: a calendar to choose, and telephony for calls. */
	private void device() {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
		ContentValues calendar = new ContentValues();
		calendar.put("calendar_displayName", "Persoonlijk");
		AppDriver.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	/** Picks the options-menu item with that title on the screen shown (a tab's own screen). */
	private void menu(String title) {
		Activity shown = current instanceof TabActivity ? ((TabActivity) current).getLocalActivityManager().getCurrentActivity() : current;
		Menu menu = new RoboMenu(shown);
		shown.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				shown.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new IllegalArgumentException("No menu item \"" + title + "\"");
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
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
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
	}

	private static void print(List<? extends CharSequence> texts) {
		for (CharSequence text : texts) {
			System.out.println("  " + text);
		}
	}
}
