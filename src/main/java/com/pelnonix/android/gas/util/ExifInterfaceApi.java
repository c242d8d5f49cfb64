/*
 * Wraps constructing an ExifInterface from an input stream; PhotoUtil calls it on newer SDK
 * levels.
 */
package com.pelnonix.android.gas.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifInterfaceApi {
    public static ExifInterface create(InputStream is) throws IOException {
        return new ExifInterface(is);
    }
}
