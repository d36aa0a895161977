package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

	/** Runs the app until it asks to start an activity, and starts it. */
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
}
