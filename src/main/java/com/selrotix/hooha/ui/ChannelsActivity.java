/*
 * Shows the channel list as the messages screen. onCreate sets the title and layout, then puts a
 * ChannelListFragment into the content frame unless one is already there. The options menu adds a
 * new-message item that opens message creation through the navigator.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.ChannelListFragment;
import com.selrotix.lib.util.Logger;

public class ChannelsActivity extends BaseMenuActivity
{
  private static final String LOG_TAG = Logger.makeTag("ChannelsActivity");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.messages));
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // After the activity is recreated, the fragment manager restores the earlier fragment, so a
    // second list is added only on a fresh start.
    if (fm.findFragmentById(R.id.content) == null) {
      ChannelListFragment postFragment = new ChannelListFragment();
      fm.beginTransaction().add(R.id.content, postFragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.channels_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default:
      return super.onOptionsItemSelected(item);
    // This case has no body and falls out of the switch, so only the new-message item reaches
    // openMessageCreate. Every other id goes to the base class.
    case R.id.menu_new_msg:
    }
    getNavigator().openMessageCreate();
    return true;
  }
}
