/*
 * LRU cache of drawables by key that counts each entry in bitmap bytes, so the 12 MiB limit
 * (12,582,912 bytes) bounds pixel memory, not entry count.
 */
package com.selrotix.lib.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapMemoryCache extends LruCache<String, BitmapDrawable>  {

  public BitmapMemoryCache() {
    super(12 * 1024 * 1024);
  }

  @Override
  protected int sizeOf(String key, BitmapDrawable value) {
    return bitmapSize(key, value);
  }

  protected int bitmapSize(String key, BitmapDrawable value) {

    Bitmap thisBitmap = value.getBitmap();

    int byteCount = 0;
    // Before API 12, rowBytes times height gives the count instead; e.g. a 100 by 100 ARGB_8888
    // bitmap has 400 row bytes, so 40,000 bytes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
      byteCount = thisBitmap.getRowBytes() * thisBitmap.getHeight();
    } else {
      byteCount = thisBitmap.getByteCount();
    }

    return byteCount;
  }

  public void clearCache() {
    synchronized (this) {
      evictAll();
    }
  }
}
