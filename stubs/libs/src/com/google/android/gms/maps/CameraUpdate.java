// Stand-in for Google Maps CameraUpdate: a camera move, either to a point and zoom or to fit bounds in a
// viewport (Web Mercator zoom: 256 px world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition toPosition() {
        if (bounds == null) return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        // Bounds that cross the 180th meridian give a negative span here, so only the height sets
        // the zoom; Google Maps measures such bounds eastward across 180.
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double yNorth = mercatorY(bounds.northeast.latitude);
        double ySouth = mercatorY(bounds.southwest.latitude);
        double usableWidth = Math.max(1, width - 2 * padding);
        double usableHeight = Math.max(1, height - 2 * padding);
        double zoomWidth = lngSpan > 0 ? log2(usableWidth / 256.0 * 360.0 / lngSpan) : MAX_ZOOM;
        double zoomHeight = yNorth > ySouth ? log2(usableHeight / 256.0 * 2 * Math.PI / (yNorth - ySouth)) : MAX_ZOOM;
        float fit = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomWidth, zoomHeight)));
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((yNorth + ySouth) / 2)));
        double centerLng = bounds.southwest.longitude + lngSpan / 2;
        return new CameraPosition(new LatLng(centerLat, centerLng), fit);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
