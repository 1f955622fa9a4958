/*
 * Resolves an image Uri to a readable local File. getPhotoFile calls getPathForUri, which reads
 * the MediaStore data column for content Uris. When that column is null, it copies the content
 * into the app disk cache through copyUriToFile; other schemes use the Uri path as it is. Failures
 * at any stage become a null result rather than an exception.
 */
package com.selrotix.hooha.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrotix.hooha.App;
import com.selrotix.lib.util.DiskCache;
import com.selrotix.lib.util.ImageUtil;
import com.selrotix.lib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

public class ImageUtils {

  private static final String TAG = Logger.makeTag("ImageUtils");

  public static File getPhotoFile(Context context, Uri imageUri) {
    File f = null;

    try {
      if (imageUri != null) {
        String path = getPathForUri(context, imageUri);
        Logger.info(TAG, "Photo File path %s",path);

        // A null path makes this constructor throw, and the catch below logs that and returns
        // null.
        File file = new File(path);
        if (!file.exists()) {
          Logger.info(TAG, "Photo File doesn't exist %s", path);
        }
        else {
          f = file;
        }
      }
    }
    catch (Exception e) {
      Logger.error(TAG, "Photo File error", e);
    }

    return f;
  }

  private static String getPathForUri(Context context, Uri imageUri) {
    String result = null;
    Logger.debug(TAG, "getPathForUri uri %s", imageUri);

    // Compares the scheme exactly with "content"; every other scheme takes the plain-path branch
    // below.
    if (imageUri.getScheme().compareTo("content") == 0) {
      try {
        Cursor cursor = context.getContentResolver().query(imageUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        try {
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          // Only the first row is read, and the finally block closes the cursor even when the
          // column lookup throws.
          cursor.moveToFirst();
          result = cursor.getString(column_index);
        } finally {
          cursor.close();
        }

        // the file path or image is null
        if (result == null) {
          result = copyUriToFile(context, imageUri);
        }
      }
      catch (Exception ex) {
        Logger.error(TAG, "getPathForUri error", ex);
        // Any failure, including a failed copy, leaves the result null, so getPhotoFile returns no
        // file.
        result = null;
      }
    }
    else {
      // not a content uri, so use its path directly
      result = imageUri.getPath();
    }


    return result;
  }

  private static String copyUriToFile(Context context, Uri imageUri) {
    String result = null;
    DiskCache diskCache = App.getCache().getDiskCache();
    try {
      InputStream is = context.getContentResolver().openInputStream(imageUri);
      File out = diskCache.getFile(imageUri.toString());
      out.renameTo(new File(out.getName() + ".jpg"));
      OutputStream os = new FileOutputStream(out);
      ImageUtil.copyStream(is, os);
      result = out.getAbsolutePath();
    }
    catch (IOException e) {
    }
    catch (NoSuchAlgorithmException e) {
    }

    // The result is null when opening the stream, getting the cache file or copying fails with
    // either checked exception.
    return result;
  }
}
