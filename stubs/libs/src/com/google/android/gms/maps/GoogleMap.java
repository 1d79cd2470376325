// Stand-in for Google Maps GoogleMap: keeps the markers (position, title, snippet, tag, icon) and the camera;
// animateCamera moves the camera and calls onFinish on the main thread after the duration (onCancel when a
// newer animation replaces it). Drawing the map is a renderer's job. Test hooks: getMarkers() and
// clickMarker(marker), which plays a tap on a marker (the listener first; if it doesn't consume the tap, the
// info window opens and the camera centres on the marker, as on the map).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** @return true when the tap is consumed */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (runningCallback != null) {
            CancelableCallback replaced = runningCallback;
            handler.removeCallbacks(runningFinish);
            runningCallback = null;
            runningFinish = null;
            replaced.onCancel();
        }
        cameraPosition = update.toPosition();
        if (callback == null) return;
        runningCallback = callback;
        runningFinish = new Runnable() {
            @Override
            public void run() {
                runningCallback = null;
                runningFinish = null;
                callback.onFinish();
            }
        };
        handler.postDelayed(runningFinish, Math.max(0, durationMs));
    }

    /** Test hook: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test hook: a tap on the marker. @return whether the listener consumed it */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) throw new IllegalArgumentException("marker is not on this map");
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        marker.showInfoWindow();
        cameraPosition = CameraPosition.fromLatLngZoom(marker.getPosition(), cameraPosition.zoom);
        return false;
    }
}
