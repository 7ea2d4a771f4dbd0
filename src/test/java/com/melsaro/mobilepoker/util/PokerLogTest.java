/*
 * Robolectric tests for PokerLog and the debug share path. PokerLog calls must end up as lines in
 * a file in the app's files directory, no line may hold the message in plain text, and init must
 * delete a file only once it grows past the size cap. The debug controller's share dialog must
 * hand that same file to a send intent.
 */
package com.melsaro.mobilepoker.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melsaro.mobilepoker.ui.lobby.LobbyActivity;
import com.melsaro.mobilepoker.ui.stockUI.DebugController;
import com.melsaro.mobilepoker.ui.stockUI.DebugDialog;
import com.melsaro.mobilepoker.ui.stockUI.StockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PokerLogTest {
  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * The file name the tests expect PokerLog to write to and init to check.
   */
  private final File log = new File(context.getFilesDir(), "2.3.0.115 ExampleApp.log");

  @Test
  public void eachEntryIsItsOwnEncryptedLine() throws Exception {
    PokerLog.i("T", "secret");
    PokerLog.d("T", "secret");
    PokerLog.e("T", "secret");
    // Polls up to 100 times at 50 ms, about 5 seconds, because the lines may land in the file
    // after the calls return.
    for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < 3); i++) {
      Thread.sleep(50);
    }
    List<String> lines = Files.readAllLines(log.toPath());
    // Three distinct lines from the same message show that each entry is encrypted on its own line
    // and comes out differently.
    assertEquals(3, new HashSet<>(lines).size());
    assertFalse(String.join("", lines).contains("secret"));
  }

  @Test
  public void initRemovesOnlyALogOverTheSizeCap() throws Exception {
    try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
      // Exactly 20,000,000 bytes is kept and 20,000,001 is removed, pinning the cap boundary.
      file.setLength(20_000_000);
      PokerLog.init(context);
      assertTrue(log.exists());
      file.setLength(20_000_001);
      PokerLog.init(context);
      assertFalse(log.exists());
    }
  }

  @Test
  public void shareLogsDialogSendsThisLogFile() {
    StockActivity activity = Robolectric.buildActivity(LobbyActivity.class).setup().get();
    new DebugController().showShareLogsDialog(activity);
    shadowOf(Looper.getMainLooper()).idle();
    DebugDialog dialog = (DebugDialog) activity.getSupportFragmentManager().findFragmentByTag("DebugDialog");
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The started activity is a chooser that carries the actual send intent in EXTRA_INTENT.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The file name holds spaces, so the expected content URI uses its Uri.encode form.
    assertEquals("content://com.melsaro.mobilepoker.fileprovider/logs/" + Uri.encode(log.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
  }
}
