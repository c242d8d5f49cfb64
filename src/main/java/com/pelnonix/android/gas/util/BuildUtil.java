package com.pelnonix.android.gas.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnonix.android.util.AppUtil;

/**
 * Utils for build. 
 *
 */
public abstract class BuildUtil {

	/**
	 * Always returns "DAM", whatever the context.
	 */
	public static String getBuildSource(Context context) {
		return "DAM";
	}

	/**
	 * Gets an intent to either GP or AP depending on source.
	 *
	 * @param context Context to get the application manager from
	 * @param packageName String of the application name to search on
	 * @return Intent object pointing to the correct store (GP or AP)
	 */
	public static Intent getStoreIntent(Context context, String packageName) {
		String source = getBuildSource(context);
		String installStore = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// Amazon's store is chosen when the build source is "DAZ" or the installer package is the
		// Amazon app store; a null installer, as on sideloaded installs, falls through to the Play
		// Store.
		return "DAZ".equals(source) || TextUtils.equals("com.amazon.venezia", installStore) ? AppUtil.getAmazonStoreIntent(packageName) : AppUtil.getPlayStoreIntent(packageName);
	}
}
