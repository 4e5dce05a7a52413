package com.cyvidor.hongdapay.widgets.togglebutton;

/**
 * A simple `SpringLooper` which can be driven manually.
 *
 */
public class SteppingLooper extends SpringLooper {

  private boolean mStarted;
  private long mLastTime;

  /**
   * Creates a `SteppingLooper` instance.
   */
  public SteppingLooper() {
  }

  /**
   * Start the looper, this will set an internal flag that the looper is
   * started and reset the last frame time.
   */
  public void start() {
    mStarted = true;
    // Time restarts from zero on every start, not from where stop left it.
    mLastTime = 0;
  }

  /**
   * Advances the spring system by the given time step and returns whether
   * it is idle.
   */
  public boolean step(long timestep) {
    // With no system attached or not started, nothing advances and false (not idle) is returned.
    if (mSpringSystem == null || !mStarted) {
      return false;
    }
    // Time accumulates across steps: two steps of 16 after start pass 16, then 32, to loop.
    long time = mLastTime + timestep;
    mSpringSystem.loop(time);
    mLastTime = time;
    return mSpringSystem.getIsIdle();
  }

  /**
   * Stop the looper.
   */
  public void stop() {
    mStarted = false;
  }
}
