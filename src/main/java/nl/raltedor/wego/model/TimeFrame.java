package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.Calendar;

import nl.raltedor.wego.util.date.DateFormatter;

/**
 * Serializable time span with an occupied flag and a consumer.
 */
public class TimeFrame implements Serializable {

	private Calendar startDate;
	private Calendar endDate;

	private boolean isOccupied;

	private Person consumer;

	/**
	 * Leaves both dates null, so isInTimeFrame throws until they are set.
	 */
	public TimeFrame() {
		super();
	}

	/**
	 * Copies start, clears the seconds and ends one hour later. Milliseconds are kept. Example:
	 * 10:15:42.500 gives 10:15:00.500 to 11:15:00.500.
	 */
	public TimeFrame(Calendar start) {
		startDate = (Calendar) start.clone();
		startDate.set(Calendar.SECOND, 0);
		endDate = (Calendar) (startDate.clone());
		endDate.add(Calendar.HOUR_OF_DAY, 1);
		endDate.set(Calendar.SECOND, 0);
	}

	/**
	 * @return the startDate
	 */
	public final Calendar getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate
	 *            the startDate to set
	 */
	public final void setStartDate(Calendar startDate) {
		// shift the end date along with the start date
		if (endDate != null && this.startDate != null) {
			// Moves the end by the same amount as the start to keep the duration. Example:
			// 10:00-11:00 moved to a start of 12:30 becomes 12:30-13:30. This happens only when
			// both dates are already set.
			long diffStart = startDate.getTimeInMillis() - this.startDate.getTimeInMillis();
			endDate.setTimeInMillis(endDate.getTimeInMillis() + diffStart);
			endDate.set(Calendar.SECOND, 0);
		}
		// Stores the caller's Calendar itself and clears its seconds. A null start throws
		// NullPointerException. setEndDate likewise changes the Calendar it is given.
		this.startDate = startDate;
		this.startDate.set(Calendar.SECOND, 0);
	}

	/**
	 * @return the endDate
	 */
	public final Calendar getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate
	 *            the endDate to set
	 */
	public final void setEndDate(Calendar endDate) {
		if (endDate != null) {
			endDate.set(Calendar.SECOND, 0);
		}
		this.endDate = endDate;
	}

	/**
	 * @return the isOccupied
	 */
	public final boolean isOccupied() {
		return isOccupied;
	}

	/**
	 * @param isOccupied
	 *            the isOccupied to set
	 */
	public final void setOccupied(boolean isOccupied) {
		this.isOccupied = isOccupied;
	}

	/**
	 * @return the consumer
	 */
	public final Person getConsumer() {
		return consumer;
	}

	/**
	 * @param consumer
	 *            the consumer to set
	 */
	public final void setConsumer(Person consumer) {
		this.consumer = consumer;
	}

	public boolean isInTimeFrame(Calendar date) {
		// Both bounds are exclusive, so an instant equal to the start or the end counts as
		// outside.
		return startDate.before(date) && endDate.after(date);
	}

	@Override
	public String toString() {
		return DateFormatter.convertToString(startDate, "dd MMM HH:mm") + " - " + DateFormatter.convertToString(endDate, "dd MMM HH:mm");
	}

}
