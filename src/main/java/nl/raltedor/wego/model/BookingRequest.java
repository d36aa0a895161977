/*
 * Collects what a new booking needs: the resource, an Option, the time frame, a remark and an
 * optional repeat rule ending at repeatEndDate. It is a plain serializable bean with no checks
 * between fields.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.Calendar;

public class BookingRequest implements Serializable {
	
	private Resource resource;
	private Option option;
	private TimeFrame timeFrame;
	private String remark;
	/**
	 * Starts as NoRepeat; repeatEndDate starts null, and nothing here ties the two together.
	 */
	private RepeatSchedule repeatSchedule = RepeatSchedule.NoRepeat;
	private Calendar repeatEndDate;
	
	public final Resource getResource() {
		return resource;
	}

	public final void setResource(Resource resource) {
		this.resource = resource;
	}

	public final Option getOption() {
		return option;
	}

	public final void setOption(Option option) {
		this.option = option;
	}

	public final TimeFrame getTimeFrame() {
		return timeFrame;
	}

	public final void setTimeFrame(TimeFrame timeFrame) {
		this.timeFrame = timeFrame;
	}

	public final String getRemark() {
		return remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final RepeatSchedule getRepeatSchedule() {
		return repeatSchedule;
	}

	public final void setRepeatSchedule(RepeatSchedule repeatSchedule) {
		this.repeatSchedule = repeatSchedule;
	}

	public final Calendar getRepeatEndDate() {
		return repeatEndDate;
	}

	public final void setRepeatEndDate(Calendar repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}

	@Override
	public String toString() {
		// repeatSchedule and repeatEndDate are left out of the text.
		return "BookingRequest [resource=" + resource + ", option=" + option
				+ ", timeFrame=" + timeFrame + ", remark=" + remark + "]";
	}
	
}
