/*
 * Gives static access to per-process session singletons and to settings helpers bound to a stored
 * context. Each session accessor funnels into getSession, which caches at most one instance per
 * session class and replaces it when asked for a fresh one. The settings accessors build a new
 * helper around the context on every call. setContext must run before any settings accessor,
 * because those accessors dereference m_context without a null check.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;

import com.pelnonix.android.gas.data.session.AppSession;
import com.pelnonix.android.gas.data.session.SRPSession;
import com.pelnonix.android.gas.data.session.SearchSession;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class Data {
    /**
     * Maps each live session instance to its class. The weak keys let a session be collected once
     * nothing else holds it, after which the next request creates a new one.
     */
    private static WeakHashMap m_sessions;
    /**
     * Held weakly, so get() returns null once the context has been collected.
     */
    private static WeakReference m_context;

    public static AppSession appSession() {
        return (AppSession)getSession(com.pelnonix.android.gas.data.session.AppSession.class, false);
    }

    public static AppSession appSession(boolean bFresh) {
        return(AppSession)getSession(com.pelnonix.android.gas.data.session.AppSession.class, bFresh);
    }

    public static AppSettings appSettings() {
        return new AppSettings((Context)m_context.get());
    }

    public static DebugSettings debugSettings()
    {
        return new DebugSettings((Context)m_context.get());
    }

    /**
     * Synchronized so two threads cannot create competing sessions of one class. With fresh, an
     * existing session is dropped and replaced; failures print and return null.
     */
    private static synchronized Object getSession(Class sessionClass, boolean fresh)
    {
        if(m_sessions == null)
            m_sessions = new WeakHashMap();
        // A linear scan over the live sessions, matched by the class stored as the value.
        for(Object session : m_sessions.keySet())
        {
            if(!sessionClass.equals(m_sessions.get(session)))
                continue;
            if(!fresh)
                return session;
            // a fresh session replaces the cached one
            m_sessions.remove(session);
            break;
        }
        try
        {
            // Needs an accessible no-argument constructor; on failure the method returns null,
            // which the callers cast and hand back as a null session.
            Object session = sessionClass.newInstance();
            m_sessions.put(session, sessionClass);
            return session;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    public static SearchSession searchSession()
    {
        return(SearchSession)getSession(com.pelnonix.android.gas.data.session.SearchSession.class, false);
    }

    public static SearchSession searchSession(boolean bFresh)
    {
        return (SearchSession)getSession(com.pelnonix.android.gas.data.session.SearchSession.class, bFresh);
    }

    public static void setContext(Context context) {
        m_context = new WeakReference(context);
    }

    public static SRPSession srpSession() {
        return (SRPSession)getSession(com.pelnonix.android.gas.data.session.SRPSession.class, false);
    }

    public static SRPSession  srpSession(boolean bFresh) {
        return (SRPSession)getSession(com.pelnonix.android.gas.data.session.SRPSession.class, bFresh);
    }

    public static UserSettings userSettings() {
        return new UserSettings((Context)m_context.get());
    }

    public static YPUserAction ypUserAction()
    {
        return new YPUserAction((Context)m_context.get());
    }
}
