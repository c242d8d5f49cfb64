/*
 * Callback that receives the single Location found by a reverse geocoding lookup.
 */
package com.pelnonix.android.gas.srp.listeners;

import com.pelnonix.android.gas.data.Location;

public interface ReverseGeoLocationListener {

    void onReverseGeoLocationFound(Location location);

}
