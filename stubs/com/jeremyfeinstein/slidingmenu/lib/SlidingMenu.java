// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a FrameLayout put around the
// activity's window content. The menu view lies over the content, leaving the behind offset of
// the content uncovered, and is shown or hidden by visibility. Mode, touch mode, shadow and fade
// are only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;

    private View mMenu;
    private int mMode;
    private int mTouchModeAbove;
    private int mShadowRes;
    private int mBehindOffset;
    private float mFadeDegree;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        mShadowRes = resId;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Moves the window's content (the decor view's child) into this layout and puts this layout
     * in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Touches on the menu must not reach the content below it.
        mMenu.setClickable(true);
        mMenu.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The behind offset is read only here, so a later setBehindOffset leaves the menu's margin
        // unchanged, unlike the library, which applies it whenever it is set.
        lp.rightMargin = mBehindOffset;
        addView(mMenu, lp);
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == VISIBLE;
    }

    /**
     * animate is ignored: the menu appears or vanishes at once, where the library slides it.
     */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent();
        } else if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
    }

    public void showContent() {
        if (mMenu != null) {
            mMenu.setVisibility(GONE);
        }
    }
}
