package com.dalnetix.pelmeno.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads drawables from the app's private files (context.getFilesDir(), where openFileOutput
 * writes) and downloads images into that cache.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT = 10000;

	/**
	 * Reads a cached photo and cuts the centred square out of it, for the round or square face
	 * slots. Returns null when the file is missing or cannot be decoded.
	 */
	public static Drawable getFaceFromPath(Context context, String fileName) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (bitmap.getWidth() != bitmap.getHeight()) {
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
			if (square != bitmap) {
				bitmap.recycle();
			}
			bitmap = square;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Reads a cached image as it is. Returns null when the file is missing or cannot be decoded.
	 */
	public static Drawable getDrawableFromPath(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Returns the image cached under fileName; on a miss it downloads url into that file first.
	 * Blocks while downloading, so call it off the UI thread when the file may be missing. Returns
	 * null when the download fails.
	 */
	public static Drawable ImageOperations(Context context, String url, String fileName) {
		Drawable drawable = getDrawableFromPath(context, fileName);
		if (drawable != null) {
			return drawable;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "ImageOperations: HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream is = connection.getInputStream();
			// Written to a temporary name first, so a broken download never looks like a cached image.
			File tmp = new File(context.getFilesDir(), fileName + ".part");
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int count;
				while ((count = is.read(buf)) > 0) {
					os.write(buf, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(new File(context.getFilesDir(), fileName))) {
				tmp.delete();
				return null;
			}
			drawable = getDrawableFromPath(context, fileName);
		} catch (IOException e) {
			Log.e(TAG, "ImageOperations: " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return drawable;
	}

	/**
	 * Decodes an image stream into a drawable scaled for the screen density. The stream is left
	 * open. Returns null when it cannot be decoded.
	 */
	public static Drawable fetchImageFromStream(Context context, InputStream is) {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
