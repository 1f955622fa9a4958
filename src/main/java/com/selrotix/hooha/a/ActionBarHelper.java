/*
 * Puts the activity's action bar into home-as-up mode with one of two icons, then pads the home
 * icon view using dimension resources. setDashIcon uses separate left and right sizes, while
 * setBackIcon uses one size for both sides.
 */
package com.selrotix.hooha.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.widget.ImageView;

import com.selrotix.hooha.R;

public class ActionBarHelper {
  public static void setDashIcon(Activity context) {
    ActionBar actionBar = context.getActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setIcon(R.drawable.ic_action_dash);

    Resources r = context.getResources();
    int paddingLeft = r.getDimensionPixelSize(R.dimen.actionbar_padding_left);
    int paddingRight = r.getDimensionPixelSize(R.dimen.actionbar_padding_right);

    // findViewById can return null here; the icon change above still stands and only the padding
    // step is skipped.
    ImageView button = context.findViewById(android.R.id.home);
    if (button != null) {
      button.setPadding(paddingLeft, 0, paddingRight, 0);
    }
  }

  public static void setBackIcon(Activity context) {
    ActionBar actionBar = context.getActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setIcon(R.drawable.ic_ab_back_holo_dark);

    Resources r = context.getResources();
    int paddingLeft = r.getDimensionPixelSize(R.dimen.actionbar_back_padding);
    int paddingRight = r.getDimensionPixelSize(R.dimen.actionbar_back_padding);

    ImageView button = context.findViewById(android.R.id.home);
    if (button != null) {
      button.setPadding(paddingLeft, 0, paddingRight, 0);
    }
  }
}
