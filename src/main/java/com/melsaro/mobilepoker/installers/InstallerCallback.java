/*
 * Install events keyed by an id (resumed, progress by phase, finished, canceled). All are empty by
 * default.
 */
package com.melsaro.mobilepoker.installers;

public interface InstallerCallback {
  default void onInstallResume(String id, boolean isSilent) {
  }

  default void onInstallProgress(String id, int progress, InstallerPhase phase) {
  }

  default void onInstallFinished(String id) {
  }

  default void onInstallCanceled(String id) {
  }
}
