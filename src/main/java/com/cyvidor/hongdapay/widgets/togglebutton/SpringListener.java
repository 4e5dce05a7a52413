package com.cyvidor.hongdapay.widgets.togglebutton;

/**
 * Apply custom logic to a simulation by implementing the {@code SpringListener}
 * interface.
 *
 */
public interface SpringListener {

  /**
   * This callback is fired whenever a Spring moves. It is the most common way to
   * know about state updates during simulation.
   * @param spring The Spring whose position changed.
   */
  void onSpringUpdate(Spring spring);

  /**
   * This callback is fired when the spring's lifecycle changes to ACTIVE. This
   * happens when the spring had been idle and then starts solving again.
   * @param spring The Spring that has become active.
   */
  void onSpringActivate(Spring spring);

  /**
   * This callback is fired when the spring's current value has changed and the
   * velocity and displacement from rest are below the resting threshold. This
   * may happen multiple times in a row as a spring may overshoot and oscillate
   * around the resting position until friction causes its oscillations to
   * decay.
   * @param spring The Spring that is now at rest.
   */
  void onSpringAtRest(Spring spring);

  /**
   * This callback is fired when the end state of the spring is changed. This
   * may happen multiple times in a row if end state is being changed rapidly.
   * @param spring The Spring that has had its end state changed.
   */
  void onSpringEndStateChange(Spring spring);
}
