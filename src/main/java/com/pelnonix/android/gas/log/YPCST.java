/*
 * Builds analytics events for listings, coupons, ads, link clicks, autosuggest, page requests and
 * page views, and queues each one with Tasks.execBG. A method that sends an event creates a
 * YPCSTTask with a short event code, stamps it with the visitor id read at construction, and
 * usually adds the shared request id. It then adds the registered user id and a new-visitor flag
 * where they apply, and writes a debug log line when the ypcstLog setting is on. The shared
 * request id starts as a random UUID and stays in use until setRequestId replaces it. Some
 * ad-click methods send the id stored on the ad's impression instead, and request() sends a
 * page-request event and then a page view.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelnonix.android.gas.data.AdMPL;
import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.AdSense;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessCoupon;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.User;
import com.pelnonix.android.task.Tasks;

import java.util.UUID;

/**
 * Holds a context that is passed to every task, a fixed visitor id, and a request id that later
 * events reuse until it is changed.
 */
public class YPCST {
    private final Context m_context;
    /**
     * Read once from app settings in the constructor, so later changes to that setting do not
     * reach this instance.
     */
    private final String  m_visitorId;

    /**
     * Mutable and shared by most events; changed only through setRequestId, which ignores null.
     */
    private String m_requestId;

    public YPCST(Context context)
    {
        m_context = context;
        m_visitorId = Data.appSettings().uniqueAppId().get();
        m_requestId = UUID.randomUUID().toString();
    }

    /**
     * getAdClickYpcstTask sets no request id, so this method adds the shared one before logging
     * and queueing the task.
     */
    public void adClick(
            String linkType,
            GasStation station)
    {
        YPCSTTask task = getAdClickYpcstTask(linkType, station);
        task.setRequestId(m_requestId);
        printYpcstTaskLog(m_requestId, linkType, station);
        Tasks.execBG(task);
    }

    /**
     * Sends a click event whose request id comes from the ad's impression only when that id is
     * non-empty; otherwise the task carries no request id at all, not even the shared one. The
     * impression must be non-null, because it is read without a check.
     */
    public void adSenseClick(
            String linkType,
            AdSense adSense)
    {
        YPCSTTask task = new YPCSTTask(m_context, "c");
        task.setVisitorId(m_visitorId);
        task.setLinkType(linkType);
        if (!TextUtils.isEmpty(adSense.impression.requestId)) {
            task.setRequestId(adSense.impression.requestId);
        }
        task.setImpressionId(adSense.impression.impressionId);
        task.setAid("ypmandroid");
        task.setModule("116");

        // The registered-visitor id is added only when a user and that user's profile both exist.
        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        // The new-visitor flag is set only when the app start count is exactly 1; any other count
        // leaves it unset.
        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "AD CLICK"
                            + "\n    rid: " + m_requestId
                            + "\n    lt: " + linkType
                            + "\n    lid: " + adSense.impression.listingId);
        }

        Tasks.execBG(task);
    }

    /**
     * Sends a search event for an AdSense unit. params is read without a null check here, so
     * callers must always pass a Bundle.
     */
    public void adSenseSearchEvent(
            AdSense adSense,
            Bundle params)
    {
        YPCSTTask task = new YPCSTTask(m_context, "s");
        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);


        final String pageId = params.getString("pageId");
        if(!TextUtils.isEmpty(pageId)) {
            task.setPage(pageId);
        }

        task.setSearchTerm(adSense.googleQueryTerm);
        task.setImpressionId(adSense.impression.impressionId);

        // A page number is sent only when the key is present and the value is above zero, so 0 and
        // negative values are dropped.
        if (params.containsKey("page_number")) {
            final int pn = params.getInt("page_number");
            if (pn > 0) {
                task.setPageNumber(pn);
            }
        }

        // sdir joins city and state: city "Austin" with state "TX" gives "Austin,TX", city alone
        // gives "Austin,", state alone gives "TX", and neither leaves sdir out.
        StringBuilder builder = new StringBuilder();
        if (params.containsKey("city")) {
            String city = params.getString("city");
            if (!TextUtils.isEmpty(city)) {
                task.setParam("city", city);
                builder.append(city);
                builder.append(",");
            }
        }
        if (params.containsKey("state")) {
            String state = params.getString("state");
            if (!TextUtils.isEmpty(state)) {
                task.setParam("state", state);
                builder.append(state);
            }
        }
        if ( ! TextUtils.isEmpty(builder.toString()) ) {
            task.setParam("sdir", builder.toString());
        }
        if (params.containsKey("zip")) {
            String zip = params.getString("zip");
            if (!TextUtils.isEmpty(zip)) {
                task.setParam("zip", zip);
            }
        }

        // These item, tos, cstm, tol, poi, cp and type values are fixed for every AdSense search
        // event; only sct follows the query term.
        task.setItemId("android-adsense");
        task.setParam("tos", "google-adsense");
        task.setParam("sct", adSense.googleQueryTerm);
        task.setParam("cstm", "1");
        task.setParam("tol", "1");
        task.setParam("poi", "1");
        task.setParam("cp", "19");
        task.setType("googleadunit");
        // The module is set only when params supplies moi, unlike the click methods, which fix it
        // at "116".
        String moi = params.getString("moi");
        if (moi != null) {
            task.setModule(moi);
        }
        Tasks.execBG(task);
    }

    /**
     * Sends an autosuggest event carrying the suggestion type and value, with the same user and
     * new-visitor stamping as the other events.
     */
    public void autosuggest(
            String type,
            String value)
    {
        YPCSTTask task = new YPCSTTask(m_context, "ua");
        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);

        task.setAutosuggestType(type);
        task.setAutosuggestValue(value);

        if (Data.appSession().getUser() != null && Data.appSession().getUser().profile != null) {
            task.setRegVisitor(Data.appSession().getUser().profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "AUTOSUGGEST"
                            + "\n    rid: " + m_requestId
                            + "\n    t: " + type
                            + "\n    value: " + value);
        }

        Tasks.execBG(task);
    }

    /**
     * Builds an ad-click task without a request id and without queueing it, so the caller must set
     * the request id and call Tasks.execBG. Each impression field is copied only when the
     * impression exists and that field is non-empty.
     */
    public YPCSTTask getAdClickYpcstTask(
            String linkType,
            GasStation station)
    {
        YPCSTTask task = new YPCSTTask(m_context, "c");
        task.setVisitorId(m_visitorId);
        task.setLinkType(linkType);
        if (station.impression != null && !TextUtils.isEmpty(station.impression.ypId)) {
            task.setYPId(station.impression.ypId);
        }
        if (station.impression != null && !TextUtils.isEmpty(station.impression.listingId)) {
            task.setListingId(station.impression.listingId);
        }
        if (station.impression != null && !TextUtils.isEmpty(station.impression.impressionId)) {
            task.setImpressionId(station.impression.impressionId);
        }

        task.setAid("ypmandroid");

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        return task;
    }

    /**
     * Sends one impression event covering all the coupons. Every field is joined with "_" in array
     * order; for three coupons the position is "1_2_3". An empty array yields empty strings for
     * every field.
     */
    public void impression(
            final BusinessCoupon[] coupons,
            Bundle params)
    {
        YPCSTTask task = new YPCSTTask(m_context, "i");
        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }
        // Here params may be null; in that case the page number, type override, module and
        // presentation features are all skipped.
        if (params != null) {
            if (params.containsKey("page_number")) {
                final int pn = params.getInt("page_number");
                if (pn > 0) {
                    task.setPageNumber(pn);
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        int count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            builder.append(i+1);
        }
        String position = builder.toString();
        task.setPosition(position);

        builder.setLength(0);
        count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            // Each coupon's impression must be non-null; a null id inside it is appended as the
            // text "null", so the slots stay aligned.
            builder.append(coupons[i].impression.ypId);
        }
        String ypid = builder.toString();
        task.setYPId(ypid);

        builder.setLength(0);
        count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            builder.append(coupons[i].impression.listingId);
        }
        String lid = builder.toString();
        task.setListingId(lid);

        builder.setLength(0);
        count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            builder.append(coupons[i].impression.srId);
        }
        String srid = builder.toString();
        task.setSearchRequestId(srid);

        builder.setLength(0);
        count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            builder.append(coupons[i].impression.impressionId);
        }
        String iid = builder.toString();
        task.setImpressionId(iid);

        // The default type repeats "listing" once per coupon (two coupons give "listing_listing")
        // and is replaced outright when params contains "t".
        builder.setLength(0);
        count = coupons.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) builder.append("_");
            String type ="listing";
            builder.append(type);
        }
        String typeVal = builder.toString();
        task.setType(typeVal);
        builder.setLength(0);
        if(params!= null && params.containsKey("t")){
            typeVal = params.getString("t");
            task.setType(typeVal);
        }

        // 'moi' and 'pf' lookup
        if (params != null && params.getString("moi") != null) {
            task.setModule(params.getString("moi"));
        }

        if (params != null && params.getString("pf") != null) {
            task.setPresentationFeatures(params.getString("pf"));
        }
        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "IMPRESSION"
                            + "\n    rid: " + m_requestId
                            + "\n    poi: " + position
                            + "\n    ypid: " + ypid
                            + "\n    lid: " + lid
                            + "\n    srid: " + srid
                            + "\n    iid: " + iid
                            + "\n    t: " + typeVal);
        }

        Tasks.execBG(task);
    }

    /**
     * Sends one impression event for a list of stations that may mix ads and organic listings.
     * Each field is joined with "_" per slot, but the slot rules differ from field to field, as
     * traced below.
     */
    public void impression(
            final GasStation[] stations,
            Bundle params)
    {
        YPCSTTask task = new YPCSTTask(m_context, "i");
        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }
        if (params != null) {
            if (params.containsKey("page_number")) {
                final int pn = params.getInt("page_number");
                if (pn > 0) {
                    task.setPageNumber(pn);
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        int count = stations.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            GasStation gasStation = stations[i];
            // Ads, and every seventh slot, report position 1; all other slots report their 1-based
            // index. Eight plain listings give "1_2_3_4_5_6_1_8", and an AdPMP at index 0
            // contributes "1".
            if (gasStation instanceof AdPMP ||
                gasStation instanceof AdPPC ||
                gasStation instanceof AdMPL ||
                gasStation instanceof AdSense ||
                ((i + 1) % 7 == 0)) {
                builder.append(1);
            }
            else {
                builder.append(i + 1);
            }
        }
        String position = builder.toString();
        task.setPosition(position);

        // The separator is written for every slot, but AdPMP and AdSense entries add nothing, so
        // slots stay aligned: listing a, AdPMP, listing c gives "a__c".
        builder.setLength(0);
        count = stations.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            Business station = stations[i];
            if (!(station instanceof AdPMP) && !(station instanceof AdSense)) {
                builder.append(station.impression.ypId);
            }
        }
        String ypid = builder.toString();
        task.setYPId(ypid);

        builder.setLength(0);
        count = stations.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            Business station = stations[i];
            if (!(station instanceof AdPMP) && !(station instanceof AdSense)) {
                builder.append(station.impression.listingId);
            }
        }
        String lid = builder.toString();
        task.setListingId(lid);

        // AdSense slots are skipped entirely, separator included, and the separator test uses the
        // index rather than what has been written so far. So AdSense then x gives "_x", and x then
        // AdSense gives "x". AdPMP entries are included here.
        builder.setLength(0);
        count = stations.length;
        for (int i = 0; i < count; i++) {
            if (!(stations[i] instanceof AdSense)) {
                if (i > 0) {
                    builder.append("_");
                }
                builder.append(stations[i].impression.srId);
            }
        }
        String srid = builder.toString();
        task.setSearchRequestId(srid);

        builder.setLength(0);
        count = stations.length;
        for (int i = 0; i < count; i++) {
            if (!(stations[i] instanceof AdSense)) {
                if (i > 0) {
                    builder.append("_");
                }
                builder.append(stations[i].impression.impressionId);
            }
        }
        String iid = builder.toString();
        task.setImpressionId(iid);

        builder.setLength(0);
        count = stations.length;
        // The separator is appended before the AdSense check, so an AdSense slot leaves an empty
        // segment: listing, AdSense, listing gives "listing__listing". AdMPL has no branch of its
        // own; it falls to "mpl" or "listing" by position.
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append("_");
            }
            String type;
            Business station = stations[i];
            if (station instanceof AdPMP) {
                type = "pmp";
            }
            else if (station instanceof AdPPC) {
                type = "ppc";
            }
            else if (stations[i] instanceof AdSense) {
                continue;
            }
            else if ((i + 1) % 7 == 0) {
                // Every seventh slot is reported as an MPL ad
                type = "mpl";
            } else {
                type = "listing";
            }
            builder.append(type);
        }
        String typeVal = builder.toString();
        task.setType(typeVal);
        builder.setLength(0);

        // 'moi' and 'pf' lookup
        String moi = params != null ? params.getString("moi") : null;
        if (moi != null) {
            task.setModule(moi);
        }

        String pf = params != null ? params.getString("pf") : null;
        if (pf != null) {
            task.setPresentationFeatures(pf);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            StringBuilder logText=new StringBuilder("IMPRESSION");
            logText.append("\n    rid: ");
            logText.append(m_requestId);
            logText.append("\n    poi: ");
            logText.append(position);
            logText.append("\n    ypid: ");
            logText.append(ypid);
            logText.append("\n    lid: ");
            logText.append(lid);
            logText.append("\n    srid: ");
            logText.append(srid);
            logText.append("\n    iid: ");
            logText.append(iid);
            logText.append("\n    t: ");
            logText.append(typeVal);
            logText.append("\n    pn:");
            // Bundle.getInt returns 0 when page_number is absent, so the log shows 0 in that case.
            logText.append(params != null ? params.getInt("page_number") : 0);
            if(moi!=null){
                logText.append("\n    moi: ");
                logText.append(moi);
            }
            if(pf!=null){
                logText.append("\n    pf: ");
                logText.append(pf);
            }
            Log.d("YPCST",logText.toString());
        }

        Tasks.execBG(task);
    }

    /**
     * Sends a link-click event with the shared request id and the given link type name.
     */
    public void linkClick(String linkTypeName) {
        YPCSTTask task = new YPCSTTask(m_context, "lc");

        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);

        task.setLinkType(linkTypeName);


        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
                task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "LINK CLICK"
                            + "\n    rid: " + m_requestId
                            + "\n    lt: " + linkTypeName);
        }

        Tasks.execBG(task);
    }

    /**
     * Sends a page-view event. Unlike the other events it sets no new-visitor flag and does not
     * read params. request() calls it after queueing its own event.
     */
    public void pageView(
            String pageName,
            Bundle params)
    {
        YPCSTTask task = new YPCSTTask(m_context, "p");

        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);
        task.setPage(pageName);

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "PAGE VIEW"
                            + "\n    rid: " + m_requestId
                            + "\n    v: " + pageName);
        }

        Tasks.execBG(task);
    }

    /**
     * Sends a PMP ad click with type "pmp" and module "116". The request id comes from the ad's
     * impression only when that id is non-empty, and the campaign, link and extension ids are each
     * added only when non-empty.
     */
    public void pmpClick(
            String linkType,
            String linkId,
            AdPMP ad)
    {
        YPCSTTask task = new YPCSTTask(m_context, "c");
        task.setVisitorId(m_visitorId);
        task.setLinkType(linkType);
        if (!TextUtils.isEmpty(ad.impression.requestId)) {
            task.setRequestId(ad.impression.requestId);
        }
        if(!TextUtils.isEmpty(ad.campaignId)) {
            task.setCampaignId(ad.campaignId );
        }
        task.setImpressionId(ad.impression.impressionId);
        task.setType("pmp");

        task.setAid("ypmandroid");
        task.setModule("116");

        if (!TextUtils.isEmpty(linkId)) {
            task.setLinkId(linkId);
        }

        if(!TextUtils.isEmpty(ad.addressExtensionId)) {
            task.setAddressExtensionId(ad.addressExtensionId);
        }

        if(!TextUtils.isEmpty(ad.phoneExtensionId)) {
            task.setPhoneExtensionId(ad.phoneExtensionId);
        }

        if(!TextUtils.isEmpty(ad.displayImageExtensionId)) {
            task.setLogoExtensionId(ad.displayImageExtensionId);
        }

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "AD CLICK"
                            + "\n    rid: " + m_requestId
                            + "\n    lt: " + linkType
                            + "\n    lid: " + ad.impression.listingId);
        }

        Tasks.execBG(task);
    }

    /**
     * Sends a PPC ad click; the impression's listing id, when present, is sent both as the listing
     * id and as the YP id.
     */
    public void ppcClick(
            String linkType,
            AdPPC ad)
    {
        YPCSTTask task = new YPCSTTask(m_context, "c");
        task.setVisitorId(m_visitorId);
        task.setLinkType(linkType);
        if (!TextUtils.isEmpty(ad.impression.requestId)) {
            task.setRequestId(ad.impression.requestId);
        }
        if (!TextUtils.isEmpty(ad.impression.listingId)) {
            task.setListingId(ad.impression.listingId);
            task.setYPId(ad.impression.listingId);
        }
        task.setImpressionId(ad.impression.impressionId);
        task.setAid("ypmandroid");
        task.setModule("116");

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            Log.d(
                    "YPCST",
                    "AD CLICK"
                            + "\n    rid: " + m_requestId
                            + "\n    lt: " + linkType
                            + "\n    lid: " + ad.impression.listingId);
        }

        Tasks.execBG(task);
    }

    /**
     * Logs only when the debug flag is on and the station has an impression. The request id is
     * passed in so the log shows the id that was actually sent.
     */
    public void printYpcstTaskLog(String requestId, String linkTypeName, GasStation station) {
        if (Data.debugSettings().ypcstLog().get() && station.impression != null) {
            Log.d("YPCST", "AD CLICK"
                    + "\n    rid: " + requestId
                    + "\n    lt: " + linkTypeName
                    + "\n    ypid: " + station.impression.ypId
                    + "\n    lid: " + station.impression.listingId
                    + "\n    iid: " + station.impression.impressionId
            );
        }

    }

    /**
     * Sends a page-request event and then calls pageView, so one call queues two events. The page
     * view uses the shared request id even when params carried a different one.
     */
    public void request(
            String pageName,
            Bundle params)
    {
        YPCSTTask task = new YPCSTTask(m_context, "n");
        task.setVisitorId(m_visitorId);
        task.setRequestId(m_requestId);

        task.setPage(pageName);

        // This overwrites the request id set just above: the params value is used whenever the key
        // is present, and the shared id otherwise.
        boolean paramHasRid = params != null && params.containsKey("requestId");
        task.setRequestId(paramHasRid ? params.getString("requestId") : m_requestId);

        if (params != null) {
            if (params.containsKey("page_number")) {
                final int pn = params.getInt("page_number");
                if (pn > 0) {
                    task.setPageNumber(pn);
                }
            }
        }

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null) {
            task.setRegVisitor(user.profile.userId);
        }

        int appStartCount = Data.appSettings().appStartCount().get();
        if (appStartCount == 1) {
            task.setNewVisitor(true);
        }

        // The sgt value is forwarded only when params exists and holds a non-null string.
        String qtgId = (params != null) ? params.getString("sgt") : null;
        if (qtgId != null) {
            task.setSGT(qtgId);
        }

        if (Data.debugSettings().ypcstLog().get()) {
            StringBuilder logText = new StringBuilder("PAGE REQUEST EVENT");
            logText.append("\n    rid: ");
            // The log prints the shared request id, which may differ from the one taken from
            // params.
            logText.append(m_requestId);
            logText.append("\n    v: ");
            logText.append(pageName);

            if (qtgId != null) {
                logText.append("\n    sgt: ");
                logText.append(qtgId);
            }
            Log.d("YPCST", logText.toString());
        }

        Tasks.execBG(task);
        pageView(pageName, params);
    }

    /**
     * A null id is ignored and the previous one is kept; a non-null id is used by every later
     * event that takes the shared request id.
     */
    public void setRequestId(String requestId) {
        if (requestId != null) {
            m_requestId = requestId;
        }
    }

    /**
     * Uses the station impression's own request id and module "116". Unlike getAdClickYpcstTask,
     * this line reads station.impression without a check, so the impression must be non-null.
     */
    public void srpAdClick(String linkTypeName, GasStation station) {
        YPCSTTask task = getAdClickYpcstTask(linkTypeName, station);
        task.setRequestId(station.impression.requestId);
        task.setModule("116");
        printYpcstTaskLog(station.impression.requestId, linkTypeName, station);
        Tasks.execBG(task);
    }
}
