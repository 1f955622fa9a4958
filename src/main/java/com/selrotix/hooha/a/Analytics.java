/*
 * Static pass-through to the EasyTracker singleton for activity start and stop tracking and for
 * events; sendEvent always sends an empty label and a value of 0.
 */
package com.selrotix.hooha.a;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class Analytics {
  public static void activityStart(Activity activity) {
    EasyTracker.getInstance().activityStart(activity);
  }

  public static void activityStop(Activity activity) {
    EasyTracker.getInstance().activityStop(activity);
  }

  public static void sendEvent(String category, String action) {
    EasyTracker.getTracker().sendEvent(category, action, "", 0L);
  }
}
