/*
 * Resource list that shows the search results already held by the booking request builder, without
 * starting a new search.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.List;

import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.util.BookingRequestBuilder;

public class GarageResourcesListActivity extends ResourcesListActivity {
	
	@Override
	List<SearchResult> getFreeResources(SharedPreferences prefs) {
		return BookingRequestBuilder.getInstance().getSearchResults();
	}

	@Override
	Activity getActivityContext() {
		return this;
	}

}
