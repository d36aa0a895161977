package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static nl.raltedor.wego.AppDriver.idleUntil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.TabActivity;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageReceiverTest {

	private StandIns standIns;
	private Activity home;

	@Before
	public void signIn() throws Exception {
		// Started per test and stopped in stop(), so no test sees another test's sessions or a
		// stopped service.
		standIns = StandIns.start(app());
		Activity main = AppDriver.signIn("3", "driver@example.com");
		// Home is the activity inside the tab host's current tab, not the tab host itself.
		home = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
	}

	@After
	public void stop() {
		standIns.stop();
	}

	@Test
	public void aRefusalOfTheBmuIsShownInTheTextOfItsCode() {
		// With every session ended, the service refuses the refresh, and the toast shows the text
		// kept for that refusal code.
		standIns.bmu.endSessions();
		home.findViewById(R.id.buttonRefresh).performClick();
		idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.error_12323)));
	}

	@Test
	public void anAnswerThatDoesNotComeIsShown() {
		// With the service stopped, no answer comes back. The no-response message carries the "
		// (doRequest)" suffix naming the request that failed.
		standIns.bmu.stop();
		home.findViewById(R.id.buttonRefresh).performClick();
		idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.message_no_response_received) + " (doRequest)"));
	}
}
