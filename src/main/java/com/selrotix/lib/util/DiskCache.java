/*
 * Maps URLs to files under one directory and can empty it; it only names files, leaving reading
 * and writing to callers.
 */
package com.selrotix.lib.util;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * One file per URL, named by the MD5 hex of the URL, in the app's cache directory.
 */
public class DiskCache {

  private static final String TAG = Logger.makeTag("DiskCache");

  private final File cacheDir;

  public DiskCache(Context context) {
    cacheDir = new File(context.getCacheDir(), "images");
    cacheDir.mkdirs();
  }

  /**
   * The file may not exist yet; the directory is created again if something removed it.
   */
  public File getFile(String url) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    cacheDir.mkdirs();
    // Same URL, same file name, so repeated fetches of one URL share a file.
    return new File(cacheDir, Md5Util.md5Hex(url));
  }

  public File getCacheDir() {
    return cacheDir;
  }

  /**
   * Deletes the cached files; the directory itself stays.
   */
  public void clear() {
    File[] files = cacheDir.listFiles();
    // listFiles is null when the folder is missing or unreadable.
    if (files == null) {
      return;
    }
    for (File f : files) {
      // Delete fails on a non-empty subfolder; that only logs a warning.
      if (!f.delete()) {
        Logger.warn(TAG, "could not delete %s", f.getName());
      }
    }
  }
}
