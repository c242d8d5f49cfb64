/*
 * A do-nothing hook that PhotoUtil calls before it reads EXIF data on newer SDKs.
 */
package com.pelnonix.android.gas.util;

public abstract class ExifPrepareApi {
    // Intentionally empty.
    public static void prepare() {
    }
}
