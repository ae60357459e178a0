package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.service.RunTrackerService;
import com.pelvivio.rtp.livepasslibrary.activity.SplashActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedService;

import stubs.server.ResortServer;

/**
 * The device side of a run under Robolectric: the resort servers' stand-in, the services that the
 * app binds (a device creates them on bind), the launcher, idling the main looper, and what a person
 * sees on a screen.
 */
public class AppHost {

	/** The port that the bundled settings name for the resort's servers. */
	public static final int PORT = 8080;

	/** The server stand-in for the resort that -Dresort names (wb: the WB feeds'), else the bundled settings' resort. */
	public static ResortServer startServer() throws Exception {
		return startServer(System.getProperty("resort"));
	}

	public static ResortServer startServer(String resort) throws Exception {
		return new ResortServer(new File("stubs/server/data"), resort).start(PORT);
	}

	/** Creates the services the app binds, as a device would on bindService. */
	public static void bindableServices() {
		Class<?>[] services = { DaysSynchronizedService.class, RunTrackerService.class, FeedService.class,
				com.dalnetix.pelmeno.android.FeedService.class, com.dalnetix.pelmeno.android.runtracker.RunTrackerService.class };
		Application app = RuntimeEnvironment.getApplication();
		for (Class<?> clazz : services) {
			@SuppressWarnings("unchecked")
			Service service = Robolectric.buildService((Class<? extends Service>) clazz).create().get();
			Intent intent = new Intent(app, clazz);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, clazz), service.onBind(intent));
		}
	}

	/** Launches the launcher activity and follows it to the home screen. */
	public static HomeFragmentActivity start() {
		drawFrame();
		bindableServices();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			idle(1);
			intent = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash never moved on", intent);
		runStartedServices();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup().get();
		idle(50);
		return home;
	}

	/** Launches the launcher entry of that activity (class name), as a person taps its icon. */
	public static Activity launch(String activity) {
		drawFrame();
		bindableServices();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (android.content.pm.ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.equals(activity)) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(activity);
					Activity shown = Robolectric.buildActivity(clazz, new Intent(main).setClassName(app, activity)).setup().get();
					idle(50);
					return shown;
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no launcher entry for " + activity);
	}

	/**
	 * Signs in from the menu with the sign-in screen: home stops behind it, as on a device, and
	 * comes to the front again with its result.
	 */
	public static void signIn(HomeFragmentActivity home, String user, String password) {
		tap(home, "Menu");
		tap(home, "Sign in");
		Activity signIn = next(home);
		android.app.Instrumentation in = new android.app.Instrumentation();
		in.callActivityOnPause(home);
		in.callActivityOnStop(home);
		((TextView) signIn.findViewById(R.id.loginusername)).setText(user);
		((TextView) signIn.findViewById(R.id.loginpassword)).setText(password);
		tap(signIn, "Sign In");
		idle(100);
		in.callActivityOnRestart(home);
		in.callActivityOnStart(home);
		shadowOf(home).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		in.callActivityOnResume(home);
		idle(100);
	}

	/** Taps the action bar's up (back) button. */
	public static void up(Activity activity) {
		View target = activity.findViewById(android.R.id.home);
		while (!target.isClickable()) {
			target = (View) target.getParent();
		}
		target.performClick();
		idle(50);
	}

	/** An activity that the current one started, else the current one. */
	public static Activity next(Activity current) {
		Intent intent = shadowOf(current).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return current;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
			idle(50);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background work (HTTP, AsyncTask, Volley) post its results, and runs them. */
	public static void idle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			// the device's clock moves on as the real one does, and it draws a frame, so
			// animations run to their end
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			drawFrame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static final List<Activity> resumed = new ArrayList<Activity>();
	private static Application watched;

	/** Draws the resumed activities' windows, as the device's display does every frame. */
	private static void drawFrame() {
		if (watched != RuntimeEnvironment.getApplication()) {
			watched = RuntimeEnvironment.getApplication();
			resumed.clear();
			watched.registerActivityLifecycleCallbacks(new ActivityWatcher());
			// a device draws its frames at the display's pace, so frames come only as the clock
			// moves on (views that animate without end, like the store's Flip3dView, then let idle end)
			ShadowChoreographer.setPaused(true);
			nativeConstantsOnMainThread();
		}
		for (Activity activity : new ArrayList<Activity>(resumed)) {
			View decor = activity.getWindow().getDecorView();
			if (decor.getWidth() > 0 && decor.getHeight() > 0) {
				draw(decor, Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
			}
		}
	}

	/**
	 * The native graphics runtime looks up its JNI classes (FileDescriptor, the NIO buffers) on the
	 * first call that needs them, through one global JNIEnv that each caller overwrites: when two
	 * threads make that first call at once (the app decodes a file on the main thread and on an
	 * AsyncTask's), the lookup runs on the other thread's JNIEnv and the process aborts ("Class not
	 * found: java/nio/FloatBuffer", exit 134). A file descriptor's decode here, on the main thread
	 * before the app's threads run, makes that first call alone.
	 */
	private static void nativeConstantsOnMainThread() {
		try (java.io.FileInputStream none = new java.io.FileInputStream("/dev/null")) {
			android.graphics.BitmapFactory.decodeFileDescriptor(none.getFD());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Draws a window at the clock's time, as the device's ViewRootImpl does (it sets the drawing
	 * time from the frame's): view animations then move on with the clock and end, and a removed
	 * fragment's view (a disappearing child while its exit animation runs) leaves its container.
	 */
	private static void draw(View decor, Bitmap bitmap) {
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
		}
		decor.draw(new Canvas(bitmap));
	}

	private static class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
		public void onActivityResumed(Activity activity) { resumed.add(activity); }
		public void onActivityPaused(Activity activity) { resumed.remove(activity); }
		public void onActivityCreated(Activity activity, android.os.Bundle state) { }
		public void onActivityStarted(Activity activity) { }
		public void onActivityStopped(Activity activity) { }
		public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
		public void onActivityDestroyed(Activity activity) { }
	}

	public static List<String> visibleTexts(Activity activity) {
		idle(1); // the next frame lays out what was just shown
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The shown view of that class, or null. */
	public static <T> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown in a dialog's window. */
	public static List<String> visibleTexts(android.app.Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The shown view with that text, or null. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown entry with that text (or the clickable view holding it), as a person would. */
	public static void tap(Activity activity, String text) {
		View target = find(activity, text);
		assertNotNull("nothing shown is titled " + text, target);
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent.getParent();
				int position = list.getPositionForView(parent);
				list.performItemClick(parent, position, list.getItemIdAtPosition(position));
				idle(50);
				return;
			}
			target = parent;
		}
		target.performClick();
		idle(50);
	}

	/** Scrolls the list that shows the entry with that text to its end, as a person would. */
	public static void scrollToEnd(Activity activity, String text) {
		scrollTo(activity, text, -1);
	}

	/** Scrolls the list that shows the entry with that text to a row (-1: the last), as a person would. */
	public static void scrollTo(Activity activity, String text, int row) {
		View view = find(activity, text);
		while (!(view instanceof android.widget.AbsListView)) {
			view = (View) view.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) view;
		list.setSelection(row < 0 ? list.getCount() - 1 : row);
		idle(5);
	}

	public static void print(String screen, List<String> texts) {
		System.out.println("== " + screen + " ==");
		for (String text : texts) {
			System.out.println(text);
		}
	}

	public static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		draw(decor, bitmap);
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getPath());
	}

	/**
	 * Runs the IntentServices that the app started (e.g. the theme download after a settings
	 * load) to their end, as a device would: onHandleIntent on the service's own worker thread.
	 */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> clazz;
			try {
				clazz = Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			if (!android.app.IntentService.class.isAssignableFrom(clazz)) {
				continue;
			}
			@SuppressWarnings("unchecked")
			org.robolectric.android.controller.ServiceController<? extends Service> controller =
					Robolectric.buildService((Class<? extends Service>) clazz, intent).create().startCommand(0, 1);
			for (int i = 0; i < 500 && shadowOf(controller.get()).getStopSelfId() != 1; i++) {
				idle(1);
			}
			controller.destroy();
			idle(5);
		}
	}

	/**
	 * Puts a finger on the shown entry with that text and drags it down by the given dp, as a
	 * person pulls a list to refresh it; the events go through the window like a real touch.
	 */
	public static void pullDown(Activity activity, String text, int dp) {
		View target = find(activity, text);
		assertNotNull("nothing shown is titled " + text, target);
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		float distance = dp * activity.getResources().getDisplayMetrics().density;
		View decor = activity.getWindow().getDecorView();
		long down = android.os.SystemClock.uptimeMillis();
		touch(decor, down, android.view.MotionEvent.ACTION_DOWN, x, y);
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			touch(decor, down, android.view.MotionEvent.ACTION_MOVE, x, y + distance * i / steps);
		}
		touch(decor, down, android.view.MotionEvent.ACTION_UP, x, y + distance);
		idle(50);
	}

	private static void touch(View decor, long down, int action, float x, float y) {
		android.view.MotionEvent event = android.view.MotionEvent.obtain(down,
				android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		decor.dispatchTouchEvent(event);
		event.recycle();
		idle(1);
	}
}
