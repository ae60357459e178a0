package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the run tracker's cloud sync API (base URL = the app's R.string.sync_api_url,
 * http://localhost:8080/SA.Mobile.API/api), at /SA.Mobile.API/api/tracker. It keeps each user's
 * tracks and segments in memory, with ids it gives out itself:
 * <ul>
 * <li>GET summary/{user}: {"Status":{..},"Data":{"UserId","TrackCount","ByteEstimate","TrackData":[{"TrackId",
 * "OriginalDeviceId","InstanceIdentifier","SegmentCount","ByteEstimate","SegmentIds":[..]}]}};</li>
 * <li>POST tracks/{user} (a new track), PUT tracks/{user}/{id} (an update), DELETE tracks/{user}/{id}:
 * {"TrackId","OperationDetail","Status"}; GET tracks/{user}/{id}: {"Status","Track"} (the track as pushed,
 * with its "Id");</li>
 * <li>POST segments/{user}/{trackId} (body gzip when Content-Encoding: gzip): {"SegmentId","OperationDetail",
 * "Status"}; GET segments/{user}/{trackId}/{id}: {"Status","Segment"} (the segment as pushed, with its "id",
 * its geometry's "type" given as "geometryType").</li>
 * </ul>
 * Every call needs the query parameters accessToken (the app's sync API token, listed in
 * data/tracker/tokens.txt) and userToken (the user's Facebook token), and a user known to the
 * Facebook stand-in (data/graph/users.json); others are refused (HTTP 401, Status Code 401). An
 * unknown track or segment answers Status Code 404.
 */
public class TrackerSyncHandler implements HttpHandler {

	private static final String BASE = "/SA.Mobile.API/api/tracker/";

	private final File root;
	private long nextId = 1;
	private final Map<String, Map<Long, Map<String, Object>>> tracks = new LinkedHashMap<String, Map<Long, Map<String, Object>>>();
	private final Map<Long, Map<Long, Map<String, Object>>> segments = new LinkedHashMap<Long, Map<Long, Map<String, Object>>>();

	public TrackerSyncHandler(File root) {
		this.root = root;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.substring(Math.min(path.length(), BASE.length())).split("/");
		Map<String, String> query = TwitterApiHandler.form(exchange.getRequestURI().getRawQuery());
		Object answer;
		int status = 200;
		try {
			if (parts.length < 2 || !allowed(parts[1], query)) {
				status = 401;
				answer = reply(null, null, 401, "The sync identity was refused.");
			} else {
				String body = "GET".equals(exchange.getRequestMethod()) || "DELETE".equals(exchange.getRequestMethod())
						? null : body(exchange);
				answer = answer(exchange.getRequestMethod(), parts, body);
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = reply(null, null, 400, String.valueOf(e.getMessage()));
		}
		TwitterApiHandler.send(exchange, status, "application/json; charset=utf-8", Json.write(answer));
	}

	@SuppressWarnings("unchecked")
	private boolean allowed(String user, Map<String, String> query) throws IOException {
		String token = query.get("accessToken");
		String userToken = query.get("userToken");
		if (token == null || userToken == null || userToken.isEmpty()) {
			return false;
		}
		List<String> tokens = Files.readAllLines(new File(root, "tracker/tokens.txt").toPath());
		if (!tokens.contains(token)) {
			return false;
		}
		String users = new String(Files.readAllBytes(new File(root, "graph/users.json").toPath()), "UTF-8");
		for (Object known : (List<Object>) Json.parse(users)) {
			if (user.equals(((Map<String, Object>) known).get("id"))) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private synchronized Object answer(String method, String[] parts, String body) {
		String kind = parts[0];
		String user = parts[1];
		Map<Long, Map<String, Object>> userTracks = tracks.get(user);
		if (userTracks == null) {
			userTracks = new LinkedHashMap<Long, Map<String, Object>>();
			tracks.put(user, userTracks);
		}
		Long id = parts.length > 2 ? Long.valueOf(parts[2]) : null;
		if (kind.equals("summary") && "GET".equals(method)) {
			return summary(user, userTracks);
		}
		if (kind.equals("tracks")) {
			if ("POST".equals(method) && id == null) {
				Map<String, Object> track = (Map<String, Object>) Json.parse(body);
				long newId = nextId++;
				track.put("Id", newId);
				userTracks.put(newId, track);
				segments.put(newId, new LinkedHashMap<Long, Map<String, Object>>());
				return reply("TrackId", newId, 0, "");
			}
			if (id == null || !userTracks.containsKey(id)) {
				return reply(null, null, 404, "No track " + id);
			}
			if ("PUT".equals(method)) {
				Map<String, Object> track = (Map<String, Object>) Json.parse(body);
				track.put("Id", id);
				userTracks.put(id, track);
				return reply("TrackId", id, 0, "");
			}
			if ("DELETE".equals(method)) {
				userTracks.remove(id);
				segments.remove(id);
				return reply("TrackId", id, 0, "");
			}
			if ("GET".equals(method)) {
				Map<String, Object> answer = reply(null, null, 0, "");
				answer.put("Track", userTracks.get(id));
				return answer;
			}
		}
		if (kind.equals("segments") && id != null) {
			if (!userTracks.containsKey(id)) {
				return reply(null, null, 404, "No track " + id);
			}
			Map<Long, Map<String, Object>> trackSegments = segments.get(id);
			if ("POST".equals(method) && parts.length == 3) {
				Map<String, Object> segment = (Map<String, Object>) Json.parse(body);
				long newId = nextId++;
				segment.put("id", newId);
				Map<String, Object> geometry = (Map<String, Object>) segment.get("geometry");
				if (geometry != null && geometry.containsKey("type")) {
					geometry.put("geometryType", geometry.remove("type"));
				}
				trackSegments.put(newId, segment);
				return reply("SegmentId", newId, 0, "");
			}
			if ("GET".equals(method) && parts.length == 4) {
				Map<String, Object> segment = trackSegments.get(Long.valueOf(parts[3]));
				if (segment == null) {
					return reply(null, null, 404, "No segment " + parts[3]);
				}
				Map<String, Object> answer = reply(null, null, 0, "");
				answer.put("Segment", segment);
				return answer;
			}
		}
		return reply(null, null, 400, "Unknown call " + method + " " + String.join("/", parts));
	}

	private Map<String, Object> summary(String user, Map<Long, Map<String, Object>> userTracks) {
		List<Object> data = new ArrayList<Object>();
		long bytes = 0;
		for (Map.Entry<Long, Map<String, Object>> entry : userTracks.entrySet()) {
			Map<String, Object> track = entry.getValue();
			long trackBytes = Json.write(track).length();
			List<Object> ids = new ArrayList<Object>();
			for (Map.Entry<Long, Map<String, Object>> segment : segments.get(entry.getKey()).entrySet()) {
				ids.add(segment.getKey());
				trackBytes += Json.write(segment.getValue()).length();
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("TrackId", entry.getKey());
			item.put("OriginalDeviceId", track.get("OriginalDevideID"));
			item.put("InstanceIdentifier", track.get("InstanceIdentifier"));
			item.put("SegmentCount", (long) ids.size());
			item.put("ByteEstimate", trackBytes);
			item.put("SegmentIds", ids);
			data.add(item);
			bytes += trackBytes;
		}
		Map<String, Object> summary = new LinkedHashMap<String, Object>();
		summary.put("UserId", user);
		summary.put("TrackCount", (long) data.size());
		summary.put("ByteEstimate", bytes);
		summary.put("TrackData", data);
		Map<String, Object> answer = reply(null, null, 0, "");
		answer.put("Data", summary);
		return answer;
	}

	/** An answer with its Status (and the id under its key, when given). */
	private static Map<String, Object> reply(String idKey, Long id, int code, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (idKey != null) {
			answer.put(idKey, id);
			answer.put("OperationDetail", 0L);
		}
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("Code", (long) code);
		status.put("Message", message);
		status.put("ValidationMessage", "");
		answer.put("Status", status);
		return answer;
	}

	/** The request body as text, inflated when it was sent with Content-Encoding: gzip. */
	private static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return new String(in.readAllBytes(), "UTF-8");
	}
}
