/*
 * Static logger that mirrors each message to Logcat and appends a timestamped, encrypted line to a
 * log file. Call init first so that the file name is set; init also deletes the file when it has
 * grown too large.
 */
package com.melsaro.mobilepoker.util;

import android.content.Context;
import android.util.Log;

import com.melsaro.mobilepoker.theme.FileManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PokerLog {
  private static String fileName;
  /**
   * 20,000,000 bytes; init deletes the file only when its size is strictly larger than this.
   */
  private static final long maxFileSizeInBytes = 20 * 1000 * 1000;
  private static final FileManager fileManager = new FileManager();

  public static void init(Context context) {
    String path = fileManager.getBasePath(context);
    fileName = path + "2.3.0.115 ExampleApp.log";
    long size = fileManager.getFileSize(fileName);
    if (size > maxFileSizeInBytes) {
      fileManager.removeFile(fileName);
    }
  }

  public static void v(String TAG, String msg) {
    Log.v(TAG, msg);
    saveLog("Verbose", TAG, msg);
  }

  public static void d(String TAG, String msg) {
    splitLogDebug(TAG, msg);
    saveLog("Debug", TAG, msg);
  }

  public static void d(String TAG, String msg, Throwable tr) {
    Log.d(TAG, msg, tr);
    saveLog("Debug", TAG, msg);
  }

  public static void i(String TAG, String msg) {
    Log.i(TAG, msg);
    saveLog("Info", TAG, msg);
  }

  public static void e(String TAG, String msg) {
    Log.e(TAG, msg);
    saveLog("Error", TAG, msg);
  }

  public static void e(String TAG, String msg, Throwable tr) {
    Log.e(TAG, msg, tr);
    saveLog("Error", TAG, msg);
  }

  // Logcat truncates long entries, so debug output is written in chunks
  private static void splitLogDebug(String TAG, String msg) {
    int maxLogSize = 2048;
    // Example: a 5000-character message is logged as the chunks [0,2048), [2048,4096) and
    // [4096,5000); an empty message logs nothing.
    for (int i = 0; i < msg.length(); i += maxLogSize) {
      int end = Math.min(msg.length(), i + maxLogSize);
      Log.d(TAG, msg.substring(i, end));
    }
  }

  private static void saveLog(String logLvl, String TAG, String msg) {
    // Each entry is written on its own new thread, so callers never wait for encryption or disk
    // I/O, but concurrent entries may reach the file out of call order.
    Thread t = new Thread(() -> {
      // Any failure in formatting, encryption or the append is swallowed, so that entry is lost.
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        String log = currentDateandTime + " - " + logLvl + " - " + TAG + ": " + msg;
        String key = EncUtil.buildKey("LOG_ENCRYPTION_KEY_PLACEHOLDER");
        String encryptedLog = EncUtil.encrypt(log, key);
        fileManager.appendToFile(encryptedLog + "\n", fileName);
      } catch (java.lang.Exception ex) {
        // ignore
      }
    });
    t.start();
  }
}
