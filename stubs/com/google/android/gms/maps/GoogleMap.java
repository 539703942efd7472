// Stand-in for Google Maps' GoogleMap: keeps markers and a click listener; draws nothing. The camera is fixed
// (target Jerusalem, zoom 15): taps are turned into places around that target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;
    private static final LatLng TARGET = new LatLng(31.77, 35.21); // Jerusalem
    private static final float ZOOM = 15f;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Stand-in test hook (not in the real API): a snapshot of the markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap at pixel (x, y) of a w x h placeholder, turned into a position around the camera target. */
    void tap(float x, float y, int w, int h) {
        if (clickListener == null) return;
        double degPerPx = 360.0 / (256.0 * Math.pow(2, ZOOM));
        clickListener.onMapClick(new LatLng(TARGET.latitude - (y - h / 2.0) * degPerPx,
                TARGET.longitude + (x - w / 2.0) * degPerPx));
    }
}
