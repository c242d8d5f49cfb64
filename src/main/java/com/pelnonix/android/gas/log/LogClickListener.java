/*
 * Wraps a client object so that each UI event it receives is first broadcast locally as a tracking
 * Intent and then passed on to the client, if the client implements the matching listener
 * interface. get hands out one cached instance per client, so every view set up with the same
 * client shares one listener and its state. View, item and checked-change events send the view id
 * and the Bundle stored in the view's R.id.tag_log tag. Dialog clicks send the dialog's class name
 * and the button index. Broadcasting needs a Context derived from the client; without one, events
 * are only delegated.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.app.LocalBroadcast;
import com.pelnonix.android.gas.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class LogClickListener implements View.OnClickListener,View.OnLongClickListener,
        DialogInterface.OnClickListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener
{
    /**
     * The cache is weakly keyed by client and holds each listener through a weak reference, since
     * the listener refers to its client; the views it is set on keep it alive. It is created
     * lazily and only touched inside synchronized methods.
     */
    private static Map m_listeners;

    /**
     * Null when the client is not a Context, Fragment or View, or when a Fragment has no activity
     * at construction time; no events are broadcast in that case.
     */
    private Context m_context;

    private View.OnClickListener m_click;
    private View.OnLongClickListener m_longClick;
    private DialogInterface.OnClickListener m_dialogClick;
    private AdapterView.OnItemClickListener m_itemClick;
    private AdapterView.OnItemLongClickListener m_itemLongClick;
    private CompoundButton.OnCheckedChangeListener m_checkChange;
    private RadioGroup.OnCheckedChangeListener m_radioChange;

    /**
     * Id of the radio button last reported, with 0 meaning none. It is shared by every RadioGroup
     * this instance is set on, because get returns one instance per client.
     */
    private int m_lastCheckedId;

    /**
     * Each instanceof test is independent, so a client implementing several listener interfaces
     * has all of them delegated, and interfaces it lacks stay null.
     */
    private LogClickListener(Object object)
    {
        if (object instanceof Context)
            m_context = (Context)object;
        if (object instanceof Fragment)
            m_context = ((Fragment)object).getActivity();
        if (object instanceof View)
            m_context = ((View)object).getContext();
        if (object instanceof View.OnClickListener)
            m_click = (View.OnClickListener)object;
        if (object instanceof View.OnLongClickListener)
            m_longClick = (View.OnLongClickListener)object;
        if (object instanceof DialogInterface.OnClickListener)
            m_dialogClick = (DialogInterface.OnClickListener)object;
        if (object instanceof AdapterView.OnItemClickListener)
            m_itemClick = (AdapterView.OnItemClickListener)object;
        if (object instanceof AdapterView.OnItemLongClickListener)
            m_itemLongClick = (AdapterView.OnItemLongClickListener)object;
        if (object instanceof CompoundButton.OnCheckedChangeListener)
            m_checkChange = (CompoundButton.OnCheckedChangeListener)object;
        if (object instanceof RadioGroup.OnCheckedChangeListener)
            m_radioChange = (RadioGroup.OnCheckedChangeListener)object;
    }

    /**
     * For example, get(activity) called for two buttons returns the same listener while it is
     * still strongly reachable. Once it has been collected, the weak reference yields null, and a
     * new listener is built and stored under the same client.
     */
    public synchronized static LogClickListener get(Object client)
    {
        if (m_listeners == null)
            m_listeners = new WeakHashMap();
        WeakReference ref = (WeakReference)m_listeners.get(client);
        LogClickListener listener = ref != null ? (LogClickListener)ref.get() : null;
        if (listener == null)
        {
            listener = new LogClickListener(client);
            m_listeners.put(client,new WeakReference(listener));
        }
        return listener;
    }

    /**
     * Does nothing before the first get, since the cache does not exist yet. After removal, the
     * next get builds a new listener with a reset m_lastCheckedId.
     */
    public synchronized static void remove(Object client)
    {
        if (m_listeners != null)
            m_listeners.remove(client);
    }

    /**
     * The broadcast carries the button's id and tag Bundle but not the new checked state; only the
     * delegate receives that.
     */
    public void onCheckedChanged(CompoundButton button,boolean checked)
    {
        if (m_context != null)
        {
            Bundle bundle = (Bundle)button.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONCLICK");
            intent.putExtra("id",button.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_checkChange != null)
            m_checkChange.onCheckedChanged(button,checked);
    }

    public void onCheckedChanged(RadioGroup group,int checkedId)
    {
        View view = group.findViewById(checkedId);
        // no view when the selection is cleared; the clear is passed on, and a button selected
        // after it is new again
        if (view == null || !((Checkable)view).isChecked())
        {
            // A button that is found but not checked is ignored without notifying the delegate.
            // Only the cleared case resets m_lastCheckedId and is passed on.
            if (view == null)
            {
                m_lastCheckedId = 0;
                if (m_radioChange != null)
                    m_radioChange.onCheckedChanged(group,checkedId);
            }
            return;
        }
        // A repeated notification for the button already reported is dropped entirely, with no
        // broadcast and no delegation. For example, id 7 reported twice in a row sends one Intent.
        if (checkedId == m_lastCheckedId)
            return;
        m_lastCheckedId = checkedId;
        if (m_context != null)
        {
            Bundle bundle = (Bundle)view.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONCLICK");
            intent.putExtra("id",view.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_radioChange != null)
            m_radioChange.onCheckedChanged(group,checkedId);
    }

    /**
     * Dialogs have no view id, so the dialog's class name stands in as "id", and which gives the
     * index of the button or item.
     */
    public void onClick(DialogInterface dialog,int which)
    {
        if (m_context != null)
        {
            Intent intent = new Intent("com.pelnonix.android.gas.DIALOG_ONCLICK");
            intent.putExtra("id",dialog.getClass().getName());
            intent.putExtra("which",which);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_dialogClick != null)
            m_dialogClick.onClick(dialog,which);
    }

    /**
     * getTag returns null when no log Bundle was set on the view; the Intent then carries a null
     * "data" extra.
     */
    public void onClick(View view)
    {
        if (m_context != null)
        {
            Bundle bundle = (Bundle)view.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONCLICK");
            intent.putExtra("id",view.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_click != null)
            m_click.onClick(view);
    }

    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        if (m_context != null)
        {
            Bundle bundle = (Bundle)view.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONCLICK");
            intent.putExtra("id",view.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_itemClick != null)
            m_itemClick.onItemClick(parent,view,position,id);
    }

    /**
     * Sent with the long-click action. Returns false, leaving the event unconsumed, when the
     * client has no item long-click listener.
     */
    public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
    {
        if (m_context != null)
        {
            Bundle bundle = (Bundle)view.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONLONGCLICK");
            intent.putExtra("id",view.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_itemLongClick != null)
            return m_itemLongClick.onItemLongClick(parent,view,position,id);
        return false;
    }

    /**
     * Without a delegate it returns false, so the long press is not consumed.
     */
    public boolean onLongClick(View view)
    {
        if (m_context != null)
        {
            Bundle bundle = (Bundle)view.getTag(R.id.tag_log);
            Intent intent = new Intent("com.pelnonix.android.gas.VIEW_ONLONGCLICK");
            intent.putExtra("id",view.getId());
            intent.putExtra("data",bundle);
            LocalBroadcast.send(m_context,intent);
        }
        if (m_longClick != null)
            return m_longClick.onLongClick(view);
        return false;
    }
}
