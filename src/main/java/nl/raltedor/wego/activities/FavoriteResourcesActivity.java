/*
 * Resource list of the user's favourite cars, searched through the booking service for the time
 * frame in the current booking request.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.List;

import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.util.BookingRequestBuilder;

public class FavoriteResourcesActivity extends ResourcesListActivity {
	
	@Override
	List<SearchResult> getFreeResources(SharedPreferences prefs) {
		return ((WeGoApplication)getApplicationContext()).getBmuService().searchFavoriteResources(BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame());
	}
	
	@Override
	Activity getActivityContext() {
		// The activity serves as its own context for the base class.
		return this;
	}

}
