/*
 * Holds a serializable group of webcam Camera entries with a title and an update time. The camera
 * list is filled only through addCamera. getCameras hands out a read-only view, so callers see
 * later additions but cannot change the list.
 */
package com.dalnetix.pelmeno.android.snowreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Album implements Serializable {
	public static final String TAG = "Album";

	private static final long serialVersionUID = -1197177993142600739L;

	private final String mTitle;
	private final Date mLastUpdated;
	
	/**
	 * The reference is final but the contents are mutable; only addCamera appends to it.
	 */
	private final List<Camera> mCameras = new ArrayList<Camera>(); 
	
	public Album(String title, Date lastUpdated) {
		mTitle = title;
		mLastUpdated = lastUpdated;
	}

	public String getTitle() {
		return mTitle;
	}

	public Date getLastUpdated() {
		return mLastUpdated;
	}

	public List<Camera> getCameras() {
		return Collections.unmodifiableList(mCameras);
	}

	public void addCamera(Camera camera) {
		mCameras.add(camera);
	}
	
}
