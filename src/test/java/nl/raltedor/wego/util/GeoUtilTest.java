/*
 * Checks that GeoUtil.calculateDistance gives the same number of kilometres whether the points are
 * GeoPoints in microdegrees or android Locations in degrees, mixed or not. It also checks that a
 * null point gives 0 and that a point measured against itself gives exactly 0.
 */
package nl.raltedor.wego.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.maps.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

	@Test
	public void distancesAgreeInKilometresAndNullGivesZero() {
		// Amsterdam Centraal to Dam square, about 0.9 km.
		GeoPoint centraal = new GeoPoint(52378900, 4900400);
		// 52373100 microdegrees is 52.3731 degrees, the same spot as damLocation below, so every
		// form must agree to within 10 metres.
		GeoPoint dam = new GeoPoint(52373100, 4892600);
		double km = GeoUtil.calculateDistance(centraal, dam);
		// The comment's 0.9 km is rounded; the assertion accepts 0.79 to 0.89 km.
		assertEquals(0.84, km, 0.05);
		android.location.Location damLocation = new android.location.Location("test");
		damLocation.setLatitude(52.3731);
		damLocation.setLongitude(4.8926);
		assertEquals(km, GeoUtil.calculateDistance(centraal, damLocation), 0.01);
		android.location.Location centraalLocation = new android.location.Location("test");
		centraalLocation.setLatitude(52.3789);
		centraalLocation.setLongitude(4.9004);
		assertEquals(km, GeoUtil.calculateDistance(centraalLocation, damLocation), 0.01);
		// The cast selects the GeoPoint overload, since a bare null would match both.
		assertEquals(0.0, GeoUtil.calculateDistance(centraal, (GeoPoint) null), 0.0);
		// the car at the user's own spot: rounding must not make it NaN
		android.location.Location here = new android.location.Location("test");
		here.setLatitude(51.0017);
		here.setLongitude(5.0);
		assertEquals(0.0, GeoUtil.calculateDistance(here, here), 0.0);
	}
}
