/*
 * Serves map tiles from one zip archive in the osmdroid folder on external storage, and can build
 * such an archive from a directory of cached tile files. On construction and on each media mount
 * or unmount, findArchiveFiles copies the bundled asset archive to storage when the file is
 * missing or the app's version code differs from the one saved in shared preferences, then opens
 * it as mZipFile. Loader threads call getInputStream for each tile, which looks up the tile's
 * relative filename as a zip entry, and the tile source decodes that stream into a drawable.
 * createCacheArchiveFile walks a tile directory recursively and stores each file under its path
 * relative to that directory.
 */
package org.osmdroid.tileprovider.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.location.PelmeNoTileFactory;
import com.dalnetix.pelmeno.android.location.PelmeNoTileSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * This class is responsible for retrieving tiles from .zip files.
 */
public class PelmeNoMapTileFileArchiveProvider extends MapTileFileStorageProviderBase {
	private static final String TAG = "PelmeNoMapTileFileArchiveProvider";

	private final ArrayList<IArchiveFile> mArchiveFiles = new ArrayList<IArchiveFile>();
	private ITileSource mTileSource;

	public PelmeNoMapTileFileArchiveProvider(final IRegisterReceiver pRegisterReceiver,
			final ITileSource pTileSource) {
		super(pRegisterReceiver, NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		Log.d(TAG, "GMap PelmeNoMapTileFileArchiveProvider(), pTileSource=" + pTileSource.getClass().getName());
		mTileSource = pTileSource;
		// Must run after mTileSource is assigned, because findArchiveFiles builds the archive path
		// from mTileSource.name().
		findArchiveFiles();
	}

	/**
	 * The package name serves as the base name for both the bundled asset and the archive that
	 * hasArchiveFile checks for.
	 */
	public static String name() {
		return MainApp.PACKAGE_NAME;
	}

	/**
	 * Returns true when the archive file exists under OSMDROID_PATH; otherwise it opens the asset
	 * osmdroid/<name>.zip only to test that it is there. A missing asset throws
	 * FileNotFoundException and yields false.
	 */
	public static boolean hasArchiveFile() {
		boolean bResult = true;
		Log.d(TAG, "GMap hasArchiveFile(): name=" + name()+".zip");
		File archiveFile = new File(OSMDROID_PATH, name() + ".zip");
		if (archiveFile.exists()) {
			Log.d(TAG, "GMap hasArchiveFile(): exists");
		} else {
			try {
				InputStream is = null;
				is = MainApp.getContext().getAssets().open("osmdroid/"+name() + ".zip");
				if (is == null) {
					Log.d(TAG, "GMap hasArchiveFile(): null gpsmap.zip asset");
					bResult = false;
				} else {
					StreamUtils.closeStream(is);
				}

			} catch (FileNotFoundException ex) {
				Log.d(TAG, "GMap FileNotFoundException");
				ex.printStackTrace();
				bResult = false;
			} catch (IOException ex) {
				Log.d(TAG, "GMap IOException");
				ex.printStackTrace();
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * Writes an archive only when hasArchiveFile is false, that is, when neither the storage file
	 * nor the bundled asset exists. An IOException is logged and not rethrown.
	 */
	public static void createCacheArchiveFile(PelmeNoTileSource pTileSource) {
		ITileSource archiveTileSource = PelmeNoTileFactory.getArchiveFileTileSource(pTileSource);
		if (!hasArchiveFile()) {
			File archiveFile = new File(OSMDROID_PATH, name() + ".zip");
			String sourceDir = OSMDROID_PATH + "/tiles/" + pTileSource.name();
			try {
				FileOutputStream fout = new FileOutputStream(archiveFile);
				ZipOutputStream zout = new ZipOutputStream(fout);
				File fileSource = new File(sourceDir);
				addDirectory(zout, fileSource, sourceDir, archiveTileSource.name());
				zout.close();
				Log.d(TAG, "GMap Zip file has been created!");
			} catch (IOException ioe) {
				Log.e(TAG, "GMap IOException", ioe);
			}
		}
	}
	/**
	 * Recurses into subdirectories while passing the same root sourceDir, so entry names keep the
	 * full subdirectory structure. Example: root /x/tiles/S and file /x/tiles/S/5/10/12.png.tile
	 * give the relative path 5/10/12.png.tile. After every ".tile" is removed, the entry becomes
	 * name/5/10/12.png.
	 */
	private static void addDirectory(ZipOutputStream zout,File fileSource,
									String sourceDir, String name)
	{
		File[] files=fileSource.listFiles();
		Log.d(TAG, "GMap Adding directory "+fileSource.getName());
		// listFiles() returns null when the directory is missing or unreadable
		if (files == null)
		{
			return;
		}
		for(int i=0; i < files.length; i++)
		{
			if(files[i].isDirectory())
			{
				addDirectory(zout, files[i],sourceDir,name);
				continue;
			}
		    try
		    {
		    	Log.d(TAG, "Adding file "+files[i].getName());
		      byte[] buffer = new byte[1024];
		      FileInputStream fin=new FileInputStream(files[i]);
		       URI base = new File(sourceDir).toURI();
		       URI abso = files[i].toURI();
		       String relativepath = base.relativize(abso).getPath();
		       String zipentry = relativepath.replace(".tile", "");
		       zout.putNextEntry(new ZipEntry(name + "/" + zipentry));
		      int length;

		      // read returns -1 at end of file, which ends the copy loop.
		      while((length = fin.read(buffer)) > 0)
		      {
		        zout.write(buffer, 0, length);
		      }
		      zout.closeEntry();
		      fin.close();

		    }
		    catch(IOException ioe)
		    {
		       // A failure on one file is only printed, and the loop goes on with the next file.
		       System.out.println("IOException :" + ioe);
		    }

		   }
		}

	/**
	 * Returns 0 when the package lookup fails, which matches the default stored preference value.
	 */
	private int getVersion() {
		int iVersionCode = 0;
		try {
			iVersionCode = MainApp.getContext().getPackageManager().getPackageInfo(
					MainApp.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }

		return iVersionCode;
	}

	/**
	 * The open archive that tile lookups read from. While it is null, every lookup returns null.
	 */
	ZipFile mZipFile;

	private void findArchiveFiles() {
		Log.d(TAG, "GMap findArchiveFiles()");
		mArchiveFiles.clear();
		// Returns early without touching mZipFile, so an archive opened earlier stays in use.
		if (!getSdCardAvailable()) {
			Log.d(TAG, "GMap SdCard not available");
			return;
		}
		File direct = new File(Environment.getExternalStorageDirectory() + "/osmdroid");

		if(!direct.exists()) {
			if(direct.mkdir()){
				Log.d(TAG, "GMap Osmdroid folder osmdroid in sdcard has created " + direct.getPath());
			}
		}

		File archiveFile = new File(OSMDROID_PATH, mTileSource.name() + ".zip");

		SharedPreferences settings = MainApp.getContext().getSharedPreferences("maps", Context.MODE_PRIVATE);
		// The int version code is widened to long for comparison. With no saved value, 0 is used.
		long lastVersionCode = settings.getLong("last_versionCode", 0);
		long curVersion = getVersion();

		// a new app version brings a new bundled archive, so drop the old copy
		if(curVersion != lastVersionCode && archiveFile.exists()) {
			archiveFile.delete();
		}

		// The version is saved before the copy. If the copy fails, the file is deleted, so the
		// next call finds it missing and tries the copy again.
		if(!archiveFile.exists()) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("last_versionCode", curVersion);  //  set current version
			editor.commit();
			AssetManager assetManager = MainApp.getContext().getAssets();

			InputStream is = null;
			OutputStream out = null;
			try {
				is = assetManager.open("osmdroid/"+name() + ".zip");

				if (is != null) {
					out = new BufferedOutputStream(new FileOutputStream(archiveFile));
					StreamUtils.copy(new BufferedInputStream(is), out);
				}
			} catch (Exception ex) {
				Log.e(TAG, "GMap Exception", ex);
				// Removes a partly written copy so that a truncated archive is not opened later.
				archiveFile.delete();
				return;
			} finally {
				// close the streams
				try {
					if (is != null) is.close();
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// The old handle is cleared and closed before the new one is opened. If opening fails,
			// mZipFile stays null rather than pointing at a closed file.
			ZipFile oldZipFile = mZipFile;
			mZipFile = null;
			if (oldZipFile != null) {
				try {
					oldZipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mZipFile = new ZipFile(archiveFile);
			Log.d(TAG, "GMap create mzipFile from " + OSMDROID_PATH +
					"/" + mTileSource.name() + ".zip");
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Given a MapTile, return an InputStream with the associated tile data.
	 * @param aTileSource the ITileSource
	 * @param pTile the MapTile
	 * @return an InputStream
	 */
	public InputStream getInputStream(final ITileSource aTileSource, final MapTile pTile) {
		// Returns null when no archive is open, the entry is absent or reading fails. The caller
		// owns any returned stream and must close it.
		InputStream tileIn = null;
		if(mZipFile != null) {
			String path = aTileSource.getTileRelativeFilenameString(pTile);
			try {
				Log.d(TAG, "GMap find " + path + " in zipFile " + mZipFile.getName());
				ZipEntry entry = mZipFile.getEntry(path);
				if (entry != null) {
					Log.d(TAG, "GMap found:"+path);
					tileIn = mZipFile.getInputStream(entry);
				}else {
					Log.d(TAG, "GMap Not found:"+path);
				}
			} catch (IOException ioe) {
				Log.e(TAG, "GMap  Error getting zip stream: " + pTile, ioe);
			}
		}
		return tileIn;
	}

	/**
	 * Synchronized so loader threads do not read mZipFile while findArchiveFiles is replacing it
	 * through another synchronized path.
	 */
	private synchronized InputStream getInputStream(final MapTile pTile) {
		InputStream tileIn;
		tileIn = getInputStream(mTileSource, pTile);

		Log.d(TAG, "GMap  mTileSource="+mTileSource.getClass().getName());
		Log.d(TAG, "GMap attempting to find tile in archive file: " + "tile=" + pTile);

		if (tileIn != null) {
			Log.d(TAG, "GMap Found tile " + pTile);
			return tileIn;
		}
		return null;
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	protected String getName() {
		return "File Archive Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "filearchive";
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader();
	}

	@Override
	public int getMinimumZoomLevel() {
		// Without a tile source, the minimum is MAX_VALUE and the maximum is MIN_VALUE, so no zoom
		// level falls in range.
		return mTileSource != null ? mTileSource.getMinimumZoomLevel() : Integer.MAX_VALUE;
	}

	@Override
	public int getMaximumZoomLevel() {
		return mTileSource != null ? mTileSource.getMaximumZoomLevel() : Integer.MIN_VALUE;
	}

	@Override
	public void setTileSource(ITileSource aTileSource) {
		// The argument is ignored; the source set in the constructor stays in use.
		return;
	}

	@Override
	protected void onMediaMounted() {
		// A storage change triggers a rescan, which reopens the archive or leaves the current one
		// in place.
		findArchiveFiles();
	}

	@Override
	protected void onMediaUnmounted() {
		findArchiveFiles();
	}

	/**
	 * Runs on the provider's filesystem worker threads and handles one request per call.
	 */
	private class TileLoader extends MapTileModuleProviderBase.TileLoader {

		@Override
		public Drawable loadTile(MapTileRequestState pState) {

			if (mTileSource == null) {
				return null;
			}

			final MapTile pTile = pState.getMapTile();

			// if there's no sdcard then don't do anything
			if (!getSdCardAvailable()) {
				Log.d(TAG, "GMap No sdcard - do nothing for tile: " +pTile);
				return null;
			}
			// Check the tile source to see if its file is available and if so, then render the
			// drawable and return the tile

			InputStream inputStream = null;

			Drawable drawable = null;

			// Any Throwable during lookup or decoding is logged and yields a null drawable. The
			// finally block closes the stream in every case.
			try {
				inputStream = getInputStream(pTile);
				if (inputStream != null) {
					Log.d(TAG, "UGMap se tile from archive: " + pTile);
					drawable = mTileSource.getDrawable(inputStream);
				} else {
					return null;
				}
			} catch (final Throwable e) {
				Log.e(TAG, "GMap Error loading tile", e);
			} finally {
				if (inputStream != null) {
					StreamUtils.closeStream(inputStream);
				}
			}

			return drawable;
		}
	}

}
