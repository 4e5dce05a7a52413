/*
 * Posts itself as a Choreographer frame callback on start and posts itself again after every frame
 * until stop clears mStarted. Each frame passes the milliseconds since start to
 * BaseSpringSystem.loop.
 */
package com.cyvidor.hongdapay.widgets.togglebutton;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * Runs the spring system once per display frame on the thread that created it (a looper thread,
 * normally the main one).
 */
public class ChoreographerSpringLooper extends SpringLooper implements Choreographer.FrameCallback {

    private final Choreographer mChoreographer = Choreographer.getInstance();
    private boolean mStarted;
    private long mStartTime;

    @Override
    public void start() {
        // A repeated start keeps the clock running, so the times passed to loop keep rising while
        // springs move.
        if (mStarted) {
            return;
        }
        mStarted = true;
        mStartTime = SystemClock.uptimeMillis();
        // Removing first leaves at most one pending callback, even if a stop and a start fall in
        // the same frame.
        mChoreographer.removeFrameCallback(this);
        mChoreographer.postFrameCallback(this);
    }

    @Override
    public void stop() {
        mStarted = false;
        mChoreographer.removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mStarted || mSpringSystem == null) {
            return;
        }
        mSpringSystem.loop(SystemClock.uptimeMillis() - mStartTime);
        // loop() stops this looper once the system is idle.
        if (mStarted) {
            mChoreographer.postFrameCallback(this);
        }
    }
}
