// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsPresent;

    LocationSettingsStates(boolean gpsPresent) {
        this.gpsPresent = gpsPresent;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }
}
