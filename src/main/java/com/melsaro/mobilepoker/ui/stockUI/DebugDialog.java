/*
 * A dialog fragment that shows a log file's path and, from its button, offers the file to other
 * apps through a share chooser. The path travels in the bundle made by makeBundle, which is kept
 * when the fragment is recreated.
 */
package com.melsaro.mobilepoker.ui.stockUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.melsaro.mobilepoker.R;

import java.io.File;

/** Shares the log file. */
public class DebugDialog extends DialogFragment {
  private static final String LOG_PATH = "log_path";

  public static Bundle makeBundle(String logPath) {
    Bundle bundle = new Bundle();
    bundle.putString(LOG_PATH, logPath);
    return bundle;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // requireArguments throws if the dialog was created without makeBundle's bundle.
    String logPath = requireArguments().getString(LOG_PATH);
    return new AlertDialog.Builder(requireContext())
        .setMessage(logPath)
        .setPositiveButton(R.string.share_logs, (dialog, which) -> shareLog(logPath))
        .create();
  }

  private void shareLog(String logPath) {
    // The authority must match a FileProvider declared for the app, and the file must lie in a
    // directory that provider exposes; otherwise getUriForFile throws.
    Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", new File(logPath));
    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(intent, getString(R.string.share_logs)));
  }
}
