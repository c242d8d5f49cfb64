// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: nothing to load here.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        // Always SUCCESS here; the real one can return an error code.
        return ConnectionResult.SUCCESS;
    }
}
