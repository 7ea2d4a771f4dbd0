/*
 * Creates one PokerConnection and one PokerData that live as long as the process, and activities
 * reach them through the getters. onCreate sets up logging first and then creates the
 * NotificationController instance; the returned instance is not kept here.
 */
package com.melsaro.mobilepoker;

import android.app.Application;

import com.melsaro.mobilepoker.notification.NotificationController;
import com.melsaro.mobilepoker.ui.service.data.PokerConnection;
import com.melsaro.mobilepoker.ui.service.data.PokerData;
import com.melsaro.mobilepoker.util.PokerLog;

public class PokerApplication extends Application {
  private final PokerConnection pokerConnection = new PokerConnection();
  private final PokerData pokerData = new PokerData();

  @Override
  public void onCreate() {
    super.onCreate();
    PokerLog.init(this);
    NotificationController.getInstance(this);
  }

  public PokerConnection getPokerConnection() {
    return pokerConnection;
  }

  public PokerData getPokerData() {
    return pokerData;
  }
}
