/*
 * Starts the stand-in servers of this folder on loopback (the BMU booking service, the
 * provider-settings service and the place service) and points the app's settings at them.
 */
package stubs;

import android.content.Context;
import android.content.SharedPreferences;

public class StandIns {

	public final BmuServer bmu;
	public final WennetServer wennet;
	public final GoogleServer google;
	public final String bmuUri;

	private StandIns() throws Exception {
		bmu = new BmuServer();
		bmuUri = bmu.start();
		wennet = new WennetServer(bmuUri);
		google = new GoogleServer();
	}

	/** Starts the servers and writes their addresses into the "preferences" file. */
	public static StandIns start(Context context) throws Exception {
		StandIns standIns = new StandIns();
		SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefs.edit().putString("PARAM_WENNET_URI", standIns.wennet.start())
				.putString("PARAM_GOOGLE_URI", standIns.google.start()).commit();
		return standIns;
	}

	public void stop() {
		bmu.stop();
		wennet.stop();
		google.stop();
	}
}
