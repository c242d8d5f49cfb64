/*
 * Fetches a remote flag object and uses it to switch the privacy policy dialog on or off for the
 * session. The static parse reads the flag, its validity window and today's date, and records the
 * outcome in the app session and user settings. execute just feeds it the syndication response.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.util.DateManager;
import com.pelnonix.android.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketVersionTask extends Task {
    private static String packageName;
    private SyndicationTask m_task;

    public MarketVersionTask(Context context) {
        packageName = context.getPackageName();
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/admin3/settings/hot/all_purpose_flag");
    }

    public static void parse(JSONObject json) {
        JSONObject flagValue = json.optJSONObject("ypm_enable_privacy_policy_dialog");
        // If the flag object is absent, both the session switch and the user setting are left
        // unchanged.
        if (flagValue != null) {
            boolean isPrivacyDialogEnabled = flagValue.optBoolean("flag", false);
            if (isPrivacyDialogEnabled) {
                String validFrom = flagValue.optString("valid_from");
                String validTo = flagValue.optString("valid_to");
                // Both bounds are parsed with the pattern "yyyy-MM-dd'T'", so only the date part
                // up to the T is used, and they are compared against the current date without
                // time.
                boolean isShowPrivacyDialog = DateManager.isDateBetweenTwoDates(DateManager.getCurrentDateOnly(),
                        DateManager.getDateFromString(validFrom, "yyyy-MM-dd'T'"),
                        DateManager.getDateFromString(validTo, "yyyy-MM-dd'T'"));
                if (isShowPrivacyDialog) {
                    Data.appSession().setEnablePrivacyPolicyDialog(true);
                    return;
                }
            }
            // Reached when the flag is false or today falls outside the window. The user's seen
            // marker is cleared as well.
            Data.appSession().setEnablePrivacyPolicyDialog(false);
            Data.userSettings().isUserSeenPrivacyPolicyDialog().set(false);
        }
    }

    @Override
    public Void execute() throws JSONException {
        JSONObject json = m_task.execute();

        parse(json);

        return null;
    }
}
