// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (its bounding box only).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
