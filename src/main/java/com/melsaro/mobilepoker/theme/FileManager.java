/*
 * Small file helpers that work on paths: base directory, size, delete, and appending text.
 */
package com.melsaro.mobilepoker.theme;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileManager {
  public String getBasePath(Context context) {
    return context.getFilesDir().getAbsolutePath() + "/";
  }

  /**
   * File.length returns 0 for a file that does not exist.
   */
  public long getFileSize(String path) {
    return new File(path).length();
  }

  public void removeFile(String path) {
    new File(path).delete();
  }

  /**
   * Synchronized, so appends through the same instance do not interleave. Each call opens the file
   * in append mode and then closes it.
   */
  public synchronized void appendToFile(String text, String path) throws IOException {
    try (FileWriter writer = new FileWriter(path, true)) {
      writer.write(text);
    }
  }
}
