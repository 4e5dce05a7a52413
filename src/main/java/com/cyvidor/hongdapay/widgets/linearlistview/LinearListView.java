/*
 * Turns each adapter row into a child of a plain LinearLayout, with no scrolling or view reuse of
 * its own. setAdapter moves the one DataSetObserver to the new adapter and calls fillRows, and
 * every later change or invalidation calls fillRows again, which drops all children and asks the
 * adapter for new ones. Click handlers are attached by bindClick both while filling and whenever a
 * listener is set, so setAdapter and setOnItemClickListener may be called in either order.
 */
package com.cyvidor.hongdapay.widgets.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout holding one child per adapter row, for short lists inside scrolling screens.
 * The rows are rebuilt whenever the adapter reports a change.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One observer serves whichever adapter is current; it must leave the old adapter before a new
     * one is set, or the old adapter's changes would keep rebuilding these rows.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Rows get a click handler only once a listener is set, so that without one a tap reaches
     * the enclosing view.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void fillRows() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView means no row view is reused, so a 20-item adapter yields
            // 20 new views on every change.
            View child = mAdapter.getView(i, null, this);
            addView(child);
            bindClick(child, i);
        }
    }

    private void bindClick(View child, final int position) {
        // Disabled rows, and rows filled while no listener is set, get no handler here.
        if (mOnItemClickListener == null || !mAdapter.isEnabled(position)) {
            return;
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time because the listener may be cleared after the handler
                // is bound; the handler stays on the row, and the tap then calls nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                            mAdapter.getItemId(position));
                }
            }
        });
    }
}
