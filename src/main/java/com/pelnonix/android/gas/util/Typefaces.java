/*
 * Loads font files from app assets once per path and reuses them from a shared cache, with the
 * cache itself used as the lock.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public abstract class Typefaces {
  
  private static final Hashtable cache = new Hashtable();

  public static Typeface get(Context c, String assetPath) {
    synchronized (cache) {
      if (!cache.containsKey(assetPath)) {
        try {
          Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
          cache.put(assetPath, t);
        } catch (Exception e) {
          // A failed load is not cached, so the next call for the same path tries again.
          return null;
        }
      }
      return (Typeface) cache.get(assetPath);
    }
  }
  
}
