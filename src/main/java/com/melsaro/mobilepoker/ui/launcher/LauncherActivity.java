/*
 * Entry screen that starts the game service and, on every start, asks whether the user is logged
 * in and whether an update is offered. With no update, a logged-in user goes on to the lobby. With
 * an update, an AppUpdateManager either re-attaches to an existing download or starts a new one,
 * and the system installer opens once the APK is there. A forced update keeps the user on this
 * screen; an optional one also lets them into the lobby.
 */
package com.melsaro.mobilepoker.ui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.melsaro.mobilepoker.PokerApplication;
import com.melsaro.mobilepoker.R;
import com.melsaro.mobilepoker.installers.AppUpdateCallback;
import com.melsaro.mobilepoker.installers.AppUpdateManager;
import com.melsaro.mobilepoker.installers.InstallerCallback;
import com.melsaro.mobilepoker.installers.InstallerPhase;
import com.melsaro.mobilepoker.service.FlavorGameService;
import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;
import com.melsaro.mobilepoker.ui.service.controlers.CheckIfUserIsLoggedInCallback;
import com.melsaro.mobilepoker.ui.service.controlers.CheckIfUserIsLoggedInController;
import com.melsaro.mobilepoker.ui.stockUI.PokerActivityCreator;
import com.melsaro.mobilepoker.ui.stockUI.StockActivity;

public class LauncherActivity extends StockActivity implements CheckIfUserIsLoggedInCallback, InstallerCallback, AppUpdateCallback {
  /**
   * Created for each answer and kept, so onStop can detach its listening and install can read the
   * downloaded file's URI.
   */
  private AppUpdateManager appUpdateManager;
  /**
   * Kept from the latest answer for openLobby, which may run later when a silent download
   * completes.
   */
  private boolean loggedIn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ContextCompat uses startForegroundService where the platform needs it; the service meets
    // that duty by calling startForeground on every start.
    ContextCompat.startForegroundService(this, new Intent(this, FlavorGameService.class));
  }

  /** Asks again on every start, so a download that runs on is re-attached. */
  @Override
  protected void onStart() {
    super.onStart();
    PokerApplication application = (PokerApplication) getApplication();
    CheckIfUserIsLoggedInController controller = new CheckIfUserIsLoggedInController(application.getPokerConnection(), application.getPokerData());
    controller.register(this);
    controller.checkIfUserIsLoggedIn();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stays null until an update has been offered.
    if (appUpdateManager != null) {
      appUpdateManager.onStop(this);
    }
  }

  @Override
  public void onCheckIfUserIsLoggedInResponse(boolean loggedIn, boolean useBiometrics, boolean updateAvailable, boolean isForce, String url) {
    this.loggedIn = loggedIn;
    if (!updateAvailable) {
      openLobby();
      return;
    }
    // A forced update is downloaded with its progress shown, an optional one silently.
    appUpdateManager = isForce ? new AppUpdateManager((Context) this, this, true) : new AppUpdateManager(this, (AppUpdateCallback) this, false);
    // resumeInstall returns false when there is nothing to resume; a new download then starts,
    // silent exactly when the update is not forced.
    if (!appUpdateManager.resumeInstall(this, url)) {
      appUpdateManager.startInstall(this, url, !isForce);
    } else if (appUpdateManager.isAppDownloaded(this)) {
      onDownloadComplete(isForce);
    }
  }

  @Override
  public void onInstallProgress(String id, int progress, InstallerPhase phase) {
    // For example, the downloading text followed by " 40%".
    setTitle(getString(R.string.app_downloading) + " " + progress + "%");
  }

  @Override
  public void onInstallFinished(String id) {
    install();
  }

  @Override
  public void onDownloadComplete(boolean isForce) {
    install();
    if (!isForce) {
      openLobby();
    }
  }

  /**
   * ACTION_VIEW with the APK MIME type opens the system installer, and the read grant lets the
   * installer open the content URI.
   */
  private void install() {
    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(appUpdateManager.getUriForDownloadedFile(this), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
  }

  private void openLobby() {
    // A user who is not logged in stays on this screen.
    if (loggedIn) {
      startActivity(PokerActivityCreator.getIntent(this, LobbyActivity.class));
      finish();
    }
  }
}
