/*
 * Answers requests under /twitter by path prefix, holding the handler's lock for each dispatch so
 * that the token maps, posted tweets and added follows stay consistent across concurrent
 * exchanges. The OAuth steps hand out counter-numbered tokens. A request token gains a verifier
 * and a user id at sign-in, and is exchanged once for an access token whose user every REST call
 * then acts as. Users and data-file tweets are read from disk again on each lookup. Posted tweets
 * and follows are kept only in memory and are merged with that file data.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for Twitter at /twitter, for the app's twitter4j (pointed here by
 * src/main/resources/twitter4j.properties) and for the Twitter bar's RSS url. Accounts and
 * tweets come from data/twitter/users.json and tweets.json; tweets posted and follows made are
 * kept while the server runs.
 * <ul>
 * <li>OAuth 1.0a: POST oauth/request_token; GET oauth/authenticate?oauth_token= the sign-in page,
 * whose form (POST oauth/authenticate) checks the account's password and redirects to the
 * app's callback with oauth_verifier (or denied=); POST oauth/access_token.</li>
 * <li>REST 1.1 (the access token in the OAuth header names the user; others are refused with
 * error 89): users/show, statuses/home_timeline (the user's and followed accounts' tweets, newest
 * first), statuses/update, statuses/update_with_media (twitter4j's photo upload, multipart: its
 * status joins the timeline as an update's does), statuses/retweet/&lt;id&gt;, favorites/create,
 * friendships/create, friendships/lookup.</li>
 * <li>GET rss/&lt;screen_name&gt;.xml: that account's tweets as the RSS the bar and tile read.</li>
 * </ul>
 */
public class TwitterApiHandler implements HttpHandler {

	private static final String TWITTER_DATE = "EEE MMM dd HH:mm:ss Z yyyy";

	private final File dir;
	private final AtomicLong counter = new AtomicLong();
	/** request token -> [secret, callback, verifier, user id] */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> user id */
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	private final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();
	private final Map<String, List<String>> followed = new HashMap<String, List<String>>();

	public TwitterApiHandler(File root) {
		this.dir = new File(root, "twitter");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(body(exchange, new HashMap<String, byte[]>()));
		}
		Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
		// OAuth parameters may also come in the query or form body (twitter4j sends oauth_callback there)
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getKey().startsWith("oauth_") && !oauth.containsKey(param.getKey())) {
				oauth.put(param.getKey(), param.getValue());
			}
		}
		synchronized (this) {
			if (path.startsWith("oauth/")) {
				oauth(exchange, path.substring("oauth/".length()), params, oauth);
			} else if (path.startsWith("rss/") && path.endsWith(".xml")) {
				rss(exchange, path.substring("rss/".length(), path.length() - ".xml".length()));
			} else if (path.startsWith("1.1/")) {
				rest(exchange, path.substring("1.1/".length()).replaceAll("\\.json$", ""), params, oauth);
			} else {
				send(exchange, 404, "text/plain", "Not found: " + path);
			}
		}
	}

	private void oauth(HttpExchange exchange, String step, Map<String, String> params, Map<String, String> oauth) throws IOException {
		if (step.equals("request_token")) {
			String callback = oauth.get("oauth_callback");
			// Unlike Twitter, which verifies the OAuth signature and rejects an unknown consumer
			// key, this stub only checks that a consumer key and a callback are present.
			if (oauth.get("oauth_consumer_key") == null || callback == null) {
				send(exchange, 401, "text/plain", "Failed to validate oauth signature and token");
				return;
			}
			String token = "rt" + counter.incrementAndGet();
			String secret = "rts" + counter.incrementAndGet();
			requestTokens.put(token, new String[] { secret, callback, null, null });
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (step.equals("authenticate") || step.equals("authorize")) {
			String token = params.get("oauth_token");
			String[] request = requestTokens.get(token);
			if (request == null) {
				send(exchange, 401, "text/html; charset=utf-8", "<html><body><p>This page is no longer valid.</p></body></html>");
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 200, "text/html; charset=utf-8", signInPage(token, null));
			} else if (params.containsKey("cancel")) {
				redirect(exchange, request[1] + (request[1].contains("?") ? "&" : "?") + "denied=" + token);
			} else {
				Map<String, Object> user = user(params.get("session[username_or_email]"));
				if (user == null || user.get("password") == null || !user.get("password").equals(params.get("session[password]"))) {
					send(exchange, 200, "text/html; charset=utf-8", signInPage(token, "The username and password you entered did not match our records."));
					return;
				}
				request[2] = "v" + counter.incrementAndGet();
				request[3] = String.valueOf(user.get("id"));
				redirect(exchange, request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
			}
		} else if (step.equals("access_token")) {
			String token = oauth.get("oauth_token");
			String[] request = requestTokens.get(token);
			if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				send(exchange, 401, "text/plain", "Invalid request token.");
				return;
			}
			requestTokens.remove(token);
			long userId = Long.parseLong(request[3]);
			String access = userId + "-at" + counter.incrementAndGet();
			accessTokens.put(access, userId);
			Map<String, Object> user = user(userId);
			send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=ats" + counter.incrementAndGet()
					+ "&user_id=" + userId + "&screen_name=" + user.get("screen_name"));
		} else {
			send(exchange, 404, "text/plain", "Not found: oauth/" + step);
		}
	}

	private static String signInPage(String token, String message) {
		return "<html><head><title>Authorize app</title></head><body>"
				+ (message != null ? "<p class=\"error\">" + message + "</p>" : "")
				+ "<form action=\"/twitter/oauth/authenticate\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
				+ "<input type=\"text\" name=\"session[username_or_email]\"/>"
				+ "<input type=\"password\" name=\"session[password]\"/>"
				+ "<input type=\"submit\" value=\"Sign In\"/>"
				+ "<input type=\"submit\" name=\"cancel\" value=\"Cancel\"/>"
				+ "</form></body></html>";
	}

	private void rest(HttpExchange exchange, String call, Map<String, String> params, Map<String, String> oauth) throws IOException {
		// Only the access token is looked up here. Its secret and the request signature are never
		// checked, whereas Twitter rejects a request with a bad signature.
		Long userId = accessTokens.get(oauth.get("oauth_token"));
		if (userId == null) {
			error(exchange, 401, 89, "Invalid or expired token");
			return;
		}
		Map<String, Object> me = user(userId);
		String screenName = (String) me.get("screen_name");
		if (call.equals("users/show")) {
			Map<String, Object> user = params.containsKey("user_id") ? user(Long.parseLong(params.get("user_id"))) : user(params.get("screen_name"));
			if (user == null) {
				error(exchange, 404, 50, "User not found.");
			} else {
				json(exchange, userJson(user));
			}
		} else if (call.equals("statuses/home_timeline")) {
			// Paging parameters such as count and since_id are ignored in this stub, so the whole
			// matching timeline comes back, whereas Twitter pages it.
			List<String> names = following(screenName);
			names.add(screenName);
			List<Object> timeline = new ArrayList<Object>();
			for (Map<String, Object> tweet : tweets()) {
				if (names.contains(tweet.get("screen_name"))) {
					timeline.add(statusJson(tweet));
				}
			}
			json(exchange, timeline);
		} else if (call.equals("statuses/update") || call.equals("statuses/update_with_media")) {
			String text = params.get("status");
			if (text == null || text.trim().isEmpty()) {
				error(exchange, 403, 170, "Missing required parameter: status.");
			} else if (text.length() > 140) {
				error(exchange, 403, 186, "Status is over 140 characters.");
			} else {
				Map<String, Object> tweet = new LinkedHashMap<String, Object>();
				tweet.put("id", 5000000000000000000L + counter.incrementAndGet());
				tweet.put("screen_name", screenName);
				tweet.put("text", text);
				tweet.put("created_at", format(new Date()));
				posted.add(0, tweet);
				json(exchange, statusJson(tweet));
			}
		} else if (call.startsWith("statuses/retweet/") || call.equals("favorites/create")) {
			String id = call.startsWith("statuses/retweet/") ? call.substring("statuses/retweet/".length()) : params.get("id");
			Map<String, Object> found = null;
			for (Map<String, Object> tweet : tweets()) {
				if (String.valueOf(tweet.get("id")).equals(id)) {
					found = tweet;
				}
			}
			if (found == null) {
				error(exchange, 404, 144, "No status found with that ID.");
			} else if (call.startsWith("statuses/retweet/")) {
				// A retweet here is a fresh tweet whose text starts with "RT @". Unlike Twitter's,
				// the response has no retweeted_status, and the original tweet's counts do not
				// change.
				Map<String, Object> tweet = new LinkedHashMap<String, Object>();
				tweet.put("id", 5000000000000000000L + counter.incrementAndGet());
				tweet.put("screen_name", screenName);
				tweet.put("text", "RT @" + found.get("screen_name") + ": " + found.get("text"));
				tweet.put("created_at", format(new Date()));
				posted.add(0, tweet);
				json(exchange, statusJson(tweet));
			} else {
				// favorites/create records nothing in this stub. It returns the status as stored,
				// without the favorited flag that Twitter sets to true.
				json(exchange, statusJson(found));
			}
		} else if (call.equals("friendships/create")) {
			Map<String, Object> user = params.containsKey("user_id") ? user(Long.parseLong(params.get("user_id"))) : user(params.get("screen_name"));
			if (user == null) {
				error(exchange, 404, 34, "Sorry, that page does not exist");
			} else {
				List<String> following = followed.get(screenName);
				if (following == null) {
					following = new ArrayList<String>();
					followed.put(screenName, following);
				}
				if (!following(screenName).contains(user.get("screen_name"))) {
					following.add((String) user.get("screen_name"));
				}
				json(exchange, userJson(user));
			}
		} else if (call.equals("friendships/lookup")) {
			List<Object> relations = new ArrayList<Object>();
			// Only screen_name is read in this stub. A user_id list, which Twitter also accepts,
			// gives an empty array here.
			String names = params.get("screen_name") != null ? params.get("screen_name") : "";
			for (String name : names.split(",")) {
				Map<String, Object> user = user(name);
				if (user != null) {
					List<Object> connections = new ArrayList<Object>();
					if (following(screenName).contains(name)) {
						connections.add("following");
					}
					if (following(name).contains(screenName)) {
						connections.add("followed_by");
					}
					if (connections.isEmpty()) {
						connections.add("none");
					}
					Map<String, Object> relation = new LinkedHashMap<String, Object>();
					relation.put("name", user.get("name"));
					relation.put("screen_name", user.get("screen_name"));
					relation.put("id", user.get("id"));
					relation.put("id_str", String.valueOf(user.get("id")));
					relation.put("connections", connections);
					relations.add(relation);
				}
			}
			json(exchange, relations);
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist");
		}
	}

	private void rss(HttpExchange exchange, String screenName) throws IOException {
		Map<String, Object> user = user(screenName);
		if (user == null) {
			send(exchange, 404, "text/plain", "Not found: " + screenName);
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		xml.append("<title>").append(escape((String) user.get("name"))).append(" on Twitter</title>");
		for (Map<String, Object> tweet : tweets()) {
			if (screenName.equals(tweet.get("screen_name"))) {
				xml.append("\n<item><title>").append(escape((String) tweet.get("text"))).append("</title>")
						.append("<pubDate>").append(tweet.get("created_at")).append("</pubDate>")
						.append("<guid>http://localhost:8080/twitter/").append(screenName).append("/statuses/").append(tweet.get("id")).append("</guid></item>");
			}
		}
		xml.append("\n</channel>\n<user><followers_count>").append(user.get("followers_count")).append("</followers_count>")
				.append("<profile_image_url>").append(escape(String.valueOf(user.get("profile_image_url")))).append("</profile_image_url></user></rss>\n");
		send(exchange, 200, "text/xml; charset=utf-8", xml.toString());
	}

	/** The tweets posted here, then those of the data file, newest first. */
	private List<Map<String, Object>> tweets() throws IOException {
		List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>(posted);
		for (Object tweet : FacebookGraphHandler.list(read("tweets.json"))) {
			tweets.add(FacebookGraphHandler.map(tweet));
		}
		return tweets;
	}

	private List<String> following(String screenName) throws IOException {
		List<String> names = new ArrayList<String>();
		Map<String, Object> user = user(screenName);
		if (user != null) {
			for (Object name : FacebookGraphHandler.list(user.get("following"))) {
				names.add((String) name);
			}
		}
		if (followed.containsKey(screenName)) {
			names.addAll(followed.get(screenName));
		}
		return names;
	}

	private Map<String, Object> user(Object key) throws IOException {
		for (Object item : FacebookGraphHandler.list(read("users.json"))) {
			Map<String, Object> user = FacebookGraphHandler.map(item);
			if (key instanceof Long ? key.equals(user.get("id")) : String.valueOf(key).equalsIgnoreCase((String) user.get("screen_name"))) {
				return user;
			}
		}
		return null;
	}

	private Object read(String name) throws IOException {
		return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8"));
	}

	private static Map<String, Object> userJson(Map<String, Object> user) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(user);
		json.remove("password");
		json.remove("following");
		json.put("id_str", String.valueOf(user.get("id")));
		return json;
	}

	private Map<String, Object> statusJson(Map<String, Object> tweet) throws IOException {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", tweet.get("id"));
		json.put("id_str", String.valueOf(tweet.get("id")));
		json.put("text", tweet.get("text"));
		json.put("created_at", tweet.get("created_at"));
		// In this stub source is always "web", whereas Twitter names the client that posted the
		// tweet.
		json.put("source", "web");
		json.put("user", userJson(user(tweet.get("screen_name"))));
		return json;
	}

	private static String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(TWITTER_DATE, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange exchange, Object answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("message", message);
		error.put("code", code);
		List<Object> errors = new ArrayList<Object>();
		errors.add(error);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("errors", errors);
		send(exchange, status, "application/json; charset=utf-8", Json.write(answer));
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/html; charset=utf-8", "<html><body><a href=\"" + location + "\">Continue</a></body></html>");
	}

	/** The OAuth parameters of an "Authorization: OAuth k="v", ..." header. */
	static Map<String, String> oauthHeader(String header) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring("OAuth ".length()).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					String value = part.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
					params.put(part.substring(0, eq).trim(), URLDecoder.decode(value, "UTF-8"));
				}
			}
		}
		return params;
	}

	/** The parameters of a query string or form body. */
	static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/**
	 * The parameters of a POST body: a form, or multipart/form-data (a photo upload), whose text parts
	 * are parameters and whose file parts (with a filename) go into files by name, as their bytes.
	 */
	static Map<String, String> body(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
		InputStream in = exchange.getRequestBody();
		byte[] body = in.readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return form(new String(body, "UTF-8"));
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 keeps one char for each byte, so a file part's bytes come back as they were sent
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("; name=\"([^\"]*)\"(; filename=)?").matcher(part);
			if (start < 0 || !name.find() || name.start() > start || !part.endsWith("\r\n")) {
				continue;
			}
			byte[] value = part.substring(start + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (name.group(2) != null) {
				files.put(name.group(1), value);
			} else {
				params.put(name.group(1), new String(value, "UTF-8"));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
