/*
 * Robolectric tests of AppUpdateManager over the shadow DownloadManager. The test class serves as
 * both callback types and records every event as a string in heard. Each test drives the single
 * download by setting its shadow status and bytes, optionally sends the completion broadcast, and
 * then idles the main looper so the poll and the receiver run. The tests cover a forced download
 * that reports progress and then fails, a silent one that completes and is cleaned up, and
 * re-attaching to a running download.
 */
package com.melsaro.mobilepoker.installers;

import static android.app.DownloadManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest implements InstallerCallback, AppUpdateCallback {
  private static final String URL = "http://localhost/u.apk";
  private final List<String> heard = new ArrayList<>();
  private final FragmentActivity activity = Robolectric.buildActivity(LobbyActivity.class).setup().get();

  @Override public void onInstallResume(String id, boolean isSilent) { heard.add("resume " + isSilent); }
  @Override public void onInstallProgress(String id, int progress, InstallerPhase phase) { heard.add(phase + " " + progress); }
  @Override public void onInstallFinished(String id) { heard.add("finished"); }
  @Override public void onInstallCanceled(String id) { heard.add("canceled"); }
  @Override public void onDownloadComplete(boolean isForce) { heard.add("complete " + isForce); }

  // Robolectric numbers downloads from 0.
  private ShadowRequest download(int status, long bytesSoFar, boolean sendComplete) {
    ShadowRequest request = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0));
    request.setStatus(status);
    request.setBytesSoFar(bytesSoFar);
    // A total of 100 makes bytes equal to the percentage: 40 bytes report 40.
    request.setTotalSize(100);
    if (sendComplete) {
      activity.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 0L));
    }
    // Runs what is due on the main looper: the posted progress poll and the receiver's callbacks.
    shadowOf(Looper.getMainLooper()).idle();
    return request;
  }

  @Test
  public void forcedDownloadShowsProgressAndIsCanceledOnFailure() {
    // Forced, so events come through InstallerCallback and the system notification is visible.
    new AppUpdateManager((Context) activity, this, true).startInstall(activity, URL, false);
    ShadowRequest request = download(STATUS_RUNNING, 40, false);
    assertEquals("Downloading update", request.getTitle().toString());
    assertEquals(Request.VISIBILITY_VISIBLE, request.getNotificationVisibility());
    // The failure status plus the broadcast ends in a cancel and stops the poll, so only one
    // progress entry comes before it.
    download(STATUS_FAILED, 40, true);
    assertEquals(List.of("DOWNLOAD 40", "canceled"), heard);
  }

  @Test
  public void silentDownloadCompletesAndIsCleanedUp() throws Exception {
    AppUpdateManager manager = new AppUpdateManager(activity, (AppUpdateCallback) this, false);
    manager.startInstall(activity, URL, true);
    File apk = new File(download(STATUS_SUCCESSFUL, 100, false).getDestination().getPath());
    // The shadow writes no file, so one is created at the destination for the downloaded checks.
    assertTrue(apk.createNewFile());
    assertEquals(Request.VISIBILITY_HIDDEN, download(STATUS_SUCCESSFUL, 100, true).getNotificationVisibility());
    // A completed download also counts as resumable.
    assertTrue(manager.isAppDownloaded(activity) && manager.resumeInstall(activity, URL));
    assertEquals(apk.getPath(), manager.getFilePathForDownloadedFile(activity));
    assertEquals("content://downloads/all_downloads/0", manager.getUriForDownloadedFile(activity).toString());
    manager.cleanUp(activity);
    // cleanUp removes the file and the stored record, and reports nothing to the callback.
    assertFalse(apk.exists() || manager.isAppDownloaded(activity) || manager.resumeInstall(activity, URL));
    assertEquals(List.of("complete false"), heard);
  }

  @Test
  public void resumeReattachesARunningDownloadInItsSilentMode() {
    AppUpdateManager first = new AppUpdateManager(activity, (AppUpdateCallback) this, false);
    first.startInstall(activity, URL, true);
    // Detaches this manager, as when its screen stops; the download keeps its running state.
    first.onStop(activity);
    download(STATUS_RUNNING, 0, false);
    // A fresh, forced manager reports the stored silent mode, true, rather than its own mode.
    assertTrue(new AppUpdateManager((Context) activity, this, true).resumeInstall(activity, URL));
    download(STATUS_SUCCESSFUL, 100, true);
    assertEquals(List.of("resume true", "finished"), heard);
    // Resuming did not enqueue a second download.
    assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
  }
}
