package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the resort's servers (CMS, feeds, images, map tiles), which can't be had here:
 * a small local HTTP server on this machine that serves the files under its data folder.
 *
 * Start (from the project root, see the README): javac -d target/server $(find stubs/server/src -name '*.java')
 * && java [-Dresort=wb] -cp target/server stubs.server.ResortServer 8080 [stubs/server/data]
 *
 * The CMS settings are those of one resort: the bundled settings' resort (generic feeds, bars and tiles), or with
 * resort "wb" a resort of the WB feeds: the same settings with the WB bars and tiles on, the generic ones off, and
 * the snow report, grooming and lift status feeds of data/wb.
 */
public class ResortServer implements HttpHandler {

	private static final String GENERIC = "(?:TileWeatherHomeTileFactory|LiftsHomeTileFactory|RunsHomeTileFactory"
			+ "|WeatherGenericViewController|SnowReportGenericViewController)";
	private static final String WB = "(?:TileWeatherWBHomeTileFactory|LiftsWBHomeTileFactory|RunsWBHomeTileFactory"
			+ "|SnowBarViewController|ResortBarViewController)";

	private final File root;
	private final String resort;
	private HttpServer server;

	public ResortServer(File root) {
		this(root, null);
	}

	public ResortServer(File root, String resort) {
		this.root = root;
		this.resort = resort;
	}

	public ResortServer start(int port) throws IOException {
		// answers go out at once (no Nagle delay): a trail map's tile download is many small requests
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.createContext("/graph", new FacebookGraphHandler(root));
		server.createContext("/twitter", new TwitterApiHandler(root));
		server.createContext("/svc/", new SoapService(root));
		server.createContext("/ralnevan/2.0/rn/", new RalnevanHandler(root));
		server.createContext("/SA.Mobile.API/api/tracker/", new TrackerSyncHandler(root));
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path).getCanonicalFile();
		if (file.isDirectory()) {
			// a folder's own resource (e.g. the TMS TileMap at the tile URL) is its index.xml
			file = new File(file, "index.xml");
		}
		byte[] body;
		int status = 200;
		if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			if ("wb".equals(resort) && path.equals("/cms/applicationSettings.plist")) {
				body = wbResort(new String(body, "UTF-8")).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		} else {
			status = 404;
			body = ("Not found: " + path).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The settings with the WB bars and tiles on, the generic ones off, and the WB feeds under the shared names. */
	static String wbResort(String settings) {
		String on = "</string>.*?<key>(?:isOn|on)</key>)<(?:true|false)/>";
		return settings.replaceAll("(?s)(<string>" + GENERIC + on, "$1<false/>")
				.replaceAll("(?s)(<string>" + WB + on, "$1<true/>")
				.replaceAll("(?s)(<key>name</key><string>(?:SnowReportURL|TrailGroomingURL|LiftStatusURL)</string>"
						+ ".*?<key>url</key><string>[^<]*/)feeds/", "$1wb/");
	}

	static String contentType(String name) {
		if (name.endsWith(".json")) return "application/json; charset=utf-8";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".zip")) return "application/zip";
		return "text/xml; charset=utf-8";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : "stubs/server/data");
		new ResortServer(root, System.getProperty("resort")).start(port);
		System.out.println("ResortServer serving " + root + " on http://localhost:" + port + "/");
	}
}
