/*
 * Serializable photo album with a title, a description and an ordered list of Camera entries. The
 * list grows only through addCamera, since getCameras returns a read-only view. toString shows the
 * title and description but not the cameras.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Album implements Serializable { 
    
    public final static String TAG = "Album";
    
    private static final long serialVersionUID = -1197177993142600739L;

    private String mTitle;
    private String mDescription;
    private List<Camera> mCameras = new ArrayList<Camera>();
    
    public Album(String title, String description) {
        mTitle = title;
        mDescription = description;
    }
    
    /**
     * The view reflects later addCamera calls; callers cannot modify it through the view.
     */
    public List<Camera> getCameras() {
        return Collections.unmodifiableList(mCameras);
    }
    
    public void addCamera(Camera camera) {
        mCameras.add(camera);
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getmDescription() {
        return mDescription;
    }
    
    @Override
    public String toString() {
        String rval= getClass().getSimpleName() + "{";
        rval += "\nmTitle =" + mTitle;
        rval += "\nmDescription =" + mDescription;
        rval += "\n}";
        return rval;
    }
}
