/*
 * Turns analytics broadcasts into tracking calls on the SDK's Analytics and Config classes.
 * onReceive dispatches on the intent action. Three actions carry a ready bundle under "adms" and
 * go straight to sendClick, sendImpression or sendPageView. The view-click, toolbar-click,
 * activity-create and fragment-start actions are first turned into such bundles. Every send
 * converts its bundle to a Hashtable, adds the shared values from appendCommonParams, then calls
 * trackAction or trackState. The m_logOffline flag links separate broadcasts: a resume without
 * network sets it, and the next click path that finds the network back emits one extra "562"
 * click.
 */
package com.pelnonix.android.gas.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.util.BuildUtil;
import com.pelnonix.android.gas.util.LogUtil;
import com.pelnonix.android.util.AppUtil;

import java.util.Hashtable;

public class ADMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * These values are computed once in the constructor and cached for the receiver's lifetime, so
     * a later change to the version or install date is only seen by a new instance.
     */
    private String m_appVersion;
    private String m_installString;
    private boolean m_isPreload;
    /**
     * Set by logApplicationResume when there is no network; sendOfflineClick clears it when it
     * sends its single pending click.
     */
    private boolean m_logOffline;
    private final Context m_context;

    /**
     * The user identifier set here is what appendCommonParams reads back as eVar19. A build source
     * of exactly "P" marks the app as preloaded; any other value counts as a download.
     */
    public ADMSBroadcastReceiver(Context context) {
        m_context = context;
        Config.setContext(m_context);
        m_appVersion = AppUtil.getVersionName(m_context, context.getPackageName());
        m_isPreload = "P".equals(BuildUtil.getBuildSource(context));
        m_installString = LogUtil.formatInstallDate(Data.appSettings().appInstallDate().get());
        Config.setUserIdentifier(Data.appSettings().uniqueAppId().get());
    }

    /**
     * Adds the values that every click, impression and page view carries, overwriting keys of the
     * same name from the caller's bundle. eVar68 is added only when the session has no user; with
     * a user the key is left out, not set to another value.
     */
    private void appendCommonParams(Hashtable data) {
        data.put("eVar12", m_appVersion);

        data.put("eVar19", Config.getUserIdentifier());
        data.put("eVar66", m_isPreload ? "preload" : "download");
        data.put("prop55", m_installString);

        if (Data.appSession().getUser() == null) {
            data.put("eVar68", "Not Registered");
        }

        data.put("prop22",
            m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");

        // Days since the previous app start
        long previousStartDate = Data.appSettings().appPreviousStartDate().get();
        // Whole days come from integer division, so a previous start 3.6 days ago gives 3. With no
        // stored start (0), the string "0" is sent instead of a number.
        data.put("eVar47",
            previousStartDate != 0 ?
                        Long.valueOf((System.currentTimeMillis() - previousStartDate) / DateUtils.DAY_IN_MILLIS) :
                        "0");

        // Only a count of exactly 1 reports "new"; 0 and any larger count report "repeat".
        int launchCount = Data.appSettings().appStartCount().get();
        data.put("eVar15", launchCount == 1 ? "new" : "repeat");
    }

    /**
     * Copies only String values, because getString returns null for other types, so ints and
     * parcelables are dropped. The null check also keeps nulls out of the Hashtable, which rejects
     * null values.
     */
    private Hashtable convertBundle(Bundle bundle) {
        Hashtable hash = new Hashtable();

        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) {
                hash.put(key, value);
            }
        }

        return hash;
    }

    /**
     * Returns the empty string for names not listed, and logPageView treats that as "send
     * nothing". The filter screen takes its name from SRPLogging, so that one can vary at run
     * time.
     */
    public static String getAdmsPageName(String klassName) {
        // The switch runs on the simple name, so package-qualified names match as well.
        switch (klassName.substring(klassName.lastIndexOf('.') + 1)) {
            case "AddQuickSearchActivity":
                return "edit_home_category";
            case "AddPhotoActivity":
                return "submit_photo";
            case "BusinessReviewsActivity":
                return "MIP_read_reviews";
            case "CouponMIPActivity":
                return "MIP_coupon_detail";
            case "EditProfileWithAttributeActivity":
                return "account_profile_edit";
            case "ForgotPasswordActivity":
                return "forgot_password";
            case "GasFilterActivity":
                return SRPLogging.getAdmsFilterPageName();
            case "MoreNearbyActivity":
                return "more_nearby";
            case "SearchActivity":
                return "search_interface";
            case "SettingsActivity":
                return "settings";
            case "SignInActivity":
                return "sign_in";
            default:
                return "";
        }
    }

    /**
     * SRPLogging is asked first, and SearchLogging only when SRPLogging returns null, so an id
     * that both map is logged with the SRPLogging bundle. The result is null when neither maps the
     * id.
     */
    private Bundle getClickBundle(int viewId, Bundle bundle) {
        Bundle clickData = SRPLogging.logADMSClick(viewId, bundle);

        if (clickData == null) {
            clickData = SearchLogging.logADMSClick(viewId, bundle);
        }

        return clickData;
    }

    private void logActivityCreate(Context context, Intent intent) {
        boolean recreate = intent.getBooleanExtra("recreate", false);

        // Do not log activity recreation
        if (recreate) {
            return;
        }

        // Names with no mapping in getAdmsPageName produce no page view.
        String activityName = intent.getStringExtra("activityName");
        logPageView(context, activityName);
    }

    /**
     * Only ever sets the flag and never clears it, so a resume with network keeps an earlier
     * pending offline click.
     */
    private void logApplicationResume(Context context, Intent intent) {
        if (!AppUtil.isNetworkEnabled(context)) {
            m_logOffline = true;
        }
    }

    private void logFragmentStart(Context context, Intent intent) {
        boolean recreate = intent.getBooleanExtra("recreate", false);

        // Do not log fragment recreation
        if (recreate) {
            return;
        }

        String fragmentName = intent.getStringExtra("fragmentName");
        logPageView(context, fragmentName);
    }

    /**
     * A page view goes out only when the name maps to a non-empty page name; the bundle then holds
     * just pageName before sendPageView adds the common values.
     */
    private void logPageView(Context context, String activityName) {
        String admsPageName = getAdmsPageName(activityName);
        Bundle logData = null;

        if (!TextUtils.isEmpty(admsPageName)) {
            logData = new Bundle();
            logData.putString("pageName", admsPageName);
        }

        if (logData != null && !logData.isEmpty()) {
            sendPageView(logData);
        }
    }


    /**
     * The toolbar bundle is sent as it arrives, without the SRP/Search mapping that logViewOnClick
     * applies.
     */
    private void logToolbarViewOnClick(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null && !bundle.isEmpty()) {
            sendClick(bundle);
            sendOfflineClick(context, bundle);
        }
    }

    private void logViewOnClick(Context context, Intent intent) {
        // A missing id becomes 0 and is still passed to the mapping helpers.
        int viewId = intent.getIntExtra("id", 0);

        Bundle logData = getClickBundle(viewId, intent.getBundleExtra("data"));
        if(logData != null && !logData.isEmpty()) {
            sendClick(logData);
            sendOfflineClick(context, logData);
        }
    }

    private void sendClick(Bundle bundle) {
        Hashtable data = convertBundle(bundle);
        appendCommonParams(data);
        // Debug logging is reset on every send, so a change to the debug setting takes effect at
        // the next event.
        boolean enabled = Data.debugSettings().admsLog().get();
        Config.setDebugLogging(enabled);
        if (enabled) {
            StringBuilder s = new StringBuilder();
            s.append("CLICK");

            for (Object o : data.keySet()) {
                String key = (String) o;
                s.append("\n    ").append(key).append(": ").append(bundle.get(key));
            }

            android.util.Log.d("ADMS", s.toString());
        }

        // The action is named by prop6; if the bundle has none, String.valueOf turns the missing
        // value into the text "null".
        String linkName = String.valueOf(data.get("prop6"));
        Analytics.trackAction(linkName, data);
    }

    /**
     * Works like sendClick, but the event is reported as a state named by pageName instead of an
     * action.
     */
    private void sendImpression(Bundle bundle) {
        Hashtable data = convertBundle(bundle);
        appendCommonParams(data);
        boolean enabled = Data.debugSettings().admsLog().get();
        Config.setDebugLogging(enabled);
        if (enabled) {
            StringBuilder s = new StringBuilder();
            s.append("IMPRESSION");

            for (Object o : data.keySet()) {
                String key = (String) o;
                s.append("\n    ").append(key).append(": ").append(bundle.get(key));
            }

            android.util.Log.d("ADMS", s.toString());
        }

        String pageName = String.valueOf(data.get("pageName"));
        Analytics.trackState(pageName, data);
    }

    private void sendOfflineClick(Context context, Bundle bundle) {
        // Runs at most once per offline period: the flag is cleared before the click is built, so
        // later calls skip it until another resume without network sets it again.
        if (m_logOffline && AppUtil.isNetworkEnabled(context)) {
            m_logOffline = false;

            // Fall back to prop8 when there is no page name
            String pageName = bundle.getString("pageName");
            if (pageName == null) {
                pageName = bundle.getString("prop8");
            }

            // If neither pageName nor prop8 exists, both page-name keys hold null and
            // convertBundle drops them.
            Bundle data = new Bundle();
            data.putString("prop6", "562");
            data.putString("eVar6", "562");
            data.putString("prop8", pageName);
            data.putString("eVar8", pageName);

            // Send offline click after connecting
            sendClick(data);
        }
    }

    /**
     * Unlike clicks and impressions, page views also carry the stored one-shot eVar57 and the
     * prop70 collection count.
     */
    private void sendPageView(Bundle bundle) {
        Hashtable data = convertBundle(bundle);
        appendCommonParams(data);

        if (Data.appSettings().externalAppEntryTracking().get() != null) {
            data.put("eVar57", Data.appSettings().externalAppEntryTracking().get());
            // clear out evar57 once it has been sent
            Data.appSettings().externalAppEntryTracking().set(null);
        }

        // prop70 is only sent when the collection count changed since the last send
        int mybookCollectionCount = Data.appSettings().mybookCollectionCount().get();
        // For example, a count of 5 with 3 last sent puts prop70=5 and stores 5, so the next view
        // with a count of 5 omits it.
        if (mybookCollectionCount != Data.appSettings().prop70LastSent().get()) {
            data.put("prop70", mybookCollectionCount);
            // Also written into the caller's bundle, because the debug dump below reads its values
            // from bundle; onReceive later passes this same bundle to sendOfflineClick.
            bundle.putInt("prop70", mybookCollectionCount);
            Data.appSettings().prop70LastSent().set(mybookCollectionCount);
        }

        boolean enabled = Data.debugSettings().admsLog().get();
        Config.setDebugLogging(enabled);
        if (enabled) {
            StringBuilder s = new StringBuilder();
            s.append("PAGEVIEW");

            for (Object o : data.keySet()) {
                String key = (String) o;
                s.append("\n    ").append(key).append(": ").append(bundle.get(key));
            }

            android.util.Log.d("ADMS", s.toString());
        }

        String pageName = String.valueOf(data.get("pageName"));
        Analytics.trackState(pageName, data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // bundle stays null for the other actions; those either send no click or call
        // sendOfflineClick themselves.
        Bundle bundle = null;
        if ("com.pelnonix.android.gas.ADMS_CLICK".equals(action)) {
            bundle = intent.getBundleExtra("adms");
            sendClick(bundle);
        }
        else if ("com.pelnonix.android.gas.ADMS_IMPRESSION".equals(action)) {
            bundle = intent.getBundleExtra("adms");
            sendImpression(bundle);
        }
        else if ("com.pelnonix.android.gas.ADMS_PAGEVIEW".equals(action)) {
            bundle = intent.getBundleExtra("adms");
            sendPageView(bundle);
        }
        else if ("com.pelnonix.android.gas.TOOLBAR_VIEW_ADMS_ONCLICK".equals(action)) {
            logToolbarViewOnClick(context, intent);
        }
        else if ("com.pelnonix.android.gas.VIEW_ONCLICK".equals(action)) {
            logViewOnClick(context, intent);
        }
        else if ("com.pelnonix.android.ACTIVITY_CREATE".equals(action)) {
            logActivityCreate(context, intent);
        }
        else if ("com.pelnonix.android.FRAGMENT_START".equals(action)) {
            logFragmentStart(context, intent);
        }
        else if ("com.pelnonix.android.APPLICATION_RESUME".equals(action)) {
            logApplicationResume(context, intent);
        }

        // Pending offline click for the ADMS click, impression and page view broadcasts
        if (bundle != null) {
            sendOfflineClick(context, bundle);
        }
    }
}
