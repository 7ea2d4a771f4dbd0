/*
 * Answers a login-status check by sending each callback the connection's login status, the
 * biometrics setting and the app-update fields from the shared poker data.
 */
package com.melsaro.mobilepoker.ui.service.controlers;

import com.melsaro.mobilepoker.ui.service.data.PokerConnection;
import com.melsaro.mobilepoker.ui.service.data.PokerData;

public class CheckIfUserIsLoggedInController extends
    DefaultController<CheckIfUserIsLoggedInCallback> {
  private final PokerConnection pokerConnection;
  private final PokerData pokerData;

  public CheckIfUserIsLoggedInController(PokerConnection pokerConnection, PokerData pokerData) {
    this.pokerConnection = pokerConnection;
    this.pokerData = pokerData;
  }

  @Override protected void handleCheckIfUserIsLoggedIn() {
    // The third argument is true only when the update data's version number is greater than
    // 2030115, while the force flag and URL pass through unchanged.
    this.dispatchData(callback -> callback.onCheckIfUserIsLoggedInResponse(this.pokerConnection.getLoginStatus(), this.pokerData.getSettings().useBiometrics(), this.pokerData.getAppUpdateData().getAppVersion() > 2030115, this.pokerData.getAppUpdateData().isForce(), this.pokerData.getAppUpdateData().getUrl()));
  }
}
