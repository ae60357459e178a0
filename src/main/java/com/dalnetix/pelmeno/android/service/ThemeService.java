package com.dalnetix.pelmeno.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalnetix.pelmeno.android.PelmeNo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * This service downloads the active theme and removes any other themes.
 */
public class ThemeService extends IntentService {

  /** The tag to use for logging. */
  private static final String TAG = "ThemeService";

  /**
	 * Creates ThemeService.
	 */
  public ThemeService() {
    super("ThemeService");
  }

  private static final String THEMES_DIR = "Themes";
  private static final String ANDROID_ZIP_PREFIX = "a";

  /**
   * Runs on the IntentService worker thread, so blocking network and file work is allowed here.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {

    // get theme name to load
    final String themeName = PelmeNo.getInstance().getGeneralSettings().getThemes().getActiveTheme();

    try {
      final URL plistUrl = new URL(PelmeNo.getInstance().getGeneralSettings().getPelmeNoPlistURL());
      // Resolves to the directory holding the plist, e.g. ".../cfg/app.plist" gives ".../cfg/", so
      // theme "Dark" loads from ".../cfg/Themes/aDark.zip".
      final URL themeUrl = new URL(plistUrl, "./");
      // A null theme name is concatenated as the text "null".
      final String finalUrl = themeUrl.toExternalForm() + THEMES_DIR + "/" + ANDROID_ZIP_PREFIX + themeName + ".zip";
      // loadStream catches its own failures, so only URL building errors reach the catch blocks
      // below.
      loadStream(finalUrl, themeName);
    } catch (final ClientProtocolException e) {
      Log.e(TAG, "ClientProtocolException", e);
      e.printStackTrace();
    } catch (final IOException e) {
      Log.e(TAG, "IOException", e);
      e.printStackTrace();
    }
  }

  /**
   * Downloads the theme specified by themeName and removes any other themes.
   * 
   * @param url The theme download url.
   * @param themeName The theme name.
   */
  public void loadStream(final String url, final String themeName) throws ClientProtocolException, IOException {
    Log.w(TAG, "loadStream: url=" + url + " themeName=" + themeName);

    InputStream is = null;
    try {
      final URL mUrl = new URL(url);
      final URLConnection conn = mUrl.openConnection();
      // Connect and read each give up after 10 seconds.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDefaultUseCaches(true);
      conn.setUseCaches(true);
      is = new FlushedInputStream(conn.getInputStream());
      if (is != null) {
        // Extraction goes into "<name>_tmp_" first, and the rename follows it.
        extractStream(setupArchiveDir(themeName), is);
        fixThemeDir(themeName);
        // Must come after fixThemeDir: only a directory named exactly as the active theme
        // survives, so the unrenamed temp directory would be deleted.
        removeOtherThemes();
      }
    } catch (final Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Exception", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Renames the temporary directory by removing "_tmp_".
   * 
   * @param archiveName The name of the directory to change.
   */
  private void fixThemeDir(final String archiveName) {
    Log.w(TAG, "fixThemeDir: " + archiveName);

    // getDir creates the Themes directory if it is absent.
    final File themesDir = getDir(THEMES_DIR, Context.MODE_PRIVATE);
    final File f = new File(themesDir, archiveName + "_tmp_");
    final File newPath = new File(themesDir, archiveName);
    if (newPath.exists()) {
      deleteRecursive(newPath);
    }
    if (!f.renameTo(newPath)) {
      Log.w(TAG, "Could not rename directory: " + f.getAbsolutePath());
    }
  }

  /**
   * Checks the temporary theme directory exists and creates it if necessary.
   * 
   * @param archiveName The directory to create.
   * @return The temporary theme directory.
   */
  private File setupArchiveDir(final String archiveName) {
    final File themesDir = getDir(THEMES_DIR, Context.MODE_PRIVATE);

    final File f = new File(themesDir, archiveName + "_tmp_");
    if (!f.isDirectory() && !f.mkdirs()) {
      Log.w(TAG, "Could not create directory: " + f.getAbsolutePath());
    }
    return f;
  }

  /**
   * Create directories for all parents of dir if they do not exist.
   * 
   * @param baseDir The directory dir is relative to.
   * @param dir The dir to create, or a file within a dir to create.
   * @param isDirectory If true then dir is created, otherwise the parent of dir is created.
   */
  private void dirChecker(final File baseDir, final String dir, final boolean isDirectory) {
    File f = new File(baseDir, dir);
    if (!isDirectory) {
      f = f.getParentFile();
    }
    if (f != null && !f.isDirectory() && !f.mkdirs()) {
      Log.w(TAG, "Could not create directory: " + f.getAbsolutePath());
    }
  }

  /**
   * Extracts the Archive to the file system.
   * 
   * @param baseFileDir The base directory.
   * @param in The archive stream to unzip.
   * @throws FileNotFoundException If an extracted file could not be created.
   * @throws IOException If there was a problem extracting and writing the file.
   */
  private void extractStream(final File baseFileDir, final InputStream in) throws FileNotFoundException, IOException {
    Log.w(TAG, "extractStream");

    final int BUFFER_SIZE = 8096;

    final ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
    ZipEntry ze = zin.getNextEntry();
    Log.w(TAG, "ze=" + ze);

    byte[] buffer;
    int count;

    while (ze != null) {
      final String filename = ze.getName();

      Log.w(TAG, "extractStream: from zip:" + filename);

      // Resolved before any directory is created, so an entry pointing outside the base directory
      // fails before anything is written for it.
      final File newFile = resolveEntry(baseFileDir, filename);
      if (ze.isDirectory()) {
        dirChecker(baseFileDir, filename, true);
      } else {
        dirChecker(baseFileDir, filename, false);
        Log.w(TAG, "extractStream: writing:" + newFile.getAbsolutePath());
        final FileOutputStream fout = new FileOutputStream(newFile);

        try {
          buffer = new byte[BUFFER_SIZE];
          // Reads return -1 at the end of the current entry, not the whole archive.
          count = zin.read(buffer);
          while (count != -1) {
            fout.write(buffer, 0, count);
            count = zin.read(buffer);
          }

          zin.closeEntry();
        } finally {
          fout.close();
        }
      }

      ze = zin.getNextEntry();
      Log.w(TAG, "ze=" + ze);
    }
  }

  /**
   * Resolves an archive entry name against the base directory, ensuring it stays inside it.
   * 
   * @param baseDir The base directory.
   * @param name The archive entry name.
   * @return The file for the entry.
   * @throws IOException If the entry resolves to a location outside baseDir.
   */
  private static File resolveEntry(final File baseDir, final String name) throws IOException {
    final File f = new File(baseDir, name);
    final String basePath = baseDir.getCanonicalPath();
    final String path = f.getCanonicalPath();
    // Canonical paths collapse "..", so "../x" fails here. The separator suffix stops a sibling
    // such as "base2" from passing as inside "base".
    if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
      throw new IOException("Zip entry outside target directory: " + name);
    }
    return f;
  }

  /**
   * Recursively removes all themes not matching the active theme name.
   */
  private void removeOtherThemes() {
    final File themesDir = getDir(THEMES_DIR, Context.MODE_PRIVATE);
    Log.d(TAG, "theme dir path = " + themesDir.getAbsolutePath());
    Log.d(TAG, "checking if themeDir exists : " + themesDir.exists());
    if (themesDir.exists()) {
      final File[] listOfDirs = themesDir.listFiles();
      final String themeName = PelmeNo.getInstance().getGeneralSettings().getThemes().getActiveTheme();

      for (final File dir : listOfDirs) {
        Log.d(TAG, "checking if activeTheme=" + themeName + " equals dir name=" + dir.getName());
        // With no active theme, every entry is deleted.
        if ((themeName == null) || !themeName.equals(dir.getName())) {
          deleteRecursive(dir);
        }
      }
    }
  }

  /**
   * Deletes the specified file or directory, and all sub-directories.
   * 
   * @param fileOrDirectory The start of the directory to remove.
   */
  private static void deleteRecursive(final File fileOrDirectory) {
    // Children are deleted first, because File.delete cannot remove a non-empty directory.
    if (fileOrDirectory.isDirectory()) {
      for (final File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }

    Log.d(TAG, "deleting " + fileOrDirectory.getAbsolutePath());
    fileOrDirectory.delete();
  }

  /**
   * Input stream whose skip keeps skipping until n bytes are skipped or the end of the stream is reached.
   */
  static class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(final InputStream inputStream) {
      super(inputStream);
    }

    @Override
    public long skip(final long n) throws IOException {
      long totalBytesSkipped = 0L;
      while (totalBytesSkipped < n) {
        final long bytesSkipped = in.skip(n - totalBytesSkipped);
        // A zero skip does not mean end of stream, so one byte is read to tell the two apart.
        if (bytesSkipped == 0L) {
          final int b = read();
          if (b < 0) {
            break; // we reached EOF
          } else {
            totalBytesSkipped++; // we read one byte
          }
        }
        totalBytesSkipped += bytesSkipped;
      }
      Log.w(TAG, "totalBytesSkipped:" + totalBytesSkipped);
      return totalBytesSkipped;
    }
  }
}
