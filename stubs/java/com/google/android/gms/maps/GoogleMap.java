/* Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap), not served by any
 * registry; no map tiles are rendered. It keeps the map's state (map type, polylines, camera, my
 * location) and draws it plainly on SupportMapFragment's view: a flat background for the map type,
 * the polylines and the my-location dot in Web Mercator pixels around the camera target.
 * OnMapLoadedCallback is called (through a main-thread Handler) once the view has a size, or right
 * away when it already has one; snapshot() calls back with a Bitmap of the view's size. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map's state as set by the app's calls and asks the fragment's view to redraw after
 * each change, while SupportMapFragment supplies the view's size, clicks and drawing; the camera
 * is worked out with its own Web Mercator maths at 256 pixels per tile rather than by the Maps API
 * renderer.
 */
public final class GoogleMap implements Polyline.Owner {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final double TILE_SIZE = 256;
    private static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private View view;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private CameraUpdate pendingBounds;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private boolean sourceActive;
    private Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    @Override
    public void onPolylineRemoved(Polyline polyline) {
        polylines.remove(polyline);
        invalidate();
    }

    /** A bounds update waiting for the view's size is applied when the view is laid out. */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.bounds == null) {
            zoom = Math.max(0, Math.min(MAX_ZOOM, update.zoom));
            pendingBounds = null;
        } else if (hasSize()) {
            zoom = fitZoom(update.bounds, update.padding, view.getWidth(), view.getHeight());
            pendingBounds = null;
        } else {
            // Unlike the Maps API, which throws IllegalStateException for a bounds update before
            // the map has a size, this stub keeps the update and applies it in onViewLaidOut.
            pendingBounds = update;
        }
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (hasSize()) {
            postMapLoaded();
        }
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        int width = hasSize() ? view.getWidth() : 1;
        int height = hasSize() ? view.getHeight() : 1;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), width, height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, unlike the Maps API, which throws
        // SecurityException when it is missing.
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    /** The source is activated while my-location is enabled. */
    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            updateLocationSource();
            return;
        }
        if (sourceActive) {
            locationSource.deactivate();
            sourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        // With my-location enabled but no LocationSource set, this stub shows no location, whereas
        // the Maps API falls back to its own built-in location provider.
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !sourceActive) {
            sourceActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    invalidate();
                }
            });
        } else if (!myLocationEnabled && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    // --- the view side, called by SupportMapFragment ---

    void setView(View view) {
        this.view = view;
        if (hasSize()) {
            onViewLaidOut();
        }
    }

    void onViewLaidOut() {
        if (pendingBounds != null) {
            moveCamera(pendingBounds);
        }
        if (mapLoadedCallback != null) {
            postMapLoaded();
        }
    }

    void onViewClicked(float x, float y) {
        if (mapClickListener != null && hasSize()) {
            mapClickListener.onMapClick(fromScreen(x, y, view.getWidth(), view.getHeight()));
        }
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID ? Color.rgb(0x3b, 0x4a, 0x35)
                : mapType == MAP_TYPE_NONE ? Color.WHITE : Color.rgb(0xe8, 0xe4, 0xdc));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float[] xy = new float[2];
        for (Polyline polyline : polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                toScreen(point, width, height, xy);
                if (first) {
                    path.moveTo(xy[0], xy[1]);
                    first = false;
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        if (myLocationEnabled && myLocation != null) {
            toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), width, height, xy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x33, 0x99, 0xff));
            canvas.drawCircle(xy[0], xy[1], 8, paint);
        }
    }

    private boolean hasSize() {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private void postMapLoaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    // Web Mercator world coordinates in [0, 1).
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void toScreen(LatLng point, int width, int height, float[] out) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        out[0] = (float) (width / 2.0 + (worldX(point.longitude) - worldX(target.longitude)) * scale);
        out[1] = (float) (height / 2.0 + (worldY(point.latitude) - worldY(target.latitude)) * scale);
    }

    private LatLng fromScreen(float x, float y, int width, int height) {
        double scale = TILE_SIZE * Math.pow(2, zoom);
        double wx = worldX(target.longitude) + (x - width / 2.0) / scale;
        double wy = worldY(target.latitude) + (y - height / 2.0) / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360.0 - 180.0);
    }

    private static float fitZoom(LatLngBounds bounds, int padding, int width, int height) {
        double spanX = Math.abs(worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude));
        double spanY = Math.abs(worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude));
        double zoomX = spanX > 0 ? Math.log(Math.max(1, width - 2 * padding) / (spanX * TILE_SIZE)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log(Math.max(1, height - 2 * padding) / (spanY * TILE_SIZE)) / Math.log(2) : MAX_ZOOM;
        return (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }
}
