// Stand-in for the Google Maps SDK's GoogleMap (Play services maps is not served). A renderer
// stand-in: it draws nothing, and keeps the markers, polylines, camera moves and listeners it is
// given so they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
    private OnMarkerClickListener onMarkerClickListener;

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /**
     * durationMs is ignored and onFinish runs at once on the caller's thread; the library animates
     * and calls back when done.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraUpdates.add(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setBuildingsEnabled(boolean enabled) {
        // nothing is drawn
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // nothing is drawn
    }

    // read-back of what the app handed to the map

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}
