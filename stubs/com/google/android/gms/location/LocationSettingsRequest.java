// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest and its
// Builder. Every request here is met by any enabled GPS or network provider, so none is kept.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
