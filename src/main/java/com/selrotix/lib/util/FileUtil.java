/*
 * Sums file sizes recursively and formats a byte count with a binary unit and one decimal.
 */
package com.selrotix.lib.util;

import java.io.File;
import java.util.Locale;

/**
 * File sizes and their display text.
 */
public class FileUtil {

  private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

  /**
   * Size of a file, or the summed size of everything below a directory; 0 when it does not exist.
   */
  public static long getSize(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    if (!file.isDirectory()) {
      return file.length();
    }
    long size = 0;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        // Recurses into subfolders; an unreadable folder counts as 0.
        size += getSize(child);
      }
    }
    return size;
  }

  /**
   * E.g. 512 gives "512 B", 1536 gives "1.5 KB" and 1258291 gives "1.2 MB".
   */
  public static String formatSize(long bytes) {
    if (bytes < 1024) {
      return bytes + " B";
    }
    double value = bytes;
    int unit = 0;
    // E.g. 1048576 divides twice to 1.0 and unit 2, giving "1.0 MB"; above TB the value just keeps
    // growing.
    while (value >= 1024 && unit < UNITS.length - 1) {
      value /= 1024;
      unit++;
    }
    // Locale.US keeps the decimal point a dot on every device.
    return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
  }

  public static String formatDirectorySize(File dir) {
    return formatSize(getSize(dir));
  }
}
