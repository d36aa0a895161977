package nl.raltedor.wego;

import org.junit.After;
import org.junit.Before;

import stubs.StandIns;

/** A test of the app against the stand-in servers, started afresh for each test. */
public abstract class WithStandIns {

	protected StandIns standIns;

	@Before
	public void startStandIns() throws Exception {
		standIns = StandIns.start(AppDriver.app());
	}

	@After
	public void stopStandIns() {
		AppDriver.awaitTasks();
		standIns.stop();
	}
}
