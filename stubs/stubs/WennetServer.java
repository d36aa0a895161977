// Stand-in for the provider-settings service WennetCommunicator reads: GET <base>/preferences?
// providerId=<id> answers the provider's settings as JSON (404 for an unknown id), and
// GET <base>/images/<name> serves the pictures those settings name as small generated PNGs.
// Providers are seeded from stubs/data/wennet.json; "${BMU_HOST}" in a value becomes the BMU
// address given to the constructor and "${SELF}" this server's base address.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class WennetServer {

	/** The port of the first server in this JVM; later ones take it again, so kept addresses stay right. */
	private static int port;

	private static final String SEED = "stubs/data/wennet.json";
	private static final String[] IMAGE_KEYS = { "logoSmall", "logoLarge", "logoNavigationBar", "background",
			"backgroundLogin", "splashScreen" };

	private final JSONObject providers;
	private final String bmuHost;
	private HttpServer server;
	private String base;

	public WennetServer(String bmuHost) throws IOException, JSONException {
		this.bmuHost = bmuHost;
		String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		this.providers = new JSONObject(seed).getJSONObject("providers");
	}

	/** Starts on a free port of 127.0.0.1 and returns the base address for "PARAM_WENNET_URI". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		server.createContext("/api/preferences", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handlePreferences(exchange);
			}
		});
		server.createContext("/api/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleImage(exchange);
			}
		});
		server.start();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JSONObject provider(String id) throws JSONException {
		JSONObject stored = id == null ? null : providers.optJSONObject(id);
		if (stored == null) {
			return null;
		}
		JSONObject retval = new JSONObject(stored.toString());
		for (Iterator<String> keys = retval.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = retval.get(key);
			if (value instanceof String) {
				retval.put(key, ((String) value).replace("${BMU_HOST}", bmuHost).replace("${SELF}", base));
			}
		}
		return retval;
	}

	private void handlePreferences(HttpExchange exchange) throws IOException {
		try {
			String id = queryParam(exchange, "providerId");
			JSONObject provider = provider(id);
			if (provider == null) {
				send(exchange, 404, "application/json", new JSONObject().put("error", "Unknown provider " + id).toString()
						.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", provider.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Only names some provider's settings hold are served; the colour follows from the name. */
	private void handleImage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!isNamedImage(name)) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0x3f3f3f | 0xc0c0c0; // light enough for dark text
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private synchronized boolean isNamedImage(String name) {
		for (Iterator<String> ids = providers.keys(); ids.hasNext();) {
			JSONObject provider = providers.optJSONObject(ids.next());
			for (String key : IMAGE_KEYS) {
				if (name.equals(provider.optString(key, null))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String queryParam(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
