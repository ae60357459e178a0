/*
 * Holds one immutable, serializable webcam entry: an image source and a caption already resolved
 * to a single language when it was built.
 */
package com.dalnetix.pelmeno.android.snowreport;

import java.io.Serializable;

public class Camera implements Serializable {
	public static final String TAG = "Camera";

	private static final long serialVersionUID = -2020520784996223754L;

	private final String mSource;
	
	private final String mCaption;
	
	public Camera(String source, String caption) {
		mSource = source;
		mCaption = caption;
	}

	public String getSource() {
		return mSource;
	}

	public String getCaption() {
		return mCaption;
	}

	
	
}
