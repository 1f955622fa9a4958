/*
 * Static logging front end whose tag prefix and on/off switch are shared process-wide and off by
 * default. Every method does nothing while disabled. All but debug also ask Log.isLoggable for the
 * tag, and the Object... forms build the message with String.format.
 */
package com.selrotix.lib.util;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log that only logs while enabled.
 */
public class Logger {

  private static String tagPrefix = "DASH:";
  private static boolean enabled = false;

  public static void configure(String tagPrefix, boolean enabled) {
    Logger.tagPrefix = tagPrefix;
    Logger.enabled = enabled;
  }

  // Prefixes the tag and shortens it to fit the 23 character tag limit
  public static String makeTag(String tag) {
    // With the default five-character prefix, tags over 18 characters are cut to 17, so a
    // 20-character tag gives a 22-character result. TAG constants built in static fields use the
    // prefix current when their class loads, so configure must run first to change them.
    int prefixLength = tagPrefix.length();
    return tag.length() > 23 - prefixLength ? tagPrefix + tag.substring(0, 23 - prefixLength - 1) : tagPrefix + tag;
  }

  public static void debug(String tag, String msg, Object... args) {
    if (enabled)
      Log.d(tag, String.format(msg, args));
  }

  public static void debug(String tag, String msg) {
    if (enabled)
      Log.d(tag, msg);
  }

  public static void info(String tag, String msg, Object... args) {
    if (enabled && Log.isLoggable(tag, Log.INFO))
      Log.i(tag, String.format(msg, args));
  }

  public static void info(String tag, String msg) {
    if (enabled && Log.isLoggable(tag, Log.INFO))
      Log.i(tag, msg);
  }

  public static void error(String tag, String msg, Object... args) {
    if (enabled && Log.isLoggable(tag, Log.ERROR))
      Log.e(tag, String.format(msg, args));
  }

  public static void error(String tag, String msg, Exception e) {
    if (enabled && Log.isLoggable(tag, Log.ERROR))
      Log.e(tag, msg, e);
  }

  public static void error(String tag, String msg) {
    if (enabled && Log.isLoggable(tag, Log.ERROR))
      Log.e(tag, msg);
  }

  public static void verbose(String tag, String msg) {
    if (enabled && Log.isLoggable(tag, Log.VERBOSE))
      Log.v(tag, msg);
  }

  public static void warn(String tag, String msg, Object... args) {
    if (enabled && Log.isLoggable(tag, Log.WARN))
      Log.w(tag, String.format(msg, args));
  }

  public static void warn(String tag, String msg) {
    if (enabled && Log.isLoggable(tag, Log.WARN))
      Log.w(tag, msg);
  }

  public static boolean isEnabled() {
    return enabled;
  }

}
