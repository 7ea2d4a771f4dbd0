/*
 * Receives the login state, the biometrics setting and the update offer in one answer.
 */
package com.melsaro.mobilepoker.ui.service.controlers;

public interface CheckIfUserIsLoggedInCallback {
  void onCheckIfUserIsLoggedInResponse(boolean loggedIn, boolean useBiometrics, boolean updateAvailable, boolean isForce, String url);
}
