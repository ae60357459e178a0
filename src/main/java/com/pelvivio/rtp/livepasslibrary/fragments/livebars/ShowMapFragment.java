/*
 * Shows a run route on a satellite map hosted in a child map fragment and, in current-location
 * mode, also shows the live position. Route points come from the "MapData" argument and are drawn
 * once, smoothed by a Kalman filter, after the view has been laid out. Points passed to
 * updateLocation are appended to that same list and drawn as separate segments. When
 * current-location mode is on, the fragment is also the map's location source and forwards each
 * point to the my-location layer. The presenter holds this view only between onResume and onPause.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTMapView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTMainPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTLatLng;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.runtracker.util.Gps;
import com.dalnetix.pelmeno.android.runtracker.util.KalmanFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment showing the run route on a map.
 */
public class ShowMapFragment extends ActionBarFragment implements
        IVTMapView, LocationSource {
    private static final String LOGTAG = "ShowMapFragment";
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private static final int ROUTE_LINE_WIDTH = 5;
    /**
     * One width and colour are shared by the stored route line and every live segment, so both
     * look the same.
     */
    private static final int ROUTE_LINE_COLOR = 0xff0000ff;
    /*
     Polyline object that represents running route on map
    */
    private Polyline routeLine;
    /*
    Flag to trace whether user route is drawed yet
    */
    private boolean isRouteDrawed = false;
    /*
     Flag to trace whether Map is prepared
    */
    private boolean isMapPrepared = false;

    /**
     * Set by the first location update, so the camera jumps to the user's position only once and
     * later updates leave it where the user panned.
     */
    private boolean isMoveToCurrentLocation = false;
    /**
     * Shared route state: updateLocation appends to the list and drawRoute reads it.
     */
    private VTMapData mapData;

    /**
     * Stays null when the no-argument constructor is used, which is why onResume and onPause check
     * it.
     */
    private VTMainPresenter presenter;
    /**
     * Read from the "isShowCurrentLocation" argument; it turns on the lat/lng panel, the
     * my-location layer and location forwarding.
     */
    private boolean isShowCurrentLocationMap;
    private TextView latTextView;
    private TextView lngTextView;

    /**
     * Keeps at most four decimals, for example 51.123456 is shown as "51.1235".
     */
    private DecimalFormat locationForm = new DecimalFormat("#.####");
    public ShowMapFragment() {
    }

    /**
     * The presenter is only held in a field and is not put into the arguments.
     */
    public ShowMapFragment(VTMainPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_vt_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses a map fragment that is already attached, for example after a restore, so a second
        // one is not added.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            ft.add(R.id.map, mapFragment).commit();
        }

        Button mapStyleButton = (Button) getView().findViewById(R.id.mapStyleButton);
        mapStyleButton.setOnClickListener(mapStyleListener);
        mapStyleButton.setText(getResources().getString(R.string.runtracker_map));

        latTextView = (TextView) getView().findViewById(R.id.latTextView);
        lngTextView = (TextView) getView().findViewById(R.id.lngTextView);

        // Arguments must be set before this runs, because a null bundle would throw on the next
        // line.
        Bundle data = getArguments();
        isShowCurrentLocationMap = data.getBoolean("isShowCurrentLocation");
        if(isShowCurrentLocationMap){
            View latlngView = getView().findViewById(R.id.latlngView);
            if(latlngView != null){
                latlngView.setVisibility(View.VISIBLE);
            }
        }
        // A missing MapData becomes an empty object with a non-null list, so later code can call
        // size() and add() on it without null checks.
        mapData = (VTMapData) data.getSerializable("MapData");
        if(mapData == null){
            mapData = new VTMapData();
        }
        if(mapData.getLocationList() == null){
            mapData.setLocationList(new ArrayList<VTLatLng>());
        }
        // This listener is never removed, so it fires on every layout pass. It does nothing until
        // onStart has obtained a map, and isRouteDrawed limits drawing to one time.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                          ViewTreeObserver.OnGlobalLayoutListener() {
                                                                              @Override
                                                                              public void
                                                                              onGlobalLayout() {
                                                                                  if (map == null) {
                                                                                      return;
                                                                                  }
                                                                                  // The flag is set just before the test, so in effect
                                                                                  // the test checks only !isRouteDrawed.
                                                                                  isMapPrepared =
                                                                                          true;
                                                                                  if
                                                                                    (isMapPrepared
                                                                                    && !isRouteDrawed)
                                                                                  {
                                                                                      // Draw
                                                                                      // route
                                                                                      // after
                                                                                      // map
                                                                                      // container
                                                                                      // layout
                                                                                      // completed
                                                                                      setupMap();
                                                                                      drawRoute();

                                                                                  }
                                                                              }
                                                                          });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map may not be ready yet, and then map stays null; the layout listener calls
        // setupMap again later.
        setupMap();
    }

    private void setupMap() {
        map = mapFragment.getMap();
        if (map != null) {
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(true);
            // Satellite is the default, which fits the button's first label: the label names the
            // type a tap switches to.
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            // Making this fragment the location source means the my-location dot follows the
            // points forwarded by onLocationChanged, not the map's own provider.
            if(isShowCurrentLocationMap){
                map.setMyLocationEnabled(true);
                map.setLocationSource(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter != null)
            presenter.setMapView(this);
        // In current-location mode the route can also be drawn here, if layout already marked the
        // map prepared but the route was not yet drawn.
        if (map != null && isShowCurrentLocationMap && isMapPrepared && !isRouteDrawed) {
            drawRoute();
        }
        // Touch sliding in the host activity is turned on while the map is visible and off again
        // in onPause.
        if(getActivity() instanceof HomeFragmentActivity){
            ((HomeFragmentActivity)getActivity()).setSlideTouchMode(true);
        }
        Log.d(LOGTAG, "ShowMapFragment isShowCurrentLocationMap=" + isShowCurrentLocationMap);
        // Applies the location source again on each resume, because setupMap only applies it when
        // a map was available.
        if (map != null && isShowCurrentLocationMap) {
            map.setMyLocationEnabled(true);
            map.setLocationSource(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(presenter != null)
            presenter.setMapView(null);
        if(getActivity() instanceof HomeFragmentActivity){
            ((HomeFragmentActivity)getActivity()).setSlideTouchMode(false);
        }
    }

    /**
     * Fixed zoom level 15, the same level drawRoute uses for a one-point route.
     */
    private void moveToLocation(LatLng location) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }

    /**
     * Button click to switch map style.
     */
    private View.OnClickListener mapStyleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btnStyle = (Button) view;
            // The mode is decided by the button's current text, so the label and the map type must
            // always be changed together.
            if (btnStyle.getText().equals(getResources().getString(R.string.runtracker_map))) {
                btnStyle.setText(getResources().getString(R.string.satellite));
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                btnStyle.setText(getResources().getString(R.string.runtracker_map));
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds the new location to the route, drawing a line from the latest known location.
     */
    @Override
    public void updateLocation(Location location) {

        // A null location is ignored and nothing is recorded.
        if(location != null){
            LatLng newPoint = new LatLng(location.getLatitude(), location.getLongitude());
            if(!isMoveToCurrentLocation){
                moveToLocation(newPoint);
                isMoveToCurrentLocation = true;
            }
            // The first point has nothing before it, so no segment is drawn. Each later point adds
            // one polyline from the previous stored point. These segments are not kept in
            // routeLine, so drawRoute's remove does not clear them.
            if(mapData.getLocationList().size() > 0){
                VTLatLng lastPoint = mapData.getLocationList().get(mapData.getLocationList().size()-1);
                drawLine(lastPoint.transfer(), newPoint);
            }
            // The timestamp is stored because prepareRouteData uses the gaps between points as the
            // filter's time step.
            mapData.getLocationList().add(new VTLatLng(location.getLatitude(), location.getLongitude(), location.getTime()));
            onLocationChanged(location);
        }
    }

    /**
     * Adds a new polyline for every call and keeps no reference to it.
     */
    private void drawLine(LatLng start, LatLng end) {
        PolylineOptions lineOptions = new PolylineOptions().width(ROUTE_LINE_WIDTH)
                .color(ROUTE_LINE_COLOR).geodesic(true);

        lineOptions.add(start);
        lineOptions.add(end);
        map.addPolyline(lineOptions);
    }

    /**
     * Draws the stored route on the map and sets the camera to show it.
     */
    private void drawRoute() {
        // isRouteDrawed is never reset in this class, so the full route is drawn at most once per
        // instance.
        if (!isRouteDrawed) {
            // Already exist route line should be deleted.
            if (routeLine != null) {
                routeLine.remove();
            }

            // Two or more points give a filtered line and a camera fitted to its bounds. One point
            // only centres the camera on it. Zero points draw nothing, but the route is still
            // marked as drawn.
            if(mapData.getLocationList().size() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Any positive value makes prepareRouteData use the Kalman path.
                final double KALMAN_FILTER = 0.90;
                LatLng[] points = prepareRouteData(KALMAN_FILTER);
                PolylineOptions polylineOption = new PolylineOptions().width(ROUTE_LINE_WIDTH)
                        .color(ROUTE_LINE_COLOR).geodesic(true);
                for (int i = 0; i < points.length; i++) {
                    LatLng point = points[i];
                    builder.include(point);
                    polylineOption.add(point);
                }
                routeLine = map.addPolyline(polylineOption);
                // Make camera to new location
                LatLngBounds bounds = builder.build();
                // The bounds move needs the map view to have a size, which is why drawing waits
                // for the global layout callback. The 6 is pixel padding around the route.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 6));
            }else if(mapData.getLocationList().size() > 0){
                VTLatLng start = mapData.getLocationList().get(0);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(start.transfer(), 15));
            }

            isRouteDrawed = true;
        }
    }

    private LatLng[] prepareRouteData(double filter){
        // Returns null for an empty list; drawRoute only calls this with two or more points.
        LatLng[] points= null;
        ArrayList<VTLatLng> locationList = mapData.getLocationList();
        if (locationList == null || locationList.size() < 1) {
            return points;
        }
        final int len = locationList.size();
        points = new LatLng[len];
        if (filter > 0) {
            // Kalman filter to map-match
            KalmanFilter kalman;
            // A new filter is made on each call, so no filter state is carried over from an
            // earlier pass.
            kalman = Gps.alloc_filter_velocity2d(filter);
            double[] m_lat_lon = new double[2];
            long millisPrev = 0;
            int cnt = 0;
            for (VTLatLng v : locationList) {
                LatLng lt = v.transfer();
                // The first point is kept raw. Each later point is fed to the filter with the time
                // since the previous point in seconds, and the filter's estimate replaces it; for
                // example 10000 ms then 12500 ms gives 2.5.
                if (cnt > 0) {
                    Gps.update_velocity2d(kalman, lt.latitude, lt.longitude,
                            (v.getTimestamp() - millisPrev) / 1000.0);
                    Gps.get_lat_long(kalman, m_lat_lon);

                    lt = new LatLng(m_lat_lon[0], m_lat_lon[1]);
                    points[cnt] = lt;
                } else {
                    // Draw from original location's starting point
                    points[cnt] = lt;
                }
                // The previous time comes from the raw stored timestamp, not from the filter.
                millisPrev = v.getTimestamp();
                cnt++;
            }
        } else {
            // Directly show original line
            int cnt = 0;
            for (VTLatLng point : locationList) {
                points[cnt++] = point.transfer();
            }
        }
        return points;
    }

    /**
     * The map hands over its listener here once this fragment is set as the location source;
     * deactivate drops it again.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }
    private OnLocationChangedListener mListener;

    /**
     * Outside current-location mode nothing is shown or forwarded.
     */
    private void onLocationChanged(Location location) {
        if(isShowCurrentLocationMap)
        {
            showLocation(location);

            if (mListener != null) {
                mListener.onLocationChanged(location);

            }
        }
    }

    /**
     * Each text view is checked for null before use, in case it was not found in the layout.
     */
    private void showLocation(Location location) {
        if(location != null){
            if (latTextView != null) {
                latTextView.setText("Lat: "
                        + locationForm.format(location.getLatitude()));
            }
            if (lngTextView != null) {
                lngTextView.setText("Lon: "
                        + locationForm.format(location.getLongitude()));
            }
        }
    }
}
