// Stand-in for Google's Places web service as GoogleCommunicator calls it, under
// <base> = http://127.0.0.1:<port>/maps/api/place: nearbysearch/json (places of a type within a
// radius, nearest first), details/json (a place by reference) and autocomplete/json (places whose
// name or address holds the text). Places are seeded from stubs/data/places.json. Answers carry
// the service's "status" (OK, ZERO_RESULTS, INVALID_REQUEST, NOT_FOUND, REQUEST_DENIED).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleServer {

	/** The port of the first server in this JVM; later ones take it again, so kept addresses stay right. */
	private static int port;

	private static final String SEED = "stubs/data/places.json";
	private static final double EARTH_RADIUS = 6371000;

	private final List<JSONObject> places = new ArrayList<JSONObject>();
	private HttpServer server;

	public GoogleServer() throws IOException, JSONException {
		String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		JSONArray array = new JSONObject(seed).getJSONArray("places");
		for (int i = 0; i < array.length(); i++) {
			places.add(array.getJSONObject(i));
		}
	}

	/** Starts on a free port of 127.0.0.1 and returns the base address for "PARAM_GOOGLE_URI". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		server.createContext("/maps/api/place/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					send(exchange, answer(exchange));
				} catch (JSONException e) {
					send(exchange, "{\"status\":\"UNKNOWN_ERROR\"}");
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/place";
	}

	public void stop() {
		server.stop(0);
	}

	private String answer(HttpExchange exchange) throws JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		JSONObject retval = new JSONObject();
		// Any non-empty key is accepted here, while the real service answers REQUEST_DENIED for a
		// key it does not know.
		if (!query.containsKey("key") || query.get("key").isEmpty()) {
			return status(retval, "REQUEST_DENIED");
		}
		if (path.endsWith("/nearbysearch/json")) {
			nearby(query, retval);
		} else if (path.endsWith("/details/json")) {
			JSONObject place = find(query.get("reference"));
			if (!query.containsKey("reference")) {
				status(retval, "INVALID_REQUEST");
			} else if (place == null) {
				status(retval, "NOT_FOUND");
			} else {
				retval.put("result", toResult(place));
				status(retval, "OK");
			}
		} else if (path.endsWith("/autocomplete/json")) {
			autocomplete(query.get("input"), retval);
		} else {
			status(retval, "INVALID_REQUEST");
		}
		return retval.toString();
	}

	private void nearby(Map<String, String> query, JSONObject retval) throws JSONException {
		final double lat;
		final double lng;
		double radius;
		try {
			String[] location = query.get("location").split(",");
			lat = Double.parseDouble(location[0]);
			lng = Double.parseDouble(location[1]);
			// The radius has no upper bound in this stub, while the real service caps it at 50000
			// meters.
			radius = Double.parseDouble(query.get("radius"));
		} catch (RuntimeException e) {
			status(retval, "INVALID_REQUEST");
			return;
		}
		String type = query.get("type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject place : places) {
			if ((type == null || hasType(place, type))
					&& distance(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= radius) {
				found.add(place);
			}
		}
		// This stub always sorts nearest first and returns every match in one answer. The real
		// service ranks by prominence unless rankby=distance is given, which is ignored here, and
		// pages its results with next_page_token.
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
						distance(lat, lng, b.optDouble("lat"), b.optDouble("lng")));
			}
		});
		JSONArray results = new JSONArray();
		for (JSONObject place : found) {
			results.put(toResult(place));
		}
		retval.put("results", results);
		status(retval, found.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	private void autocomplete(String input, JSONObject retval) throws JSONException {
		if (input == null || input.trim().isEmpty()) {
			status(retval, "INVALID_REQUEST");
			return;
		}
		String text = input.trim().toLowerCase(Locale.ROOT);
		JSONArray predictions = new JSONArray();
		// Matching is a plain case-insensitive substring test on name and vicinity with no cap on
		// predictions, while the real service returns at most five.
		for (JSONObject place : places) {
			String description = place.getString("name") + ", " + place.getString("vicinity");
			if (description.toLowerCase(Locale.ROOT).contains(text)) {
				predictions.put(new JSONObject().put("description", description)
						.put("reference", place.getString("reference")));
			}
		}
		retval.put("predictions", predictions);
		status(retval, predictions.length() == 0 ? "ZERO_RESULTS" : "OK");
	}

	private JSONObject find(String reference) {
		for (JSONObject place : places) {
			if (place.optString("reference").equals(reference)) {
				return place;
			}
		}
		return null;
	}

	private static boolean hasType(JSONObject place, String type) {
		JSONArray types = place.optJSONArray("types");
		for (int i = 0; types != null && i < types.length(); i++) {
			if (type.equals(types.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject toResult(JSONObject place) throws JSONException {
		JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
		return new JSONObject().put("geometry", new JSONObject().put("location", location))
				.put("name", place.getString("name")).put("vicinity", place.getString("vicinity"))
				.put("reference", place.getString("reference")).put("types", place.getJSONArray("types"));
	}

	/** Great-circle distance in meters. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	private static String status(JSONObject answer, String status) throws JSONException {
		answer.put("status", status);
		return answer.toString();
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> retval = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					try {
						retval.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (IOException e) {
						// UTF-8 is always there
					}
				}
			}
		}
		return retval;
	}

	private static void send(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
