/*
 * Opens the debug dialog with the path of the log file under the file manager's base directory,
 * the same file PokerLog writes.
 */
package com.melsaro.mobilepoker.ui.stockUI;

import com.melsaro.mobilepoker.theme.FileManager;

public class DebugController {
  private final FileManager fileManager = new FileManager();

  public void showShareLogsDialog(StockActivity activity) {
    String path = fileManager.getBasePath(activity);
    activity.showPokerDialog(DebugDialog.class, DebugDialog.makeBundle(path + "2.3.0.115 ExampleApp.log"));
  }
}
