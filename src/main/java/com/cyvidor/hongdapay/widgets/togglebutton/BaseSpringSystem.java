/*
 * Keeps the moving springs in mActiveSprings and, on each loop call from its SpringLooper,
 * advances them by the elapsed time, dropping those that report rest. activateSpring adds a spring
 * and starts the looper if the system was idle, and loop stops the looper once the set is empty.
 */
package com.cyvidor.hongdapay.widgets.togglebutton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns springs and advances the moving ones each time its looper calls loop(time). It is idle
 * when no spring is moving; activating a spring restarts the looper.
 */
public class BaseSpringSystem {

    /** Longest time simulated in one loop, so a stalled frame does not make springs jump. */
    private static final long MAX_DELTA_MILLIS = 64;

    private final SpringLooper mLooper;
    /**
     * Holds only moving springs; loop walks a copy so it can remove settled ones during the pass.
     */
    private final List<Spring> mActiveSprings = new ArrayList<>();
    private final List<SpringSystemListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mIdle = true;
    private long mLastTime;

    public BaseSpringSystem(SpringLooper looper) {
        mLooper = looper;
        mLooper.setSpringSystem(this);
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    public boolean getIsIdle() {
        return mIdle;
    }

    public void addListener(SpringSystemListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(SpringSystemListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Called by a spring whose end value changed: it joins the moving set and the looper starts
     * if the system was idle.
     */
    void activateSpring(Spring spring) {
        if (!mActiveSprings.contains(spring)) {
            mActiveSprings.add(spring);
        }
        if (mIdle) {
            mIdle = false;
            // The looper counts time from its own start, so the last time is reset to match.
            mLastTime = 0;
            mLooper.start();
        }
    }

    /**
     * Advances the moving springs to the given time, in milliseconds since the looper started.
     * A time earlier than the last one means the looper restarted from zero.
     */
    public void loop(long time) {
        if (time < mLastTime) {
            mLastTime = 0;
        }
        // Example: frames at 16 and 33 ms give a 17 ms delta, passed to the springs as 0.017 s; a
        // stall from 33 to 300 ms passes 64 ms, not 267.
        long delta = Math.min(time - mLastTime, MAX_DELTA_MILLIS);
        mLastTime = time;
        for (SpringSystemListener listener : mListeners) {
            listener.onBeforeIntegrate(this);
        }
        for (Spring spring : new ArrayList<>(mActiveSprings)) {
            if (spring.advance(delta / 1000.0)) {
                mActiveSprings.remove(spring);
            }
        }
        // Set before the after-integrate listeners run, so they see whether this pass left the
        // system idle.
        mIdle = mActiveSprings.isEmpty();
        for (SpringSystemListener listener : mListeners) {
            listener.onAfterIntegrate(this);
        }
        if (mIdle) {
            mLooper.stop();
        }
    }
}
