// Stand-in for PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a vertical
// LinearLayout around a scrollable view. A drag down that starts at the top asks the listener to
// refresh, a drag up that starts at the bottom asks it for more, and a line of text shows until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * onCompleteRefresh is an extra callback of this stub, called from onRefreshComplete; the
         * library's OnRefreshListener2 declares only the two pull methods.
         */
        void onCompleteRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mIndicator;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mDownAtTop;
    private boolean mDownAtBottom;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // The text sits in a holder so that, hidden, it takes no height even as a list header.
        mIndicator = new TextView(context);
        mIndicator.setGravity(Gravity.CENTER);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(0, pad, 0, pad);
        mIndicator.setVisibility(GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(mIndicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addHeader(header);
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Puts the refresh indicator above the refreshable view.
     */
    protected void addHeader(View header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Shows the indicator and asks the listener to refresh, as a pull down would.
     */
    public void setRefreshing() {
        if (!mRefreshing) {
            startRefresh(true);
        }
    }

    public void onRefreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mIndicator.setVisibility(GONE);
        if (mListener != null) {
            mListener.onCompleteRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDownAtTop = !mRefreshableView.canScrollVertically(-1);
            mDownAtBottom = !mRefreshableView.canScrollVertically(1);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing) {
            float dy = ev.getY() - mDownY;
            float min = 48 * getResources().getDisplayMetrics().density;
            // Both directions always fire here, whereas the library by default refreshes only on a
            // pull from the start unless its mode also allows pulling from the end.
            if (dy > min && mDownAtTop) {
                startRefresh(true);
            } else if (-dy > min && mDownAtBottom) {
                startRefresh(false);
            }
        }
        return handled;
    }

    private void startRefresh(boolean pullDown) {
        // The text appears at once, with no drag feedback or animation, while the library scrolls
        // a loading layout into view.
        mRefreshing = true;
        mIndicator.setText(pullDown ? "正在刷新..." : "正在加载...");
        mIndicator.setVisibility(VISIBLE);
        if (mListener == null) {
            return;
        }
        if (pullDown) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }
}
