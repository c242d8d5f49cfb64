// Stand-in for Google Play services' com.google.android.gms.location.Priority (request priorities).
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
}
