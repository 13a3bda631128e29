// Replacement of the app's content server, which can't be had: JSON over HTTP on this machine,
// written from ApiService's calls and from the JSON that Story, Quote and Category read. Its data
// is one JSON file (content.json beside it), its images the files in images/ beside that file.
// Run: ContentServer [port, default 8080] [data file, default stubs/server/content.json]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
	/** Search answers come a page at a time, of this many stories. */
	static final int PAGE_SIZE = 3;

	private final HttpServer http;
	private final JSONObject data;
	private final Path images;
	private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
	/** Each user's ratings, by e-mail, then by "type-id" of the story. */
	private final Map<String, Map<String, Integer>> ratings = new ConcurrentHashMap<>();

	public ContentServer(int port, Path dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		images = dataFile.toAbsolutePath().getParent().resolve("images");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Paths.get(args.length > 1 ? args[1] : "stubs/server/content.json"));
		System.out.println("Content server at " + server.url());
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/images/")) {
				Path file = images.resolve(Paths.get(path).getFileName().toString());
				if (Files.isRegularFile(file)) {
					send(exchange, 200, "image/png", Files.readAllBytes(file));
				} else {
					send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject answer = path.equals("/login") ? login(form) : answer(path, sessions.get(form.getOrDefault("auth_token", "")), form);
			sendJson(exchange, answer == null ? 404 : 200, answer == null ? error("Unknown request " + path) : answer);
		} catch (Refused e) {
			sendJson(exchange, 401, error(e.getMessage()));
		} catch (JSONException | RuntimeException e) {
			sendJson(exchange, 400, error("Bad request: " + e.getMessage()));
		}
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("email").equalsIgnoreCase(form.getOrDefault("email", ""))) {
				if (!user.getString("password").equals(form.get("password"))) {
					break;
				}
				String token = UUID.randomUUID().toString();
				sessions.put(token, user);
				return new JSONObject().put("auth_token", token).put("client_id", user.getInt("client_id"));
			}
		}
		throw new Refused("Wrong email or password.");
	}

	private JSONObject answer(String path, JSONObject user, Map<String, String> form) throws JSONException {
		if (user == null) {
			throw new Refused("Not logged in.");
		}
		Map<String, Integer> mine = ratings.computeIfAbsent(user.getString("email"), k -> new ConcurrentHashMap<>());
		JSONArray stories = data.getJSONArray("stories");
		JSONArray found = new JSONArray();
		switch (path) {
		case "/featured":
			JSONArray featured = data.getJSONArray("featured");
			for (int f = 0; f < featured.length(); f++) {
				for (int i = 0; i < stories.length(); i++) {
					if (stories.getJSONObject(i).getString("story_id").equals(featured.getString(f))) {
						found.put(out(stories.getJSONObject(i), mine, false));
					}
				}
			}
			return new JSONObject().put("categories", data.getJSONArray("categories")).put("stories", found)
					.put("category_images", new JSONObject(data.getJSONObject("category_images").toString().replace("{server}", url())));
		case "/quotes":
			return new JSONObject().put("quotes", data.getJSONArray("quotes"));
		case "/stories":
			int category = Integer.parseInt(form.get("category_id"));
			for (int i = 0; i < stories.length(); i++) {
				JSONArray categories = stories.getJSONObject(i).getJSONArray("categories");
				for (int c = 0; c < categories.length(); c++) {
					if (categories.getJSONObject(c).getInt("category_id") == category) {
						found.put(out(stories.getJSONObject(i), mine, false));
					}
				}
			}
			return new JSONObject().put("stories", found);
		case "/story":
		case "/rate":
			String key = form.get("type") + "-" + form.get("id");
			for (int i = 0; i < stories.length(); i++) {
				if (key(stories.getJSONObject(i)).equals(key)) {
					if (path.equals("/rate")) {
						mine.put(key, Integer.parseInt(form.get("rating")));
						return new JSONObject().put("rated", key);
					}
					return new JSONObject().put("story", out(stories.getJSONObject(i), mine, true));
				}
			}
			return null;
		case "/search":
			String q = form.getOrDefault("q", "").toLowerCase(Locale.ROOT);
			for (int i = 0; i < stories.length(); i++) {
				JSONObject s = stories.getJSONObject(i);
				String text = s.optString("title") + "\n" + s.optString("subtitle") + "\n" + s.optString("body");
				if (!q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q)) {
					found.put(s);
				}
			}
			int page = Integer.parseInt(form.getOrDefault("page", "1"));
			JSONArray onPage = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.length(), page * PAGE_SIZE); i++) {
				onPage.put(out(found.getJSONObject(i), mine, false));
			}
			return new JSONObject().put("stories", onPage).put("last_page", page * PAGE_SIZE >= found.length());
		default:
			return null;
		}
	}

	/** "article-3" for a story with article_id 3, and so on for audio, video and book. */
	private static String key(JSONObject story) throws JSONException {
		for (String type : new String[] {"article", "audio", "video", "book"}) {
			if (story.has(type + "_id")) {
				return type + "-" + story.getInt(type + "_id");
			}
		}
		return "";
	}

	/** The story as sent: with the user's rating, its image URLs on this server, its body only when asked for. */
	private JSONObject out(JSONObject story, Map<String, Integer> mine, boolean withBody) throws JSONException {
		JSONObject copy = new JSONObject(story.toString().replace("{server}", url()));
		if (!withBody) {
			copy.remove("body");
		}
		Integer rating = mine.get(key(story));
		if (rating != null) {
			copy.put("user_rating", rating.intValue());
		}
		return copy;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error_message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
		send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}
}
