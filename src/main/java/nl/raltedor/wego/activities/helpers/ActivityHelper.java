/*
 * Builds click listeners that hand the user off to another app when tapped: either a direct phone
 * call to a given number or a plain-text email. The email's recipient, subject and body are filled
 * from the person, car or booking passed in. Each factory captures its arguments in the returned
 * listener and reads them only when the click happens. The class holds no state and all its
 * methods are static.
 */
package nl.raltedor.wego.activities.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import nl.raltedor.wego.R;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.Person;
import nl.raltedor.wego.util.date.DateFormatter;

public final class ActivityHelper {

    public static OnClickListener createPhoneOnClickListener(final Context context, final String phoneNumber) {

	return new OnClickListener() {

	    @Override
	    public void onClick(View view) {
		// The call is only attempted on devices that report telephony; on others the tap does
		// nothing and no message is shown.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
		    final String uri = "tel:" + phoneNumber;
		    // ACTION_CALL dials at once instead of opening the dialer, so the app needs the
		    // call-phone permission for this to start.
		    final Intent intent = new Intent(Intent.ACTION_CALL);
		    intent.setData(Uri.parse(uri));
		    context.startActivity(intent);
		}
	    }
	};
    }

    public static OnClickListener createContactMailOnClickListener(final Context context, final Person addressee,
	    final CarResource car) {

	return new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
			new String[] { addressee.getEmailAddress() });
		// The subject resource is a format pattern whose single argument is the car name.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
			String.format(context.getString(R.string.mail_contact_subject), car.getName()));
		// The body pattern takes four arguments in this order: the addressee's getForname value,
		// car name, location text and license plate number; the string resource must expect the
		// same order.
		emailIntent.putExtra(
			Intent.EXTRA_TEXT,
			String.format(context.getString(R.string.mail_contact_body), addressee.getForname(),
				car.getName(), car.getLocationText(), car.getLicensePlateNumber()));

		context.startActivity(emailIntent);
	    }
	};

    }

    /**
     * Variant for a fixed address and subject, with no body text.
     */
    public static OnClickListener createContactMailOnClickListener(final Context context, final String addressee,
	    final String subject) {

	return new OnClickListener() {

	    @Override
	    public void onClick(View v) {

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { addressee });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		context.startActivity(emailIntent);
	    }
	};

    }

    public static OnClickListener createContactBookingMailOnClickListener(final Context context,
	    final Person addressee, final Booking booking, final CarResource car) {
	return new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		// The period joins the booking's actual start and end with " - ", each formatted as day,
		// short month name and 24-hour time.
		String bookingPeriod = DateFormatter.convertToString(booking.getActual().getStartDate(),
			"dd MMM HH:mm")
			+ " - "
			+ DateFormatter.convertToString(booking.getActual().getEndDate(),
				"dd MMM HH:mm");

		emailIntent.putExtra(Intent.EXTRA_EMAIL,
			new String[] { addressee.getEmailAddress() });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
			String.format(context.getString(R.string.mail_contact_driver_subject), car.getName()));
		// The driver body pattern takes five arguments: first name, the period built above, car
		// name, location text and license plate number.
		emailIntent.putExtra(
			Intent.EXTRA_TEXT,
			String.format(context.getString(R.string.mail_contact_driver_body), addressee.getForname(),
				bookingPeriod, car.getName(), car.getLocationText(), car.getLicensePlateNumber()));

		context.startActivity(emailIntent);
	    }
	};
    }
}
