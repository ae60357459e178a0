package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for Facebook's Graph API at /graph, which the app reaches through its com.facebook
 * stand-in (Request, base URL -Dfacebook.graph.url) and through the Facebook bar's url:
 * <ul>
 * <li>GET /graph/&lt;page&gt; the page (data/graph/&lt;page&gt;.json without its posts),
 * GET /graph/&lt;page&gt;/posts its posts as {"data":[...]};</li>
 * <li>with an access_token: GET /graph/me the signed-in user (the first of data/graph/users.json),
 * GET /graph/{me|username}/home the user's news feed: the posts the user made here, newest first,
 * then data/graph/home.json; POST /graph/me/feed (message) stores a post and answers its id;
 * an empty message is refused as the Graph API does; POST /graph/me/photos (multipart: the photo as
 * a file part, its message) keeps the photo and answers its id, GET /graph/me/photos lists the
 * photos kept, each with its message as name and its image as a data: URL picture.</li>
 * </ul>
 * Without an access token the user calls answer an OAuthException.
 */
public class FacebookGraphHandler implements HttpHandler {

	private final File dir;
	private final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();

	public FacebookGraphHandler(File root) {
		this.dir = new File(root, "graph");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = TwitterApiHandler.form(exchange.getRequestURI().getRawQuery());
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(TwitterApiHandler.body(exchange, files));
		}
		String path = exchange.getRequestURI().getPath().substring("/graph".length());
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		Object answer;
		int status = 200;
		try {
			answer = answer(exchange.getRequestMethod(), parts, params, files);
		} catch (GraphError e) {
			status = e.status;
			answer = error(e.getMessage(), e.type, e.code);
		}
		TwitterApiHandler.send(exchange, status, "application/json; charset=utf-8", Json.write(answer));
	}

	private synchronized Object answer(String method, String[] parts, Map<String, String> params, Map<String, byte[]> files) throws IOException, GraphError {
		String id = parts[0];
		String edge = parts.length > 1 ? parts[1] : null;
		Map<String, Object> user = me();
		boolean isMe = id.equals("me") || id.equals(user.get("username")) || id.equals(user.get("id"));
		if (isMe) {
			if (params.get("access_token") == null || params.get("access_token").isEmpty()) {
				throw new GraphError(400, "An active access token must be used to query information about the current user.", "OAuthException", 2500);
			}
			if (edge == null) {
				return user;
			}
			if (edge.equals("feed") && "POST".equals(method)) {
				String message = params.get("message");
				if (message == null || message.trim().isEmpty()) {
					throw new GraphError(400, "(#100) Missing message or attachment", "OAuthException", 100);
				}
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				post.put("id", user.get("id") + "_" + (posted.size() + 1));
				post.put("from", from(user));
				post.put("message", message);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				post.put("created_time", format.format(new Date()));
				posted.add(0, post);
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("id", post.get("id"));
				return answer;
			}
			if (edge.equals("photos") && "POST".equals(method)) {
				if (files.isEmpty()) {
					throw new GraphError(400, "(#324) Requires upload file", "OAuthException", 324);
				}
				byte[] image = files.values().iterator().next();
				String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
				Map<String, Object> photo = new LinkedHashMap<String, Object>();
				photo.put("id", user.get("id") + "_photo" + (photos.size() + 1));
				photo.put("from", from(user));
				photo.put("name", params.get("message"));
				photo.put("picture", "data:" + (type != null ? type : "application/octet-stream") + ";base64,"
						+ Base64.getEncoder().encodeToString(image));
				photos.add(0, photo);
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("id", photo.get("id"));
				return answer;
			}
			if (edge.equals("photos")) {
				return data(new ArrayList<Object>(photos));
			}
			if (edge.equals("home") || edge.equals("feed")) {
				List<Object> data = new ArrayList<Object>(posted);
				if (edge.equals("home")) {
					data.addAll(list(read("home.json").get("data")));
				}
				return data(data);
			}
			throw new GraphError(400, "(#100) Unknown edge " + edge, "OAuthException", 100);
		}
		File file = new File(dir, id + ".json");
		if (!id.matches("[\\w.-]+") || !file.isFile()) {
			throw new GraphError(404, "(#803) Some of the aliases you requested do not exist: " + id, "OAuthException", 803);
		}
		Map<String, Object> page = read(file.getName());
		if (edge == null) {
			page.remove("posts");
			return page;
		}
		if (edge.equals("posts") || edge.equals("feed")) {
			return data(list(page.get("posts")));
		}
		throw new GraphError(400, "(#100) Unknown edge " + edge, "OAuthException", 100);
	}

	private Map<String, Object> me() throws IOException {
		return map(list(Json.parse(new String(Files.readAllBytes(new File(dir, "users.json").toPath()), "UTF-8"))).get(0));
	}

	private Map<String, Object> read(String name) throws IOException {
		return map(Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8")));
	}

	/** The author of what the user posts. */
	private static Map<String, Object> from(Map<String, Object> user) {
		Map<String, Object> from = new LinkedHashMap<String, Object>();
		from.put("name", user.get("name"));
		from.put("id", user.get("id"));
		return from;
	}

	private static Map<String, Object> data(List<Object> items) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("data", items);
		return answer;
	}

	private static Map<String, Object> error(String message, String type, int code) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("message", message);
		error.put("type", type);
		error.put("code", code);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("error", error);
		return answer;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object value) {
		return value == null ? new ArrayList<Object>() : (List<Object>) value;
	}

	private static class GraphError extends Exception {
		final int status;
		final String type;
		final int code;

		GraphError(int status, String message, String type, int code) {
			super(message);
			this.status = status;
			this.type = type;
			this.code = code;
		}
	}
}
