/*
 * Base class for frame sources: holds the link back to the spring system, and subclasses supply
 * only start and stop.
 */
package com.cyvidor.hongdapay.widgets.togglebutton;

/**
 * Drives a BaseSpringSystem: once started it calls mSpringSystem.loop(time) with the time in
 * milliseconds since start, until stopped. The system starts it when a spring becomes active and
 * stops it when every spring is at rest.
 */
public abstract class SpringLooper {

    /**
     * Stays null until BaseSpringSystem's constructor calls setSpringSystem.
     */
    protected BaseSpringSystem mSpringSystem;

    public void setSpringSystem(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    public abstract void start();

    public abstract void stop();
}
