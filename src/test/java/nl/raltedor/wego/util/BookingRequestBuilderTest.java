package nl.raltedor.wego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import nl.raltedor.wego.R;
import nl.raltedor.wego.ValidationException;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;

@RunWith(RobolectricTestRunner.class)
public class BookingRequestBuilderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final BookingRequestBuilder builder = BookingRequestBuilder.getInstance();

	@Before
	public void setUp() {
		builder.clear();
	}

	private static TimeFrame frameFromNow(int startMinutes, int endMinutes) {
		Calendar start = new GregorianCalendar();
		start.add(Calendar.MINUTE, startMinutes);
		TimeFrame frame = new TimeFrame(start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, endMinutes - startMinutes);
		frame.setEndDate(end);
		return frame;
	}

	private void assertRefused(int messageId) {
		try {
			builder.validate();
			fail("validated");
		} catch (ValidationException e) {
			assertEquals(context.getString(messageId), e.getMessage());
		}
	}

	@Test
	public void validateNeedsACarAnEndAfterTheStartAndAStartToCome() throws Exception {
		builder.setTimeFrame(frameFromNow(60, 120));
		assertRefused(R.string.message_car_not_found);
		builder.setResource(new CarResource(7));
		builder.validate();
		builder.setTimeFrame(frameFromNow(60, 60));
		assertRefused(R.string.message_end_date_not_before_start_date);
		builder.setTimeFrame(frameFromNow(-2 * 24 * 60, 60));
		assertRefused(R.string.message_date_not_passed);
		TimeFrame earlier = frameFromNow(-2, 60);
		builder.setTimeFrame(earlier);
		boolean yesterday = earlier.getStartDate().before(DateUtils.getStartOfDay(new GregorianCalendar()));
		assertRefused(yesterday ? R.string.message_date_not_passed : R.string.message_time_not_passed);
	}

	@Test
	public void aPassedStartIsMovedToNowKeepingTheLength() {
		TimeFrame frame = frameFromNow(-30, 30);
		builder.setTimeFrame(frame);
		assertTrue(builder.isStartTimeInPast());
		assertEquals(0, DateUtils.minutesBetween(new GregorianCalendar(), frame.getStartDate()));
		assertEquals(60, DateUtils.minutesBetween(frame.getStartDate(), frame.getEndDate()));
		assertFalse(builder.isStartTimeInPast());
	}
}
