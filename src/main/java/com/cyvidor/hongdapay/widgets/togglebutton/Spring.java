/*
 * Moves one value toward its target under a unit-mass spring force plus friction. setEndValue
 * hands the spring to its system via activateSpring, and the system calls advance each frame until
 * it returns true, then drops the spring. setCurrentValue jumps without animation and leaves the
 * spring at rest. Listeners hear of activation first, then an update every frame, then rest.
 */
package com.cyvidor.hongdapay.widgets.togglebutton;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A damped spring pulling its current value toward its end value. Its BaseSpringSystem moves it;
 * listeners hear of each update, activation, rest and end value change.
 */
public class Spring {

    /**
     * With unit mass, tension 300 and friction 30 give a damping ratio of 30 / (2 × √300) ≈ 0.87,
     * under 1, so the value overshoots its end slightly before settling.
     */
    private static final double TENSION = 300;
    private static final double FRICTION = 30;
    private static final double STEP = 0.001;
    private static final double REST_THRESHOLD = 0.005;

    private final BaseSpringSystem mSpringSystem;
    private final CopyOnWriteArrayList<SpringListener> mListeners = new CopyOnWriteArrayList<>();
    private double mCurrentValue;
    private double mEndValue;
    private double mVelocity;
    private boolean mAtRest = true;

    Spring(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    public double getEndValue() {
        return mEndValue;
    }

    public boolean isAtRest() {
        return mAtRest;
    }

    /**
     * Puts the spring at this value with no motion, and makes it the end value too.
     */
    public Spring setCurrentValue(double value) {
        mCurrentValue = value;
        mEndValue = value;
        mVelocity = 0;
        mAtRest = true;
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        return this;
    }

    /**
     * Sets the value the spring moves toward; the system then animates it there.
     */
    public Spring setEndValue(double value) {
        // A repeat of the current target is skipped only at rest; a moving spring is activated
        // again, and activateSpring does not add it twice.
        if (mEndValue == value && mAtRest) {
            return this;
        }
        mEndValue = value;
        mSpringSystem.activateSpring(this);
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        return this;
    }

    public Spring addListener(SpringListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Spring removeListener(SpringListener listener) {
        mListeners.remove(listener);
        return this;
    }

    /**
     * Integrates the motion over the given seconds in 1 ms steps and returns true once the spring
     * is at rest at its end value.
     */
    boolean advance(double seconds) {
        // A spring already settled, for example after setCurrentValue, reports rest at once with
        // no listener calls, so the system removes it.
        if (mAtRest && mCurrentValue == mEndValue) {
            return true;
        }
        if (mAtRest) {
            mAtRest = false;
            for (SpringListener listener : mListeners) {
                listener.onSpringActivate(this);
            }
        }
        for (double t = 0; t < seconds; t += STEP) {
            // t grows by 0.001 per pass and may fall just short of seconds, so the last step is
            // cut to end exactly on the requested time; 0.016 s gives 16 full steps.
            double dt = Math.min(STEP, seconds - t);
            double force = TENSION * (mEndValue - mCurrentValue) - FRICTION * mVelocity;
            mVelocity += force * dt;
            mCurrentValue += mVelocity * dt;
        }
        boolean rest = Math.abs(mVelocity) < REST_THRESHOLD
                && Math.abs(mEndValue - mCurrentValue) < REST_THRESHOLD;
        if (rest) {
            // Snapping to the exact end value means the next advance takes the early return.
            mCurrentValue = mEndValue;
            mVelocity = 0;
        }
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        if (rest) {
            mAtRest = true;
            for (SpringListener listener : mListeners) {
                listener.onSpringAtRest(this);
            }
        }
        return rest;
    }
}
