package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's backend, which can't be had here: answers every call KindredRemoteInterface
 * makes (JSON POSTs; codes 418-450 as ServerErrorHandler reads them), keeps everything in memory, and
 * serves by GET the images it hands out and the plain pages the app opens. Its fixed data (version,
 * prices, countries, decorations) is in data/. Run: server.ReplacementServer PORT; tests: start(0), stop().
 */
public class ReplacementServer {
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** A reply with a status other than 200 and no fields. */
	static class Fail extends Exception {
		final int code;
		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** A non-JSON reply: an image or a page. */
	record Raw(String type, byte[] bytes) {}

	interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** kind: 0 open, 1 a user's call, 2 a user's call that must carry the user's auth_key. */
	record Route(Pattern path, int kind, Handler handler) {}

	/** One request: the path's groups, the JSON fields, the uploaded file, this server's base URL. */
	static class Call {
		Matcher m;
		JsonObject body = new JsonObject();
		byte[] file;
		String base;
		User user;
		String g(int i) { return m.group(i); }
		String s(String key) { return str(body, key); }
		boolean has(String key) { return body.has(key) && !body.get(key).isJsonNull(); }
	}

	static class User {
		String id, email, password, name, auth, facebookId = "", stripe, referral, status = "", pushId;
		boolean pushPending, emailPending, pastSubscriber;
		int credit, plan;
		JsonArray friends = new JsonArray();
		List<JsonArray> confirmations = new ArrayList<>();
		Map<String, JsonObject> addresses = new LinkedHashMap<>();
		List<JsonObject> orders = new ArrayList<>();
	}

	static class Booklet {
		String id, status = "started", decoration = "none";
		User user;
		long created = System.currentTimeMillis() / 1000;
		int pageCount;
		TreeMap<Integer, JsonObject> pages = new TreeMap<>();
		Map<Integer, byte[]> bytes = new HashMap<>();
	}

	private final HttpServer http;
	private final List<Route> routes = new ArrayList<>();
	private final JsonObject app, prices, decorations;
	private final String countries;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Booklet> booklets = new LinkedHashMap<>();
	private final Map<String, JsonObject> orders = new HashMap<>();
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		System.out.println("serving " + start(Integer.parseInt(args[0])).baseUrl());
	}

	/** Starts on the port (0 picks a free one). */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer s = new ReplacementServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL for the app's lorveren.server property, ending in "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Announces another app version to api/android/version/; upgrade 1 forces it. */
	public synchronized void setVersion(String version, int upgrade) {
		app.addProperty("version", version);
		app.addProperty("upgrade", upgrade);
	}

	/** A booklet's status as the app set it last: started, select, review or finish. */
	public synchronized String bookletStatus(String id) {
		return booklets.get(id).status;
	}

	/** The friends' birthdays that the user uploaded last, as JSON. */
	public synchronized String friends(String userId) {
		return users.get(userId).friends.toString();
	}

	/** The payment ids of each purchase confirmation sent to the user, as JSON. */
	public synchronized String confirmations(String userId) {
		return users.get(userId).confirmations.toString();
	}

	/** Whether the month's reminder still awaits the user's acknowledgement: by push, by email. */
	public synchronized boolean[] reminderPending(String userId) {
		return new boolean[] { users.get(userId).pushPending, users.get(userId).emailPending };
	}

	private ReplacementServer(int port) throws IOException {
		app = parse(resource("app.json"));
		prices = parse(resource("prices.json"));
		decorations = parse(resource("decorations.json"));
		countries = String.join(",", new String(resource("countries.txt"), StandardCharsets.UTF_8).trim().split("\\s*\n\\s*"));
		routes();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
	}

	private void routes() {
		// app, accounts
		open("api/android/version/", c -> copy(app, "version", "upgrade"));
		open("api/prices/", c -> prices.deepCopy());
		open("api/countries/list/", c -> obj("countries", countries));
		open("api/special/decorations/status/", c -> {
			JsonObject d = decorations.deepCopy();
			urls(d, c.base, "banner_left_img", "banner_right_img");
			for (JsonElement e : d.getAsJsonArray("decorations")) {
				urls(e.getAsJsonObject(), c.base, "cover_url_preview", "cover_url_thumb", "note_url_preview", "note_url_thumb");
			}
			return d;
		});
		open("api/users/create/", c -> {
			String email = c.s("email"), pw = c.s("password"), name = c.s("name");
			if (c.s("os").isEmpty()) throw new Fail(420);
			check_email(email);
			if (by_email(email) != null) throw new Fail(421);
			if (pw.isEmpty()) throw new Fail(424);
			if (pw.contains(" ")) throw new Fail(425);
			if (pw.length() <= 6) throw new Fail(426);
			String low = pw.toLowerCase();
			if (low.startsWith("password") || low.chars().distinct().count() == 1 || "01234567890".contains(low)
					|| "abcdefghijklmnopqrstuvwxyz".contains(low) || low.equals(email.split("@")[0].toLowerCase())
					|| low.equals(name.toLowerCase())) throw new Fail(427);
			return account(new_user(email, pw, name));
		});
		// logs an existing user in (by Facebook id, else by email), or creates one: never 421
		open("api/users/create/facebook/", c -> {
			String fbid = c.s("facebook_id"), email = c.s("email");
			User u = null;
			for (User x : users.values()) {
				if (!fbid.isEmpty() && fbid.equals(x.facebookId)) u = x;
			}
			if (u == null && EMAIL.matcher(email).matches()) u = by_email(email);
			if (u == null) u = new_user(email, c.s("password"), c.s("name"));
			u.facebookId = fbid;
			return account(u);
		});
		open("api/users/login/", c -> {
			User u = by_email(c.s("email"));
			if (u == null) throw new Fail(428);
			if (!u.password.equals(c.s("password"))) throw new Fail(429);
			return account(u);
		});
		user("register/stripe/", c -> {
			if (c.s("stripe_token").isEmpty()) throw new Fail(450);
			c.user.stripe = c.s("stripe_token");
			return ok();
		});
		user("register/facebook/", c -> {
			c.user.facebookId = c.s("facebook_id");
			return ok();
		});
		user("upload/friends/", c -> {
			c.user.friends = c.has("friends") ? c.body.getAsJsonArray("friends") : new JsonArray();
			return obj("count", c.user.friends.size());
		});
		user("status/(first/start|start/next|need/shipment|need/payment|finished)/", c -> {
			c.user.status = c.g(2);
			return ok();
		});
		user("push/register/", c -> {
			if (c.s("push_id").isEmpty()) throw new Fail(449);
			c.user.pushId = c.s("push_id");
			return ok();
		});
		user("push/respond/", c -> {
			if (!c.user.pushPending) throw new Fail(448);
			c.user.pushPending = false;
			return ok();
		});
		user("email/respond/", c -> {
			if (!c.user.emailPending) throw new Fail(447);
			c.user.emailPending = false;
			return ok();
		});
		user("get/referral/", c -> {
			if (c.user.referral == null) c.user.referral = UUID.randomUUID().toString().substring(0, 8);
			return obj("referral_id", c.user.referral);
		});
		user("credits/", c -> {
			JsonObject o = obj("credit", c.user.credit);
			o.addProperty("payment_plan", c.user.plan);
			o.addProperty("past_subscriber", c.user.pastSubscriber);
			o.addProperty("payment_present", c.user.stripe != null);
			o.add("subscribe_first", app.get("subscribe_first"));
			return o;
		});

		// booklets
		user("booklets/create/", c -> {
			Booklet b = new Booklet();
			b.id = next();
			b.user = c.user;
			booklets.put(b.id, b);
			return obj("booklet_id", b.id);
		});
		routes.add(new Route(Pattern.compile("api/users/([^/]+)/booklets/get/"), 1, c -> {
			JsonArray list = new JsonArray();
			for (Booklet b : booklets.values()) {
				if (b.user == c.user && b.pageCount > 0 && missing(b).isEmpty()) list.add(booklet_json(b, c.base));
			}
			return obj("booklets", list);
		}));
		user("booklets/([^/]+)/status/(select|review|finish)/", c -> {
			mine(c, c.g(2)).status = c.g(3);
			return ok();
		});
		user("booklets/([^/]+)/status/", c -> {
			JsonArray missing = missing(mine(c, c.g(2)));
			JsonObject o = obj("status_code", missing.isEmpty() ? 2 : 1);
			o.add("missing_indices", missing);
			return o;
		});
		user("booklets/([^/]+)/set/page/count/", c -> {
			Booklet b = mine(c, c.g(2));
			b.pageCount = c.body.get("page_count").getAsInt();
			b.decoration = c.s("decoration_id");
			return ok();
		});
		user("booklets/([^/]+)/(image|nonimage)/add/", c -> {
			Booklet b = mine(c, c.g(2));
			boolean image = c.g(3).equals("image");
			if (!c.has("index")) throw new Fail(445);
			if (!c.has("taken_date")) throw new Fail(437);
			if (!c.has("location")) throw new Fail(438);
			if (image && !c.has("width")) throw new Fail(439);
			if (image && !c.has("height")) throw new Fail(440);
			if (!c.has("title")) throw new Fail(441);
			if (image && (c.file == null || c.file.length == 0)) throw new Fail(444);
			int index = c.body.get("index").getAsInt();
			JsonObject page = obj("id", next());
			page.addProperty("date_taken", c.body.get("taken_date").getAsLong());
			page.addProperty("mime_type", c.s("mimetype"));
			page.addProperty("source", c.s("source"));
			page.addProperty("caption", c.s("title"));
			page.addProperty("square_offset", c.has("square_offset") ? c.body.get("square_offset").getAsDouble() : -1);
			b.bytes.remove(index);
			// a phone photo comes as JPEG bytes; any other image as a text file holding its URL
			if (image && c.s("source").equals("phone")) b.bytes.put(index, c.file);
			else if (image) page.addProperty("url", new String(c.file, StandardCharsets.UTF_8).trim());
			b.pages.put(index, page);
			return obj("image_id", str(page, "id"));
		});
		open("api/booklets/([^/]+)/get/", c -> booklet_json(booklet(c.g(1)), c.base));
		open("api/booklets/([^/]+)/get/cover/url/", c -> {
			Booklet b = booklet(c.g(1));
			JsonObject o = obj("status", b.pages.containsKey(0));
			o.addProperty("cover_url", b.pages.containsKey(0) ? str(page_json(b, 0, c.base), "large_url") : "");
			o.add("tag_friends", app.get("tag_friends"));
			o.add("og_action", app.get("og_action"));
			return o;
		});

		// addresses: each reply is the address itself
		user("addresses/list/", c -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : c.user.addresses.values()) list.add(a);
			return obj("addresses", list);
		});
		user("addresses/(create|edit)/", c -> {
			JsonObject a = c.g(2).equals("edit") ? address(c) : null;
			String[] required = {"name", "street1", "city", "state", "zip"};
			for (int i = 0; i < required.length; i++) {
				if (c.s(required[i]).trim().isEmpty()) throw new Fail(430 + i);
			}
			if (a == null) a = new_address();
			for (String k : new String[] {"name", "street1", "street2", "city", "state", "zip", "country", "email", "number"}) {
				a.addProperty(k, c.s(k));
			}
			a.addProperty("completed", true);
			c.user.addresses.put(str(a, "address_id"), a);
			return a.deepCopy();
		});
		// asks the recipient for the address by email or by text message; an address_id given to create updates that one
		user("addresses/by/(email|other)/(create|update)/", c -> {
			if (c.s("name").trim().isEmpty()) throw new Fail(430);
			JsonObject a = c.g(3).equals("update") || !c.s("address_id").isEmpty() ? address(c) : new_address();
			for (String k : new String[] {"name", "email", "number"}) a.addProperty(k, c.s(k));
			if (c.has("sent")) a.addProperty("sent", c.body.get("sent").getAsBoolean());
			a.addProperty("last_request", System.currentTimeMillis() / 1000);
			c.user.addresses.put(str(a, "address_id"), a);
			return a.deepCopy();
		});

		// money
		user("purchase/one/", c -> payment(c, "one", "one_time"));
		user("purchase/extra/", c -> payment(c, "extra", "monthly_additional_cost"));
		user("fill/credit/order/", c -> payment(c, "credit", null));
		user("subscribe/monthly/", c -> {
			JsonObject o = payment(c, "subscription", "monthly_cost");
			if (!c.user.pastSubscriber) c.user.credit++;
			c.user.plan = 1;
			// the month's "booklet ready" reminder goes out by email, and by push once registered
			c.user.emailPending = true;
			c.user.pushPending = c.user.pushId != null;
			return o;
		});
		user("send/purchase/confirmation/", c -> {
			c.user.confirmations.add(c.has("payment_ids") ? c.body.getAsJsonArray("payment_ids") : new JsonArray());
			return obj("sent", c.user.confirmations.size());
		});
		user("payment/list/all/", c -> {
			JsonArray list = new JsonArray();
			for (JsonObject o : c.user.orders) list.add(o);
			return obj("orders", list);
		});

		// plain pages and images, fetched with GET
		open("referral/([^/]+)/?", c -> {
			for (User u : users.values()) {
				if (c.g(1).equals(u.referral)) return page(u.name + " invites you to make photo booklets.");
			}
			throw new Fail(404);
		});
		open("refund/([^/]+)/?", c -> {
			JsonObject o = orders.get(c.g(1));
			if (o == null) throw new Fail(404);
			o.addProperty("refunded_status", "1");
			return page("Your refund request for order " + c.g(1) + " has been received.");
		});
		open("unsubscribe/([^/]+)/?", c -> {
			User u = users.get(c.g(1));
			if (u == null) throw new Fail(404);
			if (u.plan == 1) u.pastSubscriber = true;
			u.plan = 0;
			return page("Your monthly booklet subscription has ended.");
		});
		open("data/([\\w-]+\\.png)", c -> new Raw("image/png", resource(c.g(1))));
		open("images/([^/]+)/(\\d+)/", c -> {
			Booklet b = booklet(c.g(1));
			int index = Integer.parseInt(c.g(2));
			if (!b.pages.containsKey(index)) throw new Fail(404);
			byte[] bytes = b.bytes.get(index);
			return bytes != null ? new Raw("image/jpeg", bytes) : new Raw("image/png", resource("page.png"));
		});
	}

	private void open(String path, Handler h) {
		routes.add(new Route(Pattern.compile(path), 0, h));
	}

	private void user(String rest, Handler h) {
		routes.add(new Route(Pattern.compile("api/users?/([^/]+)/" + rest), 2, h));
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		Object reply;
		try {
			reply = dispatch(ex);
		} catch (Fail f) {
			code = f.code;
			reply = obj("error", f.code);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = obj("error", String.valueOf(e));
		}
		Raw raw = reply instanceof Raw ? (Raw) reply : new Raw("application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type());
		ex.sendResponseHeaders(code, raw.bytes().length);
		ex.getResponseBody().write(raw.bytes());
		ex.close();
	}

	private synchronized Object dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		for (Route r : routes) {
			Matcher m = r.path().matcher(path);
			if (!m.matches()) continue;
			Call c = new Call();
			c.m = m;
			c.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			byte[] data = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parts(type.substring(type.indexOf("boundary=") + 9), data, c);
			} else if (data.length > 0) {
				c.body = parse(data);
			}
			if (r.kind() > 0) {
				c.user = users.get(m.group(1));
				if (c.user == null) throw new Fail(418);
				if (r.kind() == 2 && !c.user.auth.equals(c.s("auth_key"))) throw new Fail(419);
			}
			return r.handler().handle(c);
		}
		throw new Fail(404);
	}

	/** multipart/form-data as RemoteInterface sends it: part "json" holds the fields, part "image" the file. */
	private static void parts(String boundary, byte[] data, Call c) {
		String all = new String(data, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("name=\"json\"")) c.body = parse(bytes);
			else if (part.substring(0, head).contains("name=\"image\"")) c.file = bytes;
		}
	}

	private JsonObject payment(Call c, String type, String priceKey) throws Fail {
		User u = c.user;
		if (u.stripe == null) throw new Fail(450);
		JsonObject a = new JsonObject();
		if (!type.equals("subscription")) {
			a = address(c);
			mine(c, c.s("booklet_id"));
		}
		if (type.equals("credit")) {
			if (u.credit <= 0) throw new Fail(402);
			u.credit--;
		}
		String country = str(a, "country");
		int price = priceKey == null ? 0 : prices.get(priceKey).getAsInt();
		if (!country.isEmpty() && !country.equals("waiting") && !country.equals("United States")) {
			price += prices.get("international_cost").getAsInt();
		}
		JsonObject o = obj("payment_id", next());
		o.addProperty("address_id", str(a, "address_id"));
		o.addProperty("booklet_id", c.s("booklet_id"));
		o.addProperty("shipment_id", "none");
		o.addProperty("refunded_status", "0");
		o.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
		o.addProperty("product_type", type);
		o.addProperty("to_name", str(a, "name"));
		o.addProperty("to_street_address", (str(a, "street1") + " " + str(a, "street2")).trim());
		o.addProperty("to_city", str(a, "city"));
		o.addProperty("price", String.valueOf(price));
		o.addProperty("order_status", "1");
		u.orders.add(o);
		orders.put(str(o, "payment_id"), o);
		return obj("payment_id", str(o, "payment_id"));
	}

	private User new_user(String email, String password, String name) {
		User u = new User();
		u.id = next();
		u.email = email;
		u.password = password;
		u.name = name;
		u.auth = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		return u;
	}

	private User by_email(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	private static void check_email(String email) throws Fail {
		if (email.trim().isEmpty()) throw new Fail(422);
		if (!EMAIL.matcher(email).matches()) throw new Fail(423);
	}

	private static JsonObject account(User u) {
		JsonObject o = obj("user_id", u.id);
		o.addProperty("auth_key", u.auth);
		o.addProperty("name", u.name);
		o.addProperty("email", u.email);
		o.addProperty("credit_card_saved", u.stripe != null);
		return o;
	}

	private JsonObject new_address() {
		JsonObject a = obj("address_id", next());
		for (String k : new String[] {"name", "street1", "street2", "city", "state", "zip", "email", "number"}) a.addProperty(k, "");
		a.addProperty("country", "waiting");
		a.addProperty("completed", false);
		a.addProperty("last_request", 0);
		return a;
	}

	private static JsonObject address(Call c) throws Fail {
		JsonObject a = c.user.addresses.get(c.s("address_id"));
		if (a == null) throw new Fail(435);
		return a;
	}

	private Booklet booklet(String id) throws Fail {
		Booklet b = booklets.get(id);
		if (b == null) throw new Fail(446);
		return b;
	}

	private Booklet mine(Call c, String id) throws Fail {
		Booklet b = booklet(id);
		if (b.user != c.user) throw new Fail(446);
		return b;
	}

	private static JsonArray missing(Booklet b) {
		JsonArray missing = new JsonArray();
		for (int i = 0; i < b.pageCount; i++) {
			if (!b.pages.containsKey(i)) missing.add(i);
		}
		return missing;
	}

	private static JsonObject booklet_json(Booklet b, String base) {
		JsonObject o = obj("id", b.id);
		o.addProperty("creator_name", b.user.name);
		o.addProperty("created_date", b.created);
		o.addProperty("page_count", b.pageCount);
		o.addProperty("decoration_id", b.decoration);
		JsonArray images = new JsonArray();
		for (int i : b.pages.keySet()) images.add(page_json(b, i, base));
		o.add("images", images);
		return o;
	}

	/** A page's image is served here, unless it was uploaded as a URL: then that URL. */
	private static JsonObject page_json(Booklet b, int index, String base) {
		JsonObject p = b.pages.get(index).deepCopy();
		JsonElement url = p.remove("url");
		String u = url != null ? url.getAsString() : base + "images/" + b.id + "/" + index + "/";
		p.addProperty("large_url", u);
		p.addProperty("thumb_url", u);
		return p;
	}

	private static void urls(JsonObject o, String base, String... keys) {
		for (String k : keys) o.addProperty(k, base + "data/" + str(o, k));
	}

	private String next() {
		return String.valueOf(nextId++);
	}

	private static Raw page(String text) {
		String html = "<!DOCTYPE html><html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
		return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ReplacementServer.class.getResourceAsStream("/server/data/" + name)) {
			if (in == null) throw new IOException("missing /server/data/" + name);
			return in.readAllBytes();
		}
	}

	private static JsonObject parse(byte[] data) {
		return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, from.get(k));
		return o;
	}

	private static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof JsonElement) o.add(key, (JsonElement) value);
		else if (value instanceof Number) o.addProperty(key, (Number) value);
		else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
		else o.addProperty(key, String.valueOf(value));
		return o;
	}

	private static JsonObject ok() {
		return new JsonObject();
	}
}
