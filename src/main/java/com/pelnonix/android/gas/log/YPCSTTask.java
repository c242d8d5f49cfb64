/*
 * Builds one logging HTTP request: the constructor sets the base URL, a path ending in the app
 * key, the user agent and the partner, advertising-id and ad-tracking parameters shared by every
 * event. Callers then add event-specific query parameters through the setters and call execute.
 * Each setter only writes one parameter on the wrapped HttpTask under a short wire name.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.util.SyndicationUtil;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;

public class YPCSTTask extends Task {
    /**
     * Static and filled by the first constructor that finds it null, so the user agent is built
     * once and shared by all later tasks.
     */
    private static String m_userAgent;

    private HttpTask m_task;

    public YPCSTTask(Context context, String path) {
        if (m_userAgent == null) m_userAgent = SyndicationUtil.createUserAgent(context);

        // The base URL is read from debug settings on each construction; the path set below is the
        // caller's path plus the key, e.g. path p and key k give p/k.
        String url = Data.debugSettings().ypcstUrl().get();
        String key = context.getString(R.string.ypcst_key_gasguru);
        String ptid = context.getString(R.string.syndication_partner_id_gasguru);
        String idfa = Data.appSettings().advertisingId().get();
        boolean dnt = Data.appSettings().limitAdTracking().get();
        m_task = new HttpTask(url);
        m_task.setPath(path + "/" + key);
        m_task.setParam("aid", "YOUR_YPCST_APP_ID");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setParam("ptid", ptid);
        m_task.setParam("idfa", idfa);
        // Passed as a boolean, taken from the limit-ad-tracking setting read above.
        m_task.setParam("dnt", (dnt));
    }

    /**
     * Returns the response bytes straight from HttpTask.execute, so every setter call has to come
     * before this.
     */
    public byte[] execute() {
        return m_task.execute();
    }

    public void setAddressExtensionId(String addressExtensionId) {
        m_task.setParam("address_extension_id", addressExtensionId);
    }

    /**
     * Uses the same aid name as the constructor's default, so the result of calling both depends
     * on how HttpTask handles a repeated name.
     */
    public void setAid(String aid) {
        m_task.setParam("aid", aid);
    }

    public void setAutosuggestType(String type) {
        m_task.setParam("type", type);
    }

    public void setAutosuggestValue(String value) {
        m_task.setParam("value", value);
    }

    public void setCampaignId(String cmpid) {
        m_task.setParam("cmpid", cmpid);
    }

    public void setImpressionId(String iid) {
        m_task.setParam("iid", iid);
    }

    public void setItemId(String itemId) {
        m_task.setParam("itid", itemId);
    }

    public void setLinkId(String linkId) {
        m_task.setParam("linkid", linkId);
    }

    public void setLinkType(String linkType) {
        m_task.setParam("lt", linkType);
    }

    public void setListingId(String lid) {
        m_task.setParam("lid", lid);
    }

    public void setLogoExtensionId(String display_image_extension_id) {
        m_task.setParam("display_image_extension_id", display_image_extension_id);
    }

    public void setModule(String moi) {
        m_task.setParam("moi", moi);
    }

    /**
     * Boolean and int values go through HttpTask's non-string setParam overloads, as the dnt flag
     * does.
     */
    public void setNewVisitor(boolean newvrid) {
        m_task.setParam("newvrid", newvrid);
    }

    public void setPage(String v) {
        m_task.setParam("v", v);
    }

    public void setPageNumber(int pn) {
        m_task.setParam("pn", pn);
    }

    /**
     * For parameters with no dedicated setter; the name is passed through unchanged.
     */
    public void setParam(String name, String value) {
        m_task.setParam(name, value);
    }

    public void setPhoneExtensionId(String phone_extension_id) {
        m_task.setParam("phone_extension_id", phone_extension_id);
    }

    public void setPosition(String poi) {
        m_task.setParam("poi", poi);
    }

    public void setPresentationFeatures(String presentationFeatures) {
        m_task.setParam("pf", presentationFeatures);
    }

    public void setRegVisitor(String regvrid) {
        m_task.setParam("regvrid", regvrid);
    }

    public void setRequestId(String rid) {
        m_task.setParam("rid", rid);
    }

    public void setSGT(String sgt) {
        m_task.setParam("sgt", sgt);
    }

    public void setSearchRequestId(String srid) {
        m_task.setParam("srid", srid);
    }

    public void setSearchTerm(String s) {
        m_task.setParam("s", s);
    }

    public void setType(String t) {
        m_task.setParam("t", t);
    }

    public void setVisitorId(String vrid) {
        m_task.setParam("vrid", vrid);
    }

    public void setYPId(String ypid) {
        m_task.setParam("ypid", ypid);
    }

}
