/*
 * Builds Android intents for app-store pages, email and the phone dialer, and wraps system
 * services to read a package's version, check connectivity and call support, and show or hide the
 * soft keyboard. All members are static and the class is abstract, so it holds no state and is
 * used without instances. The intent builders only construct intents and leave starting them to
 * the caller.
 */
package com.pelnonix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public abstract class AppUtil
{
    public static Intent getAmazonStoreIntent(final String appId)
    {
        // Delegates to getAmazonStoreUrl so the link format is defined in one place; the app id is
        // appended without encoding.
        final Uri uri = Uri.parse(AppUtil.getAmazonStoreUrl(appId));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static String getAmazonStoreUrl(final String appId)
    {
        return "amzn://apps/android?p=" + appId;
    }

    public static Intent getEmailIntent(final String to, final String subject, final String body)
    {
        // The result is mailto:<encoded to>?to=, followed by &subject= and &body= pairs only for
        // non-null arguments; with all three null it is just mailto:?to=.
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("mailto:");

        if (to != null)
        {
            uriBuilder.append(Uri.encode(to));
        }

        uriBuilder.append("?to=");

        if (subject != null)
        {
            uriBuilder.append("&subject=");
            uriBuilder.append(Uri.encode(subject));
        }

        if (body != null)
        {
            uriBuilder.append("&body=");
            uriBuilder.append(Uri.encode(body));
        }

        final Uri uri = Uri.parse(uriBuilder.toString());
        // ACTION_SENDTO with a mailto URI targets apps that handle that scheme, not general share
        // targets.
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    public static int getVersionCode(final Context context, final String packageName)
    {
        try
        {
            final PackageManager packageManager = context.getPackageManager();
            // Flags 0 requests no optional package details. Any failure, including an unknown
            // package name, is caught and turned into -1, so callers must treat -1 as not found.
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        }
        catch (Exception exception)
        {
            return -1;
        }
    }

    public static String getVersionName(final Context context, final String packageName)
    {
        try
        {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        }
        catch (Exception exception)
        {
            // Null signals a failed lookup, the same way -1 does in getVersionCode.
            return null;
        }
    }

    public static Intent getPhoneCallIntent(final String phoneNumber)
    {
        // fromParts treats the number as the scheme-specific part and encodes it itself, so raw
        // digits and symbols need no escaping here.
        final Uri uri = Uri.fromParts("tel", phoneNumber, null);
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        final Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return callIntent;
    }

    public static Intent getPlayStoreIntent(final String appId)
    {
        final Uri uri = Uri.parse("market://details?id=" + appId);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void hideVirtualKeyboard(final Context context, final View view)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkEnabled(final Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] networks = connectivityManager.getAllNetworks();
        // Returns on the first network in the CONNECTED state; an empty network array falls
        // through to false.
        for (Network network : networks)
        {
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
            {
                return true;
            }
        }
        return false;
    }

    // checks whether any activity can handle a call intent, using a dummy number
    public static boolean isTelephonyServiceEnabled(final Context context)
    {
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + "5551231234"));
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, which
        // startActivity requires, so a non-empty list means the intent could actually launch.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void showVirtualKeyboard(final Context context, final View view)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
