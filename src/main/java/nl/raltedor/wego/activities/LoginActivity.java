/*
 * Login screen: it shows cached or downloaded branding, pre-fills remembered credentials and wires
 * up the buttons. The login button runs LoginTask, which calls getBmuService().login off the main
 * thread and then opens the main activity, first asking for a role when the user has more than
 * one. The logo and background bitmaps are static, so they outlive this screen until the resetApp
 * extra or the APP_RESET broadcast clears them. A vertical swipe flips between two screens when
 * the explore screen is enabled, and a toggle button switches the embedded page between Huurders
 * and Verhuurders.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.provider.Provider;
import nl.raltedor.wego.util.PreferencesUtil;
import nl.raltedor.wego.util.StringUtils;

/**
 * Class used to login to the "WeGo" remote API. Also has a button that has a
 * link to a web page where the user can register himself.
 */
public class LoginActivity extends Activity implements View.OnTouchListener {

	// Standard variables
	private static final String LOG_TAG = "LoginActivity";
	private SharedPreferences prefs;

	// Layout variables and finals
	private Activity currentActivity;
	private ProgressDialog progDialog;
	/**
	 * Static, so a later instance reuses the downloaded bitmap instead of downloading it again;
	 * clearing it to null makes the next onCreate download it anew.
	 */
	private static Bitmap logo;
	private static BitmapDrawable background;
	private LinearLayout layMain;
	private WebView wVHuurdersVerhuurders;
	private EditText loginNameText;
	private EditText passwordText;
	/**
	 * 0 for the first ViewFlipper screen and 1 for the second; onTouch checks it so that only a
	 * swipe toward the other screen has an effect.
	 */
	private int currentScreen;
	/**
	 * Y position of the last ACTION_DOWN, compared with the ACTION_UP position to tell the
	 * direction of the swipe.
	 */
	private float downYValue;
	private BroadcastReceiver receiver;
	/**
	 * Non-null only while receiver is registered, so onStop unregisters it at most once;
	 * unregistering a receiver that is not registered throws.
	 */
	private BroadcastReceiver registeredReceiver;
	private IntentFilter filter;
	private GoogleAnalyticsTracker tracker;
	/**
	 * 0 while Huurders.html is shown and 1 for Verhuurders.html; it also picks which registration
	 * page the wordLid button opens.
	 */
	private int currentWebpage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		this.currentActivity = this;

		prefs = getSharedPreferences("preferences", MODE_PRIVATE);

		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker session
		tracker.startNewSession(
				((WeGoApplication) getApplicationContext())
						.getGAProjectId(), 120, this);
		tracker.trackPageView("/LoginActivity");

		// Progress dialog
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage(getString(R.string.spinner_message_logging_in));
		// Not cancelable, so the user cannot back out while LoginTask runs;
		// LoginTask.onPostExecute or onPause closes it.
		progDialog.setCancelable(false);

		// onTouch
		currentScreen = 0;
		// Swipe handling is attached only when the explore screen is enabled; otherwise the
		// container gets no touch listener.
		if (PreferencesUtil.showExploreScreen(prefs)) {
			layMain = (LinearLayout) findViewById(R.id.Container);
			layMain.setOnTouchListener(this);
		}

		// Check if app has been reset...
		Bundle params = getIntent().getExtras();
		if (params != null) {
			// A launch with resetApp set to true drops both cached bitmaps, so both are downloaded
			// below.
			boolean reset = params.getBoolean("resetApp", false);
			if (reset) {
				logo = null;
				background = null;
			}
		}

		// Grab the UI elements
		loginNameText = (EditText) findViewById(R.id.loginNameText);
		passwordText = (EditText) findViewById(R.id.passwordText);

		// Grab the logo
		ImageView logoView = (ImageView) findViewById(R.id.imageLogoView);
		// A cached logo from an earlier instance is shown at once; otherwise DownloadLogoTask
		// fetches it and fills the view when done.
		if (logo == null) {
			// Try to download logo
			DownloadLogoTask task = new DownloadLogoTask(logoView);
			task.execute();
		} else {
			logoView.setImageBitmap(logo);
		}
		// Grab the background
		LinearLayout backgroundView = (LinearLayout) findViewById(R.id.imageViewBackgroundLogin);
		if (background == null) {
			// Try to download BackGround
			DownloadBackgroundTask bTask = new DownloadBackgroundTask(
					backgroundView);
			bTask.execute();
		} else {
			backgroundView.setBackgroundDrawable(background);
		}

		filter = new IntentFilter();
		filter.addAction("nl.raltedor.wego.APP_RESET");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the static caches are cleared; images already on screen stay until the
				// screen is created again.
				LoginActivity.logo = null;
				LoginActivity.background = null;
			}

		};

		// webVIew
		wVHuurdersVerhuurders = (WebView) findViewById(R.id.wVHuurdersVerhuurders);
		wVHuurdersVerhuurders.loadUrl("file:///android_asset/Huurders.html");
		currentWebpage = 0;

		// Clear application state
		((WeGoApplication) getApplicationContext()).clear();

		// Init username and pwd when choose-preference is true
		if (prefs.getBoolean("paramRememberMe", true)) {
			loginNameText.setText(prefs.getString("paramLoginEmailAddress",
					null));
			passwordText.setText(prefs.getString("paramLoginPassword", null));
		}

		Button notRegisteredButton = (Button) findViewById(R.id.buttonNotRegistered);
		// Hidden unless isWeGo or isTerschelling holds; INVISIBLE keeps the button's space in the
		// layout.
		notRegisteredButton
				.setVisibility(!PreferencesUtil.isWeGo(prefs)
						&& !PreferencesUtil.isTerschelling(prefs) ? View.INVISIBLE
						: View.VISIBLE);
		notRegisteredButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = PreferencesUtil.getUrlSubscribe(prefs);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		Button passwordForgottenButton = (Button) findViewById(R.id.buttonPasswordForgotten);
		passwordForgottenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(Provider.urlPasswordForgotten())));
			}
		});

		Button appInfoButton = (Button) findViewById(R.id.buttonInfo);
		appInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startInfoView();
			}
		});

		Button wordLidButton = (Button) findViewById(R.id.buttonWordLid);
		wordLidButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens driver registration while the Huurders page is shown, and owner
				// registration for the Verhuurders page.
				if (currentWebpage == 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(Provider.urlRegisterDriver())));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(Provider.urlRegisterOwner())));
				}
			}
		});

		Button loginButton = (Button) findViewById(R.id.buttonLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String loginname = loginNameText.getText().toString();

				// Login starts only when the login name has text; the password may be empty.
				if (StringUtils.hasText(loginname)) {
					login();
				}
			}

		});

		Button huurderVerhuurder = (Button) findViewById(R.id.buttonHuurderVerhuurder);
		huurderVerhuurder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HuurderVerhuurderSwitch();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Disable progdialog
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Registers the reset receiver and clears application state each time the screen comes to the
	 * front, repeating the clear done in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(registeredReceiver = receiver, filter);
		// Clear application state
		((WeGoApplication) getApplicationContext()).clear();
	}

	private void login() {
		// Start progress dialog
		progDialog.show();
		LoginTask loginTask = new LoginTask();
		loginTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
	}

	/**
	 * Create info screen
	 */
	private void startInfoView() {
		startActivity(new Intent(this, DisclaimerActivity.class));
	}

	private void createReservationView() {
		startActivity(new Intent(this, ((WeGoApplication) getApplicationContext()).getMainActivity()));
	}

	public class LoginTask extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Message of the exception thrown by login, shown as a toast on failure; it stays null
		 * when login returns false without throwing.
		 */
		private String error;

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean retval = false;
			try {
				// Reads both text fields from the background thread; any exception counts as a
				// failed login.
				retval = ((WeGoApplication) getApplicationContext())
						.getBmuService().login(
								loginNameText.getText().toString(),
								passwordText.getText().toString());
			} catch (Exception e) {
				error = e.getMessage();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			progDialog.cancel();

			// loggedIn is false both for a rejected login and after an exception.
			if (loggedIn) {
				if (((WeGoApplication) getApplicationContext()).getBmuService()
						.getUser().hasMultipleRoles()) {
					Log.d(LOG_TAG, "Multiple roles for user");
					// Option order matters: index 0 is the driver entry and 1 the owner entry,
					// matching the cases in the click handler below.
					final List<String> options = new ArrayList<String>();
					String providerId = prefs.getString("paramProviderId", null);
					options.add(StringUtils.getStringResourceByName(
							LoginActivity.this, "option_driver", providerId));
					options.add(StringUtils.getStringResourceByName(
							LoginActivity.this, "option_owner", providerId));
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LoginActivity.this.currentActivity);
					// Not cancelable, so the user must pick a role before the dialog goes away.
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.dialog_choose_role));
					builder.setItems(options.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									switch (item) {
									// Picking driver drops the owner role and picking owner drops
									// the driver role, so only one role remains when the main
									// activity opens.
									case 0:
										// driver
										((WeGoApplication) getApplicationContext())
												.getBmuService().getUser()
												.setOwnerRole(null);
										createReservationView();
										break;
									case 1:
										// owner
										((WeGoApplication) getApplicationContext())
												.getBmuService().getUser()
												.setDriverRole(null);
										createReservationView();
										break;

									}
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					createReservationView();
				}
			} else {
				// On failure the error is shown and the password field is cleared, while the login
				// name is kept.
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_LONG).show();

				// Reset password entry
				passwordText.setText(null);
			}
		}
	}

	/**
	 * Always returns true so the container keeps receiving the gesture after ACTION_DOWN; without
	 * that, ACTION_UP would not arrive. Any vertical movement counts as a swipe: pressing at y 300
	 * and lifting at 200 on screen 0 shows the next screen and sets currentScreen to 1.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downYValue = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentY = event.getY();
			if (currentScreen == 1) {
				if ((downYValue < currentY)) {
					// Swipe down: show the previous screen
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.ViewFlipperLogin);
					vf.setInAnimation(layMain.getContext(), R.anim.push_down_in);
					vf.setOutAnimation(layMain.getContext(),
							R.anim.push_down_out);
					vf.showPrevious();
					currentScreen = 0;
				}
			} else {
				if (currentScreen == 0) {
					if (downYValue > currentY) {
						// Swipe up: show the next screen
						ViewFlipper vf = (ViewFlipper) findViewById(R.id.ViewFlipperLogin);
						vf.setInAnimation(layMain.getContext(), R.anim.push_up_in);
						vf.setOutAnimation(layMain.getContext(), R.anim.push_up_out);
						vf.showNext();
						currentScreen = 1;
					}
				}
			}
			break;
		}
		}

		return true;
	}

	private class DownloadBackgroundTask extends
			AsyncTask<Object, Integer, Bitmap> {
		private LinearLayout linearLayout;

		public DownloadBackgroundTask(LinearLayout backgroundView) {
			this.linearLayout = backgroundView;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The bitmap comes from PreferencesUtil using the stored preferences; a null result
			// leaves the view and the static cache unchanged, so the next instance tries again.
			return PreferencesUtil.getBackgroundLogin(prefs,
					LoginActivity.this.currentActivity);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Kept in the static field so later instances of this screen reuse it.
				background = new BitmapDrawable(result);
				linearLayout.setBackgroundDrawable(background);
				Log.d(LOG_TAG, "Background set");
			}
		}
	}

	private class DownloadLogoTask extends AsyncTask<Object, Integer, Bitmap> {
		private ImageView imageView;

		public DownloadLogoTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			return PreferencesUtil.getLogoNavigationBar(prefs,
					LoginActivity.this.currentActivity);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Cached in the static field like the background; on null nothing changes and the
				// next instance downloads again.
				logo = result;
				imageView.setImageBitmap(logo);
			}
		}
	}

	@Override
	protected void onStop() {
		// Unregisters before super.onStop; the null check covers a stop with no matching
		// registration.
		if (registeredReceiver != null) {
			unregisterReceiver(registeredReceiver);
			registeredReceiver = null;
		}
		super.onStop();
	}

	private void HuurderVerhuurderSwitch() {
		Button buttonHuurderVerhuurder = (Button) findViewById(R.id.buttonHuurderVerhuurder);
		// Toggles between the two pages and swaps the button image to match; a value other than 0
		// or 1 would leave both unchanged.
		if (currentWebpage == 0) {
			wVHuurdersVerhuurders
					.loadUrl("file:///android_asset/Verhuurders.html");
			buttonHuurderVerhuurder
					.setBackgroundResource(R.drawable.verhuurder_huurder_button);
			currentWebpage = 1;
		} else {
			if (currentWebpage == 1) {
				wVHuurdersVerhuurders
						.loadUrl("file:///android_asset/Huurders.html");
				buttonHuurderVerhuurder
						.setBackgroundResource(R.drawable.huurder_verhuurder_button);
				currentWebpage = 0;
			}
		}
	}
}
