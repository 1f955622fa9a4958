/*
 * Both checks read the active network once per call and treat a missing one as false; they differ
 * only in the NetworkInfo flag they test.
 */
package com.selrotix.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks of the active network, as reported by ConnectivityManager.
 */
public class NetworkHelper {

  /**
   * True when there is an active network that is available, even if it is still connecting.
   */
  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.isAvailable();
  }

  /**
   * True when the active network is connected and can pass data.
   */
  public static boolean isConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.isConnected();
  }

  private static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Needs the ACCESS_NETWORK_STATE permission; null here means no network is active.
    return cm.getActiveNetworkInfo();
  }
}
