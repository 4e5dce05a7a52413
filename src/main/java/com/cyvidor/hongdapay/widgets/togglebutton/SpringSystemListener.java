package com.cyvidor.hongdapay.widgets.togglebutton;

/**
 * SpringSystemListener offers a subscription model to know when the SpringSystem is going to
 * advance a timeline along with when it has integrated. Register for callbacks by calling 
 * springSystem.addListener(listener);
 */
public interface SpringSystemListener {

  /**
   * This callback is fired whenever the system is about to process the active set of simulation
   * queue.
   */
  public void onBeforeIntegrate(BaseSpringSystem springSystem);

  /**
   * This callback is fired whenever the system has processed the active set of simulation queue.
   */
  public void onAfterIntegrate(BaseSpringSystem springSystem);

}
