/*
 * Builds a semicolon-separated, user-agent style string that describes the app and the device.
 * createUserAgent fills one fixed template with the app version, the build-source label, the OS
 * release, the device codename, model and manufacturer, and the default display's size in pixels.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

import java.util.Locale;

public abstract class SyndicationUtil {

  public static String createUserAgent(Context context) {
    StringBuilder uaBuilder = new StringBuilder();
    // The placeholders take, in order: app version, OS release, device, model, manufacturer, width
    // and height, width and visible height, the cookie flag, and the label. Reordering the
    // arguments below shifts every field.
    final String ua = "label=ypmobapp;anv=GasGuru%s;os=Android %s;dev=%s;devm=%s;man=%s;brw=Android;shwd=%dx%d;shwa=%dx%d;cs=%s;is=yes;as=yes;vs=yes;jss=yes;ls=%s;Mobile;";

    final String appVersion = AppUtil.getVersionName(context, context.getPackageName());

    final String label = BuildUtil.getBuildSource(context);

    final String deviceModel = Build.MODEL;
    final String deviceMake = Build.MANUFACTURER;

    final String cookieSupport = "yes";

    WindowManager wm =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = wm.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    final int screenWidth = outMetrics.widthPixels;
    final int screenHeight = outMetrics.heightPixels;
    // os browser chrome = 25dp
    final int visibleScreenHeight =
        screenHeight - ViewUtil.convertDp(25, context);

    final String osVersion = Build.VERSION.RELEASE;
    final String deviceName = Build.DEVICE;
    // Locale.US keeps the %d numbers in ASCII digits in every device language. For example, a
    // 1080x1920 display gives "shwd=1080x1920", and shwa uses the height minus 25dp converted to
    // pixels.
    uaBuilder.append(
        String.format(Locale.US, ua, appVersion, osVersion, deviceName, deviceModel,
            deviceMake, screenWidth, screenHeight, screenWidth,
            visibleScreenHeight, cookieSupport, label));
    return uaBuilder.toString();
  }
}
