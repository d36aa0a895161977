package nl.raltedor.wego.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import nl.raltedor.wego.R;

/**
 * Thanks the user after a review was sent. The button opens the site the thanks text points to.
 */
public class RatingAndReviewThanksActivity extends DeelautoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_and_review_thanks);

		tracker.trackPageView("/RatingAndReviewThanksActivity");

		findViewById(R.id.buttonSiteInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.value_review_thanks_site_info))));
			}
		});
	}
}
