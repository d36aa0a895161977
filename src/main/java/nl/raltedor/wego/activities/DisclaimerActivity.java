/*
 * Shows the app's version, the configured namespace and host URI from the preferences, and buttons
 * that call the service number or mail the developer.
 */
package nl.raltedor.wego.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import nl.raltedor.wego.R;
import nl.raltedor.wego.activities.helpers.ActivityHelper;
import nl.raltedor.wego.util.PreferencesUtil;

public class DisclaimerActivity extends DeelautoActivity {
	private static final String LOG_TAG = "DisclaimerActivity";
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		TextView versionField = (TextView) findViewById(R.id.textViewAppVersion);
		// If the package lookup fails, the error is logged and the version field keeps its layout
		// text; the rest of the screen still fills in.
		try{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// The format string receives the version name and then the numeric version code, for
			// example "1.2" and 12.
			versionField.setText(String.format(getString(R.string.value_version), pInfo.versionName, pInfo.versionCode));
		}catch(Exception e){
			Log.e(LOG_TAG, e.getMessage());
		}
		TextView namespaceField = (TextView) findViewById(R.id.textViewAppNameSpace);
		namespaceField.setText(PreferencesUtil.getNamespaceBmu(prefs));
		TextView apiField = (TextView) findViewById(R.id.textViewAppApi);
		apiField.setText(PreferencesUtil.getHostUri(prefs));
		
		Button callButton = (Button) findViewById(R.id.buttonCallDeveloper);
		// The phone number is read from the preferences now and handed to the helper, so later
		// changes are not seen until the screen is created again.
		callButton.setOnClickListener(
				ActivityHelper.createPhoneOnClickListener(
						this, 
						PreferencesUtil.getServicePhoneNumber(prefs, this)
						)
					);
		
		Button mailButton = (Button) findViewById(R.id.buttonMailDeveloper);
		mailButton.setOnClickListener(
				ActivityHelper.createContactMailOnClickListener(
						this, 
						getString(R.string.developer_mail),
						getString(R.string.contact_mail_subject)
						)
					);
	}
}
