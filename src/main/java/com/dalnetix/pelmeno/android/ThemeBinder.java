/*
 * Sets view backgrounds from image files stored under the app's private Themes directory. The
 * constructor checks that the active theme's folder exists. When it does not, and ThemeService is
 * not among the running services, it starts that service without waiting for it. applyTheme reads
 * a string-array resource of view-to-image entries, finds each view in the activity and loads its
 * image file, preferring a language-specific drawable folder. The active theme name is read from
 * the general settings on each call.
 */
package com.dalnetix.pelmeno.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.dalnetix.pelmeno.android.service.ThemeService;
import com.dalnetix.pelmeno.android.util.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ThemeBinder {

	private static final String TAG = "ThemeBinder";
	private static final String THEMES_DIR = "Themes";
	private static final String DRAWABLE_FOLDER = "drawable";

	Activity activity;
	static boolean isLoading = false;

	public ThemeBinder(Activity activity) {
		this.activity = activity;

		File themesDir = activity.getDir(THEMES_DIR, Context.MODE_PRIVATE);
		String themeName = PelmeNo.getInstance().getGeneralSettings().getThemes().getActiveTheme();
		if (themeName != null) {
			File themeFolder = new File(themesDir, themeName);
			if (!themeFolder.exists() && !isMyServiceRunning(activity)) {
				Log.w(TAG, "Theme directory does not exist");
				Intent msgIntent = new Intent(activity.getApplicationContext(), ThemeService.class);
				activity.getApplicationContext().startService(msgIntent);
			}
		}
	}

	private boolean isMyServiceRunning(Activity context) {
		boolean rval = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			// Integer.MAX_VALUE asks for every running service; the match is on the fully
			// qualified class name.
			List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
				Log.d(TAG, "Running Service:" + serviceInfo.service.getClassName());
				if (ThemeService.class.getName().equals(serviceInfo.service.getClassName())) {
					rval = true;
					break;
				}
			}
		}
		return rval;
	}

	/**
	 * @param themeMapId Resource Id referencing a theme map
	 */
	public void applyTheme(int themeMapId) {
		Log.w(TAG, "applyTheme: " + themeMapId);
		String themeName = PelmeNo.getInstance().getGeneralSettings().getThemes().getActiveTheme();

		Log.w(TAG, "applyTheme: themeName=" + themeName);
		if (themeName != null) {
			try {
				// An IOException, such as a missing theme folder, stops binding at that entry;
				// views bound earlier keep their new backgrounds.
				bindThemeBackgroundImages(themeName, themeMapId);
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			}
		}
	}

	/**
	 * Takes the drawables named in the theme map from the theme's folder and assigns them as backgrounds of the
	 * mapped UI components
	 * 
	 * @throws IOException Throws an IOException on error
	 */
	private void bindThemeBackgroundImages(String themeName, int themeMapId) throws IOException {
		Resources res = MainApp.context.getResources();
		String[] themeImages = res.getStringArray(themeMapId);
		for (String themeImage : themeImages) {
			// An entry is "viewIdName:file" or "viewIdName,file"; e.g. "header:bg.png" gives view
			// id name header and file bg.png.
			String[] namevalue = themeImage.split("[,:]");
			// getIdentifier returns 0 for an unknown name, so such entries are skipped.
			int id = res.getIdentifier(namevalue[0], "id", MainApp.PACKAGE_NAME);
			if (id > 0) {
				View v = activity.findViewById(id);
				// A mapped view absent from this layout is skipped; remaining entries are still bound.
				if (v == null) {
					continue;
				}
				Drawable drawable = getDrawableFromTheme(themeName, namevalue[1]);
				if (drawable != null) {
					v.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	private Drawable getDrawableFromTheme(String archiveName, String resource) throws IOException {
		Drawable drawable = null;
		File themesDir = activity.getDir(THEMES_DIR, Context.MODE_PRIVATE);
		File themeFolder = new File(themesDir, archiveName);
		// A missing folder throws rather than returning null, which aborts the remaining entries
		// in applyTheme.
		if (!themeFolder.exists()) {
			Log.w(TAG, "Theme directory does not exist");
			throw new IOException("Theme directory does not exist");
		} else {
			String lang = MainApp.context.getCurrentLanguage();

			// E.g. language en and resource bg.png tries drawable-en/bg.png, then drawable/bg.png;
			// if neither exists, null is returned and the view keeps its background.
			File newFile = new File(themeFolder, DRAWABLE_FOLDER + "-" + lang + "/" + resource);
			if (!newFile.exists()) {
				newFile = new File(themeFolder, DRAWABLE_FOLDER + "/" + resource);
			}

			if (!newFile.exists()) {
				Log.w(TAG, "Theme image does not exist: " + newFile.getAbsolutePath());
			} else {
				drawable = ImageLoader.fetchImageFromStream(activity, new FileInputStream(newFile));
				Log.w(TAG, "Found image: " + newFile.getAbsolutePath() + " , drawable=" + drawable);
			}
		}
		return drawable;
	}

}
