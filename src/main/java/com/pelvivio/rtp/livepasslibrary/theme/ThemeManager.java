/*
 * Keeps the persisted current theme name and maps it to file locations and image assets. A single
 * instance is created at class load and reached through defaultManager. The name is stored in a
 * MainApp preference and every getter re-reads it, so a theme set through updateCurrentThemeName
 * is seen by all later calls. The name default stands for the built-in theme with no zip and no
 * files: the existence checks treat it as present and the image getters return null for it. Any
 * other theme is kept as a zip in the app files directory and as extracted assets under
 * currentThemePath plus the name plus /en.lproj.
 */
package com.pelvivio.rtp.livepasslibrary.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.app.Theme;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThemeManager {
	private static final String TAG = "ThemeManager";
	
	private static final String PREFERENCE_KEY = "ThemeManager_CURRENT_THEME";
	
	private static ThemeManager mInstance;
	/**
	 * Checksum of the image last handled by getHomeViewBackground; together with mHomeBackground
	 * it forms a one-entry cache shared by all callers.
	 */
	private static String mHomeBackgroundMD5;
	private static Bitmap mHomeBackground;
	/**
	 * Overwritten by each getCurrentThemeName call, so it only mirrors the preference.
	 */
	private String currentThemeName;
	
	static {
		mInstance = new ThemeManager();		
	}

	public final static String THEME_DEFAULT = "default";
	
	public static ThemeManager defaultManager() {
		return mInstance;
	}
	
	/**
	 * A null theme resets to the default theme. The name is saved at once, so the download service
	 * and the image getters see it.
	 */
	public void updateCurrentThemeName(Theme activateTheme) {
		if (activateTheme == null) {
			currentThemeName = THEME_DEFAULT;
		} else {
			currentThemeName = activateTheme.getThemeName();
		}
		MainApp.getUniqueInstance().savePreference(PREFERENCE_KEY, currentThemeName);
	}
	
	public String getCurrentThemeName() {
		// Because the preference is read on every call, the field never holds a stale name; a
		// missing preference yields default.
		currentThemeName = MainApp.getUniqueInstance().getPreference(PREFERENCE_KEY);
		if (currentThemeName == null) {
			currentThemeName = THEME_DEFAULT;
		}
		return currentThemeName;
	}
	
	/**
	 * Returns null for the default theme, which the download service treats as nothing to fetch;
	 * otherwise, for example, theme blue maps to blue.zip in the app files directory.
	 */
	public File currentThemeZipPath(Context ctx) {
		File themeFile = null;
		if (getCurrentThemeName().equals(THEME_DEFAULT)) {
			themeFile = null;
		} else {
			themeFile = new File(ctx.getFilesDir(), getCurrentThemeName() + ".zip");
		}
		return themeFile;
	}
	
	/**
	 * True for the default theme even though no zip exists, so callers can skip any download for
	 * it.
	 */
	public boolean isCurrentThemeZipExists(Context ctx) {
		boolean isCurrentThemeZipExists = false;
		if (getCurrentThemeName().equals(THEME_DEFAULT)) {
			isCurrentThemeZipExists = true;
		} else {
			File themeZipFile = currentThemeZipPath(ctx);
	        Log.d(TAG, "Check if theme zip exists ? " + themeZipFile.exists());
	        isCurrentThemeZipExists = themeZipFile.exists();
		}
		return isCurrentThemeZipExists;
	}
	
	/**
	 * Both paths end with a slash so a theme name can be appended directly. Extraction writes to
	 * the temp path, and the download service's copy then places the result under the root path.
	 */
	public String currentThemeTempPath() {
		StringBuffer themeRootPath = new StringBuffer();
		themeRootPath.append(MainApp.getUniqueInstance().getThemePathShouldRemove()).append("/themetemp/");
		return themeRootPath.toString();
	}

	public String currentThemePath() {
		StringBuffer themeRootPath = new StringBuffer();
		themeRootPath.append(MainApp.getUniqueInstance().getThemePathShouldRemove()).append("/themeroot/");
		return themeRootPath.toString();
	}
	
	/**
	 * Only the en.lproj folder is checked, so a theme whose copy has already created that folder
	 * counts as present.
	 */
	public boolean isCurrentThemeExists() {
		boolean isCurrentThemeExists = false;
		if (getCurrentThemeName().equals(THEME_DEFAULT)) {
			isCurrentThemeExists = true;
		} else {
			StringBuffer themePath = new StringBuffer();
			themePath.append(currentThemePath()).append(getCurrentThemeName()).append("/en.lproj");
			File themeDirectory = new File(themePath.toString());
			Log.d(TAG, "Check if theme " + themePath + " exists ? " + themeDirectory.exists());
	        isCurrentThemeExists = themeDirectory.exists();
		}
		return isCurrentThemeExists;
	}
	
	public Bitmap getHomeViewBackground() {
		Bitmap background = null;

		Log.d(TAG, "Theme getHomeViewBackground " + getCurrentThemeName());
		if (!getCurrentThemeName().equals(THEME_DEFAULT)) {
			StringBuffer backgroundImage = new StringBuffer();
			backgroundImage.append(currentThemePath()).append(getCurrentThemeName()).append("/en.lproj/homeviewbackground832@2x.png");
			String md5 = ResourceUtils.getMD5Checksum(backgroundImage.toString());
			Log.d(TAG, "Theme Home view background md5: " + md5);
			
			// The cached bitmap is reused only when the file's checksum is non-empty and equals
			// the stored one. A changed file or another theme gives a new checksum and a fresh
			// decode sized to the screen.
			if (!"".equals(md5) && md5.equals(mHomeBackgroundMD5) && mHomeBackground != null) {				
				Log.d(TAG, "Theme Some background file, get cached bitmap");
				background = mHomeBackground;
			} else {
				// The checksum is stored before decoding. When the file is missing, the method
				// returns null and the cached bitmap is left as it was.
				mHomeBackgroundMD5 = md5;
				File img = new File(backgroundImage.toString());
		        Log.d(TAG, "Theme getHomeViewBackground " + backgroundImage.toString() + " exists ? " + img.exists());
		        
		        if (img.exists()) {
			        FileInputStream fis = null;
			        try {
			        	fis = new FileInputStream(img);
			        	
			        	
			            mHomeBackground = ResourceUtils.decodeSampledBitmapFromResourceMemOpt(
				                    fis, 
				                    MainApp.getUniqueInstance().getScreenWidth(),
				                    MainApp.getUniqueInstance().getScreenHeight());
			            
			            Log.d(TAG, "Theme home view background: " + mHomeBackground);
			        } catch (FileNotFoundException fnfe) {
			        	Log.e(TAG, "FileNotFoundException", fnfe);
			        } finally {
			        	if (fis != null) {
				        	try {
								fis.close();
							} catch (IOException e) {
								Log.e(TAG, "IOException", e);
							}
			        	}
			        }
			        background = mHomeBackground;
		        } 
			}			
		}
		
		
		return background;
	}
	
	/**
	 * Decodes the navigation bar image at full size on each call, with no caching. Returns null
	 * for the default theme, for a missing file, or for data BitmapFactory cannot decode.
	 */
	public Bitmap getNavigationBackground() {
		Bitmap icon = null;
		if (!getCurrentThemeName().equals(THEME_DEFAULT)) {
			StringBuffer backgroundImage = new StringBuffer();
			backgroundImage.append(currentThemePath()).append(getCurrentThemeName()).append("/en.lproj/navigationbar@2x.png");
			
	        File img = new File(backgroundImage.toString());
	        
	        if (img.exists()) {
		        FileInputStream fis = null;
		        try {
		        	fis = new FileInputStream(img);
		        	icon = BitmapFactory.decodeStream(fis);
		        } catch (FileNotFoundException fnfe) {
		        	Log.e(TAG, "FileNotFoundException", fnfe);
		        } finally {
		        	if (fis != null) {
			        	try {
							fis.close();
						} catch (IOException e) {
							Log.e(TAG, "IOException", e);
						}
		        	}
		        }
	        }
		}		
		return icon;
	}
	
	/**
	 * Works like getNavigationBackground, but for the header logo image.
	 */
	public Bitmap getCustomerLogo() {
		Bitmap icon = null;
		if (!getCurrentThemeName().equals(THEME_DEFAULT)) {
			StringBuffer customerLogoImage = new StringBuffer();
			customerLogoImage.append(currentThemePath()).append(getCurrentThemeName()).append("/en.lproj/headerlogo@2x.png");
			
	        File img = new File(customerLogoImage.toString());
	        
	        if (img.exists()) {
		        FileInputStream fis = null;
		        try {
		        	fis = new FileInputStream(img);
		        	icon = BitmapFactory.decodeStream(fis);
		        } catch (FileNotFoundException fnfe) {
		        	Log.e(TAG, "FileNotFoundException", fnfe);
		        } finally {
		        	if (fis != null) {
			        	try {
							fis.close();
						} catch (IOException e) {
							Log.e(TAG, "IOException", e);
						}
		        	}
		        }
	        }
		}		
		return icon;
	}
}
