/*
 * Holds the latest settings and app-update data. Each part is an immutable holder replaced as a
 * whole through its setter, so readers never see a half-updated object.
 */
package com.melsaro.mobilepoker.ui.service.data;

/** Data received from the server. */
public class PokerData {
  /**
   * Default before any server data arrives: biometrics off.
   */
  private Settings settings = new Settings(false);
  /**
   * Default meaning no update yet: version 0, not forced, no URL.
   */
  private AppUpdateData appUpdateData = new AppUpdateData(0, false, null);

  public Settings getSettings() {
    return settings;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  public AppUpdateData getAppUpdateData() {
    return appUpdateData;
  }

  public void setAppUpdateData(AppUpdateData appUpdateData) {
    this.appUpdateData = appUpdateData;
  }

  public static class Settings {
    private final boolean useBiometrics;

    public Settings(boolean useBiometrics) {
      this.useBiometrics = useBiometrics;
    }

    public boolean useBiometrics() {
      return useBiometrics;
    }
  }

  public static class AppUpdateData {
    private final int appVersion;
    private final boolean isForce;
    private final String url;

    public AppUpdateData(int appVersion, boolean isForce, String url) {
      this.appVersion = appVersion;
      this.isForce = isForce;
      this.url = url;
    }

    public int getAppVersion() {
      return appVersion;
    }

    public boolean isForce() {
      return isForce;
    }

    public String getUrl() {
      return url;
    }
  }
}
