/*
 * Holds the TimeFrame the subclass passes in and wires the four texts to date and time pickers.
 * Every picked value is written straight back into that same object through setDate, then all four
 * texts are redrawn. Each picker works on a clone of the current start or end, so only the picked
 * fields change: picking a date keeps the time, picking a time keeps the date. The subclass calls
 * this onCreate overload after setting its layout.
 */
package nl.raltedor.wego.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.date.DateFormatter;

/**
 * Base for screens that choose a period. The layout's start and end date and time controls show
 * the given time frame and open a picker when tapped; a picked value changes that time frame
 * itself (moving the start moves the end along).
 */
public abstract class StartEndTimeActivity extends DeelautoActivity {

	/**
	 * The subclass's own object, not a copy; changes made here are seen by anything else holding
	 * it.
	 */
	private TimeFrame timeFrame;

	private TextView startDateView;
	private TextView startTimeView;
	private TextView endDateView;
	private TextView endTimeView;

	/**
	 * The subclass sets its layout before calling this.
	 */
	protected void onCreate(Bundle savedInstanceState, TimeFrame timeFrame) {
		// This overload calls the plain onCreate itself, so the subclass calls only this one.
		super.onCreate(savedInstanceState);
		this.timeFrame = timeFrame;

		startDateView = (TextView) findViewById(R.id.startDateDatepicker);
		startTimeView = (TextView) findViewById(R.id.startDateTimepicker);
		endDateView = (TextView) findViewById(R.id.endDateDatepicker);
		endTimeView = (TextView) findViewById(R.id.endDateTimepicker);

		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});
		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(true);
			}
		});
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(false);
			}
		});

		// First fill, showing the frame's start and end as given.
		refreshDates();
	}

	/**
	 * Shows the time frame's current start and end.
	 */
	protected void refreshDates() {
		// Both ends are redrawn every time, so any change setStartDate makes to the end is shown
		// as well.
		startDateView.setText(DateFormatter.convertToString(timeFrame.getStartDate(), WeGoPreferences.DATE_FORMAT));
		startTimeView.setText(DateFormatter.convertToString(timeFrame.getStartDate(), WeGoPreferences.TIME_FORMAT));
		endDateView.setText(DateFormatter.convertToString(timeFrame.getEndDate(), WeGoPreferences.DATE_FORMAT));
		endTimeView.setText(DateFormatter.convertToString(timeFrame.getEndDate(), WeGoPreferences.TIME_FORMAT));
	}

	private void pickDate(final boolean start) {
		// current is the live Calendar; it is cloned only when a value is picked, so cancelling
		// leaves the frame untouched.
		final Calendar current = start ? timeFrame.getStartDate() : timeFrame.getEndDate();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, like Calendar.MONTH.
				Calendar picked = (Calendar) current.clone();
				// Only year, month and day are set: a start of 3 May 14:30 picked as 10 June
				// becomes 10 June 14:30.
				picked.set(year, month, day);
				setDate(start, picked);
			}
		}, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(R.string.header_pick_date_time);
		dialog.show();
	}

	private void pickTime(final boolean start) {
		final Calendar current = start ? timeFrame.getStartDate() : timeFrame.getEndDate();
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar picked = (Calendar) current.clone();
				picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
				// Seconds and milliseconds are kept from the clone.
				picked.set(Calendar.MINUTE, minute);
				setDate(start, picked);
			}
		}, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), true);
		dialog.setTitle(R.string.header_pick_date_time);
		dialog.show();
	}

	/**
	 * Hands the frame a new Calendar object rather than changing the old one in place.
	 */
	private void setDate(boolean start, Calendar picked) {
		if (start) {
			timeFrame.setStartDate(picked);
		} else {
			timeFrame.setEndDate(picked);
		}
		refreshDates();
	}
}
