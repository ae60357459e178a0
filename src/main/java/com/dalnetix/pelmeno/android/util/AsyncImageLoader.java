package com.dalnetix.pelmeno.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Loads remote images through Universal Image Loader (memory and disc cache), which MainApp
 * initialises in onCreate. Results are handed to an ImageCallback on the UI thread.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	/** Scaled to at most the screen size. */
	private final DisplayImageOptions normalOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	/** Decoded at full size. */
	private final DisplayImageOptions originalOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.NONE).build();

	public interface ImageCallback {
		/** Called with the loaded image only; callers cast it to BitmapDrawable. */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Starts loading imageUrl; callback.imageLoaded runs when the image is ready (at once if it
	 * is cached in memory); nothing is called back for a load that fails (it is logged) or is
	 * cancelled. The return value is always null: the image only arrives through the callback.
	 */
	public Drawable loadDrawable(final String imageUrl, AsyncImageView.ImageSize size, final ImageCallback callback) {
		DisplayImageOptions options = size == AsyncImageView.ImageSize.ORIGINAL ? originalOptions : normalOptions;
		ImageLoader.getInstance().loadImage(imageUrl, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
				callback.imageLoaded(loadedImage == null ? null : new BitmapDrawable(Resources.getSystem(), loadedImage), imageUrl);
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				Log.w(TAG, "loadDrawable failed: " + imageUrl + " " + (failReason == null ? "" : failReason.getType()));
			}
		});
		return null;
	}
}
