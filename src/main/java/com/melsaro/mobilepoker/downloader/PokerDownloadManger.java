/*
 * Wraps the system DownloadManager so a caller can start, resume, watch and remove a download by
 * its own progress id. The system's numeric download id and the silent flag are kept in shared
 * preferences under that progress id, so a later instance can find a download that is still
 * running after its caller went away. startDownload calls listen, which registers a completion
 * receiver and also polls progress every second on the main thread. onStop ends both, and every
 * result goes to the one DownloadProgress given at construction.
 */
package com.melsaro.mobilepoker.downloader;

import static android.app.DownloadManager.*;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Runs downloads through Android's DownloadManager, each kept under a progress id. */
public class PokerDownloadManger {
  public enum FolderType { APP_UPDATE }

  /**
   * Suffix of the preference key that holds a download's silent flag; the plain progress id key
   * holds the download id.
   */
  private static final String SILENT = "_silent";
  /**
   * DownloadManager's status values are single bits, so this mask tests all three unfinished
   * states with one AND. The status 0, used when no row exists, never matches.
   */
  private static final int RUNNING = STATUS_PENDING | STATUS_RUNNING | STATUS_PAUSED;
  private final DownloadProgress downloadProgress;
  private final DownloadManager downloadManager;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private BroadcastReceiver receiver;

  public PokerDownloadManger(Context context, DownloadProgress downloadProgress) {
    this.downloadProgress = downloadProgress;
    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
  }

  public void startDownload(String url, Context context, String progressId, boolean isSilent, FolderType folderType, String title) {
    // A running download is not enqueued twice. The caller hears the silent flag the download was
    // started with, not the one passed now.
    if (isDownloadRunning(context, progressId)) {
      downloadProgress.downloadAlreadyInProgress(isDownloadSilent(context, progressId));
    } else {
      Request request = new Request(Uri.parse(url)).setTitle(title)
          .setNotificationVisibility(isSilent ? Request.VISIBILITY_HIDDEN : Request.VISIBILITY_VISIBLE)
          .setDestinationInExternalFilesDir(context, folderType.name(), progressId);
      // apply updates the in-memory preferences at once, so listen below already reads the new id
      // even though the disk write is asynchronous.
      prefs(context).edit().putLong(progressId, downloadManager.enqueue(request)).putBoolean(progressId + SILENT, isSilent).apply();
    }
    // This runs in both branches, so a download that is already running gets its receiver and poll
    // back.
    listen(context, progressId);
  }

  public boolean isDownloadRunning(Context context, String progressId) {
    return (status(getDownloadId(context, progressId)) & RUNNING) != 0;
  }

  public boolean isDownloadSilent(Context context, String progressId) {
    return prefs(context).getBoolean(progressId + SILENT, false);
  }

  public boolean isDownloadFinished(Context context, String progressId, FolderType folderType) {
    // Both checks are needed: the system's success status, and the file still present at the path
    // startDownload chose (the folder named after the type, the file named after the progress id).
    return status(getDownloadId(context, progressId)) == STATUS_SUCCESSFUL
        && new File(context.getExternalFilesDir(folderType.name()), progressId).exists();
  }

  /** Removes the download and its file; notify says whether onCancel is heard. */
  public void doCleanUp(Context context, String progressId, boolean notify) {
    // Listening ends first, so neither the poll nor the receiver reports on a download while it is
    // being torn down.
    onStop(context);
    // The path is looked up before remove, while the system still has a row for the id.
    String path = getFilePathForDownloadedFile(context, progressId);
    if (path != null) {
      new File(path).delete();
    }
    downloadManager.remove(getDownloadId(context, progressId));
    // The stored id is cleared last, because every step above looks it up.
    prefs(context).edit().remove(progressId).remove(progressId + SILENT).apply();
    if (notify) {
      downloadProgress.onCancel();
    }
  }

  public Uri getUriForDownloadedFile(Context context, String progressId) {
    return downloadManager.getUriForDownloadedFile(getDownloadId(context, progressId));
  }

  public String getFilePathForDownloadedFile(Context context, String progressId) {
    try (Cursor cursor = query(getDownloadId(context, progressId))) {
      // COLUMN_LOCAL_URI holds a URI string, and getPath turns it into a filesystem path. No row,
      // or no local URI yet, gives null.
      String localUri = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_URI)) : null;
      return localUri == null ? null : Uri.parse(localUri).getPath();
    }
  }

  /** Stops listening; the download itself goes on. */
  public void onStop(Context context) {
    // Passing null removes every pending callback on this handler, which ends the repeating
    // progress poll.
    handler.removeCallbacksAndMessages(null);
    if (receiver != null) {
      // The receiver is unregistered through the application context, the same one listen
      // registers on. It is then set to null, so a second call does nothing.
      context.getApplicationContext().unregisterReceiver(receiver);
      receiver = null;
    }
  }

  private void listen(Context context, String progressId) {
    // Only one receiver and one poll exist at a time; any earlier pair is torn down before the new
    // ones start.
    onStop(context);
    // The id is read once here, and the receiver and poll keep watching it even if the preferences
    // change later.
    long id = getDownloadId(context, progressId);
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context receiverContext, Intent intent) {
        // The broadcast can concern any download, so other ids are ignored.
        if (intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1) != id) {
          return;
        }
        // Listening stops before the callback, so no progress report follows the final result.
        onStop(context);
        if (status(id) == STATUS_SUCCESSFUL) {
          downloadProgress.onComplete(getFilePathForDownloadedFile(context, progressId), getUriForDownloadedFile(context, progressId));
        } else {
          // Any end other than success, such as a failure, is reported as a cancel.
          downloadProgress.onCancel();
        }
      }
    };
    IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_COMPLETE);
    // The export flag exists only from API 33, so older versions use the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      context.getApplicationContext().registerReceiver(receiver, filter);
    }
    // The first poll runs as soon as the main looper reaches it. It then repeats every 1000 ms
    // until the download is no longer pending, running or paused, and at that point it stops
    // rescheduling itself.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try (Cursor cursor = query(id)) {
          if (!cursor.moveToFirst() || (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)) & RUNNING) == 0) {
            return;
          }
          long total = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TOTAL_SIZE_BYTES));
          // A total that is not positive means the size is not known yet, so no percentage is
          // reported.
          if (total > 0) {
            // Multiplying in long before dividing keeps large byte counts from overflowing: 40 of
            // 100 bytes gives 40, and 1 of 3 gives 33.
            downloadProgress.onProgressChanged((int) (cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100 / total));
          }
        }
        handler.postDelayed(this, 1000);
      }
    });
  }

  private int status(long id) {
    try (Cursor cursor = query(id)) {
      // A missing row gives 0, which counts as neither running nor successful.
      return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)) : 0;
    }
  }

  private Cursor query(long id) {
    return downloadManager.query(new Query().setFilterById(id));
  }

  private long getDownloadId(Context context, String progressId) {
    // -1 marks a progress id that has no stored download.
    return prefs(context).getLong(progressId, -1);
  }

  private SharedPreferences prefs(Context context) {
    // All progress ids share one private preferences file, so each id must be unique across
    // callers.
    return context.getSharedPreferences("poker_downloads", Context.MODE_PRIVATE);
  }
}
