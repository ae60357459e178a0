/*
 * Stores bitmaps as PNG files and serialized CacheEntry objects in the app's private files
 * directory, and hands out one shared instance through sharedCache(). Feed entries are stored in a
 * file named key + "_v" + version, so cacheFeeds writes under the entry's own version, and
 * getFeedsFromCache finds it only when asked with the same key and version; for example, key
 * "lifts" with version 3 maps to the file "lifts_v3". I/O and deserialization failures are logged
 * and not rethrown: reads return null and writes return quietly. Only cacheFeeds is synchronized.
 */
package com.pelvivio.rtp.livepasslibrary.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.cache.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FeedCache {

	public static final String TAG = "FeedCache";
	/**
	 * Created eagerly when the class loads, so sharedCache() never returns null.
	 */
	private static FeedCache uniqueInstance = new FeedCache();

	public static FeedCache sharedCache() {
		return uniqueInstance;
	}

	/**
	 * The name is used as a file name directly under the files directory, and an existing file
	 * with that name is overwritten; PNG is lossless, so the quality argument 100 has no effect.
	 */
	public void cacheImage(String name, Bitmap bitmap) {
		File file = new File(MainApp.getUniqueInstance().getFilesDir(), name);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Log.d(TAG, "Cache image " + name);
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException", e);
				}
			}
		}
	}

	/**
	 * Returns null when no file has that name; BitmapFactory.decodeFile also returns null when the
	 * file exists but cannot be decoded.
	 */
	public Bitmap getCachedImage(String name) {
		File file = new File(MainApp.getUniqueInstance().getFilesDir(), name);
		if (!file.exists()) {
			return null;
		} else {
			return BitmapFactory.decodeFile(file.getPath());
		}
	}
		
	/**
	 * Returns null when the file is missing, cannot be read, or holds a class that cannot be
	 * loaded; the caller cannot tell these cases from a cache miss.
	 */
	public CacheEntry getFeedsFromCache(String key, int version) {
		CacheEntry cache = null;
		File file = new File(MainApp.getUniqueInstance().getFilesDir(), key + "_v" + version);
		if (!file.exists()) {
			
		} else {
		  ObjectInputStream ois = null;
		  FileInputStream buffer = null;
			try {    
				buffer = new FileInputStream(file);
				
				ois = new ObjectInputStream(buffer);
				cache = (CacheEntry) ois.readObject();
				ois.close();
			} catch (StreamCorruptedException e) {
				Log.e(TAG, "StreamCorruptedException", e);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException", e);
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "ClassNotFoundException", e);
			} finally {
				// Closing the ObjectInputStream also closes the FileInputStream it wraps, so the
				// bare stream is closed only when the ObjectInputStream constructor failed, for
				// example on a corrupt stream header.
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						Log.e(TAG, "IOException", e);
					}
				} else if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
						Log.e(TAG, "IOException", e);
					}
				}
			}
		}

		return cache;
	}
	
	
	/**
	 * Synchronized on the shared instance, so two saves in progress at once cannot interleave
	 * their writes.
	 */
	public synchronized void cacheFeeds(String key, CacheEntry entry) {
		Log.d(TAG, "FeedCache data center, save to: " + key + "_v" + entry.getVersion());
		File file = new File(MainApp.getUniqueInstance().getFilesDir(), key + "_v" + entry.getVersion());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
			}
		}
		
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates the file, so saving the same key and version again
			// replaces the earlier entry.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(entry);
			oos.flush();
			oos.close();
			Log.d(TAG, "FeedCache data center, save to: " + key + "_v" + entry.getVersion() + " successful");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException", e);
				}
			}
		}
	}

	
	
}
