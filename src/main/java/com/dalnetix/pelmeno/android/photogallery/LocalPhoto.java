package com.dalnetix.pelmeno.android.photogallery;

import android.net.Uri;

import java.io.File;

/**
 * A picture taken with the camera and kept on the device. Both URLs are the file's "file://" URI,
 * which ShowPhotoFragment turns back into the File to delete it.
 */
public class LocalPhoto implements IPhotoUrl {
	private static final long serialVersionUID = 4190384021876544107L;

	private final File file;

	public LocalPhoto(File file) {
		this.file = file;
	}

	@Override
	public String getNormalSizeSourceUrl() {
		return Uri.fromFile(file).toString();
	}

	@Override
	public String getThumbSizeSourceUrl() {
		return getNormalSizeSourceUrl();
	}

	@Override
	public String getFileName() {
		return file.getName();
	}

	public String toString() {
		return this.getClass().getSimpleName() + "{" + "file=" + file + "}";
	}
}
