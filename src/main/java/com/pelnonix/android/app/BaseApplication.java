/*
 * Turns per-activity lifecycle calls into application-wide start, resume, pause and stop events,
 * and on creation compares the stored version code with the installed one to report an install or
 * update. Two counters and two flags are shared across the onActivity methods, so only the first
 * or last activity crossing a threshold fires an event and a configuration-change recreation fires
 * none. Every event goes out as a synchronous local broadcast, and subclasses register their
 * receivers in registerLocalBroadcastReceivers during onCreate.
 */
package com.pelnonix.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.pelnonix.android.util.AppUtil;

public abstract class BaseApplication extends MultiDexApplication {
    /**
     * Activities created but not yet destroyed; 1 marks an application start.
     */
    protected int m_activitiesCreated;
    private int m_activitiesStarted;
    /**
     * Set by onActivityRestarted and cleared on application start; the next resume sends its
     * negation as isStarting.
     */
    private boolean m_applicationRestarted;
    /**
     * Written by onActivityStopped and used by the next onActivityStarted, so the stop and start
     * of a rotation send neither pause nor resume.
     */
    private boolean m_configurationChanging;

    protected abstract void registerLocalBroadcastReceivers();

    public void onActivityCreated(Activity activity) {
        this.m_activitiesCreated++;
        // Only the first created activity fires the start event, and not one recreated for a
        // configuration change; the restart flag is cleared so the following resume counts as a
        // fresh start.
        if (this.m_activitiesCreated == 1 && !this.m_configurationChanging) {
            onApplicationStart();
            this.m_applicationRestarted = false;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        this.m_activitiesCreated--;
        // Stop fires only when the last activity is destroyed because it is finishing, not when it
        // is destroyed to be recreated.
        if (this.m_activitiesCreated == 0 && activity.isFinishing()) {
            onApplicationStop();
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
        this.m_activitiesStarted++;
        // Reading and clearing in one step skips only the start that directly follows a
        // configuration-change stop.
        boolean wasConfigurationChanging = this.m_configurationChanging;
        this.m_configurationChanging = false;
        if (this.m_activitiesStarted == 1 && !wasConfigurationChanging) {
            // A fresh launch passes true, because onActivityCreated cleared the restart flag; a
            // return from the background passes false, because onActivityRestarted set it.
            onApplicationResume(!this.m_applicationRestarted);
        }
    }

    public void onActivityStopped(Activity activity) {
        this.m_activitiesStarted--;
        this.m_configurationChanging = activity.isChangingConfigurations();
        if (this.m_activitiesStarted == 0 && !this.m_configurationChanging) {
            onApplicationPause(activity.isFinishing());
        }
    }

    public void onActivityRestarted(Activity activity) {
        // True only when the activity restarts while no activity is started.
        this.m_applicationRestarted = this.m_activitiesStarted == 0;
    }

    protected void onApplicationCreated() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_CREATE");
    }

    protected void onApplicationInstalled(int currentVersion) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_INSTALL");
        intent.putExtra("currentVersion", currentVersion);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationPause(boolean isStopping) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_PAUSE");
        intent.putExtra("isStopping", isStopping);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationResume(boolean isStarting) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_RESUME");
        intent.putExtra("isStarting", isStarting);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationStart() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_START");
    }

    protected void onApplicationStop() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_STOP");
    }

    protected void onApplicationUpdated(int oldVersion, int currentVersion) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_UPDATE");
        intent.putExtra("oldVersion", oldVersion);
        intent.putExtra("currentVersion", currentVersion);
        LocalBroadcast.send(this, intent);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
        int versionCode = AppUtil.getVersionCode(this, getPackageName());
        // A missing key reads as 0, which marks a first run; stored 0 with code 12 sends
        // install(12), and stored 10 with code 12 sends update(10, 12).
        int storedVersion = sharedPreferences.getInt("version", 0);
        if (storedVersion == 0) {
            onApplicationInstalled(versionCode);
        } else if (storedVersion < versionCode) {
            onApplicationUpdated(storedVersion, versionCode);
        }
        // A downgrade sends no event but still rewrites the stored code; an unchanged code skips
        // the write.
        if (versionCode != storedVersion) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("version", versionCode);
            edit.apply();
        }
        // Receivers registered here are in place for the create broadcast, which is delivered
        // synchronously.
        registerLocalBroadcastReceivers();
        onApplicationCreated();
    }
}
