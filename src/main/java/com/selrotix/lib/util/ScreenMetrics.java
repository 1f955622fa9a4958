/*
 * Reads the default display's metrics once at construction and answers pixel questions from that
 * snapshot, so a later rotation or display change is not seen. It also holds static API-level
 * checks.
 */
package com.selrotix.lib.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Use to fetch pixel sizes of the physical screen.
 */
public class ScreenMetrics {

  private final Context context;
  private final Display display;
  private final DisplayMetrics metrics;

  public ScreenMetrics(Context context) {
    this.context = context;
    this.display =
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
    this.metrics = new DisplayMetrics();
    this.display.getMetrics(metrics);
  }

  public int getShortSide() {
    // Short and long sides do not depend on orientation: 1080 by 1920 gives 1080 and 1920 in
    // either orientation.
    return Math.min(metrics.widthPixels, metrics.heightPixels);
  }

  public int getLongSide() {
    return Math.max(metrics.widthPixels, metrics.heightPixels);
  }

  public float dpToPx(float dp) {
    // DENSITY_DEFAULT is 160, so at 320 dpi, 10 dp becomes 2.0 × 10 = 20 px.
    return (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * dp;
  }


  public static boolean isHoneycombOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  public static boolean isJellyBeanOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Gives the view a hardware layer on API 11 and newer.
   */
  public static void enableHardwareLayer(View view) {
    if (ScreenMetrics.isHoneycombOrLater()) {
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

}
