/*
 * Robolectric tests that drive the photo gallery end to end through AppHost, against the resort
 * server that WithResortServer starts for the class. Each test starts the home activity, taps
 * through to the photo grid, and then checks the adapter's items, drawn bitmaps, started intents
 * or what the server recorded. Work finishes in the background, so the helpers grid, shown and
 * colourOf keep calling AppHost.idle up to a bounded count before asserting. State that outlives a
 * test is put back each time: the PelmeNoCache flag in @Before, LiveBarSetting fields and the
 * AsyncTask executor in finally blocks.
 */
package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.json.JSONObject;

import com.facebook.Session;
import com.dalnetix.pelmeno.android.photogallery.IPhotoUrl;
import com.dalnetix.pelmeno.android.photogallery.LocalPhoto;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.social.SocialJobsTest;
import com.pelvivio.rtp.livepasslibrary.views.TweetDialog;

/**
 * The photo gallery (className PhotoLightTableBarViewController) from the start: the album's
 * thumbnails from the resort servers' stand-in, pull to refresh, the full photo and its sharing,
 * a photo taken with the camera, and the number of photos set in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGalleryJobsTest extends WithResortServer {

	@Before
	public void device() {
		// a device with its shared storage mounted, and a fresh run of the app
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// sharedCache() is one object for the whole run, so its state carries from one test into
		// the next; setting this flag back gives each test the same starting point.
		PelmeNoCache.sharedCache().isShowMyPhoto = false;
	}

	@Test
	public void galleryShowsAlbumThumbnailsAndRefreshesByPull() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Photos");
		GridView grid = grid(home);
		// Six is the size of the album the server serves while the default photo source is on.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("http://localhost:8080/photos/summit_thumb.png",
				((IPhotoUrl) grid.getAdapter().getItem(0)).getThumbSizeSourceUrl());
		// the first thumbnail shows the summit photo's colour
		assertColour(Color.rgb(220, 60, 60), colourOf((ImageView) grid.getChildAt(0)));

		// pulling the grid down fetches the album again
		Object before = grid.getAdapter();
		// pull only sends the touch events; the refetch finishes later, so the loop below polls
		// for it.
		pull(grid);
		// A refresh is detected by the adapter object being replaced, not by a change in its
		// count; the loop gives up after 100 idle steps, and the assertion then fails.
		for (int i = 0; i < 100 && grid.getAdapter() == before; i++) {
			AppHost.idle(1);
		}
		assertNotSame(before, grid.getAdapter());
		assertEquals(6, grid.getAdapter().getCount());

		// a feed that answers before the bar is built (on a busy machine) keeps its photos
		back(home);
		// Each AsyncTask's background work now runs at once on the calling thread, so the feed's
		// answer comes before the bar has finished setting up.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			AppHost.tap(home, "Photos");
			assertEquals(6, grid(home).getAdapter().getCount());
		} finally {
			// Resetting in finally keeps a failed assertion from leaving the inline executor in
			// place for later tests.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void myPhotosStayWhenTheFeedAnswersLate() throws Exception {
		// one photo taken earlier with the app
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Robolectric's fresh filesystem may lack the Pictures folder, hence the mkdirs below.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(pictures, "pelmeno_1700000000000.jpg"));
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		HomeFragmentActivity home = AppHost.start();
		// the album's fetch is still running when the user switches to My Photos
		List<Runnable> held = new ArrayList<Runnable>();
		// held::add keeps each task instead of running it, so the album fetch stays unfinished
		// while My Photos is tapped.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			AppHost.tap(home, "Photos");
			AppHost.tap(home, "My Photos");
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Without a held task the late answer would never be played, and the count check below
		// would prove nothing.
		assertTrue("the album's fetch was not held", !held.isEmpty());
		// Running the album fetch only after the switch reproduces a feed that answers late.
		for (Runnable task : held) {
			task.run();
		}
		// Gives the main looper time to deliver the finished tasks' results to the screen.
		AppHost.idle(50);
		GridView grid = grid(home);
		// Only the one saved picture shows; the late album result did not replace it.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(grid.getAdapter().getItem(0) instanceof LocalPhoto);
	}

	@Test
	public void flickrOrFacebookPhotosWhenTheSettingsSaySo() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		// The photo bar's settings are looked up by className; these fields live in the shared
		// cache, hence the restore in finally.
		LiveBarSetting setting = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings()
				.findSettingByClassName("PhotoLightTableBarViewController");
		try {
			// The source flags have no setters reachable from the test, so reflection turns the
			// default source off and Flickr on.
			ReflectionHelpers.setField(setting, "picasaOn", false);
			ReflectionHelpers.setField(setting, "flickrOn", true);
			ReflectionHelpers.setField(setting, "flickrAccount", "http://localhost:8080/photos/flickr.xml");
			AppHost.tap(home, "Photos");
			GridView grid = grid(home);
			// The Flickr feed on the local server holds three photos.
			assertEquals(3, grid.getAdapter().getCount());
			// the full size is the thumbnail's _z sibling
			assertEquals("http://localhost:8080/photos/flickr/9001_a1_z.jpg",
					((IPhotoUrl) grid.getAdapter().getItem(0)).getNormalSizeSourceUrl());

			// Facebook: every album's photos, in album order
			back(home);
			ReflectionHelpers.setField(setting, "flickrOn", false);
			ReflectionHelpers.setField(setting, "fbOn", true);
			ReflectionHelpers.setField(setting, "fbAccount", "resortx");
			// The app fills the two %@ placeholders. The expected URLs put item 0 in album 7001
			// and item 2 in album 7002, so the photos of both albums are joined in order.
			ReflectionHelpers.setField(setting, "fbURL", "http://localhost:8080/photos/facebook/%@/%@.json");
			AppHost.tap(home, "Photos");
			grid = grid(home);
			assertEquals(3, grid.getAdapter().getCount());
			assertEquals("http://localhost:8080/photos/facebook/7001/501_s.jpg",
					((IPhotoUrl) grid.getAdapter().getItem(0)).getThumbSizeSourceUrl());
			assertEquals("http://localhost:8080/photos/facebook/7002/503_n.jpg",
					((IPhotoUrl) grid.getAdapter().getItem(2)).getNormalSizeSourceUrl());
		} finally {
			// Restores the default of the default source on and the other two off, so later tests
			// see the usual album.
			ReflectionHelpers.setField(setting, "picasaOn", true);
			ReflectionHelpers.setField(setting, "flickrOn", false);
			ReflectionHelpers.setField(setting, "fbOn", false);
		}
	}

	@Test
	public void tappedThumbnailOpensFullPhotoToShare() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Photos");
		GridView grid = grid(home);
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		// shown waits until the full-photo screen has inflated currentImage.
		ImageView photo = (ImageView) shown(home, R.id.currentImage);
		// the share buttons wake up once the full photo is in
		for (int i = 0; i < 200 && !home.findViewById(R.id.twitterButton).isEnabled(); i++) {
			AppHost.idle(1);
		}
		// The full photo, not the thumbnail: 320 pixels wide.
		Bitmap full = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(320, full.getWidth());
		assertColour(Color.rgb(60, 90, 220), full.getPixel(10, 10));

		// share by ACTION_SEND: a JPEG copy of the photo goes with the intent
		home.findViewById(R.id.emailButton).performClick();
		// The JPEG copy is written before the intent starts, so this polls for the started
		// activity instead of reading it once.
		Intent share = null;
		for (int i = 0; i < 100 && share == null; i++) {
			AppHost.idle(1);
			share = shadowOf(home).getNextStartedActivity();
		}
		assertNotNull("nothing was shared", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		// EXTRA_STREAM holds a file Uri; a non-empty file at its path shows the copy was written.
		File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(copy + " missing", copy.length() > 0);
	}

	@Test
	public void fullPhotoSharedOnFacebookAndTwitter() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Photos");
		GridView grid = grid(home);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		// Share buttons stay disabled until the full photo has loaded.
		for (int i = 0; i < 200 && !shown(home, R.id.facebookButton).isEnabled(); i++) {
			AppHost.idle(1);
		}

		// Facebook: sign in first, then the photo goes with a message to the user's photos
		home.findViewById(R.id.facebookButton).performClick();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.social_signin_message), shadowOf(signIn).getMessage().toString());
		// The positive button of the sign-in prompt signs in, which creates the active Session
		// read further down.
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(50);
		EditText status = (EditText) shown(home, R.id.statusMessage);
		status.setText("Top of the mountain");
		home.findViewById(R.id.shareStatusButton).performClick();
		SocialJobsTest.waitForDialog("Your status has published successful");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(20);
		// the Graph API's stand-in keeps the photo, a PNG, with its message for the user
		JSONObject photo = new JSONObject(read("http://localhost:8080/graph/me/photos?access_token="
				+ Session.getActiveSession().getAccessToken())).getJSONArray("data").getJSONObject(0);
		assertEquals("Top of the mountain", photo.getString("name"));
		String picture = photo.getString("picture");
		// picture is a data URI in the form data:MIME;base64,DATA, so the text after the first
		// comma is decoded.
		byte[] png = Base64.getDecoder().decode(picture.substring(picture.indexOf(",") + 1));
		// The MIME type is the text between "data:" and the first semicolon.
		assertEquals("image/png", picture.substring("data:".length(), picture.indexOf(";")));
		// A non-null decode shows the bytes form a real image.
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));

		// Twitter: not signed in, the share signs in on Twitter's page first, then tweets the photo
		home.findViewById(R.id.twitterButton).performClick();
		// A progress dialog shows first, while the Twitter sign-in page loads.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(SocialJobsTest.signInOnTwitterPage(home, "samskier", "powder"));
		Dialog tweet = ShadowDialog.getLatestDialog();
		// The tweet dialog appears only after sign-in completes; this polls up to 100 times five
		// idle steps.
		for (int i = 0; i < 100 && !(tweet instanceof TweetDialog); i++) {
			AppHost.idle(5);
			tweet = ShadowDialog.getLatestDialog();
		}
		assertTrue(AppHost.visibleTexts(tweet).toString(), AppHost.visibleTexts(tweet).containsAll(Arrays.asList("Cancel", "Send")));
		((EditText) tweet.findViewById(R.id.editTweetText)).setText("Summit selfie");
		tweet.findViewById(R.id.buttonTweetSend).performClick();
		SocialJobsTest.waitForDialog("Sharing photo by twitter successful");
		// the tweet joined the user's timeline at Twitter's stand-in
		assertTrue(read("http://localhost:8080/twitter/rss/samskier.xml").contains("Summit selfie"));
	}

	@Test
	public void takenPhotoJoinsMyPhotos() throws Exception {
		// the device's camera app answers ACTION_IMAGE_CAPTURE
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// Registers an activity and, at 263, its filter, so a query for ACTION_IMAGE_CAPTURE finds
		// a camera; implicit activity intents match only filters that carry CATEGORY_DEFAULT.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Photos");
		AppHost.tap(home, "My Photos");
		GridView grid = grid(home);
		int before = grid.getAdapter().getCount();

		AppHost.tap(home, "Take Photo");
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertNotNull("the camera was not started", capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its picture where the app asked, then answers
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The instrumentation is fetched by reflection so the lifecycle calls below run in the
		// order a real camera trip causes.
		Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		// Pause and stop as the camera covers the app; restart, start and resume follow once the
		// result is back.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnStop(home);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(250, 250, 0));
		FileOutputStream out = new FileOutputStream(output.getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data Intent, as a camera that was given EXTRA_OUTPUT puts the picture
		// in that file and returns nothing else.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		instrumentation.callActivityOnRestart(home);
		instrumentation.callActivityOnStart(home);
		instrumentation.callActivityOnResume(home);
		AppHost.idle(50);

		grid = grid(home);
		assertEquals(before + 1, grid.getAdapter().getCount());
		// The new photo is item 0, so the list puts the newest first.
		IPhotoUrl taken = (IPhotoUrl) grid.getAdapter().getItem(0);
		assertTrue(taken instanceof LocalPhoto);
		assertEquals(new File(output.getPath()).getName(), taken.getFileName());

		// the gallery opens again on My Photos; the resort's album is one tap away
		back(home);
		AppHost.tap(home, "Photos");
		assertEquals(before + 1, grid(home).getAdapter().getCount());
		// Switching to the album starts a fetch; the loop waits for its six photos.
		AppHost.tap(home, "Resort Photos");
		for (int i = 0; i < 100 && grid(home).getAdapter().getCount() != 6; i++) {
			AppHost.idle(1);
		}
		assertEquals(6, grid(home).getAdapter().getCount());
	}

	@Test
	public void photoSettingsChangeHowManyShow() throws Exception {
		HomeFragmentActivity home = AppHost.start();
		AppHost.tap(home, "Menu");
		AppHost.scrollToEnd(home, "Home");
		AppHost.tap(home, "Settings");
		AppHost.tap(home, "Photos");
		// The label shows one more than the SeekBar's progress: the assertions below map progress
		// 3 to "Number of photos: 4", so the default 20 is progress 19.
		assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains("Number of photos: 20"));
		SeekBar seekBar = (SeekBar) home.findViewById(R.id.seekBarNumber);
		seekBar.setProgress(3);
		assertTrue(AppHost.visibleTexts(home).contains("Number of photos: 4"));

		// back out of the settings, then to the photos
		back(home);
		AppHost.tap(home, "Menu");
		AppHost.tap(home, "Photos");
		// The grid holds as many photos as the setting chosen above.
		assertEquals(4, grid(home).getAdapter().getCount());
	}

	private static String read(String url) throws IOException {
		// Reads the whole response body as UTF-8 text.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Back keys until the home screen with its menu shows. */
	private static void back(Activity home) {
		// At most three back presses; each stops once a "Menu" text is found.
		for (int i = 0; i < 3 && AppHost.find(home, "Menu") == null; i++) {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppHost.idle(20);
		}
	}

	/** The view with that id, once its screen shows. */
	private static View shown(Activity activity, int id) {
		// Polls up to 200 idle steps for the view to be inflated.
		for (int i = 0; i < 200 && activity.findViewById(id) == null; i++) {
			AppHost.idle(1);
		}
		View view = activity.findViewById(id);
		// The failure message names the id's resource entry rather than its number.
		assertNotNull("not shown: " + activity.getResources().getResourceEntryName(id), view);
		return view;
	}

	/** The shown photo grid, once the album is in it. */
	private static GridView grid(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.photoGrid);
		assertNotNull("no photo grid shown", grid);
		// Waits for an adapter and, when it has items, at least one laid-out child; Math.min(1,
		// count) is 0 for an empty adapter, so an empty grid does not wait out all 200 steps.
		for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getChildCount() < Math.min(1, grid.getAdapter().getCount())); i++) {
			AppHost.idle(1);
		}
		assertNotNull("the grid got no photos", grid.getAdapter());
		return grid;
	}

	/** The colour of a loaded image's middle. */
	private static int colourOf(ImageView view) {
		// Until the image arrives, the view holds a drawable that is not a BitmapDrawable.
		for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			AppHost.idle(1);
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The same colour, give or take what a 16-bit bitmap loses. */
	private static void assertColour(int expected, int actual) {
		// RGB_565 keeps five bits of red and blue, so a channel can drop by up to 7: red 220 is
		// kept as 216, a difference of 4, and still passes the check of less than 8.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	/** A finger pulling the view down from its top. */
	private static void pull(View view) {
		// All the events share t as their down time; event times are offsets from it.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Moves in 20-pixel steps from y 30 to the bottom edge; for a height of 400 that is y 30,
		// 50, …, 410.
		for (int y = 30; y <= 10 + view.getHeight(); y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts one second after touching down, at the bottom edge.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 10 + view.getHeight(), 0));
		AppHost.idle(5);
	}
}
