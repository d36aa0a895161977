/*
 * Holds one booking as a serializable bean: ids, odometer readings, the booked resource, owner and
 * driver, two time frames, status and review data. Only isActualRide computes anything, comparing
 * the current clock time with the actual time frame widened on both sides by margin. Every other
 * member reads or writes one field without checks, so a caller must fill each field it later
 * reads.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.raltedor.wego.util.DateUtils;

/**
 * Serializing a Booking also writes each non-null object field, so the types stored in them must
 * be Serializable for it to succeed.
 */
public class Booking implements Serializable {

	private int bookingId;
	private int calendarId;
	private int resourceId;
	private int odoStart;
	private int odoEnd;
	/**
	 * Defaults to false; nothing here ties it to odoStart, odoEnd or odoSuggestion.
	 */
	private boolean isOdoRequired;
	private int odoSuggestion;

	private CalendarSchedule calendarSchedule;
	
	private Resource resource;
	private Person owner;
	private Person driver;
	private String remark;
	
	private TimeFrame registered;
	private TimeFrame actual;
	private BookingStatus status;
	
	private TimeFrame startSuccessorBooking;
	/**
	 * usage starts as "Private" and damageCarType as DamageUnknown, so both are non-null until a
	 * setter replaces them.
	 */
	private String usage = "Private";
	private int rating;
	private String reviewNote;
	/**
	 * Minutes that widen the actual frame in isActualRide; at the default of 0 both bounds are
	 * strict, with no extra room.
	 */
	private int margin = 0;
	private DamageCarType damageCarType = DamageCarType.DamageUnknown;
	
	/**
	 * Only bookingId is set; ints start at 0, booleans at false and object fields other than usage
	 * and damageCarType at null.
	 */
	public Booking( int bookingId ) {
		this.bookingId = bookingId;
	}

	public final int getBookingId() {
		return bookingId;
	}

	public final void setBookingId(int bookingId) {
		this.bookingId = bookingId;
	}

	public final int getCalendarId() {
		return calendarId;
	}

	public final void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public final int getResourceId() {
		return resourceId;
	}

	public final void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public final int getOdoStart() {
		return odoStart;
	}

	public final void setOdoStart(int odoStart) {
		this.odoStart = odoStart;
	}

	public final int getOdoEnd() {
		return odoEnd;
	}

	public final void setOdoEnd(int odoEnd) {
		this.odoEnd = odoEnd;
	}

	public final Resource getResource() {
		return resource;
	}

	public final void setResource(Resource resource) {
		this.resource = resource;
	}

	public final Person getOwner() {
		return owner;
	}

	public final void setOwner(Person owner) {
		this.owner = owner;
	}

	public final Person getDriver() {
		return driver;
	}

	public final void setDriver(Person driver) {
		this.driver = driver;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final TimeFrame getActual() {
		return actual;
	}

	public final void setActual(TimeFrame actual) {
		this.actual = actual;
	}

	public final BookingStatus getStatus() {
		return status;
	}

	public final void setStatus(BookingStatus status) {
		this.status = status;
	}

	public final TimeFrame getStartSuccessorBooking() {
		return startSuccessorBooking;
	}

	public final void setStartSuccessorBooking(TimeFrame startSuccessorBooking) {
		this.startSuccessorBooking = startSuccessorBooking;
	}

	public final int getMargin() {
		return margin;
	}

	public final void setMargin(int margin) {
		this.margin = margin;
	}

	public final String getUsage() {
		return usage;
	}

	public final void setUsage(String usage) {
		this.usage = usage;
	}

	public final TimeFrame getRegistered() {
		return registered;
	}

	public final void setRegistered(TimeFrame registered) {
		this.registered = registered;
	}

	public final CalendarSchedule getCalendarSchedule() {
		return calendarSchedule;
	}

	public final void setCalendarSchedule(CalendarSchedule calendarSchedule) {
		this.calendarSchedule = calendarSchedule;
	}

	public final String getReviewNote() {
		return reviewNote;
	}

	public final void setReviewNote(String reviewNote) {
		this.reviewNote = reviewNote;
	}

	public final int getRating() {
		return rating;
	}

	public final void setRating(int rating) {
		this.rating = rating;
	}

	public final DamageCarType getDamageCarType() {
		return damageCarType;
	}

	public final void setDamageCarType(DamageCarType damageCarType) {
		this.damageCarType = damageCarType;
	}

	public final boolean isOdoRequired() {
		return isOdoRequired;
	}

	public final void setOdoRequired(boolean isOdoRequired) {
		this.isOdoRequired = isOdoRequired;
	}

	public final int getOdoSuggestion() {
		return odoSuggestion;
	}

	public final void setOdoSuggestion(int odoSuggestion) {
		this.odoSuggestion = odoSuggestion;
	}
	
	/**
	 * Determine whether the current time falls within the actual time frame
	 * of this booking, widened by the margin (in minutes).
	 */
	public final boolean isActualRide() {
		
		// A new GregorianCalendar uses the default time zone and locale, so the check follows the
		// device clock at the moment of the call.
		Calendar now = new GregorianCalendar();

		// getActual() must be non-null here, or a NullPointerException is thrown.
		int minutesFromStarttime = DateUtils.minutesBetween(getActual().getStartDate(), now);
		int minutesFromEndtime = DateUtils.minutesBetween(getActual().getEndDate(), now);

		// Both tests are strict: with margin 15, a start value of -10 and an end value of -50
		// pass, while a start value of exactly -15 fails because -15 > -15 is false.
		return minutesFromStarttime > -margin && minutesFromEndtime < margin;
	}

	@Override
	public String toString() {
		// Leaves out calendarId, isOdoRequired, calendarSchedule, registered,
		// startSuccessorBooking, usage, rating, reviewNote, margin and damageCarType, so two
		// bookings can print alike yet differ.
		return "Booking [bookingId=" + bookingId + ", resourceId="
				+ resourceId + ", odoStart=" + odoStart + ", odoEnd=" + odoEnd
				+ ", odoSuggestion=" + odoSuggestion + ", resource=" + resource
				+ ", owner=" + owner + ", driver=" + driver + ", remark="
				+ remark + ", actual=" + actual + ", status=" + status + "]";
	}
}
