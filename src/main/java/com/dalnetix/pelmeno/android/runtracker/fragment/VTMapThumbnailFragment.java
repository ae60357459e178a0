/*
 * Shows a track's route as a map thumbnail and caches it as a PNG. On activity creation it first
 * tries to decode a cached image named from the track id, and if one is found it shows that image
 * and creates no live map. Otherwise it adds a SupportMapFragment child, fetches the GoogleMap in
 * onStart, and marks the map prepared from a global layout listener. drawRoute runs once the map
 * is prepared and bindData has supplied a non-empty location list, whichever comes last. After the
 * map finishes loading, a snapshot is written to the cache so later instances use the image.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VTMapThumbnailFragment extends Fragment {

    private static final String LOG_TAG = "VTMapThumbnailFragment";
    /**
     * Argument key for the track id, which names the cached thumbnail file.
     */
    public static final String ARG_TRACK_ID = "ArgTrackId";

    private static final int ROUTE_LINE_WIDTH = 3;

    /**
     * Null when the cached image is shown; onStart and setOnMapClickListener use this to tell
     * image mode from live-map mode.
     */
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Kept so onStart can attach a listener that was set before the GoogleMap was available.
     */
    private View.OnClickListener mapClickListener;

    /**
     * Assigned only by bindData, and only with a non-empty location list, which drawRoute relies
     * on.
     */
    private VTMapData mapData;

    /**
     * isMapPrepared becomes true once the layout listener sees a map. isMapDrawed becomes true in
     * drawRoute and stops both the listener and bindData from drawing again.
     */
    private boolean isMapPrepared = false;
    private boolean isMapDrawed = false;

    /**
     * Set from the track id argument and again from bindData; the cache path uses whatever value
     * it holds at the time of the call.
     */
    private String mapThumbnailFileName;

    // Use to track if the map was drawn
    private boolean isLoaded = false;

    /**
     * Last drawn route, removed before a new one is added so a redraw doesn't stack lines.
     */
    private Polyline routeLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_vt_map_thumbnail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the name stays null, so the cache lookup below concatenates it into a
        // file named "null.tmp".
        Bundle args = getArguments();
        if (args != null) {
            String id = args.getString(ARG_TRACK_ID);
            setupMapThumbnailName(id);
        }

        // A cached snapshot replaces the live map: the loading view and the map container are
        // hidden, and the fragment counts as loaded at once.
        Bitmap bmpMap = loadMapPhoto();
        if (bmpMap != null) {
            mapFragment = null;
            getView().findViewById(R.id.mapLoadingView).setVisibility(View.GONE);
            getView().findViewById(R.id.map).setVisibility(View.GONE);
            ImageView mapImageView = (ImageView)getView().findViewById(R.id.mapImageView);
            mapImageView.setImageBitmap(bmpMap);
            isLoaded = true;
        } else {
            // Create the SupportMapFragment and add it as a child fragment
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map, mapFragment).commit();

            // Track the change of the fragment
            final ViewTreeObserver vto = getView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (VTMapThumbnailFragment.this.map != null) {
                                VTMapThumbnailFragment.this.isMapPrepared = true;

                                // Draw the map immediately if we have data and never drawed the map
                                if (VTMapThumbnailFragment.this.isMapPrepared &&
                                        !VTMapThumbnailFragment.this.isMapDrawed &&
                                        VTMapThumbnailFragment.this.mapData != null &&
                                        VTMapThumbnailFragment.this.mapData.getLocationList() != null &&
                                        !VTMapThumbnailFragment.this.mapData.getLocationList().isEmpty()) {
                                    drawRoute();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Example: id "42" gives "MapBM42", which getImageFilePath turns into <cache
     * dir>/map/MapBM42.tmp.
     */
    private void setupMapThumbnailName(String id) {
        mapThumbnailFileName = "MapBM" + id;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapFragment != null) {
            // When map comes back null, no settings or click listener are applied, and the layout
            // listener won't mark the map prepared until a later onStart gets a map.
            map = mapFragment.getMap(); // needs to call getMap() after we add the SupportMapFragment.
            Log.d(LOG_TAG, "VTMapThumbnailFragment get map instance " + map);
            if (map != null) {
                UiSettings uiSettings = map.getUiSettings();
                // The thumbnail is non-interactive: gestures and controls are off, and taps reach
                // the caller only through setOnMapClickListener.
                uiSettings.setAllGesturesEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setZoomControlsEnabled(false);
                if (mapData != null) {
                    if (mapData.isMapSattliteStyle())
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                setOnMapClickListener(mapClickListener);
            }
        }
    }

    /**
     * Any non-null data updates the file name, even in image mode. The data itself is kept only in
     * live-map mode. It is drawn at once if the map is already prepared; otherwise the layout
     * listener draws it later.
     */
    public void bindData(VTMapData data) {
        if (data != null) {
            setupMapThumbnailName(data.getId());
        }
        if (mapFragment != null) {
            // Use the data if it's not null.
            if (data != null && data.getLocationList() != null && !data.getLocationList().isEmpty()) {
                mapData = data; // set and draw the route

                if (isMapPrepared && !isMapDrawed) {
                    drawRoute();
                }
            } else {
                Log.e(LOG_TAG, "VTMapThumbnailFragment can't bind by null data");
            }
        }
    }

    /**
     * In image mode the listener goes on the ImageView, which needs the view to exist. In live-map
     * mode a map tap calls it with the fragment's root view. With no map yet the listener is only
     * stored, and onStart applies it later.
     */
    public void setOnMapClickListener(final View.OnClickListener listener) {
        mapClickListener = listener;
        if (mapFragment == null) {
            Log.d(LOG_TAG, "VTMapThumbnailFragment set click listener for Google Map V2 PNG");
            ImageView mapImageView = (ImageView)getView().findViewById(R.id.mapImageView);
            mapImageView.setOnClickListener(listener);
        } else if (map != null) {
            Log.d(LOG_TAG, "VTMapThumbnailFragment set click listener for Google Map V2");
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    listener.onClick(getView());
                }
            });
        }
    }

    /**
     * Needs mapData with a non-empty location list, which both callers check. The loading view is
     * hidden and isLoaded is set even when map is null.
     */
    private void drawRoute() {
        if (map != null) {
            if (mapData != null && mapData.isMapSattliteStyle())
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            isMapDrawed = true; // Indicate we have rendered the view

            // Do the draw route

            if (routeLine != null) {
                routeLine.remove();
            }
            // With two or more points, the line is drawn and the camera is fitted to the bounds of
            // every point. A single point can form neither a line nor an area, so the camera just
            // centers on it at zoom 15.
            if (mapData.getLocationList().size() > 1) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                PolylineOptions options = new PolylineOptions().width(ROUTE_LINE_WIDTH).color(Color.BLUE).geodesic(true);
                for (int index = 0; index < mapData.getLocationList().size(); index++) {
                    VTLatLng loc = mapData.getLocationList().get(index);
                    LatLng googleLatLng = loc.transfer();
                    options.add(googleLatLng);
                    boundsBuilder.include(googleLatLng);
                }

                routeLine = map.addPolyline(options);

                LatLngBounds bounds = boundsBuilder.build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 6)); // 6 px padding around the route
            } else {
                VTLatLng loc = mapData.getLocationList().get(0);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc.transfer(), 15.0f));
            }

            // The snapshot waits for the map to finish loading, so the cached PNG holds the
            // rendered map. The next onActivityCreated for this track id then finds that file.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    Log.d(LOG_TAG, "VTMapThumbnailFragment map has loaded");
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            saveMapToPhoto(bitmap);
                        }
                    });
                }
            });
        }
        if (getView() != null) {
            View mapLoadingView = getView().findViewById(R.id.mapLoadingView);
            mapLoadingView.setVisibility(View.GONE);
        }
        Log.d(LOG_TAG, "VTMapThumbnailFragment complete the map thumbnail.");
        isLoaded = true;
    }

    /**
     * Writes a PNG to the cache path and closes the stream even if compress fails. A null path
     * from a detached fragment skips the write, and I/O errors are only logged.
     */
    private void saveMapToPhoto(Bitmap mapBitmap) {
        try {
            String filePath = getImageFilePath();
            if (filePath != null) {
                Log.d(LOG_TAG, "VTMapThumbnailFragment saveMapToPhoto " + filePath);
                FileOutputStream out = new FileOutputStream(filePath);
                try {
                    mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);
        }

    }

    /**
     * Returns null when the fragment is detached or no decodable file exists at the path, which
     * sends onActivityCreated down the live-map branch.
     */
    private Bitmap loadMapPhoto() {
        String filePath = getImageFilePath();
        Bitmap mapBitmap = null;
        if (filePath != null) {
            mapBitmap = BitmapFactory.decodeFile(filePath);
        }
        return mapBitmap;
    }

    // Path of the cached map thumbnail file, creating its directory if needed
    private String getImageFilePath() {
        if (getActivity() == null) {
            return null;
        }
        File cachePath = getActivity().getCacheDir();
        String saveFilePath = cachePath.getPath() + "/map";

        File mapPath = new File(saveFilePath);
        // mkdir returns false when the directory already exists, the usual case after the first
        // save, so its result is not checked.
        mapPath.mkdir();

        return saveFilePath + "/" + mapThumbnailFileName + ".tmp";
    }

    /**
     * True once the cached image is shown or drawRoute has run; the snapshot may still be pending.
     */
    public boolean isLoaded() {
        return isLoaded;
    }
}
