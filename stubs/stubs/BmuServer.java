// Stand-in for the BMU booking service: auth/login.php hands out access tokens, index.php?request=<json>
// runs the invocations BMUCommunicator sends (roles, cars and their places, bookings, owners' calendar
// items, availability, distance searches) against state kept in memory, seeded from stubs/data/bmu.json,
// and /pictures/<car>/<n>.png serves the cars' pictures.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps users, places, cars, bookings and calendar items in memory, filled by seed() when the
 * server is built, and serves them over the JDK's HttpServer between start() and stop(). Every
 * request goes through the synchronized handle(), so requests and the public helpers that tests
 * call to read or set state run one at a time on this instance. For an index.php request, parse()
 * splits the invocation into named segments with their arguments. call() lets a subscription
 * through without a session. Every other call needs an access token from login.php and either the
 * "Me" role or a role the user holds, and is then dispatched on the dotted path that follows the
 * role. A refusal becomes a code and message inside an HTTP 200 reply. Bookings and calendar items
 * share one id counter, and their overlaps are checked through free(), taken() and clash().
 */
public class BmuServer {

	/** The port of the first server in this JVM; later ones take it again, so kept addresses stay right. */
	private static int port;
	private static final String FMT = "yyyy-MM-dd HH:mm";
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;
	private static final List<String> ACTIVE = Arrays.asList("requested", "accepted", "started", "paused");

	private final HttpServer server;
	private final String base;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Place> places = new HashMap<Integer, Place>();
	private final Map<Integer, Car> cars = new LinkedHashMap<Integer, Car>();
	private final List<Booking> bookings = new ArrayList<Booking>();
	private final List<Item> items = new ArrayList<Item>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<String> subscriptions = new ArrayList<String>();
	private int nextId = 100;

	public BmuServer() throws IOException {
		this("stubs/data/bmu.json");
	}

	/** Loads the seed file and binds to a free port on 127.0.0.1; start() opens it. */
	public BmuServer(String seedPath) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException("Cannot load " + seedPath + ": " + e.getMessage(), e);
		}
		server.createContext("/", this::handle);
	}

	/** Returns the base URI, e.g. http://127.0.0.1:PORT. */
	public String start() {
		server.start();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized double[] lastLocation(String username) {
		User u = user(username);
		return u == null ? null : u.location;
	}

	public synchronized String deviceToken(String username) {
		User u = user(username);
		return u == null ? null : u.deviceToken;
	}

	/** Forgets the sessions handed out, as the service does when it restarts. */
	public synchronized void endSessions() {
		tokens.clear();
	}

	public synchronized boolean checkedOut(int car) {
		return cars.get(car).checkedOut;
	}

	public synchronized List<String> damage(int car) {
		return new ArrayList<String>(cars.get(car).damage);
	}

	/** Books a car for a driver at any time, e.g. a rent that began a while ago. */
	public synchronized void rent(String driver, int car, long start, long end) throws Exception {
		book(user(driver), cars.get(car), start, end);
	}

	/** A car as the app gets it, with its odometer and what was reported on it ("key=value"). */
	public synchronized JSONObject car(int id) throws Exception {
		Car c = cars.get(id);
		return carJson(c).put("Odometer", c.odometer).put("Reports", new JSONArray(c.reports));
	}

	/** A driver's bookings as the app gets them, with the type of use and the review given. */
	public synchronized JSONArray bookings(String username) throws Exception {
		JSONArray l = new JSONArray();
		for (Booking b : sorted()) {
			if (b.driver == user(username)) {
				l.put(bookingJson(b).put("Usage", b.usage).put("Rating", b.rating).put("Review", b.review));
			}
		}
		return l;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8", text = null;
		byte[] body = null;
		int status = 200;
		if (path.endsWith("/auth/login.php")) {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			User u = user(form.get("username"));
			if (u == null || !u.password.equals(form.get("password"))) {
				status = 401;
				type = "text/plain; charset=UTF-8";
				text = "Ongeldige gebruikersnaam of wachtwoord";
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, u);
				text = "{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + UUID.randomUUID()
						+ "\",\"token_type\":\"bearer\",\"expires_in\":5400}";
			}
		} else if (path.endsWith("/index.php")) {
			text = invoke(form(ex.getRequestURI().getRawQuery()).get("request"));
		} else if (path.startsWith("/pictures/")) {
			body = picture(path);
			type = "image/png";
		}
		if (body == null && text == null) {
			status = 404;
			type = "text/plain";
			text = "Not found";
		}
		if (body == null) {
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Answers {"result": {"result": 0, "message": "OK", ...}} or a refusal's code and message. */
	private String invoke(String request) {
		JSONObject result;
		try {
			try {
				JSONObject req = new JSONObject(request);
				result = call(parse(req.getString("invocation"), req), req);
				result.put("result", 0).put("message", "OK");
			} catch (Refused r) {
				result = new JSONObject().put("result", r.code).put("message", r.getMessage());
			} catch (Exception e) {
				result = new JSONObject().put("result", 400).put("message", "Ongeldig verzoek: " + e.getMessage());
			}
			return new JSONObject().put("result", result).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject call(List<Seg> segs, JSONObject req) throws Exception {
		Seg role = segs.get(0);
		List<Seg> rest = segs.subList(1, segs.size());
		StringBuilder p = new StringBuilder();
		for (Seg s : rest) {
			p.append(p.length() > 0 ? "." : "").append(s.name);
		}
		String path = p.toString();
		List<Object> args = rest.isEmpty() ? new ArrayList<Object>() : rest.get(rest.size() - 1).args;
		Object id = rest.isEmpty() || rest.get(0).args.isEmpty() ? null : rest.get(0).args.get(0);
		JSONObject r = new JSONObject();
		if ("EndUser".equals(role.name) && "Provider.SubscribePerson".equals(path)) {
			String email = str(args, 0);
			if (email.isEmpty() || user(email) != null || subscriptions.contains(email.toLowerCase())) {
				throw new Refused(400, "E-mailadres ontbreekt of is al bekend");
			}
			subscriptions.add(email.toLowerCase());
			return r;
		}
		User u = tokens.get(req.optString("access_token"));
		if (u == null) {
			// A BMU error code, not an HTTP one: the app shows its own text for it
			throw new Refused(12323, "Onbekende sessie, log opnieuw in");
		}
		if (!"Me".equals(role.name) && (!u.roles.contains(role.name)
				|| !role.args.isEmpty() && !String.valueOf(u.id).equals(str(role.args, 0)))) {
			throw new Refused(403, "Onbekende rol " + role.name);
		}
		boolean owner = "Owner".equals(role.name);
		long now = System.currentTimeMillis();
		Car c;
		Booking b;
		switch (path) {
		case "Roles":
			JSONArray roles = new JSONArray();
			for (String name : u.roles) {
				roles.put(new JSONObject().put("Role", name + "(" + u.id + ")"));
			}
			return r.put("roles", roles);
		case "SetNotificationKey":
			u.deviceToken = str(args, 0);
			return r;
		case "Location":
			u.location = new double[] { num(args.isEmpty() ? req.get("latitude") : args.get(0)),
					num(args.isEmpty() ? req.get("longitude") : args.get(1)) };
			return r;
		case "Info":
			return r.put("EmailAddress", u.name).put("FirstName", u.first).put("LastName", u.last)
					.put("Locations", new JSONArray().put(new JSONObject().put("Default", "1").put("Geo", geo(u.home))));
		case "FindCars": {
			final double[] at = latLon(str(args, 0));
			long s = str(args, 2).isEmpty() ? now : time(str(args, 2));
			long e = str(args, 3).isEmpty() ? s + HOUR : time(str(args, 3));
			List<Car> near = new ArrayList<Car>(cars.values());
			near.sort(Comparator.comparingDouble(car -> distance(at, car.place.at)));
			JSONArray found = new JSONArray();
			for (Car car : near) {
				double d = distance(at, car.place.at);
				if (d <= num(args.get(1))) {
					found.put(carJson(car).put("RefDistance", Math.round(d))
							.put("Match", new JSONObject().put("Full", free(car, s, e, null) ? 1 : 0)));
				}
			}
			return r.put("Cars", found);
		}
		case "Cars":
			JSONArray list = new JSONArray();
			for (Car car : cars.values()) {
				if (!owner || car.owner == u) {
					list.put(carJson(car));
				}
			}
			return r.put("Cars", list);
		case "Car.Info": {
			c = car(id, owner ? u : null);
			JSONArray l = new JSONArray();
			String[] keys = { "Brand", "Make", "Model", "Model", "Color", "Color", "Fuel", "Fuel", "LicensePlateNumber", "License",
					"FuelCardCode", "FuelCardCode", "Notes", "Description", "CarAdvertisement", "Notes", "Manual", "Manual",
					"NrSeats", "NrSeats", "BoardComputer", "BoardComputer", "HourRate", "RatesPerHour", "MaxHours", "MaxHours",
					"KilometerRate", "RatesPerKm", "FuelCost", "RatesFuelPerKm" };
			for (int i = 0; i < keys.length; i += 2) {
				l.put(new JSONObject().put("key", keys[i]).put("value", c.attrs.optString(keys[i + 1])));
			}
			StringBuilder options = new StringBuilder();
			JSONObject features = c.attrs.optJSONObject("Features");
			JSONArray names = features == null ? null : features.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				String name = names.getString(i);
				if (features.getBoolean(name)) {
					options.append(options.length() > 0 ? ", " : "").append(name);
				}
			}
			l.put(new JSONObject().put("key", "Alias").put("value", c.code));
			l.put(new JSONObject().put("key", "Street").put("value", c.place.address));
			l.put(new JSONObject().put("key", "Options").put("value", options.toString()));
			l.put(new JSONObject().put("key", "PrimaryPicture").put("value", c.pictures > 0 ? pictureUrl(c, 1) : ""));
			l.put(new JSONObject().put("key", "ReportDamage").put("value", String.join("; ", c.damage)));
			return r.put("attributes", l);
		}
		case "Resource.Location.List":
			c = car(id, owner ? u : null);
			return r.put("locations", new JSONArray().put(new JSONObject().put("is_default", 1)
					.put("location_txt", c.place.address).put("location_geo", geo(c.place.at))));
		case "Car.Availability": {
			c = car(id, owner ? u : null);
			long s = time(str(args, 0)), e = time(str(args, 1));
			JSONArray l = new JSONArray();
			for (Booking o : bookings) {
				if (o.car == c && ACTIVE.contains(o.status) && s < end(o) && o.start < e) {
					l.put(availability(o.id, 0, o.start, end(o), "Reservering"));
				}
			}
			for (Item i : items) {
				if (i.car == c && s < i.end && i.start < e) {
					l.put(availability(0, i.id, i.start, i.end, i.description));
				}
			}
			return r.put("Availibility", l);
		}
		case "Car.CheckOut":
		case "Car.CheckIn": {
			c = car(id, u);
			boolean out = path.endsWith("Out");
			if (c.checkedOut == out) {
				throw new Refused(400, out ? "Auto is al uitgecheckt" : "Auto is niet uitgecheckt");
			}
			if (out && clash(c, now, now + MINUTE, null) != null) {
				throw new Refused(409, "Auto is nu in gebruik");
			}
			c.checkedOut = out;
			c.current = latLon(str(args, 0));
			return r;
		}
		case "Car.SetOdometer": {
			c = car(id, owner ? u : null);
			int odo = (int) num(args.get(0));
			if (odo < c.odometer) {
				throw new Refused(400, "Kilometerstand lager dan de vorige (" + c.odometer + ")");
			}
			c.odometer = odo;
			return r;
		}
		case "Car.ReportIssue":
			issue(car(id, u), args);
			return r;
		case "Car.LocationInfo":
			c = car(id, owner ? u : null);
			return r.put("Geo", geo(c.place.at)).put("CurrentGeoLocation", c.current == null ? JSONObject.NULL : geo(c.current));
		case "Car.CalendarItem.Create": {
			c = car(id, u);
			Item i = new Item();
			i.id = nextId++;
			i.car = c;
			setItem(i, str(args, 0), time(str(args, 1)), time(str(args, 2)));
			items.add(i);
			return r.put("ItemId", i.id);
		}
		case "Car.CalendarItem.Alter":
			c = car(id, u);
			b = rent(c, rest.get(1).args.get(0));
			if (b != null) {
				alter(b, str(args, 1), str(args, 2));
			} else {
				setItem(item(c, rest.get(1).args.get(0)), str(args, 0), time(str(args, 1)), time(str(args, 2)));
			}
			return r;
		case "Car.CalendarItem.Cancel":
			c = car(id, u);
			b = rent(c, rest.get(1).args.get(0));
			if (b != null) {
				cancel(b);
			} else {
				items.remove(item(c, rest.get(1).args.get(0)));
			}
			return r;
		case "Bookings": {
			long s = time(str(args, 0)), e = time(str(args, 1));
			JSONArray l = new JSONArray();
			for (Booking o : sorted()) {
				if ((owner ? o.car.owner == u : o.driver == u) && s < end(o) && o.start < e) {
					l.put(bookingJson(o));
				}
			}
			return r.put("Bookings", l);
		}
		case "Calendar": {
			long s = time(str(args, 0)), e = time(str(args, 1));
			JSONArray l = new JSONArray();
			for (Item i : items) {
				if (i.car.owner == u && s < i.end && i.start < e) {
					l.put(availability(0, i.id, i.start, i.end, i.description).put("ItemId", i.id)
							.put("BookingId", JSONObject.NULL).put("Car", carJson(i.car)));
				}
			}
			return r.put("CalendarItems", l);
		}
		case "Booking.Create": {
			long s = str(args, 1).isEmpty() ? now : time(str(args, 1));
			return r.put("BookingId", book(u, car(args.get(0), null), s, str(args, 2).isEmpty() ? s + HOUR : time(str(args, 2))).id);
		}
		case "BookingSet.Create": {
			c = car(args.get(0), null);
			JSONArray entries = (JSONArray) args.get(1);
			List<Booking> made = new ArrayList<Booking>();
			try {
				for (int i = 0; i < entries.length(); i++) {
					JSONObject tf = entries.getJSONObject(i);
					made.add(book(u, c, time(tf.getString("StartDT")), time(tf.getString("EndDT"))));
				}
			} catch (Refused x) {
				bookings.removeAll(made);
				throw x;
			}
			if (made.isEmpty()) {
				throw new Refused(400, "Geen tijden opgegeven");
			}
			// The set is known by its first booking's id
			return r.put("BookingSetId", made.get(0).id);
		}
		case "Booking.Current":
			b = current(u);
			return b == null ? r.put("BookingId", JSONObject.NULL) : bookingJson(b);
		case "Booking.Previous":
			b = null;
			for (Booking o : bookings) {
				if (o.driver == u && "ended".equals(o.status) && (b == null || o.ended > b.ended)) {
					b = o;
				}
			}
			return b == null ? r.put("BookingId", JSONObject.NULL) : bookingJson(b);
		case "Booking.ContactNextUser": {
			b = current(u);
			Booking next = null;
			for (Booking o : sorted()) {
				if (b != null && next == null && o != b && o.car == b.car && o.start >= b.start
						&& ("accepted".equals(o.status) || "requested".equals(o.status))) {
					next = o;
				}
			}
			return r.put("f_driver_booking_contactnextuser", next == null ? "" : next.driver.phone);
		}
		}
		if (!path.startsWith("Booking.")) {
			throw new Refused(400, "Onbekende aanroep " + req.getString("invocation"));
		}
		b = null;
		for (Booking o : bookings) {
			if (String.valueOf(o.id).equals(String.valueOf(id)) && (o.driver == u || o.car.owner == u)) {
				b = o;
			}
		}
		if (b == null) {
			throw new Refused(404, "Onbekende reservering " + id);
		}
		if (path.equals("Booking.Accept") || path.equals("Booking.Reject")) {
			if (b.car.owner != u || !"requested".equals(b.status)) {
				throw new Refused(400, "Reservering wacht niet op uw goedkeuring");
			}
			b.status = path.equals("Booking.Accept") ? "accepted" : "rejected";
			return r;
		}
		if (path.equals("Booking.Info")) {
			return bookingJson(b);
		}
		if (path.equals("Booking.Attributes.List")) {
			JSONArray notes = new JSONArray();
			if (b.note != null) {
				notes.put(new JSONObject().put("key", "Note").put("value", b.note));
			}
			return r.put("attributes", notes);
		}
		if (b.driver != u) {
			throw new Refused(403, "Dit is niet uw reservering");
		}
		switch (path) {
		case "Booking.Attributes.ListCreate":
		case "Booking.Attributes.ListUpdate":
			JSONArray attribs = (JSONArray) args.get(0);
			for (int i = 0; i < attribs.length(); i++) {
				if ("Note".equals(attribs.getJSONObject(i).getString("key"))) {
					b.note = attribs.getJSONObject(i).getString("value");
				}
			}
			return r;
		case "Booking.Begin":
			if ("accepted".equals(b.status) && (now < b.start - 15 * MINUTE || now >= b.end) || !"accepted".equals(b.status)
					&& !"paused".equals(b.status)) {
				throw new Refused(400, "Reservering kan nu niet geopend worden (" + b.status + ")");
			}
			if (b.car.checkedOut || clash(b.car, now, now + MINUTE, b) != null) {
				throw new Refused(409, "Auto is nu in gebruik");
			}
			if (b.begun == 0) {
				b.begun = now;
				b.odoStart = b.car.odometer;
				b.usage = str(args, 1);
			}
			b.status = "started";
			b.car.current = latLon(str(args, 0));
			return r;
		case "Booking.End":
			if (!"started".equals(b.status) && !"paused".equals(b.status)) {
				throw new Refused(400, "Rit is niet begonnen");
			}
			boolean finished = "1".equals(str(args, 1));
			b.status = finished ? "ended" : "paused";
			b.ended = finished ? now : 0;
			b.car.current = latLon(str(args, 0));
			return r;
		case "Booking.Alter":
			alter(b, str(args, 0), str(args, 1));
			return r;
		case "Booking.Cancel":
			cancel(b);
			return r;
		case "Booking.Review":
			if (!"ended".equals(b.status)) {
				throw new Refused(400, "Rit is nog niet afgelopen");
			}
			b.rating = (int) num(args.get(0));
			b.review = str(args, 1);
			return r;
		case "Booking.ReportIssue":
			issue(b.car, args);
			return r;
		}
		throw new Refused(400, "Onbekende aanroep " + req.getString("invocation"));
	}

	private void alter(Booking b, String start, String end) throws Refused {
		boolean riding = "started".equals(b.status) || "paused".equals(b.status);
		long s = riding ? b.start : time(start), e = time(end);
		if (!riding && !"accepted".equals(b.status) && !"requested".equals(b.status)) {
			throw new Refused(400, "Reservering kan niet meer gewijzigd worden");
		}
		if (e <= s) {
			throw new Refused(400, "Eindtijd ligt niet na de begintijd");
		}
		if (!free(b.car, s, e, b)) {
			throw new Refused(409, "Auto is in die periode al bezet");
		}
		b.start = s;
		b.end = e;
	}

	private static void cancel(Booking b) throws Refused {
		if (!"accepted".equals(b.status) && !"requested".equals(b.status)) {
			throw new Refused(400, "Reservering kan niet meer geannuleerd worden");
		}
		b.status = "canceled";
	}

	/** A rent's entry in its car's calendar has the rent's own id (its CalendarId). */
	private Booking rent(Car c, Object calendarId) {
		for (Booking b : bookings) {
			if (b.car == c && String.valueOf(b.id).equals(String.valueOf(calendarId))) {
				return b;
			}
		}
		return null;
	}

	private Booking book(User u, Car c, long s, long e) throws Refused {
		if (e <= s) {
			throw new Refused(400, "Eindtijd ligt niet na de begintijd");
		}
		if (!free(c, s, e, null)) {
			throw new Refused(409, "Auto is in die periode al bezet");
		}
		Booking b = new Booking();
		b.id = nextId++;
		b.car = c;
		b.driver = u;
		b.start = s;
		b.end = e;
		b.status = "accepted";
		bookings.add(b);
		return b;
	}

	private void setItem(Item i, String description, long s, long e) throws Refused {
		if (e <= s) {
			throw new Refused(400, "Eindtijd ligt niet na de begintijd");
		}
		if (taken(i.car, s, e, i)) {
			throw new Refused(409, "Auto is in die periode al bezet");
		}
		i.description = description;
		i.start = s;
		i.end = e;
	}

	private void issue(Car c, List<Object> args) {
		c.reports.add(str(args, 0) + "=" + str(args, 1));
		if ("Damage".equals(str(args, 0)) && "true".equals(str(args, 1))) {
			c.damage.add((str(args, 2).isEmpty() ? "Schade gemeld" : str(args, 2)) + " (" + fmt(System.currentTimeMillis()) + ")");
		}
	}

	/** The driver's ride under way, else the accepted booking that starts within 15 minutes or is running. */
	private Booking current(User u) {
		long now = System.currentTimeMillis();
		Booking found = null;
		for (Booking b : bookings) {
			if (b.driver == u && ("started".equals(b.status) || "paused".equals(b.status))) {
				return b;
			}
			if (b.driver == u && "accepted".equals(b.status) && b.start - 15 * MINUTE <= now && now < b.end) {
				found = b;
			}
		}
		return found;
	}

	/** A ride under way keeps the car until it ends, even past its booked end. */
	private static long end(Booking b) {
		boolean riding = "started".equals(b.status) || "paused".equals(b.status);
		return riding ? Math.max(b.end, System.currentTimeMillis()) : b.end;
	}

	private Booking clash(Car c, long s, long e, Object except) {
		for (Booking b : bookings) {
			if (b != except && b.car == c && ACTIVE.contains(b.status) && s < end(b) && b.start < e) {
				return b;
			}
		}
		return null;
	}

	private boolean taken(Car c, long s, long e, Object except) {
		for (Item i : items) {
			if (i != except && i.car == c && s < i.end && i.start < e) {
				return true;
			}
		}
		return clash(c, s, e, except) != null;
	}

	/** Free for a driver: no booking or calendar item then, and not checked out by its owner now. */
	private boolean free(Car c, long s, long e, Object except) {
		long now = System.currentTimeMillis();
		return !taken(c, s, e, except) && !(c.checkedOut && s <= now && now < e);
	}

	private Car car(Object id, User owner) throws Refused {
		Car c = cars.get((int) num(id));
		if (c == null || owner != null && c.owner != owner) {
			throw new Refused(404, "Onbekende auto " + id);
		}
		return c;
	}

	private Item item(Car c, Object id) throws Refused {
		for (Item i : items) {
			if (i.car == c && String.valueOf(i.id).equals(String.valueOf(id))) {
				return i;
			}
		}
		throw new Refused(404, "Onbekend agenda-item " + id);
	}

	private User user(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	private List<Booking> sorted() {
		List<Booking> l = new ArrayList<Booking>(bookings);
		l.sort(Comparator.comparingLong(b -> b.start));
		return l;
	}

	private JSONObject bookingJson(Booking b) throws Exception {
		Car c = b.car;
		Object odo = !c.askForOdo ? JSONObject.NULL
				: new JSONObject().put("Lower", c.odometer).put("Upper", c.odometer + 1000).put("Suggestion", c.odometer);
		JSONObject registration = new JSONObject().put("Start", b.begun > 0 ? fmt(b.begun) : JSONObject.NULL)
				.put("End", b.ended > 0 ? fmt(b.ended) : JSONObject.NULL)
				.put("Distance", b.ended > 0 && b.odoStart >= 0 ? (Object) (c.odometer - b.odoStart) : JSONObject.NULL);
		return new JSONObject().put("BookingId", b.id).put("CalendarId", b.id).put("StartDT", fmt(b.start)).put("EndDT", fmt(b.end))
				.put("Status", b.status).put("AskForOdo", odo).put("Car", carJson(c)).put("Registration", registration)
				.put("Driver", person(b.driver)).put("Owner", person(c.owner));
	}

	private JSONObject carJson(Car c) throws Exception {
		JSONObject attributes = new JSONObject(c.attrs.toString());
		JSONArray pictures = new JSONArray();
		for (int n = 1; n <= c.pictures; n++) {
			pictures.put(new JSONObject().put("url", pictureUrl(c, n)).put("default", n == 1));
		}
		attributes.put("Pictures", pictures).put("ReportDamage", c.damage.isEmpty() ? JSONObject.NULL : String.join("; ", c.damage));
		return new JSONObject().put("Id", c.id).put("Code", c.code)
				.put("Location", new JSONObject().put("Address", c.place.address).put("Geo", geo(c.place.at)))
				.put("CurrentGeoLocation", geo(c.current == null ? c.place.at : c.current)).put("FuelLevel", c.fuelLevel)
				.put("Attributes", attributes).put("Owner", person(c.owner));
	}

	private static JSONObject person(User u) throws Exception {
		return new JSONObject().put("Id", u.id).put("Code", u.name).put("FirstName", u.first).put("LastName", u.last)
				.put("PhoneNrMobile", u.phone);
	}

	private static JSONObject availability(int bookingId, int calendarId, long s, long e, String description) throws Exception {
		return new JSONObject().put("BookingId", bookingId).put("CalendarId", calendarId).put("StartDT", fmt(s))
				.put("EndDT", fmt(e)).put("Description", description);
	}

	private String pictureUrl(Car c, int n) {
		return base + "/pictures/" + c.id + "/" + n + ".png";
	}

	/** A small picture in a colour of its own for each of a car's pictures. */
	private byte[] picture(String path) throws IOException {
		String[] p = path.split("/");
		Car c = p.length == 4 ? cars.get(Integer.parseInt(p[2])) : null;
		int n = p.length == 4 ? Integer.parseInt(p[3].replace(".png", "")) : 0;
		if (c == null || n < 1 || n > c.pictures) {
			return null;
		}
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, y < 32 ? path.hashCode() & 0xffffff : 0x333333);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Splits e.g. "Driver(1).Booking(5).Begin('52.3,4.8',usage)"; a bare argument names a request parameter. */
	private static List<Seg> parse(String invocation, JSONObject req) {
		List<Seg> segs = new ArrayList<Seg>();
		Seg seg = new Seg();
		StringBuilder tok = new StringBuilder();
		boolean quoted = false, wasQuoted = false, inArgs = false;
		for (char ch : invocation.toCharArray()) {
			if (quoted) {
				if (ch == '\'') {
					quoted = false;
				} else {
					tok.append(ch);
				}
			} else if (ch == '\'') {
				quoted = wasQuoted = true;
			} else if (ch == '(' && !inArgs) {
				seg.name = tok.toString().trim();
				tok.setLength(0);
				inArgs = true;
			} else if (inArgs && (ch == ',' || ch == ')')) {
				String t = tok.toString().trim();
				if (wasQuoted || ch == ',' || !t.isEmpty()) {
					seg.args.add(wasQuoted || !req.has(t) ? t : req.opt(t));
				}
				tok.setLength(0);
				wasQuoted = false;
				inArgs = ch == ',';
			} else if (ch == '.' && !inArgs) {
				if (seg.name == null) {
					seg.name = tok.toString().trim();
				}
				segs.add(seg);
				seg = new Seg();
				tok.setLength(0);
			} else {
				tok.append(ch);
			}
		}
		if (seg.name == null) {
			seg.name = tok.toString().trim();
		}
		segs.add(seg);
		return segs;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String str(List<Object> args, int i) {
		return i < args.size() ? String.valueOf(args.get(i)) : "";
	}

	private static double num(Object o) {
		return Double.parseDouble(String.valueOf(o).trim());
	}

	/** Reads "(lat,lon)" or "lat,lon". */
	private static double[] latLon(String s) {
		String[] p = s.replaceAll("[()' ]", "").split(",");
		return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
	}

	/** BMUCommunicator drops two characters at each end of a position before reading it. */
	private static String geo(double[] at) {
		return "((" + at[0] + "," + at[1] + "))";
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String fmt(long t) {
		return new SimpleDateFormat(FMT).format(new Date(t));
	}

	private static long time(String s) throws Refused {
		try {
			return new SimpleDateFormat(FMT).parse(s).getTime();
		} catch (ParseException e) {
			throw new Refused(400, "Ongeldige datum: " + s);
		}
	}

	/** Seed times are a day relative to today and a time of day, so the data stays current. */
	private static long when(JSONObject j) throws Exception {
		Calendar c = Calendar.getInstance();
		String[] hm = j.getString("time").split(":");
		c.add(Calendar.DAY_OF_MONTH, j.getInt("day"));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static double[] at(JSONArray a) throws Exception {
		return new double[] { a.getDouble(0), a.getDouble(1) };
	}

	private void seed(JSONObject d) throws Exception {
		JSONArray a = d.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User();
			u.id = j.getInt("id");
			u.name = j.getString("username");
			u.password = j.getString("password");
			u.first = j.getString("firstName");
			u.last = j.getString("lastName");
			u.phone = j.getString("phone");
			u.home = at(j.getJSONArray("home"));
			for (int k = 0; k < j.getJSONArray("roles").length(); k++) {
				u.roles.add(j.getJSONArray("roles").getString(k));
			}
			users.put(u.id, u);
		}
		a = d.getJSONArray("places");
		for (int i = 0; i < a.length(); i++) {
			Place p = new Place();
			p.address = a.getJSONObject(i).getString("address");
			p.at = at(a.getJSONObject(i).getJSONArray("at"));
			places.put(a.getJSONObject(i).getInt("id"), p);
		}
		a = d.getJSONArray("cars");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Car c = new Car();
			c.id = j.getInt("id");
			c.code = j.getString("code");
			c.owner = users.get(j.getInt("owner"));
			c.place = places.get(j.getInt("place"));
			c.fuelLevel = j.getInt("fuelLevel");
			c.odometer = j.getInt("odometer");
			c.askForOdo = j.optBoolean("askForOdo");
			c.pictures = j.optInt("pictures");
			c.attrs = j.getJSONObject("attributes");
			if (c.attrs.has("ReportDamage")) {
				c.damage.add(c.attrs.getString("ReportDamage"));
			}
			cars.put(c.id, c);
		}
		a = d.getJSONArray("bookings");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Booking b = new Booking();
			b.id = nextId++;
			b.car = cars.get(j.getInt("car"));
			b.driver = users.get(j.getInt("driver"));
			// "from": minutes from now (a ride under way), else a day and time of day
			b.start = j.has("from") ? System.currentTimeMillis() / MINUTE * MINUTE + j.getInt("from") * MINUTE : when(j);
			b.end = b.start + j.getInt("hours") * HOUR;
			b.status = j.getString("status");
			b.begun = "started".equals(b.status) || "ended".equals(b.status) ? b.start : 0;
			b.ended = "ended".equals(b.status) ? b.end : 0;
			bookings.add(b);
		}
		a = d.getJSONArray("calendarItems");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Item it = new Item();
			it.id = nextId++;
			it.car = cars.get(j.getInt("car"));
			it.start = when(j);
			it.end = it.start + j.getInt("hours") * HOUR;
			it.description = j.getString("description");
			items.add(it);
		}
	}

	private static class User {
		int id;
		String name, password, first, last, phone, deviceToken;
		double[] home, location;
		List<String> roles = new ArrayList<String>();
	}

	private static class Place {
		String address;
		double[] at;
	}

	private static class Car {
		int id, fuelLevel, odometer, pictures;
		String code;
		User owner;
		Place place;
		JSONObject attrs;
		boolean askForOdo, checkedOut;
		double[] current;
		List<String> damage = new ArrayList<String>(), reports = new ArrayList<String>();
	}

	private static class Booking {
		int id, rating, odoStart = -1;
		Car car;
		User driver;
		long start, end, begun, ended;
		String status, usage, note, review;
	}

	private static class Item {
		int id;
		Car car;
		long start, end;
		String description;
	}

	private static class Seg {
		String name;
		List<Object> args = new ArrayList<Object>();
	}

	private static class Refused extends Exception {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
