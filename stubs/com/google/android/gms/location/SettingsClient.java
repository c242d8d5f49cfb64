// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: checks the
// platform LocationManager; with GPS and network off the failure is resolved by the system location
// settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * The request is never read: the result depends only on whether GPS or network is enabled,
     * while the real client also weighs what each request needs.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager =
                (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            boolean gpsPresent = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(gpsPresent)));
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(settings));
    }
}
