/*
 * Map overlay that holds car search results and garages as tappable markers and shows each in a
 * custom balloon. Tapping a garage balloon opens its car list, while tapping a car balloon opens a
 * dialog of actions. Before any follow-up screen opens, the chosen car is stored in the shared
 * BookingRequestBuilder singleton so that screen can read it from there. When the direct-booking
 * preference is on, a fully matching car can be booked in place: a confirmation dialog, then a
 * background task that calls the booking service behind a blocking spinner, then a toast and a
 * return home on success.
 */
package nl.raltedor.wego.activities.overlays.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.CarCalendarActivity;
import nl.raltedor.wego.activities.CarResourceActivity;
import nl.raltedor.wego.activities.CreateReservation;
import nl.raltedor.wego.activities.GarageResourcesListActivity;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.IntentUtil;
import nl.raltedor.wego.util.PreferencesUtil;

public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<OverlayItem> {

    /**
     * Backing list for the markers; createItem and size serve the base class straight from it, so
     * its order sets the item indexes.
     */
    private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
    private Context context;
    private SharedPreferences prefs;
    private ProgressDialog progDialog;
    private DialogInterface.OnClickListener reserveConformationDialogClickListener;

    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	super(boundCenter(defaultMarker), mapView);
	context = mapView.getContext();
	// This preferences file decides whether the direct-booking flow is used.
	prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	// The spinner is created once and reused for each booking request; it cannot be cancelled by
	// the user, so only the task's onPostExecute closes it.
	progDialog = new ProgressDialog(context);
	progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progDialog.setMessage(context.getString(R.string.spinner_txt_check_in));
	progDialog.setCancelable(false);

	// Shared by both buttons of the check-in confirmation dialog; only the positive button starts
	// the booking, and the negative one just lets the dialog close.
	reserveConformationDialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
		    performReservationRequestNow();
		    break;

		case DialogInterface.BUTTON_NEGATIVE:
		    break;
		}
	    }
	};

	// Lets the base class read the initial item set, which is empty, through size and createItem.
	populate();
    }

    /**
     * Null items are ignored; each accepted item calls populate so the base class rebuilds its
     * items from m_overlays.
     */
    public void addOverlay(SearchResultOverlayItem overlay) {
	if (overlay != null) {
	    m_overlays.add(overlay);
	    populate();
	}
    }

    public void addOverlay(GarageOverlayItem overlay) {
	if (overlay != null) {
	    m_overlays.add(overlay);
	    populate();
	}
    }

    @Override
    protected OverlayItem createItem(int index) {
	return m_overlays.get(index);
    }

    @Override
    public int size() {
	return m_overlays.size();
    }

    @Override
    protected boolean onBalloonTap(int index, OverlayItem item) {
	// Garage taps put the garage's search results in the builder and open the list of its cars;
	// any other item is cast to SearchResultOverlayItem, which holds because the addOverlay
	// methods accept only these two types.
	if (item instanceof GarageOverlayItem) {
	    GarageOverlayItem garageItem = (GarageOverlayItem) item;
	    BookingRequestBuilder.getInstance().setSearchResults(garageItem.getSearchResults());
	    Intent newIntent = new Intent(context, GarageResourcesListActivity.class);
	    context.startActivity(newIntent);

	} else {
	    final SearchResultOverlayItem overlayItem = (SearchResultOverlayItem) item;
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(overlayItem.getTitle());
	    builder.setCancelable(true);
	    builder.setInverseBackgroundForced(true);
	    // set choice for car calender if not using wegodirect
	    if (!PreferencesUtil.isUsingWeGoDirect(prefs)) {
		builder.setNegativeButton(R.string.choise_car_calendar,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
				BookingRequestBuilder.getInstance().getBookingRequest()
					.setResource(overlayItem.getResource());
				// pass the resource id in the intent
				Bundle params = new Bundle();
				// The calendar screen also receives the resource id in the intent extras under
				// "resourceId".
				params.putInt("resourceId", overlayItem.getResource()
					.getId());
				// start the car calendar activity
				Intent newIntent = new Intent(context, CarCalendarActivity.class);
				newIntent.putExtras(params);
				context.startActivity(newIntent);
			    }
			});
	    }
	    if (overlayItem.getSearchResult().isMatchFull()) {
		if (PreferencesUtil.isUsingWeGoDirect(prefs)) {
		    builder.setPositiveButton(R.string.choise_car_use_direct,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    BookingRequestBuilder.getInstance().getBookingRequest()
					    .setResource(overlayItem.getResource());
				    performReservationRequest();
				}
			    });
		} else {
		    builder.setPositiveButton(R.string.choise_car_reserve,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				    BookingRequestBuilder.getInstance().getBookingRequest()
					    .setResource(overlayItem.getResource());
				    Intent newIntent = new Intent(context, CreateReservation.class);
				    context.startActivity(newIntent);
				}
			    });
		}
	    }
	    // set detail choise
	    builder.setNeutralButton(R.string.choise_car_detail, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		    BookingRequestBuilder.getInstance().getBookingRequest().setResource(overlayItem.getResource());
		    Bundle params = new Bundle();
		    params.putInt("resourceId", overlayItem.getResource().getId());

		    Intent newIntent = new Intent(context, CarResourceActivity.class);
		    newIntent.putExtras(params);
		    context.startActivity(newIntent);
		}
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	// Returning true reports the tap as handled for every item type.
	return true;
    }

    @Override
    protected BalloonOverlayView<OverlayItem> createBalloonOverlayView() {
	// Each balloon is built with the map's context and the base class's bottom offset.
	return new CustomBalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
    }

    /**
     * Asks for confirmation first; the answer reaches reserveConformationDialogClickListener, and
     * only yes goes on to performReservationRequestNow.
     */
    private void performReservationRequest() {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setMessage(context.getString(R.string.dialog_check_in_confirmation))
		.setCancelable(false)
		.setPositiveButton(context.getString(R.string.dialog_answer_yes),
			reserveConformationDialogClickListener)
		.setNegativeButton(context.getString(R.string.dialog_answer_no), reserveConformationDialogClickListener)
		.show();
    }

    private void performReservationRequestNow() {
	// The request is read from the builder here, so it carries the resource set by the tapped
	// dialog button.
	progDialog.show();
	CreateBookingTask task = new CreateBookingTask();
	task.execute(BookingRequestBuilder.getInstance().getBookingRequest());
    }

    private class CreateBookingTask extends AsyncTask<BookingRequest, Integer, Boolean> {
	protected Boolean doInBackground(BookingRequest... parms) {
	    // Runs off the UI thread and sends only parms[0] to the booking service, returning its
	    // result as is.
	    return ((WeGoApplication) context.getApplicationContext()).getBmuService().createBooking(parms[0]);
	}

	protected void onPostExecute(Boolean result) {
	    // The spinner is closed whatever the result; on false or null nothing else happens, so the
	    // user stays on the map with no message.
	    if (progDialog != null) {
		progDialog.cancel();
	    }
	    if (result != null && result) {
		Toast.makeText(context, context.getString(R.string.message_checked_in_succesfully),
			Toast.LENGTH_LONG).show();
		IntentUtil.performGotoHome(context);
	    }
	}
    }

}
