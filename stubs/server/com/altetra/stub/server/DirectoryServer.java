// Stand-in for the directory web server (<site>/iapp/<version>/<module>/<script>.php) that the app asks for
// settings, places, categories, listings, events, articles, classifieds, reviews, check-ins, accounts and deals.
// Answers are computed from stubs/server/directory-data.xml and from what was posted since start().
package com.altetra.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DirectoryServer {
	public static final int PORT = 18765;
	public static final String SITE = "http://localhost:" + PORT;
	public static final int PAGE_SIZE = 5;
	public static final String DATA = "stubs/server/directory-data.xml";
	// module -> element names of a category's id and name
	private static final Map<String, String[]> MODULES = Map.of("listing", new String[] { "listingID", "listingTitle" },
			"event", new String[] { "eventId", "title" }, "article", new String[] { "articleId", "articleTitle" },
			"classified", new String[] { "classifiedId", "title" });
	private static final String[] TEXT = { "listingTitle", "title", "articleTitle", "description", "summary",
			"articleAbstract", "author" };

	private static HttpServer server;
	private static ExecutorService pool;
	private static final Map<String, List<Map<String, String>>> data = new HashMap<>();
	private static final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
	private static final List<String> received = new CopyOnWriteArrayList<>();

	public static void main(String[] args) {
		start();
		System.out.println("Directory server stand-in on " + SITE + ", data " + new File(DATA).getAbsolutePath());
	}

	/** (Re)loads the data file, forgets what was received and stored, and starts the server if it isn't running. */
	public static synchronized void start() {
		load();
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", DirectoryServer::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** Parameters (query and form) of the last request to a path such as "listing/resultsdatatree.php". */
	public static Map<String, String> lastParams(String path) {
		return lastParams.get(path);
	}

	/** Paths ("module/script.php") of all requests since start(), in order. */
	public static List<String> received() {
		return received;
	}

	/** Live records of a kind: setting, country, state, city, zip, category, listing, deal, event, article,
	 *  classified, review, checkin, language, account, redeem. */
	public static List<Map<String, String>> records(String kind) {
		synchronized (data) {
			return data.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
		}
	}

	public static List<Map<String, String>> reviews() {
		return records("review");
	}

	public static List<Map<String, String>> checkins() {
		return records("checkin");
	}

	public static List<Map<String, String>> accounts() {
		return records("account");
	}

	public static List<Map<String, String>> redeems() {
		return records("redeem");
	}

	private static void load() {
		synchronized (data) {
			data.clear();
			lastParams.clear();
			received.clear();
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA)).getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (!(n instanceof Element)) continue;
					Map<String, String> r = new LinkedHashMap<>();
					NamedNodeMap a = n.getAttributes();
					// The data's own addresses follow the port in use.
					for (int i = 0; i < a.getLength(); i++)
						r.put(a.item(i).getNodeName(), a.item(i).getNodeValue().replaceAll("^http://localhost:\\d+", SITE));
					records(n.getNodeName()).add(r);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + new File(DATA).getAbsolutePath(), e);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		int status = 200;
		try {
			if (p.length == 3 && p[1].equals("img")) {
				body = png(p[2]);
				type = "image/png";
			} else if (p.length == 5 && p[1].equals("iapp")) {
				Map<String, String> q = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), q);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), q);
				String path = p[3] + "/" + p[4];
				lastParams.put(path, q);
				received.add(path);
				String xml;
				synchronized (data) {
					xml = answer(p[3], p[4], q, ex.getRemoteAddress().getAddress().getHostAddress());
				}
				if (xml != null) body = xml.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static String answer(String module, String script, Map<String, String> q, String ip) {
		switch (script) {
		case "settings.php":
			return xml(records("setting"));
		case "country.php":
			return xml(byName(records("country")));
		case "state.php":
			return xml(byName(where("state", "_country", q.get("country_id"))));
		case "city.php":
			return xml(byName(where("city", "_state", q.get("state_id"))));
		case "maindatatree.php":
			return categories(module, q);
		case "resultsdatatree.php":
			return results(module, q);
		case "nearbydatatree.php":
			return nearby(q);
		case "getlisting.php":
			return xml(listings(where("listing", "listingID", q.get("listingID"))));
		case "getcheckins.php":
			return page(newestFirst(where("checkin", "item_id", q.get("item_id"))), null, "");
		case "getreviews.php":
			return page(newestFirst(where("review", "item_id", q.get("item_id"))), null, "");
		case "checkinadd.php":
			return checkinAdd(q, ip);
		case "reviewadd.php":
			return reviewAdd(q, ip);
		case "languages.php":
			return xml(records("language"));
		case "add.php":
			return accountAdd(q, ip);
		case "login.php":
			return login(q);
		case "facebookauth.php":
			return facebook(q, ip);
		case "deal.php":
			return redeem(q);
		case "promotion.php":
			Map<String, String> deal = find("deal", "promotionID", q.get("promotion_id"));
			return xml(deal == null ? List.of() : listings(where("listing", "listingID", deal.get("_listing"))));
		case "notifications.php":
			return notification(q);
		default:
			return null;
		}
	}

	// E5: one level of a module's category tree, filtered by first letter, one page.
	private static String categories(String module, Map<String, String> q) {
		String[] names = MODULES.get(module);
		if (names == null) return null;
		String letter = q.getOrDefault("pageletter", "").trim().toLowerCase();
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : byName(records("category"))) {
			if (!c.get("_module").equals(module) || num(c.get("_parent")) != num(q.get("catid"))
					|| !c.get("name").toLowerCase().startsWith(letter)) continue;
			Map<String, String> r = new LinkedHashMap<>();
			r.put(names[0], c.get("id"));
			r.put(names[1], c.get("name"));
			if (module.equals("listing")) {
				r.put("subCat", String.valueOf(where("category", "_parent", c.get("id")).size()));
				Map<String, String> root = c;
				while (num(root.get("_parent")) != 0) root = find("category", "id", root.get("_parent"));
				r.put("rootCat", root.get("id"));
			}
			out.add(r);
		}
		return page(out, q, "");
	}

	// E6: items of a module by keyword or category (and its subcategories), in the saved city, one page.
	private static String results(String module, Map<String, String> q) {
		if (!MODULES.containsKey(module)) return null;
		long cat = num(q.get("category_id")), region = num(q.get("region_id"));
		double[] point = point(q.get("latitude"), q.get("longitude"));
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : records(module)) {
			long itemRegion = num(r.getOrDefault("regionID", r.get("_region")));
			if (matches(r, q.get("keyword")) && (cat == 0 || categoriesOf(r).contains(find("category", "id", "" + cat)))
					&& (region == 0 || itemRegion == 0 || itemRegion == region)) found.add(r);
		}
		if (point != null) found.sort(Comparator.comparingDouble(r -> miles(point, r)));
		double[] centre = point != null ? point : centre(find("city", "id", "" + region));
		return page(module.equals("listing") ? listings(found) : found, q, located(centre));
	}

	// E7: listings matching the keyword within edirNearbyDist miles of the device, the zip code or the city, all
	// on one page (the map's list asks for page 1 and shows no others).
	private static String nearby(Map<String, String> q) {
		String mode = q.getOrDefault("edirnearby", "");
		double[] c = null;
		if (!mode.equals("zipcode") && !mode.equals("location")) c = point(q.get("latitude"), q.get("longitude"));
		if (c == null && !mode.equals("location")) c = centre(find("zip", "code", q.getOrDefault("zipcode", "").trim()));
		if (c == null) c = centre(find("city", "id", q.get("region_id")));
		final double[] centre = c;
		double dist = dbl(q.get("edirNearbyDist"));
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : records("listing"))
			if (matches(r, q.get("keyword")) && (centre == null || dist <= 0 || miles(centre, r) <= dist)) found.add(r);
		if (centre != null) found.sort(Comparator.comparingDouble(r -> miles(centre, r)));
		return page(listings(found), null, located(centre));
	}

	private static String checkinAdd(Map<String, String> q, String ip) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", next("checkin", "id"));
		for (String k : new String[] { "item_id", "member_id", "quick_tip", "checkin_name" }) r.put(k, q.getOrDefault(k, ""));
		r.put("added", now());
		r.put("ip", ip);
		r.put("profileImageURL", SITE + "/img/profile" + r.get("member_id") + ".png");
		records("checkin").add(r);
		return xml(List.of(r));
	}

	private static String reviewAdd(Map<String, String> q, String ip) {
		Map<String, String> r = new LinkedHashMap<>();
		if (find("listing", "listingID", q.get("item_id")) == null) {
			r.put("id", "0");
			return xml(List.of(r));
		}
		r.put("id", next("review", "id"));
		r.put("item_id", q.getOrDefault("item_id", ""));
		r.put("member_id", q.getOrDefault("account_id", "0"));
		r.put("added", now());
		r.put("ip", ip);
		r.put("review_title", q.getOrDefault("review_title", ""));
		r.put("review", q.getOrDefault("review", ""));
		r.put("reviewer_name", q.getOrDefault("name", ""));
		r.put("reviewer_location", q.getOrDefault("location", ""));
		r.put("rating", q.getOrDefault("rating", "0"));
		r.put("reviewer_email", q.getOrDefault("email", ""));
		records("review").add(r);
		return xml(List.of(r));
	}

	private static String accountAdd(Map<String, String> q, String ip) {
		String user = q.getOrDefault("username", "").trim();
		String msg = userNamed(user) != null ? "This username is already in use."
				: !q.getOrDefault("password", "").equals(q.get("retype_password")) ? "The passwords do not match." : null;
		if (msg != null) return account(Map.of("username", user), msg);
		Map<String, String> a = new LinkedHashMap<>();
		a.put("member_id", next("account", "member_id"));
		a.put("username", user);
		a.put("_password", q.getOrDefault("password", ""));
		a.put("name", (q.getOrDefault("first_name", "") + " " + q.getOrDefault("last_name", "")).trim());
		a.put("first_name", q.getOrDefault("first_name", ""));
		a.put("last_name", q.getOrDefault("last_name", ""));
		a.put("email", q.getOrDefault("email", ""));
		a.put("location", "");
		a.put("ip", ip);
		List<Map<String, String>> langs = records("language");
		int lang = (int) num(q.get("lang"));
		a.put("_lang", lang >= 0 && lang < langs.size() ? langs.get(lang).get("id") : "");
		records("account").add(a);
		return account(a, null);
	}

	private static String login(Map<String, String> q) {
		String user = q.getOrDefault("username", "").trim();
		Map<String, String> a = userNamed(user);
		if (a == null) return account(Map.of("username", user), "Unknown username.");
		if (!a.get("_password").equals(q.getOrDefault("password", ""))) return account(Map.of("username", user), "Wrong password.");
		return account(a, null);
	}

	private static String account(Map<String, String> a, String failure) {
		Map<String, String> r = new LinkedHashMap<>(a);
		r.put("authenticated", String.valueOf(failure == null));
		r.put("validated", String.valueOf(failure == null));
		r.put("authmessage", failure == null ? "" : failure);
		r.put("message", failure == null ? "" : failure);
		return xml(List.of(r));
	}

	// E16: finds or creates the member of a Facebook uid; its user name is the one the app sends on a redeem.
	private static String facebook(Map<String, String> q, String ip) {
		String uid = q.getOrDefault("uid", "");
		if (uid.isEmpty() || uid.equals("null")) return xml(List.of(Map.of("member_id", "0")));
		Map<String, String> a = find("account", "_fbuid", uid);
		if (a == null) {
			String first = q.getOrDefault("first_name", ""), last = q.getOrDefault("last_name", "");
			a = new LinkedHashMap<>();
			a.put("member_id", next("account", "member_id"));
			a.put("username", "facebook::" + first.trim().toLowerCase() + last.trim().toLowerCase() + "_" + uid);
			a.put("_password", "");
			a.put("_fbuid", uid);
			a.put("name", first + " " + last);
			a.put("first_name", first);
			a.put("last_name", last);
			a.put("email", "");
			a.put("location", "");
			a.put("ip", ip);
			records("account").add(a);
		}
		return xml(List.of(a));
	}

	// E17: 0 = new code, 1 = this user's code again, 2 = sold out.
	private static String redeem(Map<String, String> q) {
		String user = q.getOrDefault("user_name", ""), id = q.getOrDefault("promotion_id", "");
		Map<String, String> deal = find("deal", "promotionID", id);
		Map<String, String> r = new LinkedHashMap<>();
		int codes = 0;
		for (Map<String, String> d : redeems()) {
			if (!d.get("promotion_id").equals(id)) continue;
			codes++;
			if (d.get("user_name").equals(user)) {
				r.put("result", "1");
				r.put("code", d.get("code"));
				return xml(List.of(r));
			}
		}
		if (deal == null || num(deal.get("promotionAmount")) <= 0) {
			r.put("result", "2");
			r.put("code", "");
			return xml(List.of(r));
		}
		deal.put("promotionAmount", String.valueOf(num(deal.get("promotionAmount")) - 1));
		deal.put("promotionDeals", String.valueOf(num(deal.get("promotionDeals")) + 1));
		Map<String, String> d = new LinkedHashMap<>();
		d.put("user_name", user);
		d.put("promotion_id", id);
		d.put("code", id + "-" + (1001 + codes));
		d.put("via", q.containsKey("facebook") && q.get("facebook").equals("yes") ? "facebook" : "profile");
		redeems().add(d);
		r.put("result", "0");
		r.put("code", d.get("code"));
		return xml(List.of(r));
	}

	// E19: the nearest deal within distance miles of the point.
	private static String notification(Map<String, String> q) {
		double[] point = point(q.get("latitude"), q.get("longitude"));
		Map<String, String> best = null, bestDeal = null;
		double bestMiles = dbl(q.get("distance"));
		for (Map<String, String> deal : records("deal")) {
			Map<String, String> l = find("listing", "listingID", deal.get("_listing"));
			if (point == null || l == null || miles(point, l) > bestMiles) continue;
			bestMiles = miles(point, l);
			best = l;
			bestDeal = deal;
		}
		if (best == null) return xml(List.of());
		return xml(List.of(Map.of("listingID", best.get("listingID"), "dealName", bestDeal.get("promotionName"))));
	}

	// A listing as sent: its fields, its categories' and city's names, review count and average, and its deal.
	private static List<Map<String, String>> listings(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> l : list) {
			Map<String, String> r = new LinkedHashMap<>(l);
			StringBuilder cats = new StringBuilder();
			for (String id : l.getOrDefault("_cats", "").trim().split("\\s+")) {
				Map<String, String> c = find("category", "id", id);
				if (c != null) cats.append(cats.length() > 0 ? ", " : "").append(c.get("name"));
			}
			r.put("category", cats.toString());
			Map<String, String> city = find("city", "id", l.get("regionID"));
			r.put("regionName", city == null ? "" : city.get("name"));
			List<Map<String, String>> revs = where("review", "item_id", l.get("listingID"));
			double sum = 0;
			for (Map<String, String> v : revs) sum += dbl(v.get("rating"));
			r.put("reviewAmount", String.valueOf(revs.size()));
			r.put("rateAvg", String.valueOf(revs.isEmpty() ? 0 : Math.min(5, sum / revs.size())));
			Map<String, String> deal = find("deal", "_listing", l.get("listingID"));
			if (deal != null) r.putAll(deal);
			else r.put("promotionID", "0");
			out.add(r);
		}
		return out;
	}

	private static boolean matches(Map<String, String> r, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) return true;
		StringBuilder text = new StringBuilder();
		for (String k : TEXT) text.append(' ').append(r.getOrDefault(k, ""));
		for (Map<String, String> c : categoriesOf(r)) text.append(' ').append(c.get("name"));
		String t = text.toString().toLowerCase();
		for (String w : keyword.toLowerCase().trim().split("[\\s+]+"))
			if (!t.contains(w)) return false;
		return true;
	}

	// An item's categories with all their ancestors.
	private static Set<Map<String, String>> categoriesOf(Map<String, String> r) {
		Set<Map<String, String>> out = new HashSet<>();
		for (String id : r.getOrDefault("_cats", "").trim().split("\\s+"))
			for (Map<String, String> c = find("category", "id", id); c != null; c = find("category", "id", c.get("_parent")))
				out.add(c);
		return out;
	}

	// One page of PAGE_SIZE records (all records when q is null) with the page header and the extra header leaves.
	private static String page(List<Map<String, String>> all, Map<String, String> q, String extra) {
		int page = q == null ? 1 : (int) Math.max(1, num(q.get("page")));
		int size = q == null ? Math.max(1, all.size()) : PAGE_SIZE;
		int pages = Math.max(1, (all.size() + size - 1) / size);
		List<Map<String, String>> items = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
		StringBuilder b = new StringBuilder();
		leaf(b, "numberOfPages", String.valueOf(pages));
		leaf(b, "actualPage", String.valueOf(page));
		return xml(items, b.append(extra));
	}

	// The search centre header, 0 when there is none.
	private static String located(double[] c) {
		StringBuilder b = new StringBuilder();
		leaf(b, "latitude", String.valueOf(c == null ? 0 : c[0]));
		leaf(b, "longitude", String.valueOf(c == null ? 0 : c[1]));
		return b.toString();
	}

	private static String xml(List<Map<String, String>> items) {
		return xml(items, new StringBuilder());
	}

	private static String xml(List<Map<String, String>> items, StringBuilder header) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n").append(header);
		for (Map<String, String> r : items) {
			b.append("<item>");
			for (Map.Entry<String, String> e : r.entrySet())
				if (!e.getKey().startsWith("_")) leaf(b, e.getKey(), e.getValue());
			b.append("</item>\n");
		}
		return b.append("</root>\n").toString();
	}

	private static void leaf(StringBuilder b, String name, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		b.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
	}

	private static List<Map<String, String>> where(String kind, String key, String value) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : records(kind))
			if (value != null && value.trim().equals(r.get(key))) out.add(r);
		return out;
	}

	private static Map<String, String> find(String kind, String key, String value) {
		List<Map<String, String>> l = where(kind, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static Map<String, String> userNamed(String user) {
		for (Map<String, String> a : accounts())
			if (a.get("username").equalsIgnoreCase(user)) return a;
		return null;
	}

	private static List<Map<String, String>> byName(List<Map<String, String>> l) {
		List<Map<String, String>> out = new ArrayList<>(l);
		out.sort(Comparator.comparing(r -> r.get("name")));
		return out;
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> l) {
		List<Map<String, String>> out = new ArrayList<>(l);
		out.sort(Comparator.comparing((Map<String, String> r) -> r.get("added")).reversed());
		return out;
	}

	private static String next(String kind, String key) {
		long max = 0;
		for (Map<String, String> r : records(kind)) max = Math.max(max, num(r.get(key)));
		return String.valueOf(max + 1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// A point from request values; "null", unparsable or 0,0 is no point.
	private static double[] point(String lat, String lon) {
		double a = dbl(lat), b = dbl(lon);
		return a == 0 && b == 0 ? null : new double[] { a, b };
	}

	private static double[] centre(Map<String, String> r) {
		return r == null ? null : point(r.get("latitude"), r.get("longitude"));
	}

	private static double miles(double[] p, Map<String, String> r) {
		double la1 = Math.toRadians(p[0]), la2 = Math.toRadians(dbl(r.get("latitude")));
		double dLa = la2 - la1, dLo = Math.toRadians(dbl(r.get("longitude")) - p[1]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void parse(String s, Map<String, String> q) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	// URL decoding that takes UTF-8 and falls back to ISO-8859-1.
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	// A plain square of a colour taken from the name, for the image URLs of the data.
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, name.hashCode() | 0x404040);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}
}
