package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import stubs.StandIns;

/**
 * The start command (README): starts the stand-in servers, launches the app from its launcher
 * activity in Robolectric, carries out the steps of -Dsteps (separated by ';': "tap:TEXT" taps the
 * control or dialog item showing TEXT, "tap:#ID" the view with that id, "type:ID=TEXT" types into
 * the view with that id name, "wait:SECONDS" lets the app work, "location:LAT,LON" is where the
 * device is, "back", "menu:ID" picks an options menu item, "key:CODE" presses a key
 * (KeyEvent.KEYCODE_CODE), "drag:DX,DY" drags a finger across the screen's middle, "mark:TEXT" taps
 * the map on the marker whose title holds TEXT, "date:YYYY-MM-DD" and "time:HH:MM" answer the open
 * picker) and shows the screen reached: its texts and target/screen.png. The device has one
 * calendar, "Agenda".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	private Activity current;
	private final List<Activity> stack = new ArrayList<Activity>();

	@Test
	public void run() throws Exception {
		StandIns standIns = StandIns.start(AppDriver.app());
		System.out.println("Stand-ins: BMU " + standIns.bmuUri);
		AppDriver.installCalendar();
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
				((TextView) shown().findViewById(id(idAndText[0]))).setText(idAndText[1]);
			} else if (step.startsWith("location:")) {
				String[] at = argument.split(",");
				AppDriver.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
			} else if (step.equals("back")) {
				current.onBackPressed();
			} else if (step.startsWith("menu:")) {
				shadowOf(shown()).clickMenuItem(id(argument));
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
			} else if (step.startsWith("date:") || step.startsWith("time:")) {
				String[] v = argument.split("[-:]");
				Dialog dialog = dialog();
				if (dialog instanceof DatePickerDialog) {
					((DatePickerDialog) dialog).updateDate(Integer.parseInt(v[0]), Integer.parseInt(v[1]) - 1, Integer.parseInt(v[2]));
				} else {
					((TimePickerDialog) dialog).updateTime(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
				}
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
			Activity next = AppDriver.next();
			if (next != null) {
				stack.add(current);
				current = next;
			}
			while (current.isFinishing() && !stack.isEmpty()) {
				current = stack.remove(stack.size() - 1);
			}
			Thread.sleep(50);
		}
	}

	/** The activity showing: the current one, or the one in its open tab. */
	private Activity shown() {
		return current instanceof ActivityGroup ? ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity() : current;
	}

	private int id(String name) {
		return current.getResources().getIdentifier(name, "id", current.getPackageName());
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
		View view = text.startsWith("#") ? shown().findViewById(id(text.substring(1))) : find(root, text);
		if (view == null) {
			throw new IllegalArgumentException("Nothing on the screen shows \"" + text + "\""
					+ (dialog != null ? " (a dialog is up: " + AppDriver.texts(root) + ")" : ""));
		}
		AppDriver.click(view);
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
