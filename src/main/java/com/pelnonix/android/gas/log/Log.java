/*
 * Sends tracking events to two receivers, ADMSBroadcastReceiver and YPCSTBroadcastReceiver, by
 * wrapping caller data in an Intent with an explicit component and an action string, then handing
 * it to LocalBroadcast.send. The ADMS methods put their Bundle under the extra "adms" and the
 * YPCST methods under "ypcst", except the two toolbar methods, which use "data", and
 * ypcstSetRequestId, which sends two plain strings. ADMS click, page view and toolbar click first
 * write the current screen orientation into the caller's Bundle as prop22. admsAndYpcstPageView
 * records one page view on both sides.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.app.LocalBroadcast;

public abstract class Log
{
    /**
     * Fires the ADMS page view before the YPCST one, each with a fresh Bundle. requestId is left
     * out when it is null or empty, so an empty string gives the same YPCST Bundle as null.
     */
    public static void admsAndYpcstPageView(Context context,String p_pageName,String p_pageId,
            String p_requestId)
    {
        Bundle l_adms = new Bundle();
        l_adms.putString("pageName",p_pageName);
        Log.admsPageView(context,l_adms);
        Bundle l_ypcst = new Bundle();
        l_ypcst.putString("pageId",p_pageId);
        if (!TextUtils.isEmpty(p_requestId))
            l_ypcst.putString("requestId",p_requestId);
        Log.ypcstPageView(context,l_ypcst);
    }

    public static void admsClick(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,ADMSBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.ADMS_CLICK");
        // The caller's Bundle is changed in place, so prop22 is still in it after the call. Only
        // ORIENTATION_LANDSCAPE gives "landscape"; every other value, including undefined or
        // square, maps to "portrait".
        p_data.putString("prop22",
                (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");
        l_intent.putExtra("adms",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    /**
     * Unlike click and page view, no orientation is added to the Bundle here, so it is sent
     * exactly as the caller built it.
     */
    public static void admsImpression(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,ADMSBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.ADMS_IMPRESSION");
        l_intent.putExtra("adms",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void admsPageView(Context context,Bundle data)
    {
        Intent l_intent = new Intent(context,ADMSBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.ADMS_PAGEVIEW");
        data.putString("prop22",
                (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");
        l_intent.putExtra("adms",data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void admsToolbarClick(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,ADMSBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.TOOLBAR_VIEW_ADMS_ONCLICK");
        p_data.putString("prop22",
                (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");
        // The payload goes under "data", not "adms" as in the other ADMS methods, so a receiver
        // must read this action under a different key.
        l_intent.putExtra("data",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstAdSenseSearch(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_ADSENSE_SEARCH");
        l_intent.putExtra("ypcst",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstAutosuggest(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_AUTOSUGGEST");
        l_intent.putExtra("ypcst",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstClick(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_CLICK");
        l_intent.putExtra("ypcst",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstImpression(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_IMPRESSION");
        l_intent.putExtra("ypcst",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstPageView(Context context,Bundle p_data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_PAGEVIEW");
        l_intent.putExtra("ypcst",p_data);
        LocalBroadcast.send(context,l_intent);
    }

    /**
     * Carries the two ids as top-level string extras rather than inside a Bundle. A null requestId
     * is still put into the Intent.
     */
    public static void ypcstSetRequestId(Context context,String p_pageId,String p_requestId)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.YPCST_SET_REQUEST_ID");
        l_intent.putExtra("pageId",p_pageId);
        l_intent.putExtra("requestId",p_requestId);
        LocalBroadcast.send(context,l_intent);
    }

    public static void ypcstToolbarClick(Context context,Bundle data)
    {
        Intent l_intent = new Intent(context,YPCSTBroadcastReceiver.class);
        l_intent.setAction("com.pelnonix.android.gas.TOOLBAR_VIEW_ONCLICK");
        // As with the ADMS toolbar method, the Bundle sits under "data" rather than "ypcst", and
        // no orientation is added.
        l_intent.putExtra("data",data);
        LocalBroadcast.send(context,l_intent);
    }
}
