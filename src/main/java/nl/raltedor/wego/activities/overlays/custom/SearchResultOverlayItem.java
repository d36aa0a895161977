/*
 * Map marker for one car search result. The constructor builds the balloon title from the
 * distance, an optional charge percentage and the car name, uses the car's location text as the
 * snippet, and keeps the car's primary picture URL for the balloon image. The result's resource is
 * cast to CarResource throughout, so only results for cars fit here.
 */
package nl.raltedor.wego.activities.overlays.custom;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.Option;
import nl.raltedor.wego.model.SearchResult;

public class SearchResultOverlayItem extends OverlayItem {
	private SearchResult searchResult;
	private String imageURL;

	public SearchResultOverlayItem(Context context, GeoPoint point, SearchResult searchResult) {
		// The title pattern gets three arguments: distance, charge text and name. For an electric
		// car with a load percentage of 80, the middle argument is "(80%)"; for any other car it
		// is an empty string.
		super(
				point,
				String.format(
						context.getString(R.string.value_car_distance_load_percentage_alias),
						searchResult.getDistance(),
						((CarResource) searchResult.getResource()).isElectric() ? "("
								+ ((CarResource) searchResult.getResource()).getLoadPercentage()
								+ "%)" : "", ((CarResource) searchResult.getResource()).getName()),
				((CarResource) searchResult.getResource()).getLocationText());
		this.searchResult = searchResult;
		this.imageURL = ((CarResource) searchResult.getResource()).getPrimaryPicture();
	}

	public String getImageURL() {
		return imageURL;
	}

	public CarResource getResource() {
		return (CarResource) searchResult.getResource();
	}

	public List<Option> getOptions() {
		return searchResult.getOptions();
	}

	public final SearchResult getSearchResult() {
		return searchResult;
	}
}
