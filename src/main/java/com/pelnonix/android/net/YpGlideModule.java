package com.pelnonix.android.net;

import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule that does not have specific configurations.
 */
public class YpGlideModule extends AppGlideModule {
    // Empty
}
