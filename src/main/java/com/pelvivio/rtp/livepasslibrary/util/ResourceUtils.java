package com.pelvivio.rtp.livepasslibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceUtils {
	private static final String TAG = "ResourceUtils";

	/**
	 * Looks up a resource id by name in an R inner class, e.g.
	 * getResId("ws_weather_snow_white", context, R.drawable.class). When the class has no such
	 * field, the name is looked up at run time in the context's package under the class's simple
	 * name as resource type ("drawable", "id"). Returns -1 when neither finds it.
	 */
	public static int getResId(String name, Context context, Class<?> rClass) {
		if (name == null) {
			return -1;
		}
		try {
			Field field = rClass.getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			// NoSuchFieldException or IllegalAccessException: try the run-time lookup.
		}
		if (context != null) {
			int id = context.getResources().getIdentifier(name, rClass.getSimpleName(), context.getPackageName());
			if (id != 0) {
				return id;
			}
		}
		Log.d(TAG, "No resource " + rClass.getSimpleName() + "." + name);
		return -1;
	}

	/**
	 * MD5 of a file's contents as 32 lowercase hex digits, or "" when the file cannot be read.
	 */
	public static String getMD5Checksum(String path) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			Log.d(TAG, "getMD5Checksum: cannot read " + path);
			return "";
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException", e);
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException", e);
				}
			}
		}
	}

	/**
	 * Decodes an image stream subsampled by a power of two so it is no smaller than reqWidth x
	 * reqHeight, which keeps large images from using more memory than the screen needs. The
	 * stream is read to its end but not closed. Returns null when it cannot be read or decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int read;
			while ((read = inputStream.read(buffer)) > 0) {
				bos.write(buffer, 0, read);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
