/*
 * Robolectric test that runs CheckIfUserIsLoggedInController against a logged-in connection and
 * data holding settings and update info. It then checks the five values the controller hands to
 * its registered callback.
 */
package com.melsaro.mobilepoker.ui.service.controlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsaro.mobilepoker.ui.service.data.PokerConnection;
import com.melsaro.mobilepoker.ui.service.data.PokerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckIfUserIsLoggedInControllerTest {
  /**
   * Builds a fresh connection and data for each call, so the two asks in the test share no state,
   * and returns the callback's values in argument order.
   */
  private List<Object> ask(int appVersion) {
    PokerConnection connection = new PokerConnection();
    connection.setLoginStatus(true);
    PokerData data = new PokerData();
    data.setSettings(new PokerData.Settings(true));
    data.setAppUpdateData(new PokerData.AppUpdateData(appVersion, true, "http://localhost/u.apk"));
    CheckIfUserIsLoggedInController controller = new CheckIfUserIsLoggedInController(connection, data);
    List<Object> answer = new ArrayList<>();
    controller.register((loggedIn, useBiometrics, update, isForce, url) -> answer.addAll(List.of(loggedIn, useBiometrics, update, isForce, url)));
    controller.checkIfUserIsLoggedIn();
    // The answer list is read only after the main looper runs its queued tasks, so a callback
    // posted there still lands before the return.
    shadowOf(Looper.getMainLooper()).idle();
    return answer;
  }

  @Test
  public void answersTheDataWithAnUpdateOnlyForANewerVersion() {
    // A version one above 2030115 reports an update; 2030115 itself does not. The force flag and
    // URL come back unchanged either way.
    assertEquals(List.of(true, true, true, true, "http://localhost/u.apk"), ask(2030116));
    assertEquals(List.of(true, true, false, true, "http://localhost/u.apk"), ask(2030115));
  }
}
