/* Stand-in for the Google Maps API v1 add-on (com.google.android.maps.MapView), not served by any
 * registry; no map tiles are loaded. A plain View holding the centre, zoom, satellite flag and
 * overlays; it draws a flat background for the mode and then its overlays, which place points
 * through getProjection(). */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private static final double TILE_SIZE = 256;

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double scale = TILE_SIZE * Math.pow(2, zoom);
            out.x = (int) Math.round(getWidth() / 2.0 + (worldX(in) - worldX(center)) * scale);
            out.y = (int) Math.round(getHeight() / 2.0 + (worldY(in) - worldY(center)) * scale);
            return out;
        }
    };
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;
    private boolean satellite;
    private boolean builtInZoomControls;

    /**
     * Unlike the add-on, where a MapView can only be made inside a MapActivity, this stub accepts
     * any Context.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public void setBuiltInZoomControls(boolean on) {
        // The flag is only stored. Unlike the add-on, which shows zoom controls when this is on,
        // this stub never shows any.
        builtInZoomControls = on;
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int zoomLevel) {
        zoom = Math.max(1, Math.min(21, zoomLevel));
        invalidate();
        return zoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(0x3b, 0x4a, 0x35) : Color.rgb(0xe8, 0xe4, 0xdc));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    private static double worldX(GeoPoint point) {
        return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0;
    }

    private static double worldY(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, point.getLatitudeE6() / 1E6))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
