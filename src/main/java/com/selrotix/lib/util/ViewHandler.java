/*
 * Receives one BitmapLoadTask result on the Looper of the thread that built it and passes the
 * drawable to crossFade when it is non-null and the message's what matches its key's hash.
 */
package com.selrotix.lib.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ViewHandler extends Handler {

  final ImageLoader loader;
  final String key;
  final ImageView view;

  ViewHandler(final ImageLoader loader, final String key, final ImageView view) {
    this.loader = loader;
    this.key = key;
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.obj != null && msg.what == key.hashCode()) {
      loader.crossFade(view, view.getDrawable(), (Drawable) msg.obj, key);
    }
  }
}
