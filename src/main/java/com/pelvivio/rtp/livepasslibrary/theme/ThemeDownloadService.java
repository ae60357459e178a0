/*
 * Runs on the IntentService worker thread to make sure the current non-default theme is on disk.
 * onHandleIntent asks ThemeManager for the theme name and the zip location. If the zip is already
 * there but not extracted, it extracts it; if the zip is missing, it builds a download URL from
 * the app settings, and downloadTheme saves the zip and then extracts it. Extraction writes
 * entries under the temp theme directory, and copyDirectory then copies that whole tree into the
 * theme root, where ThemeManager looks for assets. A failed download or extraction deletes the
 * zip, so a later run downloads it again.
 */
package com.pelvivio.rtp.livepasslibrary.theme;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.PelmeNoPlistUrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The service class for downloading theme zip file from specific url
 * 
 */
public class ThemeDownloadService extends IntentService {

    private static final String TAG = "ThemeDownloadService";

    /**
     * The name passed to the superclass names the worker thread.
     */
    public ThemeDownloadService() {
        super("ThemeDownloadService");
    }

    /**
     * Runs once for each start intent, and the intent itself is not read. A null zip path means
     * the default theme, which needs no files, so nothing is done.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	String currentTheme = ThemeManager.defaultManager().getCurrentThemeName();
        Log.d(TAG, "ThemeDownloadService startup " + currentTheme);
        File themeFile = ThemeManager.defaultManager().currentThemeZipPath(getApplicationContext());
        if (themeFile != null) {
            Log.d(TAG, "ThemeDownloadService theme exists at " + themeFile);
            if (themeFile.exists()) {
            	// Check if theme zip file extracted
            	if (!ThemeManager.defaultManager().isCurrentThemeExists()) {
                    Log.d(TAG, "ThemeDownloadService unzip file");
            		try {
            			unzipThemeFiles(themeFile);
            		} catch (Exception e) {
                        Log.e(TAG, "ThemeDownloadService UnzipException", e);
                        // Deleting a zip that failed to extract sends the next run down the
                        // download branch instead of retrying the same file.
                        themeFile.delete();
            		}
            	} else {
                    Log.d(TAG, "ThemeDownloadService theme files exists");
            	}            	
            } else {
                Log.d(TAG, "ThemeDownloadService download theme zip file");
                // Download theme file
                ApplicationSettings settings = PelmeNoCache.sharedCache().getAppSettings();
                PelmeNoPlistUrl url = settings.getPelmeNoPlistUrl();
        		// Without a configured URL no download happens and the zip stays missing.
        		if (url != null) {
        	        String themeZipUrl = url.getUrlBaseOnEnvironment();
        			// Keeps everything up to and including the last slash: a base of
        			// a/b/list.plist becomes a/b/, and theme blue then gives
        			// a/b/Themes/iblue-3.5.zip. With no slash, lastIndexOf is -1 and the prefix is
        			// empty.
        			themeZipUrl = themeZipUrl.substring(0, themeZipUrl.lastIndexOf("/") + 1);
        			themeZipUrl += "Themes/i" + currentTheme +"-3.5.zip";
                    Log.d(TAG, "ThemeDownloadService start download theme from " + themeZipUrl);
        			downloadTheme(currentTheme, themeZipUrl, themeFile);
        		}
            }    
        
            stopSelf();
            Log.d(TAG, "ThemeDownloadService finished, Stopped");
        }
    }

    /**
     * Streams the response body into file in 1 KB chunks, then extracts it with unzipThemeFiles,
     * all inside one try block. Any exception from connecting, writing or extracting is logged and
     * the zip is deleted, so isCurrentThemeZipExists reports it missing again.
     */
    private void downloadTheme(String theme, String url, File file) {
        int count;
        Log.d(TAG, "ThemeDownloadService downloadTheme(" + theme + ")");
        InputStream input = null;
        OutputStream output = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();

            conn.connect();

            input = new BufferedInputStream(conn.getInputStream());
            byte data[] = new byte[1024];

            output = new FileOutputStream(file);

            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            unzipThemeFiles(file);
        	
        } catch (Exception e) {
            Log.e(TAG, "ThemeDownloadService Exception", e);
            // The output is closed before the file is deleted; closeQuietly in the finally block
            // is then called on the already-closed stream.
            closeQuietly(output);
            file.delete();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Closes c if it is non-null and logs an IOException instead of throwing it, so cleanup in a
     * finally block cannot replace an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "ThemeDownloadService close failed", e);
            }
        }
    }
    
    /**
     * Extracts every entry under currentThemeTempPath plus the theme name, then copies the whole
     * temp tree into currentThemePath, so theme blue ends up under themeroot/blue/. Exceptions
     * reach the caller, which deletes the zip.
     */
    private void unzipThemeFiles(File themeZipFile) throws Exception {
        Log.d(TAG, "ThemeDownloadService unzip file" + themeZipFile);
        FileInputStream fin = new FileInputStream(themeZipFile);
        ZipInputStream zin = new ZipInputStream(fin);
        try {
        ZipEntry ze = null;
        String location = ThemeManager.defaultManager().currentThemeTempPath() + ThemeManager.defaultManager().getCurrentThemeName() + "/";
        // The trailing separator makes the prefix test match only paths inside the directory, not
        // a sibling such as blue2 when the theme is blue.
        String locationCanonical = new File(location).getCanonicalPath() + File.separator;
        while ((ze = zin.getNextEntry()) != null) {
            Log.v(TAG, "ThemeDownloadService Unzipping " + ze.getName());

            // Skip entries that would resolve outside the extraction directory
            File entryFile = new File(location + ze.getName());
            // Canonical paths resolve .. segments, so an entry named ../x lands outside the
            // directory and is skipped.
            if (!entryFile.getCanonicalPath().startsWith(locationCanonical)) {
                Log.w(TAG, "ThemeDownloadService skip entry outside theme directory " + ze.getName());
                continue;
            }

            if (ze.isDirectory()) {
                // _dirChecker rebuilds the same location from ThemeManager, so the directory it
                // creates matches entryFile.
                _dirChecker(ze.getName());
            } else {
                Log.d(TAG, "ThemeDownloadService  original name: " + ze.getName());
                int size;
                byte[] buffer = new byte[2048];
                // A file entry may come without an earlier directory entry, so its parent
                // directories are created here.
                entryFile.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(location + ze.getName());
                try {
                BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);

                // zin.read returns -1 at the end of the current entry, not of the archive, so each
                // file gets only its own bytes.
                while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, size);
                }
                     
                bos.flush();
                bos.close();
                fout.flush();
                } finally {
                    fout.close();
                }
            }
        zin.closeEntry();
        }
        } finally {
            zin.close();
        }
		// Reached only after every entry was extracted; an exception above skips the copy and
		// leaves the theme root untouched by this call.
		File oldsPath = new File(ThemeManager.defaultManager().currentThemeTempPath());
		File newsPath = new File(ThemeManager.defaultManager().currentThemePath());
		copyDirectory(oldsPath, newsPath);
        Log.d(TAG, "ThemeDownloadService Unzip finished");
    }
    /**
     * Creates the directory for a directory entry, including missing parents; an existing
     * directory is left as it is.
     */
    private void _dirChecker(String dir) {
        String location = ThemeManager.defaultManager().currentThemeTempPath() + ThemeManager.defaultManager().getCurrentThemeName() + "/";

    	File f = new File(location + dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
    /**
     * Recursively copies a file or a directory tree. Files with the same name are overwritten,
     * target files missing from the source are kept, and the source is not removed. mkdir creates
     * only one level, so the top target's parent must already exist; the recursion creates each
     * nested directory before its contents.
     */
    public  void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The input is closed quietly, but a failure while closing the output is still
                // thrown to the caller.
                closeQuietly(in);
                if (out != null) {
                    out.close();
                }
            }
        }
    }

}
