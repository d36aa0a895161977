/*
 * Shows one car's availability as seven day rows from a movable start date, with week steps
 * forward or back by buttons or horizontal swipes. The car and start date come from the booking in
 * BookingSelector when its resource id matches the intent's resourceId. Failing that, they come
 * from the request in BookingRequestBuilder under the same match. Otherwise GetResourceTask
 * fetches the car and the start stays at the current time. Every week change mutates the shared
 * startDate and calls showCalendar, which starts GetCalendarTask. fillCalendar then rebuilds the
 * table on the UI thread from the returned bookings. Touch events are passed to a
 * SimpleGestureFilter, created with this activity as its listener, before normal dispatch.
 */
package nl.raltedor.wego.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.gestures.SimpleGestureFilter;
import nl.raltedor.wego.activities.gestures.SimpleGestureListener;
import nl.raltedor.wego.activities.views.CarAvailabilityDayView;
import nl.raltedor.wego.activities.views.CustomTextView;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.util.BookingRequestBuilder;
import nl.raltedor.wego.util.BookingSelector;
import nl.raltedor.wego.util.DateUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public class CarCalendarActivity extends DeelautoActivity implements SimpleGestureListener {

	private static final String LOG_TAG = "CarCalendarActivity";
	private ProgressDialog progDialog;
	private TableLayout calendarTable;
	/**
	 * First day shown; mutated in place by week buttons and swipes, so GetCalendarTask and
	 * fillCalendar each work on their own clone.
	 */
	private Calendar startDate;
	private Context currentActivity;
	private CarResource carResource;
	private SimpleGestureFilter detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_calendar);

		tracker.trackPageView("/CarCalendarActivity");
		currentActivity = this;
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		detector = new SimpleGestureFilter(this, this);
		calendarTable = (TableLayout) findViewById(R.id.calendar_table);
		// Default start is the current moment; replaced below when a matching booking or request
		// supplies a start date.
		startDate = new GregorianCalendar();

		// The intent must carry extras, since getExtras is dereferenced directly; getInt yields 0
		// when the key is absent.
		int resourceId = getIntent().getExtras().getInt("resourceId");

		// first see if this resource in current selected booking object
		Booking selectedBooking = BookingSelector.getInstance().getSelectedBooking();
		if (selectedBooking != null && selectedBooking.getResource() != null && selectedBooking.getResource().getId() == resourceId) {
			carResource = (CarResource) selectedBooking.getResource();
			// Cloned so paging through weeks does not move the selected booking's own start date.
			startDate = (Calendar) selectedBooking.getActual().getStartDate().clone();
			showCalendar(carResource);
		} else if (BookingRequestBuilder.getInstance().getBookingRequest() != null
				&& BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame() != null
				&& BookingRequestBuilder.getInstance().getBookingRequest().getResource() != null
				&& BookingRequestBuilder.getInstance().getBookingRequest().getResource().getId() == resourceId) {
			carResource = (CarResource) BookingRequestBuilder.getInstance().getBookingRequest().getResource();
			// Cloned for the same reason: week steps must not alter the pending request's time
			// frame.
			startDate = (Calendar) BookingRequestBuilder.getInstance().getBookingRequest().getTimeFrame().getStartDate().clone();
			showCalendar(carResource);
		} else {
			// resource has to be retrieved
			performGetResource(resourceId);
		}

		Button buttonNextWeek = (Button) this.findViewById(R.id.buttonNextWeek);
		buttonNextWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add carries over month and year ends, so 28 January plus 7 gives 4
				// February.
				startDate.add(Calendar.DAY_OF_MONTH, +7);
				showCalendar(carResource);

			}
		});

		Button buttonPreviousWeek = (Button) this.findViewById(R.id.buttonPreviousWeek);
		buttonPreviousWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDate.add(Calendar.DAY_OF_MONTH, -7);
				showCalendar(carResource);
			}
		});

	}

	private void performGetResource(int resourceId) {
		progDialog.setMessage(this.getString(R.string.spinner_retreiving_resource));
		progDialog.show();
		GetResourceTask task = new GetResourceTask();
		task.execute(resourceId);
	}

	private void showCalendar(CarResource car) {
		GetCalendarTask task = new GetCalendarTask();
		// Passes the live startDate object; the task clones it before use.
		task.execute(car, startDate);
	}

	private class GetCalendarTask extends AsyncTask<Object, Integer, List<Booking>> {

		@Override
		protected List<Booking> doInBackground(Object... params) {
			CarResource resource = (CarResource) params[0];
			// Cloned in the background thread because the UI thread may shift startDate while the
			// request is running.
			Calendar calendar = (Calendar) ((Calendar) params[1]).clone();
			Calendar sDate = DateUtils.getStartOfDay(calendar);
			Calendar eDate = (Calendar) sDate.clone();
			// eDate is a copy of sDate moved seven days ahead, so the query window covers the
			// seven rows fillCalendar draws.
			eDate.add(Calendar.DATE, 7);

			return ((WeGoApplication) getApplicationContext()).getBmuService().getAvailability(resource, sDate, eDate);
		}

		@Override
		protected void onPostExecute(List<Booking> result) {
			fillCalendar(result);

		}
	}

	private class GetResourceTask extends AsyncTask<Integer, Integer, CarResource> {

		@Override
		protected CarResource doInBackground(Integer... params) {
			return (CarResource) ((WeGoApplication) getApplicationContext()).getBmuService().getResource(params[0]);
		}

		@Override
		protected void onPostExecute(CarResource result) {
			// Stores the fetched car in the field that the week buttons and swipes reuse, then
			// loads its first week.
			carResource = result;
			progDialog.dismiss();
			showCalendar(carResource);
		}
	}

	/**
	 * Fills the calendar table with the seven days starting at the start date
	 */
	private void fillCalendar(List<Booking> calendarList) {
		// Previous week's rows and separators are removed before the new seven days are added.
		calendarTable.removeAllViewsInLayout();
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Cloned so stepping through the seven days below leaves startDate unchanged.
		Calendar availbilityDay = (Calendar) startDate.clone();

		for (int i = 0; i < 7; i++) {
			// Inflated without a parent; layout parameters are supplied when the row is added to
			// the table.
			View rowView = inflater.inflate(R.layout.calendar_row, null);

			CustomTextView dayDescription = ((CustomTextView) rowView.findViewById(R.id.dayDescription));
			// Label is the day name followed by the date in dd MMM yyyy form, one row per day.
			dayDescription.setText(DateUtils.dayAsString(currentActivity, availbilityDay.get(Calendar.DAY_OF_WEEK)) + " "
					+ DateFormatter.convertToString(availbilityDay, "dd MMM yyyy"));

			CarAvailabilityDayView dayView = (CarAvailabilityDayView) rowView.findViewById(R.id.dayAvailability);
			// Each row's view receives the whole booking list together with its own day.
			dayView.showAvailability(availbilityDay, calendarList);
			calendarTable.addView(rowView, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// A separator follows every day row, including the last, giving seven separators in
			// total.
			View orangeLine = inflater.inflate(R.layout.orange_line, null);
			calendarTable.addView(orangeLine, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			availbilityDay.add(Calendar.DATE, 1);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onSwipe(int direction) {
		// Only left and right swipes move the week. Every other direction is ignored.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			// next week
			startDate.add(Calendar.DAY_OF_MONTH, +7);
			showCalendar(carResource);
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			// previous week
			startDate.add(Calendar.DAY_OF_MONTH, -7);
			showCalendar(carResource);
			break;
		default:
			break;
		}

	}

	/**
	 * Double taps have no effect; only left and right swipes change the week.
	 */
	@Override
	public void onDoubleTap() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The filter sees every touch first, but its result is not used, so buttons and other
		// views still get the event through super.
		this.detector.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);

	}

}
