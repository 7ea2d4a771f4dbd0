/*
 * Holds one flag, the login status, read and set through a plain getter and setter.
 */
package com.melsaro.mobilepoker.ui.service.data;

/** The connection's state as the server last reported it. */
public class PokerConnection {
  private boolean loginStatus;

  public boolean getLoginStatus() {
    return loginStatus;
  }

  public void setLoginStatus(boolean loginStatus) {
    this.loginStatus = loginStatus;
  }
}
