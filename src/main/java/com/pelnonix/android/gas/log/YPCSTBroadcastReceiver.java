package com.pelnonix.android.gas.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.AdSense;
import com.pelnonix.android.gas.data.BusinessCoupon;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Receives the app's logging broadcasts and turns them into YPCST calls, keeping one request id
 * per YPCST page id so that returning to a page reuses the id its last page view got.
 */
public class YPCSTBroadcastReceiver extends BroadcastReceiver {
    private final YPCST m_ypcst;
    /**
     * Keyed by YPCST page id, not by activity or fragment name; several names can share one page
     * id (the sign-in and join screens all map to 685), so they share one stored request id.
     */
    private final Map m_pageRequestIds;
    /**
     * Set while the app resumed without network; cleared by the first send after the network is
     * back, which also logs one extra click with link type 562.
     */
    private boolean m_logOffline;

    private static class PageView {
        public String pageId;
        public String requestId;
    }

    public YPCSTBroadcastReceiver(Context context) {
        m_ypcst = new YPCST(context);
        m_pageRequestIds = new HashMap();
    }

    /**
     * SRPLogging is asked first; SearchLogging is tried only when SRPLogging returns null, so an
     * SRP mapping for a view id takes precedence over a search one.
     */
    private Bundle getClickBundle(int viewId, Bundle data) {
        Bundle clickData = null;
        clickData = SRPLogging.logYPCSTClick(viewId, data);
        if (clickData == null) {
            clickData = SearchLogging.logYPCSTClick(viewId, data);
        }
        return clickData;
    }

    /**
     * Returns null both when the page was never stored and when a null request id was stored for
     * it.
     */
    private String getRequestIdIfAlreadyExist(String pageId) {
        String requestId = null;
        if (m_pageRequestIds.containsKey(pageId)) {
            requestId = (String) m_pageRequestIds.get(pageId);
        }
        return requestId;
    }

    /**
     * Maps an activity or fragment name to its YPCST page id
     * @param activityClassName
     *      The activity or fragment name
     * @return
     *      The ypcst pageId for the page, or empty string if no mapping exists.
     */
    private String getYpcstPageId(String activityClassName) {
        // Use the simple name so package-qualified names match as well.
        String simpleName = activityClassName.substring(activityClassName.lastIndexOf('.') + 1);
        String pageId;
        // A name not listed yields an empty page id, which every caller treats as "do not log this
        // page".
        switch (simpleName) {
            case "SettingsActivity":
                pageId = "744"; break;
            case "MyBookOnboardingActivity":
                pageId = "755"; break;
            case "MyBookBusinessesFragment":
                pageId = "736"; break;
            case "MyBookCouponsFragment":
                pageId = "747"; break;
            case "MyBookCollectionsFragment":
                pageId = "735"; break;
            case "MyBookNotesFragment":
                pageId = "763"; break;
            case "HistoryFragmentActivity":
                pageId = "653"; break;
            case "ForgotPasswordActivity":
            case "JoinLandingActivity":
            case "SignInActivity":
            case "JoinActivity":
            case "SignInAddNameActivity":
                pageId = "685"; break;
            case "EditProfileWithAttributeActivity":
                pageId = "743"; break;
            case "AddPhotoActivity":
                pageId = "1160"; break;
            case "AddQuickSearchActivity":
                pageId = "732"; break;
            case "GasFilterActivity":
                // The filter page id is taken from SRPLogging on each call, so it can vary at
                // runtime, unlike the fixed ids here.
                pageId = SRPLogging.getYpcstFilterPageId(); break;
            case "BPPMenuActivity":
                pageId = "658"; break;
            case "CouponMIPActivity":
                pageId = "122"; break;
            case "BusinessReviewsActivity":
                pageId = "269"; break;
            case "MoreNearbyActivity":
                pageId = "733"; break;
            case "SearchActivity":
                pageId = "1190"; break;
            case "WriteReviewActivity":
                pageId = "708"; break;
            default:
                pageId = "";
        }

        return pageId;
    }

    /**
     * Log the desired ypcst page view.
     * @param context
     *      The context.
     * @param intent
     *      The current passed intent.
     */
    private void logActivityCreate(Context context, Intent intent) {
        // A missing extra makes name null and getYpcstPageId would then throw, so senders must
        // always set "activityName".
        final String name = intent.getStringExtra("activityName");
        // Restore the stored request id for this page if there is one.
        logPageView(context, name);

        String pageId = getYpcstPageId(name);
        if (TextUtils.isEmpty(pageId)) { return; } // page id doesn't exist for this page.
        Bundle bundle = new Bundle();
        bundle.putString("pageId", pageId);
        sendPageView(bundle);
    }

    /**
     * Log the desired ypcst page pause.
     * @param context
     *      The context.
     * @param intent
     *      The current passed intent.
     */
    private void logActivityPause(Context context, Intent intent) {
        final String name = intent.getStringExtra("activityName");
        final boolean finishing = intent.getBooleanExtra("finishing", false);

        // Activities drop their stored request id only when they are finishing, so a page paused
        // and resumed keeps the same id.
        if (finishing) {
            logPagePause(context, name);
        }
    }

    /**
     * Sets m_logOffline flag if the network is disabled.
     * @param context
     *      The context.
     * @param intent
     *      The current passed intent.
     */
    private void logApplicationResume(Context context, Intent intent) {
        // Only ever sets the flag; it is cleared in sendOfflineClick once the network is back.
        if (!AppUtil.isNetworkEnabled(context)) {
            m_logOffline = true;
        }
    }

    /**
     * Log the desired ypcst fragment pause.
     * @param context
     *      The context.
     * @param intent
     *      The current passed intent.
     */
    private void logFragmentPause(Context context, Intent intent) {
        final String name = intent.getStringExtra("fragmentName");
        final boolean finishing = intent.getBooleanExtra("finishing", false);

        // Fragments use the opposite rule to activities: the stored id is dropped on a pause that
        // is not finishing.
        if (!finishing) {
            logPagePause(context, name);
        }
    }

    /**
     * Log the desired ypcst page view.
     * @param context
     *      The context.
     * @param intent
     *      The current passed intent.
     */
    private void logFragmentStart(Context context, Intent intent) {
        final String name = intent.getStringExtra("fragmentName");

        logPageView(context, name);
    }

    /**
     * Removes the page from m_pageRequestIds map.
     * @param name
     *      The name of the page to remove from the m_pageRequestIds map.
     */
    private void logPagePause(Context context, String name) {
        // The removal is keyed by page id, so pausing one screen also clears the id used by every
        // other name that maps to the same page id.
        String pageId = getYpcstPageId(name);
        if (TextUtils.isEmpty(pageId)) { return; } // page id doesn't exist for this page.
        m_pageRequestIds.remove(pageId);
    }

    /**
     * Restores the stored request id for the page.
     * @param context
     *      The context.
     * @param
     *      name The name of the page.
     */
    private void logPageView(Context context, String name) {
        String pageId = getYpcstPageId(name);
        if (TextUtils.isEmpty(pageId)) { return; } // page id doesn't exist for this page.

        // Sets the request id even when none is stored, which passes null on to m_ypcst.
        String requestId = getRequestIdIfAlreadyExist(pageId);
        m_ypcst.setRequestId(requestId);
    }

    /**
     * Handler to capture YPCST toolbar interaction events.
     */
    private void logToolbarViewOnClick(Context context, Intent intent) {
        final Bundle ypcst = intent.getBundleExtra("data");
        if (ypcst == null || ypcst.isEmpty()) { return; }
        sendClick(ypcst);
        sendOfflineClick(context);
    }

    /**
     * Handler to capture YPCST interaction events.
     */
    private void logViewOnClick(Context context, Intent intent) {
        final int viewId = intent.getIntExtra("id", 0);
        final Bundle bundle = intent.getBundleExtra("data");
        // A null bundle means the view isn't handled.
        Bundle data = getClickBundle(viewId, bundle);

        // A null or empty bundle means no logging handles this view id; no click is sent, and no
        // offline click either.
        if (data == null || data.isEmpty()) { return; }
        sendClick(data);
        sendOfflineClick(context);
    }

    /**
     * Send adSense search parameters to ypcst
     * @param bundle
     */
    private void sendAdSenseSearch(Bundle bundle) {
        if (bundle != null && bundle.containsKey("requestId")) {
            final String requestId = bundle.getString("requestId");
            m_ypcst.setRequestId(requestId);
        }
        // A null bundle carries no ad, so no search event is sent.
        Parcelable parcelable = bundle != null ? bundle.getParcelable("adSense") : null;
        if (parcelable != null) {
            AdSense adSense = (AdSense) parcelable;
            m_ypcst.adSenseSearchEvent(adSense, bundle);
        }
    }

    /**
     * Send autosuggest parameters to ypcst
     * @param bundle
     */
    private void sendAutosuggest(Bundle bundle) {
        final String type = bundle.getString("type");
        final String value = bundle.getString("value");
        m_ypcst.autosuggest(type, value);
    }

    /**
     * Sends click event to ypcst
     * @param bundle
     */
    private void sendClick(Bundle bundle) {
        final String linkType = bundle.getString("linkType");
        // A missing flag counts as false, so a business click is logged as an ordinary adClick
        // unless the sender sets it.
        final boolean srpBusinessClicked = bundle.containsKey("srp_business_clicked") ?
                bundle.getBoolean("srp_business_clicked") : false;
        final String pmpLinkId = bundle.containsKey("link_id") ? bundle.getString("link_id") : null;

        GasStation station = (GasStation) bundle.getParcelable("business");
        AdPPC adPPC = (AdPPC) bundle.getParcelable("adPPC");
        AdPMP adPMP = (AdPMP) bundle.getParcelable("adPMP");
        AdSense adSense = (AdSense) bundle.getParcelable("adSense");
        // Exactly one click kind is sent, in fixed priority: business, then PPC, PMP, AdSense, and
        // a plain link click when the bundle carries none of them.
        if (station != null) {
            if (srpBusinessClicked) {
                m_ypcst.srpAdClick(linkType, station);
            } else {
                m_ypcst.adClick(linkType, station);
            }
        } else if (adPPC != null) {
            m_ypcst.ppcClick(linkType, adPPC);
        } else if (adPMP != null) {
            m_ypcst.pmpClick(linkType, pmpLinkId, adPMP);
        } else if (adSense != null) {
            m_ypcst.adSenseClick(linkType, adSense);
        } else {
            m_ypcst.linkClick(linkType);
        }
    }

    /**
     * Send impression parameters to ypcst
     * @param bundle
     */
    private void sendImpression(Bundle bundle) {
        if (bundle != null && bundle.containsKey("requestId")) {
            final String requestId = bundle.getString("requestId");
            m_ypcst.setRequestId(requestId);
        }

        // A single station, a station array and a coupon array may all be present; each one found
        // is sent as a separate impression call with the same bundle.
        Parcelable parcelable = bundle.getParcelable("gasStation");
        if (parcelable != null) {
            GasStation station = (GasStation) parcelable;
            m_ypcst.impression(new GasStation[]{station}, bundle);
        }

        Parcelable[] array = bundle.getParcelableArray("gasStations");
        if (array != null) {
            // Copied element by element because getParcelableArray returns a Parcelable[], which
            // cannot be cast to GasStation[] as a whole.
            GasStation[] stations = new GasStation[array.length];
            for (int i = 0; i < array.length; ++i) {
                stations[i] = (GasStation) array[i];
            }
            m_ypcst.impression(stations, bundle);
        }

        array = bundle.getParcelableArray("coupons");
        if (array != null) {
            // Copied element by element for the same reason as the stations above.
            BusinessCoupon[] coupons = new BusinessCoupon[array.length];
            for (int i = 0; i < array.length; ++i) {
                coupons[i] = (BusinessCoupon) array[i];
            }
            m_ypcst.impression(coupons, bundle);
        }
    }

    /**
     * Sends click event to ypcst when the network is available again after being offline.
     */
    private void sendOfflineClick(Context context) {
        // The flag is cleared before sendClick so the click is sent only once, even though it goes
        // through the same click path.
        if (m_logOffline && AppUtil.isNetworkEnabled(context)) {
            m_logOffline = false;
            Bundle bundle = new Bundle();
            bundle.putString("linkType", "562");
            sendClick(bundle);
        }
    }

    /**
     * Send request parameters to ypcst
     * @param bundle
     */
    private void sendPageView(Bundle bundle) {
        final String pageId = bundle.getString("pageId");
        String requestId = bundle.getString("requestId");

        // Priority: an explicit requestId in the bundle, then the id stored for the page, then a
        // fresh random UUID. For example, the first view of page 744 gets a new UUID, and later
        // views of 744 reuse it until the page is paused.
        if (requestId == null) {
            if (TextUtils.isEmpty(getRequestIdIfAlreadyExist(pageId))) {
                requestId = UUID.randomUUID().toString();
            } else {
                requestId = getRequestIdIfAlreadyExist(pageId);
            }
        }

        PageView view = new PageView();
        view.pageId = pageId;
        view.requestId = requestId;

        // Stored even when the id came from the bundle, so an explicit id replaces the stored one
        // for later views.
        m_pageRequestIds.put(pageId, requestId);
        m_ypcst.setRequestId(requestId);
        m_ypcst.request(pageId, bundle);
    }

    /**
     * Handles logging message intents that come in to the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.pelnonix.android.gas.YPCST_PAGEVIEW".equals(action)) {
            sendPageView(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.gas.YPCST_IMPRESSION".equals(action)) {
            sendImpression(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.gas.YPCST_ADSENSE_SEARCH".equals(action)) {
            sendAdSenseSearch(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.gas.YPCST_CLICK".equals(action)) {
            sendClick(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.gas.YPCST_AUTOSUGGEST".equals(action)) {
            // This is the only send action without sendOfflineClick, so autosuggest events never
            // clear the offline flag.
            sendAutosuggest(intent.getBundleExtra("ypcst"));
        } else if ("com.pelnonix.android.gas.YPCST_SET_REQUEST_ID".equals(action)) {
            final String pageId = intent.getStringExtra("pageId");
            final String requestId = intent.getStringExtra("requestId");
            // Lets another component preset the request id that the next page view of pageId will
            // reuse.
            m_pageRequestIds.put(pageId, requestId);
        } else if ("com.pelnonix.android.gas.YPCST_LOAD_REQUEST_ID".equals(action)) {
            final String pageId = intent.getStringExtra("pageId");
            final String requestId = (String) m_pageRequestIds.get(pageId);
            m_ypcst.setRequestId(requestId);
        } else if ("com.pelnonix.android.gas.TOOLBAR_VIEW_ONCLICK".equals(action)) {
            logToolbarViewOnClick(context, intent);
        } else if ("com.pelnonix.android.gas.VIEW_ONCLICK".equals(action)) {
            logViewOnClick(context, intent);
        } else if ("com.pelnonix.android.ACTIVITY_CREATE".equals(action)) {
            logActivityCreate(context, intent);
        } else if ("com.pelnonix.android.ACTIVITY_PAUSE".equals(action)) {
            logActivityPause(context, intent);
        } else if ("com.pelnonix.android.FRAGMENT_START".equals(action)) {
            logFragmentStart(context, intent);
        } else if ("com.pelnonix.android.FRAGMENT_PAUSE".equals(action)) {
            logFragmentPause(context, intent);
        } else if ("com.pelnonix.android.APPLICATION_RESUME".equals(action)) {
            logApplicationResume(context, intent);
        }

    }

}
