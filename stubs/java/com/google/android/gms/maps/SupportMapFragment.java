// Stand-in for Google Maps' SupportMapFragment (a renderer and a Google service, not served):
// its view is a blank map area that shows the open info window; getMap() hands out the GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private FrameLayout mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xD8));
        if (map != null) {
            map.setMapView(mapView);
        }
        return mapView;
    }

    public GoogleMap getMap() {
        // Never null here; Google Maps' getMap() gives null while Play services or the map is not
        // ready.
        if (map == null) {
            map = new GoogleMap(getActivity());
            map.setMapView(mapView);
        }
        return map;
    }
}
