/*
 * Shows the mentions screen: onCreate sets the title and layout, resets the saved notification
 * count when the activity was started with the notification action, and adds a
 * MentionsListFragment to the content frame once. The options menu inflates main_menu.
 */
package com.selrotix.hooha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.MentionsListFragment;
import com.selrotix.lib.util.Logger;

public class MentionsActivity extends BaseMenuActivity
{
  private static final String LOG_TAG = Logger.makeTag("MentionsActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.tab_mentions);
    setContentView(R.layout.content_frame);
    Intent intent = getIntent();
    // The action is null-checked before equals to avoid a NullPointerException on launches without
    // an action. Because getIntent returns the same intent after recreation, the count is reset
    // again then.
    if ((intent.getAction() != null) && (intent.getAction().equals("NotificationActionDumb"))) {
      AppSettings.saveNotificationCount(0);
    }
    FragmentManager fm = getSupportFragmentManager();
    // A restored fragment is kept on recreation instead of being added a second time.
    if (fm.findFragmentById(R.id.content) == null) {
      MentionsListFragment postFragment = new MentionsListFragment();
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
