/*
 * Wraps any adapter given to this list so that, while m_end is false, one extra last row shows a
 * centered indeterminate spinner. The list listens to its own scroll events and forwards each one
 * to the listener set through setOnScrollListener. It then runs its own end-of-list check, which
 * clears m_ready once the last row is in view, if m_ready was set.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelnonix.android.util.ViewUtil;

public class InfiniteListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnInfiniteScrollListener {
    }

    private AbsListView.OnScrollListener m_scrollListener;

    private boolean m_ready;

    private boolean m_end;

    @SuppressWarnings("unused")
    private int m_oldCount = 0;

    public InfiniteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds a fresh spinner on each call, centered in a FrameLayout with 16 dp padding above and
     * below; no recycled view is reused.
     */
    private View createLoadingSpinner() {
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        int padding = ViewUtil.convertDp(16, getContext());
        FrameLayout progressLayout = new FrameLayout(getContext());
        progressLayout.setPadding(0, padding, 0, padding);
        progressLayout.addView(spinner, lp);
        return progressLayout;
    }

    private void init(Context context) {
        // The super call makes this view the list's real scroll listener; going through the
        // override below would only store it in m_scrollListener.
        super.setOnScrollListener(this);
        setFooterDividersEnabled(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (m_scrollListener != null) {
            m_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (m_end) {
            return;
        }
        // A list of one row or fewer, which may be only the spinner, never counts as reaching the
        // end.
        if (totalItemCount <= 1) {
            return;
        }
        // The end is reached when the last visible row is the last row: with 11 rows, first
        // visible 5 and 6 visible, 5 + 6 = 11 is not below 11, so the check goes on.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        if (!m_ready) {
            return;
        }

        m_ready = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (m_scrollListener != null) {
            m_scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MyAdapter(adapter));
    }

    public void setOnInfiniteScrollListener(InfiniteListView.OnInfiniteScrollListener listener) {
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stores the caller's listener for forwarding, without replacing this view as the list's
        // own listener.
        m_scrollListener = listener;
    }

    private class MyAdapter implements ListAdapter {

        private final ListAdapter m_adapter;

        public MyAdapter(ListAdapter adapter) {
            m_adapter = adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return m_adapter.areAllItemsEnabled();
        }

        @Override
        public int getCount() {
            // The spinner adds one row while m_end is false, so 10 wrapped items give 11 rows,
            // with the spinner at position 10.
            return m_adapter.getCount() + (m_end ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the wrapped count are the spinner row, which has no item, id 0,
            // and is always enabled.
            if (position >= m_adapter.getCount()) {
                return null;
            }
            return m_adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            if (position >= m_adapter.getCount()) {
                return 0;
            }
            return m_adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= m_adapter.getCount()) {
                // The spinner takes the view type one past the wrapped types: with 2 wrapped types
                // it is type 2, matching the total of 3 from getViewTypeCount.
                return m_adapter.getViewTypeCount();
            }
            return m_adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= m_adapter.getCount()) {
                return createLoadingSpinner();
            }
            return m_adapter.getView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return m_adapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean hasStableIds() {
            return m_adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // While more rows may load, the list is never reported empty, so the spinner row shows
            // instead of an empty view.
            return m_adapter.isEmpty() && m_end;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position >= m_adapter.getCount()) {
                return true;
            }
            return m_adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its change notifications refresh
            // this list directly.
            m_adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            m_adapter.unregisterDataSetObserver(observer);
        }

    }

}
