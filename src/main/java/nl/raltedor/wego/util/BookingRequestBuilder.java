package nl.raltedor.wego.util;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.ValidationException;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.Resource;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;

/**
 * The booking request the screens fill in one after another, and the cars of the garage last
 * tapped on the map.
 */
public final class BookingRequestBuilder {

	private static BookingRequestBuilder instance;

	/**
	 * Application context for the validation messages, handed over by init.
	 */
	private static Context context;

	private BookingRequest bookingRequest = new BookingRequest();
	private List<SearchResult> searchResults;

	private BookingRequestBuilder() {
	}

	public synchronized static BookingRequestBuilder getInstance() {
		if (instance == null) {
			instance = new BookingRequestBuilder();
		}
		return instance;
	}

	/**
	 * The application calls this once at start, so validate can read its messages.
	 */
	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public BookingRequest getBookingRequest() {
		return bookingRequest;
	}

	public void clear() {
		bookingRequest = new BookingRequest();
		searchResults = null;
	}

	public void setTimeFrame(TimeFrame timeFrame) {
		bookingRequest.setTimeFrame(timeFrame);
	}

	public void setResource(Resource resource) {
		bookingRequest.setResource(resource);
	}

	public List<SearchResult> getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(List<SearchResult> searchResults) {
		this.searchResults = searchResults;
	}

	/**
	 * The request needs a car, an end after its start and a start that has not passed.
	 */
	public void validate() throws ValidationException {
		TimeFrame tf = bookingRequest.getTimeFrame();
		if (bookingRequest.getResource() == null) {
			throw new ValidationException(context.getString(R.string.message_car_not_found));
		}
		if (!tf.getEndDate().after(tf.getStartDate())) {
			throw new ValidationException(context.getString(R.string.message_end_date_not_before_start_date));
		}
		if (isInPast(tf.getStartDate())) {
			Calendar today = DateUtils.getStartOfDay(new GregorianCalendar());
			if (tf.getStartDate().before(today)) {
				throw new ValidationException(context.getString(R.string.message_date_not_passed));
			}
			throw new ValidationException(context.getString(R.string.message_time_not_passed));
		}
	}

	/**
	 * When the request's start has passed, moves its time frame to start now (keeping its length)
	 * and returns true. Without a time frame it returns false.
	 */
	public boolean isStartTimeInPast() {
		TimeFrame tf = bookingRequest.getTimeFrame();
		if (tf == null || tf.getStartDate() == null || !isInPast(tf.getStartDate())) {
			return false;
		}
		tf.setStartDate(new GregorianCalendar());
		return true;
	}

	/**
	 * Passed means a whole minute or more ago, so a start moved to the current minute is not.
	 */
	private static boolean isInPast(Calendar date) {
		return DateUtils.minutesBetween(date, new GregorianCalendar()) > 0;
	}
}
