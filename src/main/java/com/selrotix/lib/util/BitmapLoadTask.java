/*
 * Job queued by ImageLoader for a worker thread. It loads one image, scaled when both sizes are
 * positive. A non-null result goes into the loader's memory cache under the plain key, even when
 * scaled. A message is always posted to the handler, with a null obj when loading failed.
 */
package com.selrotix.lib.util;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

class BitmapLoadTask implements Runnable {

  final ImageLoader loader;
  final int width;
  final int height;
  final String key;
  final boolean rounded;
  final Handler handler;

  BitmapLoadTask(ImageLoader loader, int width, int height, String key, boolean rounded,
      Handler h) {
    this.loader = loader;
    this.width = width;
    this.height = height;
    this.key = key;
    this.rounded = rounded;
    this.handler = h;
  }

  @Override
  public void run() {

    BitmapDrawable bmp = null;
    if (width > 0 && height > 0) {
      bmp = loader.loadScaledBitmap(key, width, height, rounded);

    } else {
      bmp = loader.loadBitmap(key, rounded);
    }

    if (bmp != null) {
      loader.memoryCache.put(key, bmp);
    }

    // obtain reuses a pooled Message; what carries the key's hash, which ViewHandler checks
    // against its own key.
    Message msg = Message.obtain();
    msg.what = key.hashCode();
    msg.obj = bmp;
    handler.sendMessage(msg);
  }
}
