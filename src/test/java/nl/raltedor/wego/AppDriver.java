package nl.raltedor.wego;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

	/**
	 * Logs in from the launcher as a business user of provider 3 (whose settings name the BMU
	 * stand-in), as a user does; returns the screen reached (the main tabs).
	 */
	public static Activity loginAs(String username) {
		launch();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity provider = next();
		((TextView) provider.findViewById(R.id.text_edit_provider_id)).setText("3");
		provider.findViewById(R.id.button_select_provider).performClick();
		Activity login = nextStarted();
		((TextView) login.findViewById(R.id.loginNameText)).setText(username);
		((TextView) login.findViewById(R.id.passwordText)).setText("geheim");
		login.findViewById(R.id.buttonLogin).performClick();
		return nextStarted();
	}

	/** Waits for the app to ask for its next screen and starts it. */
	public static Activity nextStarted() {
		Activity[] started = new Activity[1];
		idleUntil(() -> (started[0] = next()) != null);
		return started[0];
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
}
