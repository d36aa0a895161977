/*
 * Fills rows of search results, where each result wraps a car and says whether it fully matches
 * the search. Rows show availability through the disclosure icon, the background colours and a
 * replaced name. A tap opens a dialog whose buttons depend on availability and on
 * isUsingWeGoDirect. Direct use asks for confirmation, then CreateBookingTask sends the builder's
 * booking request to the application's BMU service in the background, behind a spinner. Success
 * shows a toast and goes home.
 */
package nl.raltedor.wego.activities.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.CarCalendarActivity;
import nl.raltedor.wego.activities.CarResourceActivity;
import nl.raltedor.wego.activities.CreateReservation;
import nl.raltedor.wego.activities.views.CustomTextView;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.util.AlertDialogManager;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {

	private DeelautoPersistencyManager persistencyManager;
	private int searchResultItemLayout;
	private ImageDownloader imageDownloader;
	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused for every booking from this adapter: it is shown
	 * in performReservationRequestNow and cancelled in onPostExecute.
	 */
	private ProgressDialog progDialog;
	/**
	 * Used for both the yes and no buttons of the confirmation dialog; only BUTTON_POSITIVE starts
	 * a booking.
	 */
	private DialogInterface.OnClickListener reserveConformationDialogClickListener;

	public SearchResultAdapter(Activity context, int searchResultItemLayout, List<SearchResult> searchResults) {
		super(context, searchResultItemLayout, searchResults);
		this.searchResultItemLayout = searchResultItemLayout;
		this.persistencyManager = DeelautoPersistencyManager.getInstance(context);
		this.imageDownloader = ((WeGoApplication)context.getApplicationContext()).getImageDownloader();
		this.prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		progDialog = new ProgressDialog(context);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(context.getString(R.string.spinner_txt_check_in));
		
	    reserveConformationDialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            performReservationRequestNow();
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if(rowView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = vi.inflate(searchResultItemLayout, null);
		}

		final SearchResult result = getItem(position);
		if (result != null) { final View v = rowView;
			// The cast requires every result's resource to be a CarResource; any other type throws
			// ClassCastException while the row is built.
			final CarResource resource = (CarResource)result.getResource();
			
			View disclosure = v.findViewById(R.id.balloon_disclosure);
			// GONE removes the disclosure icon from the layout for results that do not fully
			// match.
			disclosure.setVisibility(result.isMatchFull()?View.VISIBLE:View.GONE);
			
			CustomTextView tv = (CustomTextView) v.findViewById(R.id.distance);
			tv.setText(String.format(getContext().getString(R.string.value_car_distance_seats_options), result.getDistance(), resource.getNumberOfSeats(), resource.getOptions()));
			
			tv = (CustomTextView) v.findViewById(R.id.carLocation);
			tv.setText(resource.getLocationText());
			
			tv = (CustomTextView) v.findViewById(R.id.carAlias);
			tv.setText(resource.getName());
			
			// tv still points at carAlias, so an unavailable car shows the not-available text on
			// red in place of its name. Both branches set the colours, so a recycled row does not
			// keep the earlier row's grey or red.
			if(!result.isMatchFull()) {
				v.setBackgroundColor(Color.LTGRAY);
				tv.setText(getContext().getString(R.string.message_car_not_available));
				tv.setBackgroundColor(Color.RED);
			} else {
				v.setBackgroundColor(Color.WHITE);
				tv.setBackgroundColor(Color.WHITE);
			}

			tv = (CustomTextView) v.findViewById(R.id.costs);
			// Unlike CarResourcesAdapter, the third value is the day rate, not fuel costs; the
			// Terschelling case still replaces it with the charge percentage.
			String costs = String.format(getContext().getString(R.string.value_costs), resource.getHourRate(), resource.getKilometerRate(), resource.getRatePerDay());
			if(PreferencesUtil.isTerschelling(prefs)) {
				costs = String.format(getContext().getString(R.string.value_charging_percentage), resource.getLoadPercentage());
			} 
			tv.setText(costs);
			
			ImageView iv = (ImageView) v.findViewById(R.id.carImage);
			imageDownloader.download(resource.getThumbnail(), iv);
			
			iv = (ImageView) v.findViewById(R.id.imageStar);
			iv.setVisibility(persistencyManager.isFavoriteCar(resource.getId())?View.VISIBLE:View.INVISIBLE);
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(resource.getName());
					builder.setCancelable(true);
					builder.setInverseBackgroundForced(true);
					
					// Dialog buttons: outside direct mode, negative is the calendar, positive is
					// reserve (full match only) and neutral is details. In direct mode, positive
					// is direct use (full match only) and neutral is details.
					if(!PreferencesUtil.isUsingWeGoDirect(prefs)) {
						builder.setNegativeButton(R.string.choise_car_calendar, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BookingRequestBuilder.getInstance().getBookingRequest().setResource(resource);
								Bundle params = new Bundle();
								params.putInt("resourceId", resource.getId());
								Intent newIntent = new Intent(getContext(),CarCalendarActivity.class);
								newIntent.putExtras(params);
								getContext().startActivity(newIntent);
							}
						});
					}
					
					if(result.isMatchFull()) {
						if(PreferencesUtil.isUsingWeGoDirect(prefs)) {
							builder.setPositiveButton(R.string.choise_car_use_direct, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BookingRequestBuilder.getInstance().getBookingRequest().setResource(resource);
									// The resource is set on the builder first, and then a yes/no
									// confirmation is asked before any booking is sent.
									performReservationRequest();
								}
							});
						} else {
							builder.setPositiveButton(R.string.choise_car_reserve, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BookingRequestBuilder.getInstance().getBookingRequest().setResource(resource);
									Intent newIntent = new Intent(getContext(),CreateReservation.class);
									getContext().startActivity(newIntent);
								}
							});
						}
					} else {
						// The not-available alert shows in both modes. Outside direct mode, the
						// dialog with calendar and details still opens after it.
						AlertDialogManager.showAlertDialog(getContext(), null, getContext().getString(R.string.message_car_not_available));
						if(PreferencesUtil.isUsingWeGoDirect(prefs)) {
							//in direct mode an unavailable car offers no further options
							return ;
						}
					}
					
					builder.setNeutralButton(R.string.choise_car_detail, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BookingRequestBuilder.getInstance().getBookingRequest().setResource(resource);
							Bundle params = new Bundle();
							params.putInt("resourceId", resource.getId());
							Intent newIntent = new Intent(getContext(),CarResourceActivity.class);
							newIntent.putExtras(params);
							getContext().startActivity(newIntent);
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		
		return rowView;
	}

	private void performReservationRequest() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setMessage(getContext().getString(R.string.dialog_check_in_confirmation)).setCancelable(false)
	    	.setPositiveButton(getContext().getString(R.string.dialog_answer_yes), reserveConformationDialogClickListener)
	    	.setNegativeButton(getContext().getString(R.string.dialog_answer_no), reserveConformationDialogClickListener)
	    	.show();
	}
	
	/**
	 * The spinner shows before the task starts. The request sent is the builder's current one,
	 * whose resource was just set by the direct-use button.
	 */
	private void performReservationRequestNow() {
		progDialog.show();
		CreateBookingTask task = new CreateBookingTask();
		task.execute(BookingRequestBuilder.getInstance().getBookingRequest());
	}
	
	private class CreateBookingTask extends AsyncTask<BookingRequest, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(BookingRequest... params) {
			// Runs on a background thread, so the service call does not block the UI; its Boolean
			// may be null.
			return ((WeGoApplication)getContext().getApplicationContext()).getBmuService().createBooking(params[0]);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			
			if(progDialog != null) {
				progDialog.cancel();
			}
			
			// Only a true result leads anywhere. A false or null result just closes the spinner,
			// with no message, and leaves the user on the list.
			if(result != null && result) {
				Toast.makeText(getContext(), getContext().getString(R.string.message_checked_in_succesfully), Toast.LENGTH_LONG).show();
				IntentUtil.performGotoHome(getContext());
			}
			
		}
	}
}
