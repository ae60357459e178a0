package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnetix.pelmeno.android.location.LocationCacheService;

/**
 * The trail map (className LocationBarViewController): the resort's osmdroid map with tiles from
 * the stand-in's tile URL, the front door pin and my location from GPS; and the offline tiles that
 * LocationCacheService packs into the zip archive, shown with the server down.
 * The stand-in's placeholder tiles are solid colours by zoom level (stubs/server/make_tiles.py).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrailMapJobsTest extends WithResortServer {

	/** The two shades of the stand-in's tiles at the map's first zoom level, 16. */
	private static final List<Integer> ZOOM16 = Arrays.asList(0xFF93C47D, 0xFF7FB069);
	private static final String PACKAGE = "com.dalnetix.pelmeno.android.resortx";

	/** The device: storage mounted, on Wi-Fi, GPS on. */
	@Before
	public void device() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Robolectric's native graphics set up their JNI class cache on the first file decode, and
		// abort when that happens on a worker thread (osmdroid decodes tiles there): the first
		// decode is done here, on the main thread, as a device has done long before.
		File png = new File(app.getCacheDir(), "first.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(BitmapFactory.decodeFile(png.getPath()));
	}

	@Test
	public void trailMapShowsServedTilesFrontDoorAndMyLocation() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Trail Map");
		MapView map = map(home);
		// the resort's front door at the map's centre, zoom 16, on the stand-in's tiles
		assertEquals(50.115, map.getMapCenter().getLatitudeE6() / 1E6, 1E-4);
		assertEquals(-122.948, map.getMapCenter().getLongitudeE6() / 1E6, 1E-4);
		assertEquals(16, map.getZoomLevel());
		int[] at = new int[2];
		map.getLocationInWindow(at);
		int x = at[0] + map.getWidth() / 2;
		int y = at[1] + map.getHeight() / 2;
		Bitmap screen = tilesShown(home, x, y + 40);
		// the pin stands on the front door
		int pin = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.gps_google_pin)).getBitmap().getPixel(16, 16);
		assertEquals(pin, screen.getPixel(x, y - 16));

		// a GPS fix inside the resort: the map moves to me, the pin gives way, the signal is good
		Location me = fix(50.1100, -122.9300, 20);
		shadowOf(gps()).simulateLocation(me);
		AppHost.idle(5);
		assertEquals(50.11, map.getMapCenter().getLatitudeE6() / 1E6, 1E-4);
		assertEquals(-122.93, map.getMapCenter().getLongitudeE6() / 1E6, 1E-4);
		MyLocationOverlay myLocation = (MyLocationOverlay) map.getOverlays().get(0);
		assertTrue(myLocation.isEnabled());
		assertFalse(map.getOverlays().get(1).isEnabled());
		assertEquals(color(home, R.drawable.gps_gpsgreen), color(home.findViewById(R.id.gps_signal_strength_image)));
	}

	@Test
	public void fixOutsideResortKeepsFrontDoorAndSignalIconFollowsGps() {
		Activity home = AppHost.start();
		AppHost.tap(home, "Trail Map");
		MapView map = map(home);
		View icon = home.findViewById(R.id.gps_signal_strength_image);

		// outside the resort's bounds (just north of topRight): no move, the pin stays
		shadowOf(gps()).simulateLocation(fix(50.1310, -122.9300, 120));
		AppHost.idle(5);
		assertEquals(50.115, map.getMapCenter().getLatitudeE6() / 1E6, 1E-4);
		assertTrue(map.getOverlays().get(1).isEnabled());
		assertFalse(map.getOverlays().get(0).isEnabled());
		// 50 m to 300 m is yellow, above 300 m red
		assertEquals(color(home, R.drawable.gps_gpsyellow), color(icon));
		shadowOf(gps()).simulateLocation(fix(50.1320, -122.9300, 301));
		AppHost.idle(5);
		assertEquals(color(home, R.drawable.gps_gpsred), color(icon));

		// back inside, by the bounds. corner: the map moves to me
		shadowOf(gps()).simulateLocation(fix(50.0801, -122.9899, 50));
		AppHost.idle(5);
		assertEquals(50.0801, map.getMapCenter().getLatitudeE6() / 1E6, 1E-4);
		assertEquals(color(home, R.drawable.gps_gpsyellow), color(icon));

		// GPS turned off: red
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppHost.idle(5);
		assertEquals(color(home, R.drawable.gps_gpsred), color(icon));
	}

	@Test
	public void cacheServiceFillsArchiveAndMapShowsItsTilesWithServerDown() throws Exception {
		File archive = new File(OpenStreetMapTileProviderConstants.OSMDROID_PATH, PACKAGE + ".zip");
		assertFalse(archive.exists());
		Activity home = AppHost.start();
		AppHost.tap(home, "Trail Map");
		// the bar started LocationCacheService: it downloads the resort's tiles at zoom 15 to 17
		AppHost.runStartedServices();
		assertTrue(archive.exists());
		ZipFile zip = new ZipFile(archive);
		try {
			// the front door's tile and the bounds' corners (bottomLeft, topRight) at each zoom
			for (String tile : new String[] { "15/5192/11096", "16/10385/22193", "17/20771/44387",
					"15/5189/11101", "15/5198/11094", "17/20756/44407", "17/20793/44378" }) {
				assertNotNull(tile, zip.getEntry(PACKAGE + "/" + tile + ".png"));
			}
		} finally {
			zip.close();
		}

		// the server goes down and the loose tile cache is cleared: the archive alone serves
		server.stop();
		try {
			delete(OpenStreetMapTileProviderConstants.TILE_PATH_BASE);
			// the app started again later, offline: a new map
			home = AppHost.start();
			AppHost.tap(home, "Trail Map");
			int[] at = new int[2];
			MapView map = map(home);
			map.getLocationInWindow(at);
			tilesShown(home, at[0] + map.getWidth() / 2, at[1] + map.getHeight() / 2 + 40);
			// with an archive, the bar starts no download
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				assertNotEquals(LocationCacheService.class.getName(), started.getComponent().getClassName());
			}
		} finally {
			server = AppHost.startServer();
		}
	}

	private static LocationManager gps() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static MapView map(Activity activity) {
		MapView map = AppHost.find(activity, MapView.class);
		assertNotNull("no map shown", map);
		return map;
	}

	/** Waits until the screen shows a zoom-16 tile at that point; returns the screen. */
	private static Bitmap tilesShown(Activity activity, int x, int y) {
		Bitmap screen = null;
		for (int i = 0; i < 100; i++) {
			screen = screen(activity);
			if (ZOOM16.contains(screen.getPixel(x, y))) {
				return screen;
			}
			AppHost.idle(5);
		}
		throw new AssertionError("no tile shown: " + Integer.toHexString(screen.getPixel(x, y)));
	}

	/** The window as drawn, once the page transition has played out. */
	private static Bitmap screen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = activity.getWindow().getDecorView();
		// the host draws no frames, so the page that slid out would stay drawn over the new one
		((ViewGroup) activity.findViewById(R.id.content_frame)).clearDisappearingChildren();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int color(Context context, int drawable) {
		return ((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap().getPixel(4, 4);
	}

	private static int color(View icon) {
		return ((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap().getPixel(4, 4);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
