// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient: hands
// on to the application's platform LocationManager. A request starts with the newest last known fix of the GPS and
// network providers, then takes their updates, until the request's maximum number of updates.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** As with the real client, a callback has one request at a time; a new one replaces it. */
    private static final Map<LocationCallback, LocationListener> ACTIVE = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        stop(callback);
        LocationListener listener = new LocationListener() {
            private int left = request.getMaxUpdates();

            @Override
            public void onLocationChanged(Location location) {
                if (ACTIVE.get(callback) != this) {
                    return;
                }
                if (--left <= 0) {
                    stop(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        ACTIVE.put(callback, listener);
        Location last = null;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                // The request's priority is not read here, so both providers are always used,
                // unlike the real client, which chooses its sources by priority.
                manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, looper);
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        if (last != null) {
            Location fix = last;
            new Handler(looper).post(() -> listener.onLocationChanged(fix));
        }
        return Tasks.forResult(null);
    }

    private void stop(LocationCallback callback) {
        LocationListener listener = ACTIVE.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
