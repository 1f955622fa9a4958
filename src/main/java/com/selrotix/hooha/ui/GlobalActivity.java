/*
 * Shows the global list screen: onCreate sets the title and layout and adds a GlobalListFragment
 * to the content frame once, and the options menu inflates main_menu before the base class adds
 * its own handling.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.GlobalListFragment;
import com.selrotix.lib.util.Logger;

public class GlobalActivity extends BaseMenuActivity
{
  private static final String LOG_TAG = Logger.makeTag("GlobalActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.tab_global);
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // A restored fragment is already in the frame after recreation; adding another would stack a
    // second list there.
    if (fm.findFragmentById(R.id.content) == null) {
      GlobalListFragment postFragment = new GlobalListFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }
}
