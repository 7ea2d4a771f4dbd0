/*
 * Wraps the poker download manager to fetch an app update file and passes its progress callbacks
 * on to an installer callback and an app update callback. Every download query and action uses the
 * single PROGRESS_ID key and the APP_UPDATE folder, so one object tracks one update download. Each
 * constructor takes one real callback and fills the other with an empty anonymous implementation.
 * The download manager reports back through this object's DownloadProgress methods, which forward
 * to both callbacks.
 */
package com.melsaro.mobilepoker.installers;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.melsaro.mobilepoker.R;
import com.melsaro.mobilepoker.downloader.DownloadProgress;
import com.melsaro.mobilepoker.downloader.PokerDownloadManger;

public class AppUpdateManager implements DownloadProgress {
    /**
     * Key passed to every download manager call and every installer callback, so the running,
     * silent, finished and cleanup queries all refer to the same download.
     */
    private static final String PROGRESS_ID = "2.3.0.115";
    private final InstallerCallback installerCallback;
    private final AppUpdateCallback appUpdateCallback;
    private final PokerDownloadManger pokerDownloadManger;
    private final boolean isForce;

    public AppUpdateManager(Context context, InstallerCallback installerCallback, boolean forceStatus) {
        pokerDownloadManger = new PokerDownloadManger(context, this);
        this.installerCallback = installerCallback;
        // Empty implementation, so onComplete can call appUpdateCallback without a null check when
        // this constructor is used.
        this.appUpdateCallback = new AppUpdateCallback() {
        };
        isForce = forceStatus;
    }

    public AppUpdateManager(FragmentActivity fragmentActivity, AppUpdateCallback appUpdateCallback, boolean forceStatus) {
        pokerDownloadManger = new PokerDownloadManger(fragmentActivity, this);
        this.appUpdateCallback = appUpdateCallback;
        // Same idea for the activity constructor: the installer callback exists but does nothing,
        // so the progress methods need no null checks.
        installerCallback = new InstallerCallback() {
        };
        isForce = forceStatus;
    }

    public boolean isForce() {
        return isForce;
    }

    public void startInstall(FragmentActivity fragmentActivity, String fileName, boolean isSilentDownload) {
        pokerDownloadManger.startDownload(fileName, fragmentActivity, PROGRESS_ID, isSilentDownload, PokerDownloadManger.FolderType.APP_UPDATE, fragmentActivity.getString(R.string.app_downloading));
    }

    /**
     * True when a download is still running, after restarting it with its earlier silent setting,
     * or when a finished file is already in the update folder; false means a new startInstall is
     * needed.
     */
    public boolean resumeInstall(FragmentActivity fragmentActivity, String fileName) {
        if(pokerDownloadManger.isDownloadRunning(fragmentActivity, PROGRESS_ID)) {
            startInstall(fragmentActivity, fileName, pokerDownloadManger.isDownloadSilent(fragmentActivity, PROGRESS_ID));
            return true;
        }
        else {
            return pokerDownloadManger.isDownloadFinished(fragmentActivity, PROGRESS_ID, PokerDownloadManger.FolderType.APP_UPDATE);
        }
    }

    public void cleanUp(FragmentActivity fragmentActivity) {
        pokerDownloadManger.doCleanUp(fragmentActivity, PROGRESS_ID, false);
    }

    public Uri getUriForDownloadedFile(FragmentActivity fragmentActivity) {
        return pokerDownloadManger.getUriForDownloadedFile(fragmentActivity, PROGRESS_ID);
    }

    public String getFilePathForDownloadedFile(FragmentActivity fragmentActivity) {
        return pokerDownloadManger.getFilePathForDownloadedFile(fragmentActivity, PROGRESS_ID);
    }

    public void onStop(Context context) {
        pokerDownloadManger.onStop(context);
    }

    @Override
    public void downloadAlreadyInProgress(boolean isSilent) {
        installerCallback.onInstallResume(PROGRESS_ID, isSilent);
    }

    @Override
    public void onProgressChanged(int progress) {
        installerCallback.onInstallProgress(PROGRESS_ID, progress, InstallerPhase.DOWNLOAD);
    }

    @Override
    public void onComplete(String path, Uri uri) {
        // Both callbacks hear of completion; callers fetch the file afterwards through
        // getUriForDownloadedFile or getFilePathForDownloadedFile, which look it up by
        // PROGRESS_ID.
        installerCallback.onInstallFinished(PROGRESS_ID);
        appUpdateCallback.onDownloadComplete(isForce);
    }

    @Override
    public void onCancel() {
        installerCallback.onInstallCanceled(PROGRESS_ID);
    }

    public boolean isAppDownloaded(FragmentActivity fragmentActivity) {
        return pokerDownloadManger.isDownloadFinished(fragmentActivity, PROGRESS_ID, PokerDownloadManger.FolderType.APP_UPDATE);
    }
}
