/*
 * Robolectric tests that launch the app through its manifest launcher entry and check where the
 * user ends up. A logged-in user reaches the lobby with the game service in the foreground, a
 * logged-out user stays on the launcher, and an offered update's URL is handed to the
 * DownloadManager.
 */
package com.melsaro.mobilepoker.ui.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.melsaro.mobilepoker.PokerApplication;
import com.melsaro.mobilepoker.notification.NotificationController;
import com.melsaro.mobilepoker.service.FlavorGameService;
import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;
import com.melsaro.mobilepoker.ui.service.data.PokerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
  /**
   * Robolectric builds a fresh application for each test, so login state and update data set here
   * do not carry over.
   */
  private final PokerApplication application = (PokerApplication) RuntimeEnvironment.getApplication();

  /** Starts the activity that the manifest names as the launcher. */
  private Activity start() throws ClassNotFoundException {
    Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    // Answers are posted to the main looper, so idling delivers the login response before the test
    // checks the result.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void loggedInUserReachesLobbyWithTheGameServiceInForeground() throws Exception {
    application.getPokerConnection().setLoginStatus(true);
    Activity activity = start();
    assertEquals(LobbyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    Intent service = shadowOf(application).getNextStartedService();
    // Robolectric records the start request but does not run the service. Starting it here checks
    // that it enters the foreground with the controller's notification id.
    FlavorGameService gameService = Robolectric.buildService(FlavorGameService.class, service).create().startCommand(0, 1).get();
    assertEquals(NotificationController.FOREGROUND_NOTIFICATION_ID, shadowOf(gameService).getLastForegroundNotificationId());
  }

  @Test
  public void userNotLoggedInStays() throws Exception {
    assertNull(shadowOf(start()).getNextStartedActivity());
  }

  @Test
  public void updateUrlIsDownloaded() throws Exception {
    // A forced update with no login; the test checks only the URL of the enqueued request.
    application.getPokerData().setAppUpdateData(new PokerData.AppUpdateData(2030116, true, "http://localhost/u.apk"));
    start();
    DownloadManager downloadManager = application.getSystemService(DownloadManager.class);
    assertEquals("http://localhost/u.apk", shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());
  }
}
