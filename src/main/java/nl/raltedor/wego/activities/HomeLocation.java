/*
 * Fills the resources list with a home-location search for the current booking request's time
 * frame.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.List;

import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.util.BookingRequestBuilder;

public class HomeLocation extends ResourcesListActivity {

	/**
	 * Unlike a location search, no location or radius is passed, and the prefs argument goes
	 * unused.
	 */
	@Override
	List<SearchResult> getFreeResources(SharedPreferences prefs) {
		return ((WeGoApplication) getApplicationContext()).getBmuService()
				.searchHomeResources(
						BookingRequestBuilder.getInstance().getBookingRequest()
								.getTimeFrame());
	}

	@Override
	Activity getActivityContext() {
		return this;
	}
}
