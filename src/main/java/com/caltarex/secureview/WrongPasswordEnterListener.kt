package com.caltarex.secureview

/**
 * Listener for wrong pass enter events.
 */
public interface WrongPasswordEnterListener {
  /**
   * Event of user enter wrong password.
   */
  public fun onWrongPasscodeEtered()
}
