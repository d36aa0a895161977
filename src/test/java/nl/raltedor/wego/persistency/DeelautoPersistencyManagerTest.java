/*
 * Checks that favourite cars and unsent user locations outlive the DeelautoPersistencyManager that
 * stored them. A second manager is obtained through a context whose getApplicationContext returns
 * itself, and assertNotSame confirms that getInstance built a new one. That new manager must see
 * the stored favourites and locations, and must be able to remove a location.
 */
package nl.raltedor.wego.persistency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.ContextWrapper;

import nl.raltedor.wego.model.Location;
import nl.raltedor.wego.model.UserLocation;

@RunWith(RobolectricTestRunner.class)
public class DeelautoPersistencyManagerTest {

	/** A context of its own, as a restarted application has: the manager is made anew. */
	private static Context restarted(Context app) {
		// The wrapper reports itself as the application context instead of the real application,
		// and getInstance then returns a manager other than the first.
		return new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
	}

	@Test
	public void favouritesAndUnsentLocationsOutliveTheManager() {
		Context app = RuntimeEnvironment.getApplication();
		DeelautoPersistencyManager manager = DeelautoPersistencyManager.getInstance(app);
		manager.addFavoriteCar(3);
		manager.addFavoriteCar(5);
		manager.removeFavoriteCar(3);
		UserLocation sent = new UserLocation(new GregorianCalendar(), new Location(52.37, 4.89));
		manager.addUserLocation(sent);
		manager.addUserLocation(new UserLocation(new GregorianCalendar(), new Location(52.38, 4.90)));

		DeelautoPersistencyManager again = DeelautoPersistencyManager.getInstance(restarted(app));
		assertNotSame(manager, again);
		// Adding 3, adding 5 and removing 3 leaves only 5, both in the list and for isFavoriteCar.
		assertEquals(Arrays.asList(5), again.getFavoriteCars());
		assertTrue(again.isFavoriteCar(5));
		assertFalse(again.isFavoriteCar(3));
		for (UserLocation location : again.getUserLocations()) {
			if (location.getLocation().getLatitude() == 52.37) {
				again.remove(location);
			}
		}
		// Of the two stored locations, only the one at latitude 52.37 was removed, leaving the one
		// at 52.38.
		assertEquals(1, again.getUserLocations().size());
		assertEquals(52.38, again.getUserLocations().get(0).getLocation().getLatitude(), 0.0);
	}
}
