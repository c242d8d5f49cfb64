// Stand-in for Google Maps' com.google.android.gms.maps.Projection: Web Mercator, 256 dp world at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** The map view's box around the camera target. */
    public VisibleRegion getVisibleRegion() {
        // Unlike the real projection, camera tilt and bearing are not taken into account.
        double world = 256 * Math.pow(2, camera.zoom);
        double halfWidth = widthDp / 2 / world;
        double halfHeight = heightDp / 2 / world;
        double y = worldY(camera.target.latitude);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), camera.target.longitude - halfWidth * 360),
                new LatLng(latitude(y - halfHeight), camera.target.longitude + halfWidth * 360)));
    }

    /** Mercator y as a fraction of the world, 0 at the top. */
    static double worldY(double latitude) {
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
