/*
 * Saves a tile's bytes to a `.tile` file under TILE_PATH_BASE, with the path taken from the tile
 * source's relative filename. An existing file is left untouched and reported as success. Missing
 * parent folders are created on demand. The result is false only when the folder can't be made or
 * the write fails, and a failed write deletes the partial file.
 */
package org.osmdroid.tileprovider.modules;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.StreamUtils;

public class PelmeNoCacheTileWriter implements IFilesystemCache, OpenStreetMapTileProviderConstants {
	
	private static final String TAG = "PelmeNoCacheTileWriter";

	@Override
	public boolean saveFile(ITileSource pTileSource, MapTile pTile, InputStream pStream) {
		
		File pFile = new File(TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + ".tile");
		
		// The first write wins. The stream is not read, and the existing file is never replaced.
		if (pFile.exists()) {
			Log.d(TAG, "file exists. " + pFile);
			return true;
		}

		final File parent = pFile.getParentFile();
		if (!parent.exists()) {
			if (!createFolderAndCheckIfExists(parent)) {
				return false;
			}
		}

		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(pFile.getPath()), StreamUtils.IO_BUFFER_SIZE);
			StreamUtils.copy(pStream, outputStream);
		} catch (final IOException e) {
			// A partly written file is removed so a later save can write it again.
			pFile.delete();
			return false;
		} finally {
			if (outputStream != null) {
				StreamUtils.closeStream(outputStream);
			}
		}
		
		Log.d(TAG, "file: " + pFile + " size="+pFile.length());

		return true;
	}

	private boolean createFolderAndCheckIfExists(File pFile) {
		
		// mkdirs also returns false when the folder already exists, for example if another thread
		// created it first, so the exists check turns that case into success.
		if (pFile.mkdirs()) {
			return true;
		}
		
		return pFile.exists();
	}
}
