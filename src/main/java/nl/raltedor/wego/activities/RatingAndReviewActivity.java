/*
 * Shows the user's last ride and sends a smiley rating of 1 to 5 with an optional note. onCreate
 * sets the note placeholder by provider, draws all smileys gray and starts GetBookingTask. That
 * task stores its result in booking, and the send button does nothing until booking is set.
 * Sending copies the note and selectedStar into booking and runs SendReviewTask, which opens the
 * thanks screen only when the service returns true. Both tasks share progDialog, which onPause
 * dismisses.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.util.ImageDownloader;
import nl.raltedor.wego.util.StringUtils;
import nl.raltedor.wego.util.date.DateFormatter;

public class RatingAndReviewActivity extends DeelautoActivity {

    private static final String LOG_TAG = "RatingAndReviewActivity";
    private ImageDownloader imageDownloader;
    private SharedPreferences prefs;
    private ProgressDialog progDialog;
    private Booking booking;
    private String placeHolderText;
    private EditText reviewNote;
    private Activity currentActivity;
    private View.OnClickListener starPressedListener;
    /**
     * 0 means no smiley is chosen yet. Sending before any tap sends a rating of 0.
     */
    private int selectedStar = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_and_review);
        currentActivity = this;
        this.tracker.trackPageView("/RatingAndReviewActivity");

        prefs = getSharedPreferences("preferences", MODE_PRIVATE);

        imageDownloader = ((WeGoApplication) getApplicationContext()).getImageDownloader();

        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        String providerId = prefs.getString("paramProviderId", "1");

        // Provider "1" gets the p2p placeholder, and any other id gets the b2b one. An unset
        // provider id falls back to "1", so it also gets the p2p placeholder.
        placeHolderText = getString("1".equalsIgnoreCase(providerId) ? R.string.review_view_placeholder_p2p_text : R.string.review_view_placeholder_b2b_text);
        reviewNote = (EditText) findViewById(R.id.reviewNote);
        reviewNote.setHint(placeHolderText);

        // Reads the 1-based tag that showSelectedStars puts on each button. This listener must
        // exist before the showSelectedStars(0) call below, because that call attaches it.
        starPressedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedStar = (Integer) v.getTag();

                showSelectedStars(selectedStar);
            }
        };

        Button sendReviewButton = (Button) findViewById(R.id.buttonSendReview);
        sendReviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank note becomes "". A note that equals the placeholder, ignoring case, is
                // also treated as empty.
                String s = "";
                if (reviewNote.getText() != null && StringUtils.hasText(reviewNote.getText().toString())) {
                    s = reviewNote.getText().toString();
                }

                if (placeHolderText.equalsIgnoreCase(s)) {
                    s = "";
                }

                // Before the last ride has loaded, or if none was found, the click is ignored.
                if (booking != null) {
                    booking.setReviewNote(s);
                    booking.setRating(selectedStar);

                    performSendReview(booking);
                }
            }
        });

        showSelectedStars(0);

        TextView label = (TextView) findViewById(R.id.labelLastRide);
        // Default text, which showBooking replaces once a ride has loaded.
        label.setText(this.getString(R.string.message_no_previous_ride_found));
        performGetBooking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog when the screen goes to the background. A task that finishes later
        // still calls cancel on it.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void showBooking() {

        // Expects the booking's resource to be a CarResource and its actual time frame to be set.
        CarResource resource = (CarResource) booking.getResource();
        TimeFrame timeFrame = booking.getActual();

        TextView label;

        label = (TextView) findViewById(R.id.labelLastRide);
        // The ride's actual start is shown in the "dd MMM HH:mm" pattern.
        label.setText(String.format(getString(R.string.label_last_ride, DateFormatter.convertToString(timeFrame.getStartDate(), "dd MMM HH:mm"))));
        label = (TextView) findViewById(R.id.labelCarDescription);
        label.setText(resource.getName());
        ImageView carImageView = (ImageView) findViewById(R.id.imageCar);

        // Hands the car's primary picture and the image view to the shared application downloader.
        imageDownloader.download(resource.getPrimaryPicture(), carImageView);
    }

    private void performGetBooking() {
        progDialog.setMessage(getString(R.string.spinner_retreiving_booking));
        progDialog.show();
        GetBookingTask task = new GetBookingTask();
        task.execute();
    }

    private void performSendReview(Booking b) {
        progDialog.setMessage(getString(R.string.spinner_sending_review));
        progDialog.show();
        SendReviewTask task = new SendReviewTask();
        task.execute(b);
    }

    private class GetBookingTask extends AsyncTask<Object, Integer, Booking> {

        private String error;

        @Override
        protected Booking doInBackground(Object... args) {
            Booking retval = null;

            try {
                // Only WeGoException is caught and turned into a message; any other exception is
                // not handled here.
                retval = ((WeGoApplication) getApplicationContext()).getBmuService().getLastRide();
            } catch (WeGoException we) {
                error = we.getMessage();
            }

            return retval;
        }

        @Override
        protected void onPostExecute(Booking result) {
            // Storing the result here is what enables the send button. When there is no ride and
            // there is an error, both toasts are shown.
            booking = result;
            progDialog.cancel();
            if (booking != null) {
                showBooking();
            } else {
                Toast.makeText(currentActivity, getString(R.string.message_no_previous_ride_found), Toast.LENGTH_LONG).show();
            }
            if (error != null) {
                Toast.makeText(currentActivity, error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class SendReviewTask extends AsyncTask<Booking, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Booking... args) {
            return ((WeGoApplication) getApplicationContext()).getBmuService().reviewBooking(args[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progDialog.cancel();

            // On a false result the spinner closes and the user stays on this screen with no
            // message.
            if (result) {
                Intent nextIntent = new Intent(currentActivity, RatingAndReviewThanksActivity.class);
                currentActivity.startActivity(nextIntent);
            }
        }
    }

    /**
     * Marks only the button whose 1-based position equals buttonIdx as selected and green; all
     * others turn gray. For example, 3 makes the third smiley green, and 0 selects none. Each call
     * also resets every button's tag and click listener.
     */
    private void showSelectedStars(int buttonIdx) {
        int[] buttonIds = new int[]{R.id.buttonStar1, R.id.buttonStar2, R.id.buttonStar3, R.id.buttonStar4, R.id.buttonStar5};

        int[] buttonUnselectedImages = new int[]{R.drawable.smiley_1_gray, R.drawable.smiley_2_gray, R.drawable.smiley_3_gray, R.drawable.smiley_4_gray, R.drawable.smiley_5_gray};
        int[] buttonSelectedImages = new int[]{R.drawable.smiley_1_green, R.drawable.smiley_2_green, R.drawable.smiley_3_green, R.drawable.smiley_4_green, R.drawable.smiley_5_green};

        Button button;
        for (int idx = 0; idx < buttonIds.length; idx++) {
            button = (Button) findViewById(buttonIds[idx]);

            button.setSelected((buttonIdx - 1) == idx ? true : false);
            button.setBackgroundDrawable(button.isSelected() ? getResources().getDrawable(buttonSelectedImages[idx]) : getResources().getDrawable(buttonUnselectedImages[idx]));
            button.setTag(idx + 1);
            button.setOnClickListener(starPressedListener);
        }
    }
}
