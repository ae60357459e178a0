package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.activity.SplashActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;

import stubs.server.ResortServer;

/**
 * The start, run under Robolectric as a person would: the launcher, then the home screen with its
 * tiles and menu. Prints the visible texts and saves target/screens/home.png; with
 * -Dtitle=&lt;menu entry or tile title&gt; it taps that entry and prints and saves that screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** The port that the bundled settings name for the resort's servers. */
	static final int PORT = 8080;
	private static ResortServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ResortServer(new File("stubs/server/data")).start(PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launcherOpensHomeWithTilesAndMenu() throws Exception {
		Activity home = start();
		List<String> texts = visibleTexts(home.getWindow().getDecorView());
		print("home", texts);
		save(home, "home");
		// a tile and the fixed menu entries of the bundled settings
		assertTrue(texts.toString(), texts.contains("Trail Map"));
		assertTrue(texts.toString(), texts.contains("Settings"));
		assertTrue(texts.toString(), texts.contains("Help"));

		String title = System.getProperty("title");
		if (title != null && title.length() > 0) {
			View target = find(home.getWindow().getDecorView(), title);
			assertNotNull("no entry titled " + title, target);
			while (target != null && !target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			target.performClick();
			idle(50);
			Activity shown = next(home);
			print(title, visibleTexts(shown.getWindow().getDecorView()));
			save(shown, title.replaceAll("\\W+", "_"));
		}
	}

	/** Launches the launcher activity and follows it to the home screen. */
	static Activity start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			idle(1);
			intent = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash never moved on", intent);
		assertTrue(splash.isFinishing());
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup().get();
		idle(50);
		return home;
	}

	/** An activity that the current one started, else the current one. */
	static Activity next(Activity current) {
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

	static void idle(int rounds) {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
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

	static View find(View view, String text) {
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

	static void print(String screen, List<String> texts) {
		System.out.println("== " + screen + " ==");
		for (String text : texts) {
			System.out.println(text);
		}
	}

	static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + new File(dir, name + ".png").getPath());
	}
}
