package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import stubs.CalendarProviderStandIn;
import stubs.PictureStoreStandIn;
import stubs.StandIns;

/**
 * The start command (README): installs the device's calendar and picture store stand-ins, starts
 * the stand-in servers, launches the app from its launcher
 * activity in Robolectric, carries out the steps of -Dsteps (separated by ';': "tap:TEXT" taps the
 * control or dialog item showing TEXT, "type:ID=TEXT" types into the view with that id name,
 * "wait:SECONDS" lets the app work, "menu:TEXT" chooses an options-menu item, "push:TEXT" delivers a
 * push message, "notification" opens the latest notification, "location:LAT,LON" puts the phone
 * there, "network:off" / "network:on" switches its network, "pick:yyyy-MM-dd" or "pick:HH:mm" sets
 * the date or time picker shown and confirms it) and shows the screen reached: its texts, the
 * latest toast and target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	private Activity current;
	private NetworkInfo network;

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		Robolectric.setupContentProvider(PictureStoreStandIn.class, "media");
		StandIns standIns = StandIns.start(AppDriver.app());
		System.out.println("Stand-ins: BMU " + standIns.bmuUri);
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
				android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
				here.setLatitude(Double.parseDouble(latLon[0]));
				here.setLongitude(Double.parseDouble(latLon[1]));
				shadowOf((LocationManager) current.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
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
				((TextView) current.findViewById(id)).setText(idAndText[1]);
			} else if (step.startsWith("pick:")) {
				pick(argument);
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
			Activity next = AppDriver.next();
			if (next != null) {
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
			view = (View) view.getParent(); // a touch goes on to the clickable view around the text
		}
		view.performClick();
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
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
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
