package com.dalnetix.pelmeno.android.photogallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of a list of photos for the gallery grid, loaded with the app's image loader
 * (universal-image-loader, initialised by MainApp).
 */
public class ImageAdapter extends BaseAdapter {
	private static final int THUMB_SIZE_DP = 100;

	private final ArrayList<IPhotoUrl> photos;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading()
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	public ImageAdapter(ArrayList<IPhotoUrl> photos) {
		this.photos = (photos != null) ? photos : new ArrayList<IPhotoUrl>();
	}

	/**
	 * Adds a photo at the top of the grid (the newest picture comes first).
	 */
	public void addPhoto(IPhotoUrl photo) {
		photos.add(0, photo);
		notifyDataSetChanged();
	}

	/**
	 * Drops the photos when the live bar goes away.
	 */
	public void detach() {
		photos.clear();
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public IPhotoUrl getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(parent.getContext());
			int size = (int) (THUMB_SIZE_DP * parent.getResources().getDisplayMetrics().density + 0.5f);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(getItem(position).getThumbSizeSourceUrl(), imageView, options);
		return imageView;
	}
}
