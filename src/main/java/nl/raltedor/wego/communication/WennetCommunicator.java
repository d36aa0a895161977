/*
 * Fetches one provider's settings as JSON with a GET and maps them onto a ProviderPreferences.
 * getPreferences builds the url from the "PARAM_WENNET_URI" preference and the url-encoded
 * provider id, and checks the HTTP status. parse then copies the fields across. A 404 or any other
 * non-200 answer, a network error and bad JSON all reach the caller as a WeGoException. parse
 * reads only with the opt and isNull methods, so missing keys give defaults instead of errors.
 */
package nl.raltedor.wego.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLEncoder;

import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.model.ProviderPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a provider's settings (branding, BMU host and codes, type of use) from the
 * provider-settings service. Its address is the "PARAM_WENNET_URI" preference.
 */
public final class WennetCommunicator {

	private static final String LOG_TAG = "WennetCommunicator";
	private static final String DEFAULT_URI = "https://settings.wennet.example/api";

	private static WennetCommunicator instance;

	private SharedPreferences prefs;
	private Context context;

	private WennetCommunicator(SharedPreferences prefs, Context context) {
		this.prefs = prefs;
		this.context = context;
	}

	/** One per preferences file: a new application (a new process) gets its own. */
	public synchronized static WennetCommunicator getInstance(SharedPreferences prefs, Context context) {
		// The preferences are compared by identity. A different SharedPreferences object replaces
		// the instance, while the same object keeps it even when another context is passed.
		if (instance == null || instance.prefs != prefs) {
			instance = new WennetCommunicator(prefs, context);
		}
		return instance;
	}

	/**
	 * @throws WeGoException when the provider is unknown or the service cannot be read
	 */
	public ProviderPreferences getPreferences(String providerId) throws WeGoException {
		JSONObject json;
		try {
			// Example: the provider id "a b" becomes providerId=a+b, because URLEncoder encodes
			// spaces as plus signs.
			String url = String.format("%1$s/preferences?providerId=%2$s",
					prefs.getString("PARAM_WENNET_URI", DEFAULT_URI), URLEncoder.encode(providerId, "UTF-8"));
			Log.d(LOG_TAG, "Request = " + url);
			HttpClient client = MySSLSocketFactory.getNewHttpClient(context);
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Not-found is handled on its own so the message names the provider. Any other non-200
			// status gives the general message with the status number.
			if (status == HttpStatus.SC_NOT_FOUND) {
				throw new WeGoException("Unknown provider id " + providerId);
			}
			if (status != HttpStatus.SC_OK) {
				throw new WeGoException("Provider settings service answered " + status);
			}
			json = new JSONObject(body);
		} catch (WeGoException e) {
			throw e;
		} catch (Exception e) {
			Log.e(LOG_TAG, "getPreferences", e);
			throw new WeGoException("Provider settings could not be read: " + e.getMessage());
		}
		return parse(json);
	}

	private ProviderPreferences parse(JSONObject json) {
		ProviderPreferences retval = new ProviderPreferences();
		retval.setProviderId(getString(json, "providerId"));
		retval.setName(getString(json, "name"));
		// A missing version gives 0, and a missing usingWeGoDirect below gives false.
		retval.setVersion(json.optInt("version", 0));
		retval.setHostUri(getString(json, "hostUri"));
		retval.setNamespaceBmu(getString(json, "namespaceBmu"));
		retval.setApplicationCodeBmu(getString(json, "applicationCodeBmu"));
		retval.setImageUrl(getString(json, "imageUrl"));
		retval.setLogoSmall(getString(json, "logoSmall"));
		retval.setLogoLarge(getString(json, "logoLarge"));
		retval.setLogoNavigationBar(getString(json, "logoNavigationBar"));
		retval.setBackground(getString(json, "background"));
		retval.setBackgroundLogin(getString(json, "backgroundLogin"));
		retval.setSplashScreen(getString(json, "splashScreen"));
		retval.setFontnameBold(getString(json, "fontnameBold"));
		retval.setGaProjectId(getString(json, "gaProjectId"));
		retval.setServicePhoneNumber(getString(json, "servicePhoneNumber"));
		retval.setUsingWeGoDirect(json.optBoolean("usingWeGoDirect", false));
		retval.setUrlInstructionMovie(getString(json, "urlInstructionMovie"));
		retval.setUrlSubscribe(getString(json, "urlSubscribe"));
		// When typeOfUse is missing or is not an array, no types of use are added.
		JSONArray typesOfUse = json.optJSONArray("typeOfUse");
		if (typesOfUse != null) {
			for (int i = 0; i < typesOfUse.length(); i++) {
				retval.addTypeOfUse(typesOfUse.optString(i));
			}
		}
		// Set after the list: addTypeOfUse marks type of use relevant by itself.
		retval.setTypeOfUseRelevant(json.optBoolean("typeOfUseRelevant", false));
		return retval;
	}

	/**
	 * An absent key and a JSON null both give null. Any other value comes back from optString as
	 * text, so the number 5 becomes "5".
	 */
	private static String getString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
