/*
 * Turns a creation time into the age text used in list rows, shortened to one unit.
 */
package com.selrotix.hooha.a;

/**
 * Short "time since" texts for list rows, e.g. "45s", "5m", "3h", "2d".
 */
public class TimeFormatter {

  /**
   * epochMs is a creation time in milliseconds. A time in the future counts as 0 seconds ago.
   */
  public static String formatElapsed(long epochMs) {
    // Integer division truncates: 150 s gives "2m", 5400 s is 90 minutes and gives "1h", and 90000
    // s is 25 hours and gives "1d".
    long seconds = Math.max(0, (System.currentTimeMillis() - epochMs) / 1000);
    if (seconds < 60) {
      return seconds + "s";
    }
    long minutes = seconds / 60;
    if (minutes < 60) {
      return minutes + "m";
    }
    long hours = minutes / 60;
    if (hours < 24) {
      return hours + "h";
    }
    return (hours / 24) + "d";
  }

  public static String format(long epochMs) {
    return formatElapsed(epochMs);
  }
}
