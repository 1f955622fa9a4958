/*
 * Hosts the message compose screen. onCreate adds a MessageCreateFragment to the content frame, or
 * picks up the restored one, and keeps a reference to it either way. Back presses are routed to
 * that fragment, and the reverse transition animations are requested right after.
 */
package com.selrotix.hooha.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.selrotix.hooha.R;
import com.selrotix.hooha.ui.fragment.MessageCreateFragment;
import com.selrotix.lib.util.Logger;

public class MessageCreateActivity extends BaseActivity
{
  private static final String LOG_TAG = Logger.makeTag("MessageCreateActivity");
  /**
   * Set in both branches of onCreate, so it is non-null once onCreate has finished and a fragment
   * is in the frame.
   */
  private MessageCreateFragment composeFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.message_create_title));
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    if (fm.findFragmentById(R.id.content) == null) {
      this.composeFragment = new MessageCreateFragment();
      fm.beginTransaction().add(R.id.content, this.composeFragment).commit();
    } else {
      // Recreated: the restored fragment takes back handling.
      this.composeFragment = (MessageCreateFragment) fm.findFragmentById(R.id.content);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.message_create_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Back is handed to the compose fragment, and super.onBackPressed is never called.
   */
  @Override
  public void onBackPressed() {
    // If no fragment is held, a back press does nothing at all.
    if (this.composeFragment != null) {
      this.composeFragment.handleBackPressed();
      // Requests the reverse enter and exit animations right after the fragment has handled back.
      overridePendingTransition(R.anim.activity_reverse_enter, R.anim.activity_reverse_exit);
    }
  }
}
