/*
 * Runs PreferencesUtil against the SharedPreferences file named preferences, which is emptied
 * before each test. The provider id under paramProviderId decides which provider checks hold,
 * whether it is stored as text or as a number. getHostUri uses the stored PARAM_HOST_URI, trimmed
 * of its trailing slash, only for a provider id outside the known ones.
 */
package nl.raltedor.wego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the next test starts with no keys left over from the
		// previous one.
		prefs.edit().clear().commit();
	}

	@Test
	public void providerIdIsReadAsTextOrAsNumber() {
		// Stored as text, 6469 counts as Srail, which is expected to publish the location and use
		// WeGo Direct.
		prefs.edit().putString("paramProviderId", "6469").commit();
		assertTrue(PreferencesUtil.isSrail(prefs));
		assertTrue(PreferencesUtil.isPublishLocationEnabled(prefs));
		assertTrue(PreferencesUtil.isUsingWeGoDirect(prefs));
		// The string is removed in the same edit so that only the int remains; as the number 1,
		// the provider counts as WeGo, without location publishing.
		prefs.edit().remove("paramProviderId").putInt("paramProviderId", 1).commit();
		assertTrue(PreferencesUtil.isWeGo(prefs));
		assertFalse(PreferencesUtil.isPublishLocationEnabled(prefs));
	}

	@Test
	public void onlyOtherProvidersUseTheirOwnHostWithoutTrailingSlash() {
		prefs.edit().putString("paramProviderId", "42").putString("PARAM_HOST_URI", "http://127.0.0.1:8080/").commit();
		assertEquals("http://127.0.0.1:8080", PreferencesUtil.getHostUri(prefs));
		// After saveDefaults the host is written again, so the fixed service URL that follows
		// shows the stored host being ignored, not merely reset.
		PreferencesUtil.saveDefaults(prefs);
		prefs.edit().putString("PARAM_HOST_URI", "http://127.0.0.1:8080/").commit();
		assertEquals("https://booking.service.example", PreferencesUtil.getHostUri(prefs));
	}
}
