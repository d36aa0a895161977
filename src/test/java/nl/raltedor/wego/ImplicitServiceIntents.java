package nl.raltedor.wego;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Host setting (robolectric.properties): Robolectric refuses an implicit service intent whatever the
 * app targets; the framework refuses it only from target 21 on and, below, starts whatever matches
 * (here nothing: the push service is not on the host).
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (AppDriver.app().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		} else if (service.getComponent() == null && service.getPackage() == null) {
			Log.w("ImplicitServiceIntents", "Implicit intents with startService are not safe: " + service);
		}
	}
}
