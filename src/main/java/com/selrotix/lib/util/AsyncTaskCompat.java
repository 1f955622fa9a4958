package com.selrotix.lib.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs an AsyncTask on the shared thread pool where the platform supports it.
 */
public class AsyncTaskCompat {

  public static <T> void executeAsync(final AsyncTask<T, ?, ?> task, final T... params) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
      throw new UnsupportedOperationException("This class can only be used on API 4 and newer.");
    }
    // From API 11, execute() runs tasks one at a time, so executeOnExecutor is used to put them on
    // the shared pool in parallel.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      task.execute(params);
    } else {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
  }

}
