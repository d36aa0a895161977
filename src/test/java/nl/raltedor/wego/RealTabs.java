package nl.raltedor.wego;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * Host setting (robolectric.properties): Robolectric's own TabHost, TabSpec and TabActivity
 * shadows keep tabs as bare records and show no tab; these shadows let the framework's real tab
 * code run the app's tabs, with each tab's activity started by Robolectric as the tab's content.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabContentManager {

		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private final Map<String, Intent> intents = new HashMap<String, Intent>();
		private Activity current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity previous = current;
			current = activities.get(id);
			// as the framework's manager does in single mode: the tab left is paused first
			if (previous != null && previous != current) {
				InstrumentationRegistry.getInstrumentation().callActivityOnPause(previous);
			}
			if (current == null || !intent.filterEquals(intents.get(id))) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				current = AppDriver.track(Robolectric.buildActivity(type, intent)).create().start().postCreate(null).resume().get();
				activities.put(id, current);
				intents.put(id, intent);
			} else if (current != previous) {
				InstrumentationRegistry.getInstrumentation().callActivityOnResume(current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
