package nl.raltedor.wego.activities.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.util.DateUtils;

/**
 * One day of a car's calendar: a bar over the 24 hours of the day with the booked parts coloured.
 * Bookings are orange, the owner's own calendar items (no booking id) gray.
 */
public class CarAvailabilityDayView extends View {

	private static final int COLOR_FREE = Color.rgb(0xee, 0xee, 0xee);
	private static final int COLOR_BOOKED = Color.rgb(0xf3, 0x8b, 0x1f);
	private static final int COLOR_OWNER = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_HOUR_MARK = Color.rgb(0x66, 0x66, 0x66);

	private final Paint paint = new Paint();
	private final List<Part> parts = new ArrayList<Part>();

	/** A coloured part of the day: start and end as fractions of the day. */
	private static class Part {
		final float start;
		final float end;
		final int color;

		Part(float start, float end, int color) {
			this.start = start;
			this.end = end;
			this.color = color;
		}
	}

	public CarAvailabilityDayView(Context context) {
		super(context);
	}

	public CarAvailabilityDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarAvailabilityDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the parts of the given day that the bookings take up.
	 */
	public void showAvailability(Calendar day, List<Booking> bookings) {
		parts.clear();
		Calendar dayStart = DateUtils.getStartOfDay((Calendar) day.clone());
		Calendar dayEnd = (Calendar) dayStart.clone();
		dayEnd.add(Calendar.DATE, 1);
		long from = dayStart.getTimeInMillis();
		long until = dayEnd.getTimeInMillis();

		if (bookings != null) {
			for (Booking booking : bookings) {
				if (booking.getActual() == null) {
					continue;
				}
				long start = Math.max(from, booking.getActual().getStartDate().getTimeInMillis());
				long end = Math.min(until, booking.getActual().getEndDate().getTimeInMillis());
				if (start < end) {
					int color = booking.getBookingId() > 0 ? COLOR_BOOKED : COLOR_OWNER;
					parts.add(new Part((float) (start - from) / (until - from), (float) (end - from) / (until - from), color));
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();

		paint.setColor(COLOR_FREE);
		canvas.drawRect(left, top, left + width, bottom, paint);

		for (Part part : parts) {
			paint.setColor(part.color);
			canvas.drawRect(left + part.start * width, top, left + part.end * width, bottom, paint);
		}

		// a mark every six hours
		paint.setColor(COLOR_HOUR_MARK);
		for (int hour = 6; hour < 24; hour += 6) {
			float x = left + width * hour / 24f;
			canvas.drawLine(x, top, x, bottom, paint);
		}
	}
}
