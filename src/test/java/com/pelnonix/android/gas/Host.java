package com.pelnonix.android.gas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The host's part for tests and the start run: server, device location and waiting. */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server, and gives the device a location and its geocoder the places. */
    public static Application start(double lat, double lon) {
        BackendServer.start();
        // Each test is a new process: no sessions are kept from the one before.
        Data.appSession(true);
        Data.srpSession(true);
        Data.searchSession(true);
        // PLACES is static and outlives a test, so it is cleared before the places are added.
        HostGeocoder.PLACES.clear();
        HostGeocoder.PLACES.add(HostGeocoder.place(30.2672, -97.7431, "Austin", "Texas", "TX", "78701"));
        HostGeocoder.PLACES.add(HostGeocoder.place(30.5083, -97.6789, "Round Rock", "Texas", "TX", "78664"));
        HostGeocoder.PLACES.add(HostGeocoder.place(39.7817, -89.6501, "Springfield", "Illinois", "IL", "62701"));
        Application app = RuntimeEnvironment.getApplication();
        // A fixed device id, so requests carry the same id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        // Granted before the location is set, so the app can read it without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(100);
        // Stamped with the current time, so the fix has no age at start.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return app;
    }

    public static Application startAustin() {
        return start(30.2672, -97.7431);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    public static boolean await(BooleanSupplier condition) {
        // Up to 200 rounds of 100 ms looper time, 20 seconds in all, plus 25 ms of real sleep
        // each; returns false when time runs out.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Idling only moves the main looper's clock, so the real sleep lets background
                // threads run.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
