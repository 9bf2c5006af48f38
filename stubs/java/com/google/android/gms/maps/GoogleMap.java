// Stand-in for Google Maps' GoogleMap (a renderer and a Google service, not served). It draws
// nothing; it keeps the markers, polylines and camera, calls the camera-change listener when the
// camera moves (and once for the first frame), reports the device's last known GPS location, and
// shows a marker's info window through the adapter in the blank map view.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** A location fix arrives after the map has drawn its first frame. */
    private static final long FIX_DELAY_MS = 1000;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private ViewGroup mapView;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setMapView(ViewGroup mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(polylines, options.getPoints(), options.getColor());
        polylines.add(line);
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    /**
     * Jumps at once with no animation over time, unlike Google Maps, which moves the camera
     * gradually.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known GPS location while my-location is enabled, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        // Delivers at most one fix, a second after the call and only if one is known then; Google
        // Maps keeps calling the listener as the location changes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Location location = getMyLocation();
                if (location != null) {
                    listener.onMyLocationChange(location);
                }
            }
        }, FIX_DELAY_MS);
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        cameraListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener == listener) {
                    listener.onCameraChange(camera);
                }
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Stand-in only: Marker.showInfoWindow() lands here. */
    public void showInfoWindow(Marker marker) {
        // With no adapter, or with one that gives null from both methods, nothing is shown, where
        // Google Maps draws its default window with the marker's title and snippet.
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (mapView != null && window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            mapView.removeAllViews();
            mapView.addView(window);
        }
    }

    /** Stand-in only: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in only: the polylines now on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** Stand-in only: a tap on the marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Stand-in only: Marker.remove() lands here. */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }
}
