/*
 * Fills rows of a car list from CarResource items. Each row shows seats and options, location,
 * name, a cost or charge line, a picture and a favourite star. A tap stores the resource in the
 * shared BookingRequestBuilder and opens CarResourceActivity with the resource id.
 */
package nl.raltedor.wego.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.CarResourceActivity;
import nl.raltedor.wego.activities.views.CustomTextView;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.PreferencesUtil;

public class CarResourcesAdapter extends ArrayAdapter<CarResource> {

	private DeelautoPersistencyManager persistencyManager;
	private int searchResultItemLayout;
	private ImageDownloader imageDownloader;
	private SharedPreferences prefs;

	public CarResourcesAdapter(Context context, int searchResultItemLayout, List<CarResource> searchResults) {
		super(context, searchResultItemLayout, searchResults);
		this.searchResultItemLayout = searchResultItemLayout;
		this.persistencyManager = DeelautoPersistencyManager.getInstance(context);
		this.imageDownloader = ((WeGoApplication)context.getApplicationContext()).getImageDownloader();
		this.prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A new row is inflated only when no recycled view is given. Each field below is rewritten
		// on every call, and the star is set both ways, so reused rows keep nothing from their
		// earlier item. A null item returns the row unchanged.
		if(rowView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(searchResultItemLayout, null);
		}

		final CarResource resource = getItem(position);
		if (resource != null) { final View v = rowView;
			CustomTextView tv = (CustomTextView) v.findViewById(R.id.distance);
			// The distance slot is always filled with 0.0f here; only the seats and options come
			// from the resource.
			tv.setText(String.format(getContext().getString(R.string.value_car_distance_seats_options), 0.0f, resource.getNumberOfSeats(), resource.getOptions()));
			
			tv = (CustomTextView) v.findViewById(R.id.carLocation);
			tv.setText(resource.getLocationText());
			
			tv = (CustomTextView) v.findViewById(R.id.carAlias);
			tv.setText(resource.getName());

			tv = (CustomTextView) v.findViewById(R.id.costs);
			String costs = String.format(getContext().getString(R.string.value_costs), resource.getHourRate(), resource.getKilometerRate(), resource.getFuelCosts());
			// When isTerschelling holds, the rate line is built and then replaced by the charge
			// percentage from getLoadPercentage.
			if(PreferencesUtil.isTerschelling(prefs)) {
				costs = String.format(getContext().getString(R.string.value_charging_percentage), resource.getLoadPercentage());
			} 
			tv.setText(costs);
			
			ImageView iv = (ImageView) v.findViewById(R.id.carImage);
			imageDownloader.download(resource.getPrimaryPicture(), iv);
			
			iv = (ImageView) v.findViewById(R.id.imageStar);
			// INVISIBLE, rather than GONE, keeps the star's space, so row layouts line up whether
			// or not the car is a favourite.
			iv.setVisibility(persistencyManager.isFavoriteCar(resource.getId())?View.VISIBLE:View.INVISIBLE);
		
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped resource is put into the shared builder before
					// CarResourceActivity opens, so the builder holds that car when the screen
					// starts.
					BookingRequestBuilder.getInstance().setResource(resource);
					startShowResourceView(resource);
				}
			});
		}
		
		return rowView;
	}

	/**
	 * The activity gets only the id, under the "resourceId" extra.
	 */
	private void startShowResourceView(CarResource resource) {
		Bundle params = new Bundle();
		params.putInt("resourceId", resource.getId());
		Intent newIntent = new Intent(getContext(),CarResourceActivity.class);
		newIntent.putExtras(params);
		getContext().startActivity(newIntent);
	}


}
