/*
 * Builds Places requests and turns the answers into JSON or model objects. Each public method
 * makes its query string. request() then adds the base address from the preferences, the service
 * name and the key, runs the GET through a new client and checks the answer's status field, and
 * list() pulls out the named array. A failure in the network, the JSON or the status reaches the
 * caller as a WeGoException.
 */
package nl.raltedor.wego.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLEncoder;

import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.model.GooglePlace;
import nl.raltedor.wego.model.Location;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Google's Places web service: nearby search, details and autocomplete. Its address is
 * the "PARAM_GOOGLE_URI" preference.
 */
public final class GoogleCommunicator {

	private static final String LOG_TAG = "GoogleCommunicator";
	private static final String DEFAULT_URI = "https://maps.googleapis.com/maps/api/place";
	private static final String API_KEY = "YOUR_PLACES_API_KEY";

	private static GoogleCommunicator instance;

	private SharedPreferences prefs;
	private Context context;

	private GoogleCommunicator(SharedPreferences prefs, Context context) {
		this.prefs = prefs;
		this.context = context;
	}

	/**
	 * The first call fixes prefs and context; later calls get that same instance, whatever they
	 * pass.
	 */
	public synchronized static GoogleCommunicator getInstance(SharedPreferences prefs, Context context) {
		if (instance == null) {
			instance = new GoogleCommunicator(prefs, context);
		}
		return instance;
	}

	/**
	 * Places of the type within radius meters of location.
	 */
	public JSONArray placeSearch(Location location, int radius, String type) throws WeGoException {
		// Example: latitude 52.1, longitude 5.1, radius 500 and type "gas_station" give
		// location=52.1,5.1&radius=500&type=gas_station. Only the type is url-encoded, and the
		// numbers appear as Java prints them.
		String params = "location=" + location.getLatitude() + "," + location.getLongitude() + "&radius=" + radius
				+ "&type=" + encode(type);
		return list(request("nearbysearch", params), "results");
	}

	public GooglePlace placeDetails(String reference) throws WeGoException {
		JSONObject result = request("details", "reference=" + encode(reference));
		try {
			// Only the coordinates are kept. A missing step anywhere in result.geometry.location
			// ends as a WeGoException.
			JSONObject location = result.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
			return new GooglePlace(new Location(location.getDouble("lat"), location.getDouble("lng")));
		} catch (JSONException e) {
			throw new WeGoException("details: " + e.getMessage());
		}
	}

	/**
	 * Predictions (description, reference) for the text typed so far.
	 */
	public JSONArray autocomplete(String input) throws WeGoException {
		return list(request("autocomplete", "input=" + encode(input)), "predictions");
	}

	/**
	 * ZERO_RESULTS answers come without the list.
	 */
	private static JSONArray list(JSONObject json, String key) {
		JSONArray retval = json.optJSONArray(key);
		return retval != null ? retval : new JSONArray();
	}

	/**
	 * Answers with a status other than OK or ZERO_RESULTS throw.
	 */
	private JSONObject request(String service, String params) throws WeGoException {
		try {
			// With the default base and the service "details", this gives
			// .../place/details/json?reference=...&key=... The preference is read on every
			// request, so a change to it applies to the next call.
			String url = String.format("%1$s/%2$s/json?%3$s&key=%4$s",
					prefs.getString("PARAM_GOOGLE_URI", DEFAULT_URI), service, params, API_KEY);
			Log.d(LOG_TAG, "Request = " + url);
			HttpClient client = MySSLSocketFactory.getNewHttpClient(context);
			HttpResponse response = client.execute(new HttpGet(url));
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			String status = json.optString("status");
			if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
				throw new WeGoException(service + ": " + status + " " + json.optString("error_message"));
			}
			return json;
		} catch (WeGoException e) {
			throw e;
		} catch (Exception e) {
			Log.e(LOG_TAG, service, e);
			throw new WeGoException(service + " failed: " + e.getMessage());
		}
	}

	private static String encode(String value) throws WeGoException {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new WeGoException(e.getMessage());
		}
	}
}
