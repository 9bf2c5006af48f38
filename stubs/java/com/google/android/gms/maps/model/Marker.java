// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in only: the default pin's hue, or -1 for a marker with its own image. */
    public float getHue() {
        return icon == null ? -1 : icon.hue;
    }

    public void remove() {
        map.removeMarker(this);
    }

    /** Opens this marker's info window, as a tap on the marker does. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
