// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a move to a target (with or without
// a zoom), or to fit bounds into a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MAX_ZOOM = 21f;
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

    CameraPosition apply(CameraPosition current, float density) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double spanX = (ne.longitude - sw.longitude) / 360;
        double spanY = Projection.worldY(sw.latitude) - Projection.worldY(ne.latitude);
        double fitX = Math.log(Math.max(width - 2 * padding, 1) / density / 256 / spanX) / Math.log(2);
        double fitY = Math.log(Math.max(height - 2 * padding, 1) / density / 256 / spanY) / Math.log(2);
        float fit = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(fitX, fitY)));
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(center, fit);
    }
}
