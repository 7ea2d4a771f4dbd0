/*
 * Keeps the app running as a foreground service that shows the controller's ongoing notification.
 * It is also the exit point: a start with the kill action clears all notifications, drops the
 * foreground state, stops the service and ends the process.
 */
package com.melsaro.mobilepoker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.melsaro.mobilepoker.notification.NotificationController;

public class FlavorGameService extends Service {
  public static final String LOCAL_KILL_APP_NOTIFICATION = "com.melsaro.mobilepoker.LOCAL_KILL_APP_NOTIFICATION";

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationController notificationController = NotificationController.getInstance(this);
    // intent is null when the system restarts this sticky service; in that case the service just
    // enters the foreground again.
    if (intent != null && LOCAL_KILL_APP_NOTIFICATION.equals(intent.getAction())) {
      notificationController.clearAllNotifications(this);
      stopForeground(STOP_FOREGROUND_REMOVE);
      stopSelf();
      Process.killProcess(Process.myPid());
      return START_NOT_STICKY;
    }
    startForeground(NotificationController.FOREGROUND_NOTIFICATION_ID, notificationController.getForegroundNotification(this));
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
