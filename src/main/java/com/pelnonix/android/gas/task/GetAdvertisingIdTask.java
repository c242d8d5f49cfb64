/*
 * Resolves a device identifier while the object is being constructed. It uses the Play services
 * advertising ID when that can be read and otherwise falls back to the Android ID setting. The
 * identifier is stored in app settings, and a TapadSyncTask is started in the background, only
 * when it is non-empty and differs from the stored value. execute performs no further work.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.log.TapadSyncTask;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;

import java.io.IOException;

public class GetAdvertisingIdTask extends Task {
    private HttpTask m_task;

    public GetAdvertisingIdTask(Context context, boolean eventLoggingEnabled) {
        AdvertisingIdClient.Info info = null;
        // Play services throws if called on the main thread. The generic catch absorbs that, so
        // the Android ID is used instead.
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services.
        } catch (Exception e) {
            // Encountered an unexpected, unrecoverable error.
            e.printStackTrace();
        }

        String advertisingId;
        if (info != null) {
            advertisingId = info.getId();
            boolean limitTracking = info.isLimitAdTrackingEnabled();
            // The limit-ad-tracking flag is only refreshed when Play services answered; on the
            // fallback path the stored flag keeps its previous value.
            Data.appSettings().limitAdTracking().set(limitTracking);
        } else {
            advertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String oldAdvertisingId = Data.appSettings().advertisingId().get();
        // Comparing with the stored value means the sync runs only when the identifier changes. A
        // null or empty identifier leaves settings untouched and starts no sync.
        if (!TextUtils.isEmpty(advertisingId) && !advertisingId.equals(oldAdvertisingId)) {
            Data.appSettings().advertisingId().set(advertisingId);

            Tasks.execBG(new TapadSyncTask(context, advertisingId));
        }
    }

    @Override
    public byte[] execute() {
        // The work is done at construction; m_task is never assigned, so there is nothing to return.
        return m_task == null ? null : m_task.execute();
    }
}
