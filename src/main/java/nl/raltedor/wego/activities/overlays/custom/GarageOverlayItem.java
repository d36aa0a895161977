package nl.raltedor.wego.activities.overlays.custom;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

import nl.raltedor.wego.model.SearchResult;

/**
 * One map item for several cars that stand together (a garage). The title is the location text of
 * the first car, the snippet the number of cars.
 */
public class GarageOverlayItem extends OverlayItem {
	private List<SearchResult> searchResults;

	public GarageOverlayItem(GeoPoint point, List<SearchResult> searchResults) {
		super(point, searchResults.get(0).getLocationText(), searchResults.size() + " auto's");
		this.searchResults = searchResults;
	}

	public List<SearchResult> getSearchResults() {
		return searchResults;
	}
}
