/*
 * Base for shared state objects that tell registered listeners when a named property changes.
 * Subclasses call fireSessionChange. On the main thread delivery runs at once; from any other
 * thread it is passed to Tasks.execUI. Each delivery walks a snapshot of the listener set.
 */
package com.pelnonix.android.gas.data;

import android.os.Looper;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.task.Tasks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Session
    extends DataBlob
{
    public static interface Listener
    {

        public abstract void onSessionChanged(Session session, String property);
    }


    public Session()
    {
        // A HashSet holds each listener once, so adding it twice still gives one callback, and the
        // call order is not fixed.
        m_listeners = new HashSet();
    }

    public void addListener(Listener listener)
    {
        m_listeners.add(listener);
    }

    protected void fireSessionChange(String property)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            (new NotifyRunner(property)).run();
        } else
        {
            Tasks.execUI(new NotifyRunner(property));
        }
    }

    public void removeListener(Listener listener)
    {
        m_listeners.remove(listener);
    }

    private Set m_listeners; 

    private class NotifyRunner
        implements Runnable
    {

        public void run()
        {
            // Copying first lets a listener add or remove listeners during its own callback
            // without disturbing this loop.
            java.util.Set set = new HashSet(m_listeners);
            Iterator iterator = set.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    return;
                }
                ((Listener)iterator.next()).onSessionChanged(Session.this, m_property);
            } while(true);
        }

        private String m_property;

        public NotifyRunner(String property)
        {
            super();
            m_property = property;
        }
    }

}
