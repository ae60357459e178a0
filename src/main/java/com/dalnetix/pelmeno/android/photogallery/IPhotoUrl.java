package com.dalnetix.pelmeno.android.photogallery;

import java.io.Serializable;

/**
 * A photo of the gallery: where to load it in full and as a thumbnail, and a file name for it
 * (used when it is shared). Serializable, as it is passed to ShowPhotoFragment in a Bundle.
 */
public interface IPhotoUrl extends Serializable {

	String getNormalSizeSourceUrl();

	String getThumbSizeSourceUrl();

	String getFileName();
}
